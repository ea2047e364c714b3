/*
 * Offers a one-time reward for sharing the app. A dialog asks the user, and on acceptance the app
 * opens a share chooser limited to a fixed set of social apps, saves a persisted flag and grants
 * one hint. shouldShowShareReward and showShareRewardDialog both read that flag, so once it is
 * saved neither offers the reward again.
 */
package com.melsaro.v2.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.widget.Toast;

import app.core.prefs.PersistedBoolean;
import app.util.ThreadUtils;
import app.callbacks.BooleanCallback;
import app.game.levels.LifeManager;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.ui.dialogs.RewardedShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppShareManager {
    /**
     * Holds the preference key under which the reward flag is stored.
     */
    protected enum SharePrefKey {
        APP_SHARED_FOR_REWARD("AppSocialManager_AppSharedForReward");

        private String prefKey;

        SharePrefKey(String prefKey) {
            this.prefKey = prefKey;
        }

    }

    private static AppShareManager instance = new AppShareManager();

    protected PersistedBoolean sharedForRewardFlag = new PersistedBoolean(SharePrefKey.APP_SHARED_FOR_REWARD.prefKey, false);

    private AppShareManager() {
    }

    public static AppShareManager getInstance() {
        return instance;
    }

    private boolean isSharedForReward() {
        return sharedForRewardFlag.get();
    }

    private void setSharedForReward(boolean shared) {
        sharedForRewardFlag.set(shared);
        sharedForRewardFlag.save();
    }

    /**
     * Queries every activity that accepts plain-text ACTION_SEND, keeps those whose package is in
     * the fixed list, and builds an explicit intent for each with the message, subject and app
     * label. The current activity must be an A3Activity or the cast fails. If no listed app is
     * installed a toast is shown; if no activity accepts ACTION_SEND at all, nothing happens.
     */
    private void shareApp() {
        // FACEBOOK, FACEBOOK_MESSENGER, FACEBOOK_LITE, TWITTER, WHATSAPP, INSTAGRAM, SNAPCHAT
        final Activity activity = (A3Activity) AppCore.getCurrentActivity();
        final String message = AppCore.getConfig().getShareMessage() + "http://link.example/app";
        final List<Intent> targets = new ArrayList<>();
        final Intent base = new Intent();
        base.setAction(Intent.ACTION_SEND);
        base.setType("text/plain");
        final PackageManager pm = activity.getPackageManager();
        final List<ResolveInfo> launchables = pm.queryIntentActivities(base, 0);
        if (!launchables.isEmpty()) {
            System.out.println("Have package");
            for (ResolveInfo info : launchables) {
                String pkg = info.activityInfo.packageName;
                if (pkg.equals("com.facebook.katana") || pkg.equals("com.facebook.orca") || pkg.equals("com.facebook.mlite")
                        || pkg.equals("com.twitter.android") || pkg.equals("com.whatsapp") || pkg.equals("com.instagram.android")
                        || pkg.equals("com.snapchat.android")) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(pkg, info.activityInfo.name));
                    String appInfo = info.loadLabel(pm).toString();
                    intent.putExtra("AppName", appInfo);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    intent.putExtra(Intent.EXTRA_SUBJECT, AppCore.getConfig().getShareTitle());
                    intent.setPackage(pkg);
                    targets.add(intent);
                }
            }
            if (!targets.isEmpty()) {
                // Sorts by the label stored in the AppName extra, so labels B and A come out as A
                // then B. A becomes the chooser's main intent and B is offered through
                // EXTRA_INITIAL_INTENTS.
                Collections.sort(targets, new Comparator<Intent>() {
                    public int compare(Intent o1, Intent o2) {
                        return o1.getStringExtra("AppName")
                                .compareTo(o2.getStringExtra("AppName"));
                    }
                });
                // remove(0) takes the main intent out of the list, so it is not offered a second
                // time as an initial intent.
                Intent chooser = Intent.createChooser(targets.remove(0), activity.getResources().getString(R.string.a3_share_dialog_title));
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[0]));
                activity.startActivity(chooser);
            } else {
                Toast.makeText(activity, "Didn't find app to share on this device.", Toast.LENGTH_LONG).show();
            }
        }
    }

    public boolean shouldShowShareReward() {
        return !isSharedForReward();
    }

    public void showShareRewardDialog() {
        if (isSharedForReward()) return;

        // Falls back to the application context when no activity is current, but the dialog is
        // shown only when the context is an A3Activity.
        Context context = AppCore.getCurrentActivity();
        if (context == null) {
            context = AppCore.getContext();
        }
        if (context == null) return;

        if (context instanceof A3Activity) {
            new RewardedShareDialog(context, new BooleanCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        shareApp();
                        // The flag is saved once shareApp returns, so the offer is not shown
                        // again.
                        setSharedForReward(true);
                        // The hint is added after a one second delay.
                        ThreadUtils.runDelayed(1000, new Runnable() {
                            @Override
                            public void run() {
                                LifeManager.getInstance().addHints(1);
                            }
                        });
                    }
                }
            }).show();
        }
    }
}
