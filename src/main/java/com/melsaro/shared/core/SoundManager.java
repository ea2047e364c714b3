/*
 * Maps game moments to raw sound resources played through the base class's playSound. Each call
 * passes AppCore's context, a loop flag and a volume. Only the background music loops, and
 * stopBackgroundMusic stops it by the same resource id. Found-difference sounds rotate through a
 * counter shared by every call.
 */
package com.melsaro.shared.core;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.finddiffv1.R;

public class SoundManager extends app.audio.SoundManager {

    private static SoundManager instance = new SoundManager();

    public static SoundManager getInstance() {
        return instance;
    }

    private SoundManager() {}

    /**
     * Static, so the rotation carries on across rounds. It cycles 0, 1, 2 and back to 0.
     */
    private static int sequenceCounter = 0;

    @Override
    public void playTapSound() {
        playButtons();
    }

    public void playLevelLose() {
        playSound(AppCore.getInstance().getContext(), R.raw.level_lose, false, 1f);
    }

    public void playHint() {
        playSound(AppCore.getInstance().getContext(), R.raw.hint2, false, 1f);
    }

    public void playLevelWin() {
        playSound(AppCore.getInstance().getContext(), R.raw.level_win5, false, 1f);
    }

    public void playRightCrowd() {
        playSound(AppCore.getInstance().getContext(), R.raw.right_crowd, false, 0.5f);
    }

    public void playBackgroundMusic() {
        // The true flag loops the music at half volume until stopBackgroundMusic is called.
        playSound(AppCore.getInstance().getContext(), R.raw.bg_music1, true, 0.5f);
    }

    public void playButtons() {
        playSound(AppCore.getInstance().getContext(), R.raw.buttons2, false, 1f);
    }

    public void playDiffFound(boolean rightCrowdIsPlaying) {

        // While the crowd sound plays, a third fixed sound is used and the rotation counter is
        // left as it is.
        if (rightCrowdIsPlaying) {
            playSound(AppCore.getInstance().getContext(), R.raw.diff_found3, false, 1f);
        } else {
            // Alternates between the two diff-found sounds
            sequenceCounter++;
            // Trace: the first call takes the counter to 1 and plays diff_found. The second takes
            // it to 2, plays diff_found2 and resets it to 0, so the third plays diff_found again.
            if (sequenceCounter == 1) {
                playSound(AppCore.getInstance().getContext(), R.raw.diff_found, false, 1f);
            } else if (sequenceCounter == 2) {
                playSound(AppCore.getInstance().getContext(), R.raw.diff_found2, false, 1f);
            }
            if (sequenceCounter >= 2) {
                sequenceCounter = 0;
            }
        }
    }

    public void playDiffMiss() {
        playSound(AppCore.getInstance().getContext(), R.raw.diff_miss, false, 1f);
    }

    public void playHint3() {
        playSound(AppCore.getInstance().getContext(), R.raw.hint3, false, 1f);
    }

    public void playButtonTap() {
        playSound(AppCore.getInstance().getContext(), R.raw.buttons2, false, 1f);
    }

    public void playSplashIntro() {
        playSound(AppCore.getInstance().getContext(), R.raw.splash_intro, false, 0.5f);
    }

    public void playRightCrowdSoft() {
        playSound(AppCore.getInstance().getContext(), R.raw.right_crowd, false, 0.5f);
    }

    public void stopBackgroundMusic() {
        stopSound(R.raw.bg_music1);
    }

    public void playProgress() {
        playSound(AppCore.getInstance().getContext(), R.raw.progress, false, 1f);
    }
}
