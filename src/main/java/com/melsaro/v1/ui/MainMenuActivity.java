/*
 * Runs the game's main menu screen. On creation it binds the buttons and wires their click
 * handlers, tints the views and sets the language-specific logo, syncs the sound, music and no-ads
 * controls with current state, attaches a promo view and starts background music. Sound and store
 * events from the shared AppEvents bus reach the screen through listener fields that are added in
 * registerLanguageListener and removed in unregisterLanguageListener, and each listener posts its
 * view update through ThreadUtils.runOnUiThread. Button taps pass through isNavigationAllowed
 * before playing a click sound and then opening another activity, toggling a setting or starting a
 * purchase. The play button's three circles are scaled up from zero and given tween animations on
 * every resume, and those tweens are cleared on destroy.
 */
package com.melsaro.v1.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.event.AdEvents;
import app.event.EventData;
import app.util.Language;
import com.melsaro.app3arabilib.service.promotion.AppPromoEvent;
import com.melsaro.app3arabilib.service.promotion.AppPromoListener;
import app.audio.SoundManager.SoundEventType;
import app.ui.util.TintUtils;
import app.util.ThreadUtils;
import app.callbacks.VoidCallback;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.service.store.StoreProduct;
import com.melsaro.app3arabilib.service.store.StoreManager;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.app3arabilib.views.base.A3RoundedButton;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.ui.dialogs.ExitDialog;

/**
 * Main menu activity. Back presses open an exit dialog instead of closing the screen, and
 * canGoBack reports that no back navigation is available.
 */
public class MainMenuActivity extends A3Activity
{
    private ImageButton              playButton;
    private ImageButton              shareButton;
    private ImageButton              rateUsButton;
    /**
     * soundButton and musicButton are first assigned in bindViews and reassigned by
     * updateSoundIcon and updateMusicIcon, which look the views up again by id each time.
     */
    private ImageButton              soundButton;
    private ImageButton              musicButton;
    private A3RoundedButton          noAdsButton;
    private ImageButton              profileButton;
    private ImageButton              settingsButton;
    /**
     * These are the three circles behind the play button. animatePlayButton scales each one from
     * zero to full size and then starts one tween resource on each.
     */
    private ImageView                playCircle1;
    private ImageView                playCircle2;
    private ImageView                playCircle3;
    private ImageView                logoView;
    /**
     * This flag is set at the end of bindViews, so later calls, such as the one from
     * updateNoAdsButton, do not look the views up again or attach a second set of click listeners.
     */
    private boolean                  viewsBound;

