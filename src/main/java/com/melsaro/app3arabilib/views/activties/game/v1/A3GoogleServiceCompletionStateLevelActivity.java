/*
 * Adds Google game services to the tiered level chooser. onStart, onStop and activity results are
 * forwarded to the GameHelper singleton, and sign-in outcomes arrive through SignInListener.
 * Subclasses choose whether onStart asks for auto sign-in and whether failures show a dialog. A
 * successful sign-in does nothing here, and a failure records no account state.
 */
package com.melsaro.app3arabilib.views.activties.game.v1;

import com.melsaro.finddiffv1.R;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.melsaro.app3arabilib.service.games.GameHelper;
import app.util.NetworkUtils;

public abstract class A3GoogleServiceCompletionStateLevelActivity extends A3CompletionStateLevelActivity
        implements GameHelper.SignInListener {


    public abstract boolean shouldAutoSignIn();
    protected abstract boolean shouldShowSignInError();


    protected GameHelper getGameHelper(){
        return GameHelper.getInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {

        super.onActivityResult(requestCode, responseCode, intent);

        if (getGameHelper() != null) {

            getGameHelper().onActivityResult(requestCode, responseCode, intent);
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {

        super.onStart();


        // Offline, only a toast is shown and the helper's onStart is skipped, so no sign-in
        // happens during this start; onStop still reaches the helper.
        if (!NetworkUtils.isOnline(this)) {
            showToast(getResources().getString(R.string.a3_network_unavailable), Toast.LENGTH_LONG);
            return;
        }

        if (getGameHelper() != null) {
            getGameHelper().onStart(this, shouldAutoSignIn());
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

        if (getGameHelper() != null) {
            getGameHelper().onStop();
        }
    }

    @Override
    public void onSignInSucceeded() {
    }

    @Override
    public void onSignInFailed(Exception e) {

        if (shouldShowSignInError()) {
            String title = getResources().getString(R.string.a3_gms_services_signin_fail_title);
            String text = getResources().getString(R.string.a3_gms_services_signin_fail);
            // The exception's message, when present, replaces the default failure text.
            if (e != null && e.getMessage() != null) text = e.getMessage();

            showAlertDialog(title, text, getResources().getString(android.R.string.ok), true);
        }
    }

    /**
     * Returns false, not an error, when getGameHelper yields null.
     */
    public boolean isSignedIn() {

        if (getGameHelper() != null) {
            return getGameHelper().isSignedIn();
        }

        return false;

    }

}
