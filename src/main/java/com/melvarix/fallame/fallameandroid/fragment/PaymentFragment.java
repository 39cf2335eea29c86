/*
 * Lists credit packages in two grids and runs their payment flows. The Google Play grid shows
 * server products with in-app type "n_inapp" that have Play SKU details attached. The card grid
 * shows products of type "sn_inapp", which are paid through Stripe card tokens that the backend
 * charges. onCreateView builds the dialogs and adapters and connects the BillingClient; a
 * successful setup consumes past purchases and then calls refresh to load both grids. Taps arrive
 * in onSelected, Play results arrive in onPurchasesUpdated and go through handlePurchase and
 * handleConsume, and one progressDialog is shared by refresh and handlePurchase. The same screen
 * also holds three reward buttons (store vote, watch ad, suggest a user), each gated by a
 * preference flag.
 */
package com.melvarix.fallame.fallameandroid.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.adapter.ProductsAdapter;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.Product;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.view.FortuneTypeView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements PurchasesUpdatedListener because the BillingClient is built with setListener(this),
 * and ProductListener because both adapters pass product taps to onSelected.
 */
public class PaymentFragment extends BaseFragment implements PurchasesUpdatedListener, ProductsAdapter.ProductListener {

    /**
     * Callbacks to the host: the success dialog's button requests a new fortune, reward and
     * suggestion results ask for a credits refresh, and completed Play or card payments report a
     * received payment.
     */
    public interface PaymentFragmentEventListener{
        void onNewFortuneRequested();
        void requestCreditsRefresh();
        void onPaymentReceived();
    }
    private FortuneTypeView btnRewardVote;
    private FortuneTypeView btnWatchAd;
    private FortuneTypeView btnSuggestAndWin;

    /**
     * eventListener is called without null checks throughout, so it must be set before any dialog
     * or network callback fires; newInstance sets it right after construction.
     */
    public void setEventListener(PaymentFragmentEventListener eventListener) {
        this.eventListener = eventListener;
    }

    PaymentFragmentEventListener eventListener;
    /**
     * inappProductsAdapter holds Google Play products and sProductsAdapter holds card products;
     * both start empty and are filled only by refresh.
     */
    ProductsAdapter inappProductsAdapter, sProductsAdapter;
    RecyclerView recyclerViewInApp, rvSPayment;
    /**
     * progressDialog is shared: refresh and handlePurchase show it through updateProgress, and
     * every completing callback dismisses it.
     */
    private AlertDialog progressDialog, successfulPaymentDialog;
    private View progressDialogView, successfullPaymentDialogView;
    private ConstraintLayout suggestedCardPaymentsScrollCl;
    public static PaymentFragment newInstance(PaymentFragmentEventListener paymentFragmentEventListener){
        PaymentFragment paymentFragment = new PaymentFragment();
        paymentFragment.setEventListener(paymentFragmentEventListener);
        return paymentFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An existing content view is reused rather than inflated again, but everything below
        // still runs on each call, so dialogs, adapters and the billing client are rebuilt every
        // time.
        if(content == null) {
            content = (ViewGroup) inflater.inflate(R.layout.payments_fragment_layout, container, false);
        }
        // Logs a "payment_visitor" analytics event with the current user id on each view creation.
        updateMetric();
        suggestedCardPaymentsScrollCl = content.findViewById(R.id.suggestedCardPaymentsScrollCl);
        // The card section is made visible only when the settings response has spActive true, and
        // a null flag counts as false; this code never hides it, and refresh hides it when no card
        // products come back.
        addToRequestQueue(RequestGenerator.builder().context(getContext()).build().getSettings(settingsResponse -> {
            if(settingsResponse.getSpActive() != null && settingsResponse.getSpActive()){
                suggestedCardPaymentsScrollCl.setVisibility(View.VISIBLE);
            }
        }));
        // Both dialogs are non-cancelable, so the user cannot close the progress dialog while work
        // runs; the success dialog closes only through its button.
        progressDialog = new AlertDialog.Builder(getContext()).create();
        progressDialogView = LayoutInflater.from(getContext()).inflate(R.layout.progress_payment_processing, null);
        progressDialog.setCancelable(false);
        progressDialog.setView(progressDialogView);

        successfulPaymentDialog = new AlertDialog.Builder(getContext()).create();
        successfullPaymentDialogView = LayoutInflater.from(getContext()).inflate(R.layout.successfull_payment_dialog, null);
        successfulPaymentDialog.setCancelable(false);
        successfulPaymentDialog.setView(successfullPaymentDialogView);
        successfullPaymentDialogView.findViewById(R.id.btnSendFortune).setOnClickListener(e -> {
            successfulPaymentDialog.dismiss();
            eventListener.onNewFortuneRequested();
        });
        recyclerViewInApp = content.findViewById(R.id.recyclerViewManagedProducts);
        rvSPayment = content.findViewById(R.id.rvSPayment);
        inappProductsAdapter = ProductsAdapter.builder()
                .context(getActivity())
                .holders(new ArrayList<>())
                .productListener(this)
                .build();
        sProductsAdapter    = ProductsAdapter.builder()
                .context(getActivity())
                .holders(new ArrayList<>())
                .productListener(this)
                .build();
        // Two-column grids for both product lists.
        recyclerViewInApp.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerViewInApp.setAdapter(inappProductsAdapter);
        rvSPayment.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rvSPayment.setAdapter(sProductsAdapter);
        // The listener is stored in a field so that onSelected can restart the connection with the
        // same setup handling.
        billingClientStateListener = new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int i) {
                // i is the billing response code. On OK, pending history is consumed first, and
                // the products are loaded only after a settings request answers; that settings
                // response is not read.
                switch (i){
                    case BillingClient.BillingResponseCode.OK:
                        processConsumptions();
                        addToRequestQueue(RequestGenerator.builder().context(getContext()).build().getSettings(response -> {
                            refresh();
                        }));
                        break;
                    default:
                        // Any other code shows a contact alert that includes the numeric code, but
                        // only while the fragment still has a context.
                        if(getContext() != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
                            builder.setTitle("Bizimle İletişime Geçiniz");
                            builder.setMessage("Google play sistemine bağlanırken bir problem yaşadık. Lütfen öncelikle whatsapp ya da instagram hattı üzerinden bizi bilgilendirin. \n" +
                                    "\n" +
                                    "Problem Kodu: " + i);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setPositiveButton("Tamam", (dialogInterface, i1) -> {
                                dialogInterface.dismiss();
                            });
                            builder.show();
                        }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // reconnect right away
                billingClient.startConnection(this);
            }
        };
        // startConnection is asynchronous; the setup result arrives later in
        // billingClientStateListener, and purchase results reach onPurchasesUpdated through
        // setListener(this).
        billingClient = BillingClient.newBuilder(getActivity()).setListener(this).build();
        billingClient.startConnection(billingClientStateListener);

