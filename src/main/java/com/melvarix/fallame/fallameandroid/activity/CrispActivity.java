/*
 * Fills the support screen with the signed-in user's full name, e-mail and user id, one per line,
 * and the Crisp website id, and closes it from its close button.
 */
package com.melvarix.fallame.fallameandroid.activity;

import android.widget.TextView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.application.UserManager;

import im.crisp.sdk.Crisp;

/**
 * Live support through the Crisp chat that FallameApplication set up, for the signed-in user.
 */
public class CrispActivity extends BaseActivity {

    @Override
    protected void setActivityItems() {
        // The views looked up here come from activity_crisp, which BaseActivity sets just before
        // calling this method.
        UserManager userManager = UserManager.getInstance(this);
        ((TextView) findViewById(R.id.tvCrispUser)).setText(String.format("%s\n%s\n%s",
                userManager.fullName(), userManager.email(), userManager.userId()));
        ((TextView) findViewById(R.id.tvCrispWebsite)).setText(Crisp.getInstance().getWebsiteId());
        findViewById(R.id.btnCrispClose).setOnClickListener(view -> finish());
    }

    @Override
    protected int setActivityView() {
        return R.layout.activity_crisp;
    }
}