    /**
     * Redraws the sound icon on SOUND_CHANGED. The redraw is posted to the UI thread, so the view
     * is only touched there whichever thread delivers the event.
     */
    private AdEvents.AdEventListener soundChangedListener = new AdEvents.AdEventListener()
    {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey eventKey, EventData eventData)
        {
            // run on main thread
            ThreadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateSoundIcon();
                }
            });

            // The event is reported as handled with true, while the three store listeners below
            // return false.
            return true;
        }
    };
    /**
     * Registered for SFX_CHANGED, it refreshes the music button, whose icon reflects the sfx flag
     * (see toggleMusic and updateMusicIcon).
     */
    private AdEvents.AdEventListener sfxChangedListener   = new AdEvents.AdEventListener()
                                                           {
                                                               @Override
                                                               public boolean onEvent(Object sender, AdEvents.EventKey eventKey, EventData eventData)
                                                               {
                                                                   // run on main thread
                                                                   ThreadUtils.runOnUiThread(new Runnable()
                                                                   {
                                                                       @Override
                                                                       public void run()
                                                                       {
                                                                           updateMusicIcon();
                                                                       }
                                                                   });

                                                                   return true;
                                                               }
                                                           };
    /**
     * Handed to attachPromo in onCreate as the callback for promo events.
     */
    private AppPromoListener         promoListener         = new AppPromoListener()
                                                           {
                                                               @Override
                                                               public void onPromoEvent(AppPromoEvent promoEvent)
                                                               {

                                                               }
                                                           };
    
    /**
     * Registered for PRODUCTS_LOADED and PRODUCTS_LOAD_FAILED only, which is what makes the
     * ProductsEvent cast hold. Any error in the event is shown as a toast first. Then the no-ads
     * button visibility is recomputed on the UI thread from the store's current state.
     */
    protected AdEvents.AdEventListener  productsListener= new AdEvents.AdEventListener()
    {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey eventKey, EventData eventData)
        {
            // get event data
            StoreManager.ProductsEvent data= (StoreManager.ProductsEvent) eventData;
            
            // check error
            if (data.getError() != null)
            {
                // show store error
                MainMenuActivity.this.showStoreError(data.getError());
            }

            // run on main thread
            ThreadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateNoAdsButton();
                }
            });

            return false;
        }
    };

    /**
     * Registered for the purchased, canceled and failed events only, so every event reaching it
     * carries a PurchaseEvent. Whatever the outcome, the button visibility is then recomputed, so
     * it ends up matching store.isAdFree().
     */
    protected AdEvents.AdEventListener  purchaseListener= new AdEvents.AdEventListener()
    {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey eventKey, EventData eventData)
        {
            // get event data
            StoreManager.PurchaseEvent data= (StoreManager.PurchaseEvent) eventData;
            
            // check error
            if (data.getError() != null)
            {
                // show store error
                MainMenuActivity.this.showStoreError(data.getError());
            }

            // run on main thread
            ThreadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateNoAdsButton();
                }
            });

            return false;
        }
    };

    /**
     * Shared by the local and remote restore events, both success and failure. The flow is the
     * same as the other store listeners: toast any error, then recompute the no-ads button.
     */
    protected AdEvents.AdEventListener  restoreListener= new AdEvents.AdEventListener()
    {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey eventKey, EventData eventData)
        {
            // get event data
            StoreManager.RestoreEvent data= (StoreManager.RestoreEvent) eventData;
            
            // check error
            if (data.getError() != null)
            {
                // show store error
                MainMenuActivity.this.showStoreError(data.getError());
            }

            // run on main thread
            ThreadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateNoAdsButton();
                }
            });

            return false;
        }
    };

    @Override
    public TransitionType getTransitionType()
    {
        return TransitionType.DEFAULT;
    }
    
    @Override
    protected boolean canGoBack()
    {
        return false;
    }

    @Override
    protected boolean shouldUseImmersiveMode()
    {
        return true;
    }

    /**
     * super.onBackPressed is not called, so pressing back never finishes this activity directly.
     * Only the ExitDialog decides what happens next.
     */
    @Override
    public void onBackPressed()
    {
        showExitDialog();
    }

    /**
     * setContentView must come before bindViews because findViewById needs the inflated layout.
     * bindViews must come before applyTheme and the update calls, because they dereference the
     * view fields without null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        // track screen event
        AnalyticsTracker.getInstance().trackScreen(this, "MainScreen");

        // bind views
        bindViews();

        // apply theme
        applyTheme();

        // update icons
        updateNoAdsButton();
        // The initial icons are read straight from the sound manager here. After that, the bus
        // listeners and the toggle methods keep them current.
        updateSoundIcon();
        updateMusicIcon();

        // add promo view
        RelativeLayout promoParent= (RelativeLayout) findViewById(R.id.app_mm_app_promo);
        // The promo is placed inside the app_mm_app_promo container and tinted with
        // app_promo_list. onDestroy releases it through destroyPromo, and onLanguageChanged
        // reloads it through refreshPromo.
        AppCore.getInstance().getAds().attachPromo(this, promoListener, promoParent, R.color.app_promo_list);

        // play background music
        SoundManager.getInstance().playBackgroundMusic();
    }

    /**
     * Tearing down both the promo and the circle tweens here leaves nothing running against views
     * of a destroyed activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // destroy promo view
        AppCore.getInstance().getAds().destroyPromo();

        // clear animations
        clearPlayAnimations();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * The intro scale-up replays every time the screen returns to the foreground, for example
     * after coming back from LevelsActivity. It lasts 500 ms and has no completion callback.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // animate play button
        animatePlayButton(500, null);
    }
    
    /**
     * Chooses the logo by language: Language.ENGLISH gets app_game_logo_en, and every other
     * language gets app_game_logo_ar. All button tints are reapplied from color resources, so
     * calling this again after a language change is harmless.
     */
    private void applyTheme()
    {
        // get app font
        Typeface font= AppCore.getInstance().getFonts().getTypeface(this);
        
        // check language
        if(AppCore.getLanguage() == Language.ENGLISH)
        {
            // set logo icon
            logoView.setImageDrawable(this.getResources().getDrawable(R.drawable.app_game_logo_en));
        }
        else
        {
            // set logo icon
            logoView.setImageDrawable(this.getResources().getDrawable(R.drawable.app_game_logo_ar));
        }

        // update font
        noAdsButton.setTypeface(font);
        
        // tint play button
        TintUtils.tintImageButton(playButton, this.getResources().getColor(R.color.app_mm_main_control));

        // tint play button shapes
        TintUtils.tintImageView(playCircle1, this.getResources().getColor(R.color.app_mm_main_control_circle1));
        TintUtils.tintImageView(playCircle2, this.getResources().getColor(R.color.app_mm_main_control_circle2));
        TintUtils.tintImageView(playCircle3, this.getResources().getColor(R.color.app_mm_main_control_circle3));
        
        // tint controls
        TintUtils.tintImageButton(shareButton, this.getResources().getColor(R.color.app_mm_controls));
        TintUtils.tintImageButton(rateUsButton, this.getResources().getColor(R.color.app_mm_controls_yellow));
        TintUtils.tintImageButton(soundButton, this.getResources().getColor(R.color.app_mm_controls));
        TintUtils.tintImageButton(musicButton, this.getResources().getColor(R.color.app_mm_controls_yellow));

        TintUtils.tintImageButton(profileButton, this.getResources().getColor(R.color.app_mm_controls_blue));
        TintUtils.tintImageButton(settingsButton, this.getResources().getColor(R.color.app_mm_controls_blue));
    }

    /**
     * Runs applyTheme again, then reloads the no-ads label from string resources because
     * applyTheme sets only its font. The promo is refreshed last so that it picks up the new
     * language.
     */
    @Override
    protected void onLanguageChanged()
    {
        super.onLanguageChanged();
        
        // apply theme
        applyTheme();
        
        // check language
        if(AppCore.getLanguage() == Language.ENGLISH)
        {
            // set logo icon
            logoView.setImageDrawable(this.getResources().getDrawable(R.drawable.app_game_logo_en));
        }
        else
        {
            // set logo icon
            logoView.setImageDrawable(this.getResources().getDrawable(R.drawable.app_game_logo_ar));
        }
        
        // update button text
        noAdsButton.setText(this.getResources().getString(R.string.app_mm_noads));
        
        // refresh promo
        AppCore.getInstance().getAds().refreshPromo();
    }

    /**
     * Besides the superclass registration, this adds two sound listeners and nine store
     * registrations. Each addListener here has a matching removeListener in
     * unregisterLanguageListener, so any new event added here must also be removed there to keep
     * the pair balanced.
     */
    @Override
    protected void registerLanguageListener()
    {
        super.registerLanguageListener();

        // add sound listener
        AppEvents.bus.addListener(SoundEventType.SOUND_CHANGED, soundChangedListener);
        AppEvents.bus.addListener(SoundEventType.SFX_CHANGED, sfxChangedListener);

        // register store listeners and events
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCTS_LOADED, this.productsListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCTS_LOAD_FAILED, this.productsListener);

        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCT_PURCHASED, this.purchaseListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCT_PURCHASE_CANCELED, this.purchaseListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCT_PURCHASE_FAILED, this.purchaseListener);

        AppEvents.bus.addListener(StoreManager.StoreEvent.PURCHASES_RESTORED, this.restoreListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PURCHASE_RESTORE_FAILED, this.restoreListener);

        AppEvents.bus.addListener(StoreManager.StoreEvent.PURCHASES_REMOTELY_RESTORED, this.restoreListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PURCHASE_REMOTELY_RESTORE_FAILED, this.restoreListener);
    }

    /**
     * This mirrors registerLanguageListener line for line, with the same event keys and the same
     * listener instances.
     */
    @Override
    protected void unregisterLanguageListener()
    {
        super.unregisterLanguageListener();

        // remove sound listener
        AppEvents.bus.removeListener(SoundEventType.SOUND_CHANGED, soundChangedListener);
        AppEvents.bus.removeListener(SoundEventType.SFX_CHANGED, sfxChangedListener);

        // unregister store listeners and events
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCTS_LOADED, this.productsListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCTS_LOAD_FAILED, this.productsListener);

        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCT_PURCHASED, this.purchaseListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCT_PURCHASE_CANCELED, this.purchaseListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCT_PURCHASE_FAILED, this.purchaseListener);

        AppEvents.bus.removeListener(StoreManager.StoreEvent.PURCHASES_RESTORED, this.restoreListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PURCHASE_RESTORE_FAILED, this.restoreListener);

        AppEvents.bus.removeListener(StoreManager.StoreEvent.PURCHASES_REMOTELY_RESTORED, this.restoreListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PURCHASE_REMOTELY_RESTORE_FAILED, this.restoreListener);
    }

    /**
     * Looks up every button, attaches its click handler and binds the logo. Returns at once if
     * viewsBound is already set.
     */
    private void bindViews()
    {
        if (viewsBound)
        {
            return;
        }

        // bind views
        playButton = (ImageButton) findViewById(R.id.app_mm_play_btn);
        this.playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // check
                if (!isNavigationAllowed())
                {
                    return;
                }
                
                openLevels();
            }
        });
        playCircle1 = (ImageView) findViewById(R.id.app_mm_play_btn_circle1);
        playCircle2 = (ImageView) findViewById(R.id.app_mm_play_btn_circle2);
        playCircle3 = (ImageView) findViewById(R.id.app_mm_play_btn_circle3);

        // The no-ads button is an A3RoundedButton rather than an ImageButton, so applyTheme sets
        // its font and onLanguageChanged sets its text.
        noAdsButton = (A3RoundedButton) findViewById(R.id.app_mm_noads_btn);
        this.noAdsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // check
                if(!isNavigationAllowed())
                {
                    return;
                }
                
                // no ads clicked
                onNoAdsClicked();
            }
        });
        
        settingsButton = (ImageButton) findViewById(R.id.app_mm_settings_btn);
        this.settingsButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(!isNavigationAllowed())
                {
                    return;
                }
                
                // open settings
                openSettings();
            }
        });
        
        profileButton = (ImageButton) findViewById(R.id.app_mm_profile_btn);
        this.profileButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(!isNavigationAllowed())
                {
                    return;
                }
                
                // open profile
                openProfile();
            }
        });
        
        rateUsButton = (ImageButton) findViewById(R.id.app_mm_rateus_btn);
        this.rateUsButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(!isNavigationAllowed())
                {
                    return;
                }
                
                // open rate us
                openRateUs();
            }
        });
        
        shareButton = (ImageButton) findViewById(R.id.app_mm_share_btn);
        this.shareButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(!isNavigationAllowed())
                {
                    return;
                }
                
                // share app
                shareApp();
            }
        });
        
        soundButton = (ImageButton) findViewById(R.id.app_mm_sound_btn);
        this.soundButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(!isNavigationAllowed())
                {
                    return;
                }
            
                // toggle sound
                toggleSound();
            }
        });
        
        musicButton = (ImageButton) findViewById(R.id.app_mm_music_btn);
        this.musicButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(!isNavigationAllowed())
                {
                    return;
                }
                
                // toggle music
                toggleMusic();
            }
        });

        // bind logo view
        logoView= (ImageView) this.findViewById(R.id.app_mm_main_logo);
        
        // set flag
        viewsBound= true;
    }
    
    /**
     * A new ExitDialog is built on each back press.
     */
    private void showExitDialog()
    {
        // create dialog
        ExitDialog dlg= new ExitDialog(this);
        
        // show dialog
        dlg.show();
    }

    /**
     * The click sound plays before the transition starts. Request code 2002 differs from the
     * profile code (2005) and the settings code (2004), so results from the three screens can be
     * told apart.
     */
    private void openLevels()
    {
        // play buttons
        SoundManager.getInstance().playButtons();
        
        // open levels 
        Intent levelsIntent= new Intent(this, LevelsActivity.class);
        this.startActivityForResultWithTransition(levelsIntent, 2002, TransitionType.FADE_IN_OUT);
    }

    private void openProfile()
    {
        // play buttons
        SoundManager.getInstance().playButtons();
        
        // open profile
        Intent profileIntent= new Intent(this, ProfileActivity.class);
        this.startActivityForResultWithTransition(profileIntent, 2005, TransitionType.FADE_IN_OUT);
    }

    /**
     * Looks up the product by the store's remove-ads SKU. If getProduct returns null, for example
     * before products have loaded, the tap is ignored without feedback. A started purchase reports
     * back later through purchaseListener.
     */
    private void purchaseNoAds()
    {
        StoreManager store= AppCore.getInstance().getStore();
        
        // get no ads product
        StoreProduct prod= store.getProduct(store.getRemoveAdsSku());
        if (prod == null)
        {
            return;
        }

        // purchase product
        store.purchase(prod);
    }

    private void openRateUs()
    {
        // play buttons
        SoundManager.getInstance().playButtons();
        
        // rate app
        AppCore.getNavigator().openRatePage();
    }

    private void openSettings()
    {
        // play buttons
        SoundManager.getInstance().playButtons();
        
        // open settings
        Intent settingsIntent= new Intent(this, GameSettingsActivity.class);
        this.startActivityForResultWithTransition(settingsIntent, 2004, TransitionType.FADE_IN_OUT);
    }

    private void shareApp()
    {
        // play buttons
        SoundManager.getInstance().playButtons();
        
        // share app
        AppCore.getApplication().shareApp();
    }

    /**
     * Reads the current flag and writes its inverse, so an enabled sound becomes
     * setSoundEnabled(false). The icon is updated here directly rather than waiting for a bus
     * event.
     */
    private void toggleSound()
    {
        // toggle sound
        AppCore.getInstance().getSoundManager().setSoundEnabled(!AppCore.getInstance().getSoundManager().isSoundEnabled());

        // play buttons
        SoundManager.getInstance().playButtons();
        
        // update icon
        updateSoundIcon();
    }

    /**
     * Despite the method name, this flips the sfx flag, the same flag that updateMusicIcon and
     * sfxChangedListener read, so the music button and its icon stay consistent.
     */
    private void toggleMusic()
    {
        // toggle music
        AppCore.getInstance().getSoundManager().setSfxEnabled(!AppCore.getInstance().getSoundManager().isSfxEnabled());

        // play buttons
        SoundManager.getInstance().playButtons();
        
        // update icon
        updateMusicIcon();
    }
    
    /**
     * Scales the three play circles from 0 to 1 over the given duration and then starts their
     * tweens. doneCall runs right after the tweens are started, not after they finish, and may be
     * null.
     */
    private void animatePlayButton(long duration, VoidCallback doneCall)
    {
        // Clearing first stops tweens left over from a previous resume, so the scale-up starts
        // from a known state.
        clearPlayAnimations();

        // CIRCLE 1

        // set initial scale
        playCircle1.setScaleX(0.0f);
        playCircle1.setScaleY(0.0f);

        // start scale animation
        playCircle1.animate().setDuration(duration).scaleX(1.0f).scaleY(1.0f).setListener(new AnimatorListenerAdapter()
        {
            // Only circle 1 carries the end listener. All three circles use the same duration, so
            // the tweens for all three start together once its scale-up ends. setListener replaces
            // any listener from an earlier call instead of adding a second one.
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);

                // start tween animation
                Animation tween1= AnimationUtils.loadAnimation(MainMenuActivity.this, R.anim.play_btn_animation1);
                // setFillAfter keeps each circle in its tween's final transformation once the
                // tween completes, instead of snapping back.
                tween1.setFillAfter(true);
                playCircle1.startAnimation(tween1);

                // start tween animation
                Animation tween2= AnimationUtils.loadAnimation(MainMenuActivity.this, R.anim.play_btn_animation2);
                tween2.setFillAfter(true);
                playCircle2.startAnimation(tween2);

                // start tween animation
                Animation tween3= AnimationUtils.loadAnimation(MainMenuActivity.this, R.anim.play_btn_animation3);
                tween3.setFillAfter(true);
                playCircle3.startAnimation(tween3);

                // done
                if (doneCall != null)
                {
                    doneCall.onDone();
                }
            }
        });

        // CIRCLE 2

        // set initial scale
        playCircle2.setScaleX(0.0f);
        playCircle2.setScaleY(0.0f);

        // start scale animation
        playCircle2.animate().setDuration(duration).scaleX(1.0f).scaleY(1.0f);

        // CIRCLE 3

        // set initial scale
        playCircle3.setScaleX(0.0f);
        playCircle3.setScaleY(0.0f);

        // start scale animation
        playCircle3.animate().setDuration(duration).scaleX(1.0f).scaleY(1.0f);
    }

    /**
     * Clears only the tween animations started with startAnimation. The ViewPropertyAnimator scale
     * is not cancelled here. The null checks cover the case where the circle fields have not yet
     * been assigned by bindViews.
     */
    private void clearPlayAnimations()
    {
        if (playCircle1 != null)
        {
            playCircle1.clearAnimation();
        }
        if (playCircle2 != null)
        {
            playCircle2.clearAnimation();
        }
        if (playCircle3 != null)
        {
            playCircle3.clearAnimation();
        }
    }
    
    /**
     * Calls bindViews first so that noAdsButton is assigned even if this runs before onCreate's
     * binding. The button is visible only when the store is ready and not ad-free. For example,
     * ready and not ad-free gives VISIBLE, ready and ad-free gives GONE, and not ready gives GONE
     * whatever the ad-free state.
     */
    private void updateNoAdsButton()
    {
        bindViews();
        StoreManager store= AppCore.getInstance().getStore();

        if(store.isReady() && !store.isAdFree())
        {
            noAdsButton.setVisibility(View.VISIBLE);
        }
        else
        {
            noAdsButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Looks the button up by id on every call, so this method does not depend on bindViews having
     * run. A true sound flag shows app_soundon, and false shows app_soundoff.
     */
    private void updateSoundIcon()
    {
        boolean soundEnabled= AppCore.getInstance().getSoundManager().isSoundEnabled();
        
        // get button
        soundButton= (ImageButton) findViewById(R.id.app_mm_sound_btn);
        
        // check sound
        if(soundEnabled)
        {
            soundButton.setImageResource(R.drawable.app_soundon);
        }
        else
        {
            soundButton.setImageResource(R.drawable.app_soundoff);
        }
    }

    /**
     * This is the sfx counterpart of updateSoundIcon: a true sfx flag selects app_musicon and
     * false selects app_musicoff.
     */
    private void updateMusicIcon()
    {
        boolean sfxEnabled= AppCore.getInstance().getSoundManager().isSfxEnabled();

        // get button
        musicButton= (ImageButton) findViewById(R.id.app_mm_music_btn);
        
        // check sound
        if(sfxEnabled)
        {
            musicButton.setImageResource(R.drawable.app_musicon);
        }
        else
        {
            musicButton.setImageResource(R.drawable.app_musicoff);
        }
    }
    
    ///////////////////////////////////////////////////////////////////////
    // EVENTS
    
    public void onNoAdsClicked()
    {
        // play buttons
        SoundManager.getInstance().playButtons();
        
        // purchase no ads
        purchaseNoAds();
    }
    
    /**
     * A null exception is ignored, and otherwise its message is shown as a long toast. The store
     * listeners call this on the thread that delivers the event, before they post their UI update.
     */
    protected void showStoreError(Exception e)
    {
        if(e == null)
        {
            return;
        }
        
        // show toast
        this.showToast(e.getMessage(), Toast.LENGTH_LONG);
    }
    
}
