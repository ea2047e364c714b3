/*
 * Plays raw sound resources through one MediaPlayer per resource id. It keeps each player and its
 * requested volume in two maps so the two preferences can later mute or restore it. Non-looping
 * sounds follow the sound preference and looping ones follow the sfx preference. The two setters
 * zero or restore the matching players, persist the choice and dispatch a change event on the app
 * bus. initialize must run before either setter, because it creates the preferences. While an
 * interstitial or video ad is open, sfx is turned off on the UI thread, and it is turned back on
 * when the ad closes if it was on before.
 */
package app.audio;

import com.melsaro.finddiffv1.R;

import static app.ads.AdsManager.AdEventType.INTER_AD_CLOSED;
import static app.ads.AdsManager.AdEventType.INTER_AD_OPENED;
import static app.ads.AdsManager.AdEventType.VIDEO_AD_CLOSED;
import static app.ads.AdsManager.AdEventType.VIDEO_AD_OPENED;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import app.event.AdEvents.AdEventListener;
import app.event.AdEvents.EventKey;
import app.event.EventData;
import app.core.prefs.PersistedBoolean;
import app.core.prefs.Preference;
import app.util.ThreadUtils;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.core.CoreManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SoundManager extends CoreManager {

    static {
	// Creates one instance as soon as the class is loaded; the reference is not kept by this
	// class.
	new SoundManager();
    }

    protected SoundManager() {

    }

    protected Preference<Boolean> soundEnabled;

    protected Preference<Boolean> sfxEnabled;

    /**
     * Sfx state captured when an ad opens and read again when an ad closes.
     */
    protected boolean sfxWasEnabled;

    private AdEventListener adOpenedListener = new AdEventListener() {

	@Override
	public boolean onEvent(Object source, EventKey key, EventData eventData) {
	    ThreadUtils.runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    // The current state must be captured before it is switched off, or the close listener
		    // would always see false.
		    sfxWasEnabled = isSfxEnabled();
		    setSfxEnabled(false);
		}
	    });
	    return false;
	}
    };

    private AdEventListener adClosedListener = new AdEventListener() {

	@Override
	public boolean onEvent(Object source, EventKey key, EventData eventData) {

	    ThreadUtils.runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    // Re-enables only when sfx was on before the ad, so a player who had turned it off
		    // keeps it off.
		    if (sfxWasEnabled) {
			setSfxEnabled(true);
		    }
		}
	    });

	    return false;
	}
    };

    /**
     * One entry per resource id. A second one-shot of the same id overwrites the entry while the
     * earlier player keeps playing, which is why the completion listener compares identities.
     */
    protected Map<Integer, MediaPlayer> players = new HashMap<Integer, MediaPlayer>();

    /**
     * Requested volume per resource id, used to restore a player when its preference is turned
     * back on.
     */
    protected Map<Integer, Float> volumes = new HashMap<Integer, Float>();

    public boolean isSfxEnabled() {
	// A preference that is still null, before initialize, counts as enabled.
	return sfxEnabled == null ? true : sfxEnabled.get();
    }

    public boolean isSoundEnabled() {
	return soundEnabled == null ? true : soundEnabled.get();
    }

    public void playSound(final Context context,
	    final int soundResId,
	    final boolean doesLoop,
	    final float volume) {

	// With sound off, one-shots are skipped entirely, but loops still start, because their
	// audibility depends on the sfx preference instead.
	if (!isSoundEnabled() && !doesLoop) return;

	// Any existing entry for the id blocks a loop, including a one-shot still playing under that
	// id.
	if (doesLoop && players.containsKey(soundResId)) {
	    // Loops that already run needn't
	    // be reset
	    return;
	}

	final MediaPlayer player = new MediaPlayer();

	// Registered before loading so the catch blocks below can drop it again if loading fails.
	players.put(soundResId, player);

	volumes.put(soundResId, volume);

	try {
	    // The descriptor is closed in finally once setDataSource returns, on both success and
	    // failure.
	    AssetFileDescriptor afd = context.getResources().openRawResourceFd(soundResId);

	    try {
		player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
			afd.getLength());
	    } finally {
		afd.close();
	    }

	    // prepare is synchronous, so the calling thread waits until the resource is ready.
	    player.prepare();
	    player.start();
	    player.setLooping(doesLoop);

	    // A loop started while sfx is off begins at 0 volume. Its stored volume, for example 0.5,
	    // is applied later when setSfxEnabled(true) runs.
	    if (doesLoop) {
		if (!isSfxEnabled()) {
		    // Mute sound effects, if they are disabled
		    player.setVolume(0f, 0f);
		} else {
		    player.setVolume(volume, volume);
		}
	    } else {
		if (!isSoundEnabled()) {
		    // Mute sound, if it is disabled
		    player.setVolume(0f, 0f);
		} else {
		    player.setVolume(volume, volume);
		}
	    }

	    // A player with looping set does not reach completion on its own, so in practice only
	    // one-shots are cleaned up here.
	    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {

		    mp.release();

		    // A later play of the same sound keeps its own entries.
		    if (players.get(soundResId) == mp) {
			players.remove(soundResId);
			volumes.remove(soundResId);
		    }
		}
	    });
	} catch (IllegalArgumentException e) {
	    // A bad resource id, a bad player state or an I/O failure releases the player and drops
	    // its map entry.
	    player.release();
	    players.remove(soundResId);
	    e.printStackTrace();
	} catch (IllegalStateException e) {
	    player.release();
	    players.remove(soundResId);
	    e.printStackTrace();
	} catch (IOException e) {
	    player.release();
	    players.remove(soundResId);
	    e.printStackTrace();
	}
    }

    public void playTapSound() {
	// Goes through the sound manager held by AppCore, with the application context, no loop and
	// full volume.
	AppCore.getInstance().getSoundManager().playSound(AppCore.getInstance().getContext(),
		R.raw.a3_tap, false, 1f);
    }

    public void setSoundEnabled(boolean enabled) {
	// Reads the preference directly, so initialize must have run first.
	boolean valueChanged = enabled != soundEnabled.get();

	soundEnabled.set(enabled);
	soundEnabled.save();

	if (enabled) {
	    // Only one-shots are changed here; loops are governed by setSfxEnabled.
	    for (Integer soundId : players.keySet()) {
		MediaPlayer mp = players.get(soundId);
		if (!mp.isLooping()) {
		    float volume = volumes.get(soundId);
		    mp.setVolume(volume, volume);
		}
	    }
	} else {
	    for (Integer soundId : players.keySet()) {
		MediaPlayer mp = players.get(soundId);
		if (!mp.isLooping()) {
		    mp.setVolume(0f, 0f);
		}
	    }
	}

	// The preference is saved and volumes are applied on every call, but the event fires only on
	// an actual change.
	if (valueChanged) {
	    AppEvents.bus.dispatch(this, SoundEventType.SOUND_CHANGED, new SoundEvent());
	}
    }

    public void setSfxEnabled(boolean enabled) {
	boolean valueChanged = enabled != sfxEnabled.get();

	sfxEnabled.set(enabled);
	sfxEnabled.save();

	// Any exception thrown by a player is printed, and the change event below still fires.
	try {
	    if (enabled) {
		for (Integer soundId : players.keySet()) {
		    MediaPlayer mp = players.get(soundId);
		    if (mp.isLooping()) {
			float volume = volumes.get(soundId);
			mp.setVolume(volume, volume);
		    }
		}
	    } else {
		for (Integer soundId : players.keySet()) {
		    MediaPlayer mp = players.get(soundId);
		    if (mp.isLooping()) {
			mp.setVolume(0f, 0f);
		    }
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

	if (valueChanged) {
	    AppEvents.bus.dispatch(this, SoundEventType.SFX_CHANGED, new SoundEvent());
	}
    }

    /**
     * The tag is the resource id used in playSound. stop happens before release, and the entry is
     * removed only if both succeed.
     */
    public void stopSound(int tag) {
	if (!players.containsKey(tag)) return;

	try {
	    MediaPlayer mp = players.get(tag);
	    mp.stop();
	    mp.release();

	    players.remove(tag);
	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	} catch (IllegalStateException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Carries no data; the event key tells listeners which preference changed.
     */
    public class SoundEvent extends EventData {

    }

    public enum SoundEventType implements EventKey {
	SOUND_CHANGED, SFX_CHANGED
    }

    @Override
    public String getName() {
	return "A3AudioManager";
    }

    @Override
    public String getTag() {
	return "A3AudioManager";
    }

    @Override
    public void initialize() {
	super.initialize();

	// The preferences are created only once, so repeated initialize calls reuse the same objects.
	if (soundEnabled == null) {
	    soundEnabled = new PersistedBoolean(SoundKey.SOUND.getKey(), true);
	}

	if (sfxEnabled == null) {
	    sfxEnabled = new PersistedBoolean(SoundKey.SOUND_FX.getKey(), true);
	}

	// Reloads both values from the app's stored prefs under the same keys, defaulting to enabled.
	soundEnabled.set(AppCore.getInstance().getPrefs().getBoolean(SoundKey.SOUND.getKey(), true));
	sfxEnabled.set(AppCore.getInstance().getPrefs().getBoolean(SoundKey.SOUND_FX.getKey(), true));
    }

    @Override
    public void registerAdListeners() {
	super.registerAdListeners();
	// One listener pair serves both interstitial and video ads.
	AppEvents.bus.addListener(INTER_AD_OPENED, adOpenedListener);
	AppEvents.bus.addListener(INTER_AD_CLOSED, adClosedListener);
	AppEvents.bus.addListener(VIDEO_AD_OPENED, adOpenedListener);
	AppEvents.bus.addListener(VIDEO_AD_CLOSED, adClosedListener);
    }

    /**
     * Storage keys of the two preferences; renaming one stops earlier saved values from being
     * read.
     */
    protected enum SoundKey {
	SOUND("A3AudioManager_SOUND"), SOUND_FX("A3AudioManager_SOUND_FX");

	private String key;

	private SoundKey(String key) {
	    this.key = key;
	}

	public String getKey() {
	    return key;
	}
    }

}