        btnRewardVote = content.findViewById(R.id.btnRewardVote);
        // Each reward button is shown unless its preference flag is stored as false; a missing
        // flag defaults to true.
        if(AppPreference.getInstance(getContext()).getBool(PreferenceType.FIVE_START_ACTIVE, true)){
            btnRewardVote.setVisibility(View.VISIBLE);
        }else{
            btnRewardVote.setVisibility(View.GONE);
        }
        btnRewardVote.setOnClickListener(e -> startVoteRewardProcess());

        btnWatchAd = content.findViewById(R.id.btnWatchAd);
        if(AppPreference.getInstance(getContext()).getBool(PreferenceType.WATCH_AND_WIN_ACTIVE, true)){
            btnWatchAd.setVisibility(View.VISIBLE);
        }else{
            btnWatchAd.setVisibility(View.GONE);
        }
        btnWatchAd.setOnClickListener(e -> requestWatchAndWinAd(CreditsFragment.watchAndWinAd, false));
        btnSuggestAndWin = content.findViewById(R.id.btnSuggestAndWin);
        if(AppPreference.getInstance(getContext()).getBool(PreferenceType.SUGGEST_AND_WIN_ACTIVE, true)){
            btnSuggestAndWin.setVisibility(View.VISIBLE);
        }else{
            btnSuggestAndWin.setVisibility(View.GONE);
        }
        // The suggest dialog loads the remaining suggestion count once on open, then each send
        // submits the typed user id. A successful reply updates the count and shows its
        // description as a toast, and a count of zero triggers a credits refresh and closes the
        // dialog.
        btnSuggestAndWin.setOnClickListener(e -> {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.suggest_dialog_layout_1, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
            builder.setView(view);
            AlertDialog alertDialog = builder.show();
            TextView textView = view.findViewById(R.id.tvSuggestRemaining);
            addToRequestQueue(RequestGenerator.builder().context(getContext()).build().getRemainingSaw(response -> {
                if(response.isOk()){
                    textView.setText(response.getRemaining().toString());
                }
            }));
            EditText editText = view.findViewById(R.id.editTextUserIdInput);
            view.findViewById(R.id.btnSendSuggestion).setOnClickListener(sendButton -> {
                addToRequestQueue(RequestGenerator.builder().context(getContext()).build().addSawCustomer(editText.getText().toString(), addSawResponse -> {
                    if(addSawResponse.isOk()){
                        textView.setText(addSawResponse.getRemaining().toString());
                        if(StringUtils.isNotEmpty(addSawResponse.getDesc())){
                            showToast(addSawResponse.getDesc(), Toast.LENGTH_LONG);
                        }
                        if(addSawResponse.getRemaining() == 0){
                            eventListener.requestCreditsRefresh();
                            alertDialog.dismiss();
                        }
                    }else{
                        // On a failed reply, a toast appears only when an error object is present;
                        // otherwise the failure is silent.
                        if(addSawResponse.getError() != null){
                            showToast(addSawResponse.getError().getDesc(), Toast.LENGTH_LONG);
                        }
                    }
                    // The input is cleared after both success and failure, so a rejected id must
                    // be typed again.
                    editText.setText("");
                }));
            });
        });
        return content;
    }

    /**
     * Shows an info dialog. On confirm, the reward request is queued and the store page opens in
     * the same click, so the reward response usually arrives while the store is in front.
     */
    private void startVoteRewardProcess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
        builder.setTitle("5 Puan ver 1 Hak Kazan");
        builder.setMessage("Sevgili " + UserManager.getInstance(getContext()).firstName() + ", şimdi yapman gerekenler; \n" +
                "\n" +
                "-Güzel bir yorum yazmak (Deniyoruz, mecburiyetten yazıyoruz gibi mesajlar kabul edilmez.) \n" +
                "-5 puan vermek. \n" +
                "\n" +
                "Sonrasında kocaman bir 1000 altın hediye olarak gelecek!");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton("Tamam", (dialogInterface, which) -> {
            addToRequestQueue(RequestGenerator.builder().context(getContext()).build().addReward("PLAY_STORE_VOTE", response -> {
                if(!response.isOk()) {
                    AlertDialog.Builder refusalBuilder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
                    refusalBuilder.setTitle("Ödül Verilmedi");
                    refusalBuilder.setCancelable(false);
                    // The refusal text is the server's error description followed by its code,
                    // e.g. "desc(code)", with a fixed contact message when no error object is
                    // returned.
                    refusalBuilder.setMessage(response.getError() != null ? response.getError().getDesc() + "(" + response.getError().getCode() + ")" : "Ödül için bize whatsapp ya da instagram üzerinden başvurunuz!");
                    refusalBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    refusalBuilder.setPositiveButton("Tamam", (refusalDialog, refusalWhich) -> {
                        refusalDialog.dismiss();
                    });
                    refusalBuilder.show();
                }
                // Credits are refreshed whether the reward was granted or refused.
                eventListener.requestCreditsRefresh();
            }));
            final String appPackageName = getActivity().getPackageName();
            // Tries the market: URI first; if no activity can handle it, opens the web store page
            // for the same package.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            dialogInterface.dismiss();
        });
        builder.show();
    }

    private void updateMetric() {
        Bundle bundle = new Bundle();
        bundle.putString("uid", UserManager.getInstance(getContext()).userId());
        getFirebaseAnalytics().logEvent("payment_visitor", bundle);
    }

    /**
     * Changes the progress text only while the activity is attached and not finishing, and records
     * any exception to Crashlytics instead of throwing. It returns the shared dialog whether or
     * not the text changed, so callers can chain show().
     */
    AlertDialog updateProgress(String text){
        if(getActivity() != null) {
            try {
                if (!getActivity().isFinishing()) {
                    TextView textView = progressDialogView.findViewById(R.id.tvPwText);
                    textView.setText(text);
                }
            }catch(Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return progressDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Consumes again on resume, so purchases completed while the screen was away are consumed
        // once the client is ready.
        processConsumptions();
    }

    // consumes every in-app purchase found in the purchase history
    private void processConsumptions() {
        // Nothing happens when the client is not ready; onBillingSetupFinished calls this again
        // after a successful connection.
        if(billingClient.isReady()) {
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (i, list) -> {
                if (i == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : list) {
                        // Each token goes through handleConsume, which consumes it with Play and
                        // then reports it to the backend.
                        handleConsume(purchase.getPurchaseToken());
                    }
                }
            });
        }
    }

    private BillingClientStateListener billingClientStateListener;
    /**
     * Assigned in onCreateView; methods that use it depend on the view having been created first.
     */
    private BillingClient billingClient;
    /**
     * Shows the progress dialog and then fires two independent product requests. Both callbacks
     * dismiss the same dialog, so it closes when the first of them finishes, not when both do.
     */
    public void refresh(){
        if(getActivity() != null) {
            if (getActivity().isFinishing() == false) {
                updateProgress("Ürünler getiriliyor...").show();
            }
        }
        addToRequestQueue(RequestGenerator.builder().context(getContext()).build().availableProducts("sn_inapp", response -> {
            // Card products replace the grid's contents only when the request succeeds with a
            // non-empty list; a failure or an empty list hides the whole card section.
            if(response.isOk() && !response.getProducts().isEmpty()){
                sProductsAdapter.cleanAll();
                sProductsAdapter.addHolders(response.getProducts());
            }else{
                suggestedCardPaymentsScrollCl.setVisibility(View.GONE);
            }
            progressDialog.dismiss();
        }));
        addToRequestQueue(RequestGenerator.builder().context(getContext()).build().availableProducts("n_inapp", response -> {
            // A failed request with the fragment attached shows an error dialog and stops. If the
            // fragment is detached, the dialog is dismissed and Play is not queried.
            if(response.isOk() == false && getContext() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
                builder.setTitle("Ödeme Sistemi Hatası [F71]");
                builder.setMessage("Fallame üzerindeki paket bilgileri çekilirken hata oldu. Yaşanan bu durum için üzgünüz. Lütfen bizimle iletişime geçin ve problemi giderelim.");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Tamam", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
                builder.show();
                progressDialog.dismiss();
                return;
            }
            if(getContext() == null) {
                progressDialog.dismiss();
                return;
            }
            // SKU ids are collected in server order so Play can be asked for details on exactly
            // these products.
            List<String> skus = new ArrayList<>();
            for(Product p : response.getProducts()){
                skus.add(p.getSkuId());
            }
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build();
            billingClient.querySkuDetailsAsync(skuDetailsParams, (responseCode, list) -> {
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Details are matched to products by SKU id, and the inner loop stops at the
                    // first match, so only the first product sharing an id receives them.
                    for(SkuDetails s : list){
                        for(Product p : response.getProducts()){
                            if(p.getSkuId().equals(s.getSku())){
                                p.setSkuDetails(s);
                                break;
                            }
                        }
                    }
                    // drop products that Google Play returned no details for
                    Iterator<Product> it = response.getProducts().iterator();
                    // Iterator.remove is used because removing inside a for-each would throw
                    // ConcurrentModificationException. For example, server products A, B and C
                    // with Play details returned only for A and C leave A and C in the grid.
                    while(it.hasNext()){
                        if(it.next().getSkuDetails() == null){
                            it.remove();
                        }
                    }
                    // The Play grid is replaced only on an OK response; on failure it keeps its
                    // previous contents and a toast shows the code.
                    inappProductsAdapter.cleanAll();
                    inappProductsAdapter.addHolders(response.getProducts());
                }else{
                    showToast("Ödeme Sistemi Hatası - 4 -> " + responseCode, Toast.LENGTH_LONG);
                }
                progressDialog.dismiss();
            });
        }));
    }

    /**
     * An OK code with a non-null list sends each purchase to handlePurchase. ITEM_ALREADY_OWNED
     * triggers consumption of history so the item can be bought again, and other codes, such as a
     * user cancel, are ignored.
     */
    @Override
    public void onPurchasesUpdated(int i, List<Purchase> list) {
        if(BillingClient.BillingResponseCode.OK == i && null != list){
            for(Purchase p : list) {
                handlePurchase(p);
            }
        }else if(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == i){
            processConsumptions();
        }
    }

    /**
     * The Play purchase is consumed, the host notified and the success dialog shown only after the
     * backend accepts it; a backend failure shows a toast and leaves the purchase unconsumed here.
     */
    private void handlePurchase(Purchase purchase) {
        updateProgress("Ödeme işleniyor...").show();
        addToRequestQueue(RequestGenerator.builder().context(getContext()).build().sendPurchase(purchase, response -> {
            if(response.isOk()){
                handleConsume(purchase.getPurchaseToken());
                eventListener.onPaymentReceived();
                successfulPaymentDialog.show();
            }else{
                Toast.makeText(getContext(), "Ödeme hatası :/ Bizimle acil iletişime geçin.", Toast.LENGTH_LONG).show();
            }
            progressDialog.dismiss();
        }));
    }
    /**
     * Reports the token to the backend only after Play confirms consumption with OK; the backend
     * response is not read, and other codes are dropped silently.
     */
    private void handleConsume(String purchaseToken){
        billingClient.consumeAsync(purchaseToken, (billingResult, s) -> {
            if(billingResult == BillingClient.BillingResponseCode.OK){
                addToRequestQueue(RequestGenerator.builder().context(getContext()).build().consumePurchase(purchaseToken, response -> {

                }));
            }
        });
    }

    @Override
    public void onSelected(Product product) {
        if("sn_inapp".equals(product.getSkuType())){
            View cardPaymentForm = LayoutInflater.from(getContext()).inflate(R.layout.cl_payment_layout, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
            builder.setCancelable(true);
            builder.setView(cardPaymentForm);
            final AlertDialog dialog = builder.show();
            TextView textView = cardPaymentForm.findViewById(R.id.tvCartInformation);
            // The dialog text combines the product's title and its price text.
            textView.setText(product.getProductData().getTitle() + " ürününü " + product.getProductData().priceAsText() + " ödeyerek almak için aşağıdaki kutuya kredi kartı bilgilerinizi girip öde butonuna tıklayın. Kredi kartı bilgileriniz kesinlikle kayıt altına alınmamaktadır.");
            final Button button = cardPaymentForm.findViewById(R.id.btnCPayNow);
            button.setOnClickListener(e -> {
                Card card = ((CardInputWidget)cardPaymentForm.findViewById(R.id.cardInput)).getCard();
                // A null card means the widget has no complete card entry, so nothing is sent.
                if(card == null){
                    Toast.makeText(getContext(), "Kart bilgisini tamamlamanız gerekmektedir.", Toast.LENGTH_SHORT).show();
                }else{
                    // The button is disabled before token creation so repeated taps cannot start a
                    // second payment.
                    button.setEnabled(false);
                    button.setText("Ödeniyor...");
                    button.setBackgroundColor(getResources().getColor(R.color.pinprogress));
                    // The Stripe client uses a key from string resources. createToken returns a
                    // token, and only its id and the product's SKU id are sent to the backend
                    // chargeCustomer call.
                    Stripe coreStripe = new Stripe(getContext(), getString(R.string.stoken));
                    coreStripe.createToken(card, new ApiResultCallback<Token>() {
                        @Override
                        public void onSuccess(Token token) {
                            button.setBackgroundColor(getResources().getColor(R.color.pinprogress));
                            button.setText("İşlem Devam Ediyor... Bekleyin...");
                            button.setEnabled(false);
                            addToRequestQueue(RequestGenerator.builder().context(getContext()).build().chargeCustomer(product.getSkuId(), token.getId(), response -> {
                                if(response.isOk()){
                                    button.setText("Ödeme Başarılı. Bekleyin 👍");
                                    button.setBackgroundColor(getResources().getColor(R.color.psuccess));
                                    Handler handler = new Handler();
                                    // On success, the dialog closes and the host is notified 2000
                                    // ms later, leaving the success text visible for that time.
                                    handler.postDelayed(() -> {
                                        dialog.dismiss();
                                        eventListener.onPaymentReceived();
                                    }, 2000);
                                }else{
                                    button.setText("İşlem Başarısız.");
                                    Handler handler = new Handler();
                                    // On failure, the button shows the failure text for 1000 ms
                                    // and then returns to its payable state.
                                    handler.postDelayed(() -> {
                                        button.setText("Hemen Öde");
                                        button.setBackgroundColor(getResources().getColor(R.color.splashText));
                                        button.setEnabled(true);
                                    }, 1000);

                                }
                            }));
                        }

                        @Override
                        public void onError(Exception e) {
                            Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            button.setText("Hemen Öde");
                            button.setBackgroundColor(getResources().getColor(R.color.splashText));
                            button.setEnabled(true);
                        }
                    });
                }
            });
        }else {
            // Play products need a ready client. Otherwise the connection is restarted with the
            // same listener and the tap is not retried, so the user must tap again after setup,
            // which also reloads the products.
            if (billingClient.isReady()) {
                // refresh removes products without SKU details, so products shown in the Play grid
                // carry the details needed here.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(product.getSkuDetails()).build();
                int responseCode = billingClient.launchBillingFlow(getActivity(), billingFlowParams);
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    // ITEM_ALREADY_OWNED consumes history so a later attempt can succeed; any
                    // other non-OK code shows a product-closed toast.
                    if (BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == responseCode) {
                        processConsumptions();
                    } else {
                        Toast.makeText(getContext(), "Bu ürünü ödemeye kapattık. Lütfen farklı bir ürün deneyin.", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                billingClient.startConnection(billingClientStateListener);
            }
        }
    }
}
