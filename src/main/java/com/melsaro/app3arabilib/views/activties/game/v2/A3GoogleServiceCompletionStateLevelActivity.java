/*
 * Adds sign-in through the GameHelper singleton to the levels screen. Lifecycle calls and activity
 * results are forwarded to the helper, and the SignInListener callbacks report the outcome. Each
 * forwarding step checks the helper for null first.
 */
package com.melsaro.app3arabilib.views.activties.game.v2;

import com.melsaro.finddiffv1.R;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.util.NetworkUtils;
import com.melsaro.app3arabilib.service.games.GameHelper;

public abstract class A3GoogleServiceCompletionStateLevelActivity extends A3CompletionStateLevelActivity implements GameHelper.SignInListener {
    protected boolean isErrorDialogEnabled() {
        return false;
    }

    public abstract boolean isAutoSignInEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected GameHelper getSignInHelper() {
        return GameHelper.getInstance();
    }

    public boolean isSignedIn() {
        if (getSignInHelper() != null) {
            return getSignInHelper().isSignedIn();
        }

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // When offline, a toast is shown and the helper's onStart is skipped, so no sign-in is
        // tried on this start.
        if (!NetworkUtils.isOnline(this)) {
            showToast(getResources().getString(R.string.a3_network_unavailable), Toast.LENGTH_LONG);
            return;
        }

        if (getSignInHelper() != null) {
            getSignInHelper().onStart(this, isAutoSignInEnabled());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // onGoogleServiceDisconnected runs only when a helper exists, right after the helper has
        // stopped.
        if (getSignInHelper() != null) {
            getSignInHelper().onStop();
            onGoogleServiceDisconnected();
        }
    }

    /**
     * Called once the sign-in helper has been disconnected, when the screen stops.
     */
    public void onGoogleServiceDisconnected() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (getSignInHelper() != null) {
            getSignInHelper().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSignInSucceeded() {
    }

    @Override
    public void onSignInFailed(Exception e) {
        // With the default isErrorDialogEnabled of false, failures pass silently. When it is
        // enabled, the exception's message is shown, or the default text when there is no
        // exception or it has no message.
        if (isErrorDialogEnabled()) {
            String title = getResources().getString(R.string.a3_gms_services_signin_fail_title);
            String defaultMessage = getResources().getString(R.string.a3_gms_services_signin_fail);

            showAlertDialog(title, e != null && e.getMessage() != null ? e.getMessage() : defaultMessage, getResources().getString(android.R.string.ok), true);
        }
    }
}
