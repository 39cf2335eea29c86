/*
 * Runs one in-app purchase through Google Play Billing inside a dialog and reports the result to a
 * listener. Creating the view logs an analytics event and connects a BillingClient. Once setup
 * succeeds, it consumes the purchase history, fetches settings from the server and calls refresh,
 * which buys either the preset sku or the product named in those settings. Play delivers results
 * to onPurchasesUpdated; each purchase goes to the backend, and only after the backend accepts it
 * is the token consumed and onPaymentReceived fired. The billingClient is built in onCreateView,
 * so onResume and refresh need that to have run first.
 */
package com.melvarix.fallame.fallameandroid.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.application.UserManager;

import java.util.Arrays;
import java.util.List;

public class QuickPaymentFragment extends BaseDialogFragment implements PurchasesUpdatedListener {

    /**
     * Callers receive the outcome here. onPaymentFailed can fire on several paths for one dialog,
     * and a user cancel fires neither callback.
     */
    public interface QuickPaymentFragmentEventListener {

        void onPaymentFailed(QuickPaymentFragment quickPaymentFragment);
        void onPaymentReceived(QuickPaymentFragment quickPaymentFragment);

    }

    private BillingClient billingClient;
    private Button btnCloseQuickPayment;
    private QuickPaymentFragmentEventListener eventListener;
    private BillingClientStateListener billingClientStateListener;
    /**
     * When this is null, refresh asks the server settings for the quick-payment product id
     * instead.
     */
    private String skuId;

