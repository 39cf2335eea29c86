/*
 * Runs a passwordless email sign-in in one of two modes, chosen by whether the launching intent
 * carries a data URI. Without a URI, a form collects an email and a name, checks them, and asks
 * the server to send a sign-in link; on success a dialog returns the user to LoginActivity. With a
 * URI, the form is hidden, the link's code and u parameters are validated with the server, and a
 * login request is chained after that before completeSignIn runs. On the link path, a failure at
 * any step ends in a dialog that clears back to LoginActivity.
 */
package com.melvarix.fallame.fallameandroid.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.BaseResponse;
import com.melvarix.fallame.fallameandroid.util.MapperUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SingleMailActivity extends BaseActivity {

    TextView tvAskForMail, tvAskForName, pleaseWaitSingleSign;

    Button btnSendSingleMail;

    EditText editTextInputMail, editTextInputName;

    ProgressBar progressBarSingleSignOn;

    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view fields are assigned only in setActivityItems, and both mode methods dereference
        // them right after this call. They therefore depend on that binding having happened by
        // this point.
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();

        // A deep link that opens this screen supplies a URI and takes the validation path; a plain
        // launch has none and shows the form.
        if (data == null) {
            modeAskMail();
        } else {
            modeLogUserIn(data);
        }

    }

    /**
     * Shows the five form views and hides the wait text and spinner before wiring the send button.
     */
    private void modeAskMail() {
        btnSendSingleMail.setVisibility(View.VISIBLE);
        editTextInputMail.setVisibility(View.VISIBLE);
        editTextInputName.setVisibility(View.VISIBLE);
        tvAskForName.setVisibility(View.VISIBLE);
        tvAskForMail.setVisibility(View.VISIBLE);
        pleaseWaitSingleSign.setVisibility(View.GONE);
        progressBarSingleSignOn.setVisibility(View.GONE);

        btnSendSingleMail.setOnClickListener(v -> {
            // The checks run email first, then name, so only the first failing field gets a toast.
            // The name check only tests emptiness, so a name made only of spaces passes.
            if (!isValidEmail(editTextInputMail.getText().toString())) {
                Toast.makeText(this, "Lütfen geçerli bir mail adresi girin!", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(editTextInputName.getText().toString())) {
                Toast.makeText(this, "Lütfen isminizi doğru bir şekilde girin!", Toast.LENGTH_SHORT).show();
            } else {
                // The button is disabled before the request is queued and re-enabled in the
                // response callback, which blocks a second send while one is pending.
                btnSendSingleMail.setEnabled(false);
                addToRequestQueue(RequestGenerator.builder().context(this).build().singlemailGenerate(editTextInputMail.getText().toString(), editTextInputName.getText().toString(),
                        (BaseResponse resp) -> {
                            // Re-enabling comes before the result check, so the user can retry
                            // after a failure as well.
                            btnSendSingleMail.setEnabled(true);
                            if (resp.isOk()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                                builder.setTitle("Mail Gönderildi!");
                                builder.setMessage("Lütfen mail adresine gelen bağlantıya tıkla.\n\nDikkat! Spam/Gereksiz klasörünü kontrol etmeyi unutma.");
                                builder.setIcon(R.drawable.ic_email);
                                builder.setPositiveButton("Tamam", (dialog, which) -> {
                                    dialog.dismiss();
                                    // Dismissing the success dialog brings LoginActivity to the
                                    // front through startOnTop.
                                    startOnTop(LoginActivity.class);
                                });
                                builder.show();
                            } else {
                                // The whole failed response is serialized with Gson into the
                                // Crashlytics log before the toast is shown.
                                FirebaseCrashlytics.getInstance().log("İşlem başarısız. " + MapperUtil.gson().toJson(resp));
                                Toast.makeText(this, "İşlem Başarısız Oldu!", Toast.LENGTH_SHORT).show();
                            }
                        }));
            }
        });
    }

    /**
     * Mirrors modeAskMail's visibility settings: form views hidden, wait text and spinner shown.
     */
    private void modeLogUserIn(Uri uri) {
        btnSendSingleMail.setVisibility(View.GONE);
        editTextInputMail.setVisibility(View.GONE);
        tvAskForMail.setVisibility(View.GONE);
        editTextInputName.setVisibility(View.GONE);
        tvAskForName.setVisibility(View.GONE);
        pleaseWaitSingleSign.setVisibility(View.VISIBLE);
        progressBarSingleSignOn.setVisibility(View.VISIBLE);

        String hash = uri.getQueryParameter("code");
        String user = uri.getQueryParameter("u");

        // Both parameters must be non-empty. A link with code but no u goes straight to the
        // broken-link dialog without any request.
        if (!TextUtils.isEmpty(hash) && !TextUtils.isEmpty(user)) {
            //SSO OK
            addToRequestQueue(RequestGenerator.builder().context(this).build().singlemailValidate(user, hash,
                    resp -> {
                        if (resp.isOk()) {
                            // The login request is queued only from inside the validation
                            // callback, so it never runs unless the link validated.
                            addToRequestQueue(RequestGenerator.builder().context(this).build().doFapiLogin(respLogin -> {
                                if (respLogin.isOk()) {
                                    completeSignIn();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                                    builder.setTitle(":(");
                                    builder.setMessage("\uD83D\uDE15 Fallame girişi şu an yapılamıyor, lütfen daha sonra tekrar deneyiniz.");
                                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                                    builder.setPositiveButton("Tamam", (DialogInterface dialog, int which) -> {
                                        Intent intent = new Intent(this, LoginActivity.class);
                                        // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already
                                        // in the task instead of stacking a new one.
                                        // finishAffinity then closes this activity and those below
                                        // it with the same affinity.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        finishAffinity();
                                    });
                                    builder.show();
                                }
                            }));

                        } else {
                            // A failed link validation gets the same dialog and exit as a failed
                            // login.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                            builder.setTitle(":(");
                            builder.setMessage("\uD83D\uDE15 Fallame girişi şu an yapılamıyor, lütfen daha sonra tekrar deneyiniz.");
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setPositiveButton("Tamam", (DialogInterface dialog, int which) -> {
                                Intent intent = new Intent(this, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finishAffinity();
                            });
                            builder.show();
                        }
                    }));
        } else {
            // Reached when either query parameter is missing or empty; it uses the same exit as
            // the server failures above.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
            builder.setTitle("Link Çalışmıyor");
            builder.setMessage("Üzgünüm girişiniz başarısız oldu. Lütfen Yeniden Deneyin!");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("Tamam", (DialogInterface dialog, int which) -> {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finishAffinity();
            });
            builder.show();
        }

    }

    @Override
    protected void setActivityItems() {
        tvAskForMail = findViewById(R.id.tvAskForMail);
        tvAskForName = findViewById(R.id.tvAskForName);
        btnSendSingleMail = findViewById(R.id.btnSendSingleMail);
        editTextInputMail = findViewById(R.id.editTextInputMail);
        editTextInputName = findViewById(R.id.editTextInputName);
        pleaseWaitSingleSign = findViewById(R.id.pleaseWaitSingleSign);
        progressBarSingleSignOn = findViewById(R.id.progressBarPw);
    }

    @Override
    protected int setActivityView() {
        // The layout must contain every id that setActivityItems looks up.
        return R.layout.activity_single_mail;
    }
}
