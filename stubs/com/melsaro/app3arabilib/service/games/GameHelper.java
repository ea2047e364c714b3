package com.melsaro.app3arabilib.service.games;

import android.app.Activity;
import android.content.Intent;

import app.util.Logger;

/**
 * Stand-in for the app's helper over Google Play Games (sign-in, achievements, leaderboards):
 * Play Games cannot be reached here. Every sign-in, asked for or automatic, fails at once with
 * NOT_AVAILABLE through the screen's SignInListener, so the player stays signed out and the
 * screens take their signed-out path. Only a test's own call to answerSignedIn(true) makes
 * sign-ins succeed. Unlocked achievements and submitted scores are only logged.
 */
public class GameHelper {

    public static final String NOT_AVAILABLE = "Google Play Games is not available on this device";

    /** Implemented by the screens that sign in. */
    public interface SignInListener {
        void onSignInSucceeded();

        void onSignInFailed(Exception e);
    }

    private static final GameHelper instance = new GameHelper();

    private static boolean answerSignedIn;
    private boolean signedIn;

    public static GameHelper getInstance() {
        return instance;
    }

    /**
     * A screen starts: it signs in now when auto sign-in is on
     */
    public void onStart(Activity activity, boolean autoSignIn) {
        if (autoSignIn)
            signIn(activity);
    }

    public void onStop() {
    }

    /**
     * No sign-in screen is ever opened, so no result belongs to the helper
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** For tests only: true makes the following sign-ins succeed; false signs out. */
    public static void answerSignedIn(boolean success) {
        answerSignedIn = success;
        if (!success)
            instance.signedIn = false;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void signIn(Activity activity) {
        signedIn = answerSignedIn;
        if (!(activity instanceof SignInListener))
            return;
        if (signedIn) {
            ((SignInListener) activity).onSignInSucceeded();
            return;
        }
        Logger.info("GameHelper: sign-in asked, %s", NOT_AVAILABLE);
        ((SignInListener) activity).onSignInFailed(new Exception(NOT_AVAILABLE));
    }

    public void unlockAchievement(String id) {
        Logger.info("GameHelper: achievement %s unlocked", id);
    }

    public void submitScore(String leaderboardId, long score) {
        Logger.info("GameHelper: score %d submitted to %s", score, leaderboardId);
    }
}