    public void setEventListener(QuickPaymentFragmentEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    /**
     * Leaves skuId null, so the product comes from the server settings at purchase time.
     */
    public static QuickPaymentFragment newInstance(QuickPaymentFragmentEventListener eventListener) {
        QuickPaymentFragment quickPaymentFragment = new QuickPaymentFragment();
        quickPaymentFragment.setEventListener(eventListener);
        return quickPaymentFragment;
    }

    public static QuickPaymentFragment newInstance(String skuId, QuickPaymentFragmentEventListener eventListener) {
        QuickPaymentFragment quickPaymentFragment = new QuickPaymentFragment();
        quickPaymentFragment.setEventListener(eventListener);
        quickPaymentFragment.setSkuId(skuId);
        return quickPaymentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only when content is still null, so a recreated view reuses the existing
        // layout.
        if (content == null) {
            content = (ViewGroup) inflater.inflate(R.layout.quick_payments_fragment_layout, container,false);
        }
        btnCloseQuickPayment = content.findViewById(R.id.btnCloseQuickPayment);
        btnCloseQuickPayment.setOnClickListener(view -> dismiss());
        updateMetric();
        // This one listener is kept in a field so that refresh and the disconnect handler can
        // restart the connection with the same setup logic.
        billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // Consuming past purchases first clears owned items, which would otherwise
                    // make the launch return ITEM_ALREADY_OWNED.
                    processConsumptions();

                    // The settings response is not read here. refresh fetches the settings again
                    // itself when skuId is null.
                    QuickPaymentFragment.this
                        .addToRequestQueue(RequestGenerator.builder()
                                .context(QuickPaymentFragment.this.getContext())
                                .build().getSettings(response -> {
                                    QuickPaymentFragment.this.refresh();
                                }));

                } else {
                    // A setup failure shows the response code to the user. The failure callback
                    // runs only when they press the button.
                    AlertDialog.Builder dlg_builder = new AlertDialog.Builder(QuickPaymentFragment.this.getContext(), android.R.style.Theme_Material_Dialog_Alert);
                    dlg_builder.setTitle("Bizimle İletişime Geçiniz");
                    dlg_builder.setMessage("Google play sistemine bağlanırken bir problem yaşadık. Lütfen öncelikle whatsapp ya da instagram hattı üzerinden bizi bilgilendirin." + " \n\nProblem Kodu: " + responseCode);
                    dlg_builder.setIcon(android.R.drawable.ic_dialog_alert);
                    dlg_builder.setPositiveButton("Tamam", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        eventListener.onPaymentFailed(QuickPaymentFragment.this);
                    });
                    dlg_builder.show();
                }
                // The close button is shown once setup answers, whether it succeeded or not.
                btnCloseQuickPayment.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects with the same listener, so a later successful setup reruns
                // consumption and refresh, which can launch the purchase again.
                billingClient.startConnection(this);
            }
        };

        // The fragment itself receives purchase results through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(getActivity()).setListener(this).build();
        billingClient.startConnection(billingClientStateListener);
        return content;
    }

    private void updateMetric() {
        Bundle bundle = new Bundle();
        // The analytics event carries the current user id under "uid".
        bundle.putString("uid", UserManager.getInstance(getContext()).userId());
        getFirebaseAnalytics().logEvent("quick_payment_visitor", bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume consumes the purchase history again to catch purchases finished while the
        // app was away.
        processConsumptions();
    }

    private void processConsumptions() {
        // If the client is not connected this does nothing. The setup callback calls it again once
        // the connection is up.
        if (billingClient.isReady()) {
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (responseCode, purchases) -> {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    for (Purchase purchase : purchases) {
                        handleConsume(purchase.getPurchaseToken());
                    }
                }
            });
        }
    }

    public void refresh() {

        if (billingClient.isReady()) {

            if (null == this.skuId) {

                this.addToRequestQueue(RequestGenerator.builder().context(getContext()).build()
                    .getSettings(response -> {
                        this.startPurchaseProcess(response.getQuickPaymentProduct());
                    }));
            } else {
                this.startPurchaseProcess(this.skuId);
            }

        } else {
            // When the client is not ready, this only starts a connection. The purchase itself
            // then starts from onBillingSetupFinished, which calls refresh.
            billingClient.startConnection(this.billingClientStateListener);
        }
    }

    private void startPurchaseProcess(String skuDetailId) {
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(Arrays.asList(skuDetailId))
                .setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(), (responseCode, skuDetailsList) -> {
            // The response code is not checked here. A null or empty details list counts as
            // failure, and otherwise only the first entry is used, since exactly one sku was
            // requested.
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                int status = billingClient.launchBillingFlow(getActivity(), params);
                // An OK status means the Play purchase screen opened, and the result arrives later
                // in onPurchasesUpdated. Any other status is reported as a failure at once.
                if (status != BillingClient.BillingResponse.OK) {
                    if (BillingClient.BillingResponse.ITEM_ALREADY_OWNED == status) {
                        processConsumptions();
                        Toast.makeText(getContext(), "İşlem başlatılamadı. Bizimle iletişime geçin. (Item already owned).", Toast.LENGTH_LONG).show();
                        eventListener.onPaymentFailed(QuickPaymentFragment.this);
                    }else {
                        Toast.makeText(getContext(), "Bu ürünü ödemeye kapattık. Lütfen farklı bir ürün deneyin.", Toast.LENGTH_LONG).show();
                        eventListener.onPaymentFailed(QuickPaymentFragment.this);
                    }

                }
            } else {
                Toast.makeText(getContext(), "İşlem gerçekleştirilemiyor!", Toast.LENGTH_SHORT).show();
                eventListener.onPaymentFailed(QuickPaymentFragment.this);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // An OK response with a null list falls through to the generic error branch. USER_CANCELED
        // is ignored on purpose and leaves the dialog open.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            // Owned items are consumed so a retry can succeed, but this attempt is still reported
            // as failed.
            processConsumptions();
            eventListener.onPaymentFailed(QuickPaymentFragment.this);
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {

        } else {
            Toast.makeText(getContext(), "Ödeme işlemi hatası :( Lütfen bizimle acilen iletişime geçin.", Toast.LENGTH_LONG).show();
            eventListener.onPaymentFailed(QuickPaymentFragment.this);
        }
    }

    /**
     * The backend must accept the purchase before it is consumed. If the backend rejects it, the
     * token stays unconsumed and the next history pass consumes it.
     */
    private void handlePurchase(Purchase purchase) {
        this.addToRequestQueue(RequestGenerator.builder().context(getContext()).build()
                .sendPurchase(purchase, response -> {
                    if (response.isOk()) {
                        handleConsume(purchase.getPurchaseToken());
                        eventListener.onPaymentReceived(QuickPaymentFragment.this);
                        // The dialog closes only on a confirmed payment. Failure paths leave it
                        // open so the user closes it with the button.
                        dismiss();
                    } else {
                        Toast.makeText(getContext(), "Ödeme hatası :/ Bizimle acil iletişime geçin.", Toast.LENGTH_LONG).show();
                        eventListener.onPaymentFailed(QuickPaymentFragment.this);
                    }
                }));
    }

    private void handleConsume(String purchaseToken) {
        // After Play confirms consumption, the backend is told using the original token. The
        // backend's response is ignored.
        billingClient.consumeAsync(purchaseToken, (responseCode, purchaseToken1) -> {
            if (responseCode == BillingClient.BillingResponse.OK) {
                this.addToRequestQueue(RequestGenerator.builder().context(getContext()).build()
                        .consumePurchase(purchaseToken, response -> {
                        }));
            }
        });
    }


}
