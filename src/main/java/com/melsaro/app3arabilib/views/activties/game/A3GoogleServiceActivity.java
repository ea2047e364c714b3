/*
 * Connects a game activity to the GameHelper singleton. It forwards onStart, onStop and activity
 * results to the helper, receives sign-in outcomes through SignInListener and records them on the
 * PlayerAccount taken from AppCore's config. Subclasses choose whether onStart asks for auto
 * sign-in and whether failures show a dialog. Achievement and score calls go through the same
 * helper and are skipped when getGameHelper returns null.
 */
package com.melsaro.app3arabilib.views.activties.game;

import com.melsaro.finddiffv1.R;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.service.games.GameHelper;
import app.account.PlayerAccount;
import app.util.NetworkUtils;

/**
 *  谷歌游戏服务基类
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class A3GoogleServiceActivity extends A3GameActivity
        implements GameHelper.SignInListener {


    public abstract boolean shouldAutoSignIn();
    protected abstract boolean shouldShowSignInError();


    protected GameHelper getGameHelper(){
        return GameHelper.getInstance();
    }

    // Forwards each result, whatever its request code, to the helper after the superclass has
    // handled it.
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


        // When offline, the helper's onStart is skipped, so no sign-in is attempted during this
        // start; onStop still reaches the helper.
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
        ((PlayerAccount) AppCore.getConfig().getPlayerData()).setSignedIn(true);
    }

    @Override
    public void onSignInFailed(Exception e) {
        ((PlayerAccount) AppCore.getConfig().getPlayerData()).setSignedIn(false);

        if (shouldShowSignInError()) {
            String title = getResources().getString(R.string.a3_gms_services_signin_fail_title);
            String text = getResources().getString(R.string.a3_gms_services_signin_fail);
            // A non-null exception message replaces the default resource text in the dialog.
            if (e != null && e.getMessage() != null) text = e.getMessage();

            showAlertDialog(title, text, getResources().getString(android.R.string.ok), true);
        }
    }

    protected boolean isSignedIn() {

        if (getGameHelper() != null) {
            return getGameHelper().isSignedIn();
        }

        return false;

    }

    protected void signIn() {

        if (getGameHelper() != null) {
            getGameHelper().signIn(this);
        }
    }

    /**
     * 谷歌就绩
     *
     * @param id        就绩的id.
     */
    protected void unlockAchievement(String id) {

        if (!NetworkUtils.isOnline(this)) {

            showToast(getResources().getString(R.string.a3_network_unavailable), Toast.LENGTH_LONG);
            return;
        }

        // When not signed in, a sign-in is started and this unlock is dropped rather than queued;
        // the caller must unlock again after signing in.
        if (!isSignedIn()) {

            signIn();
            return;
        }

        if (getGameHelper() != null) {

            getGameHelper().unlockAchievement(id);
        }
    }

    /**
     * 谷歌提交计分
     *  @param id    排行榜的id.
     * @param score 分数值.
     */
    protected void submitScore(String id, long score) {

        // Unlike unlockAchievement, this makes no network or sign-in check; the id and score go
        // straight to the helper.
        if (getGameHelper() != null) {
            getGameHelper().submitScore(id, score);
        }
    }



}
