package com.melsaro.start;

import static com.melsaro.start.MenuTest.grid;
import static com.melsaro.start.MenuTest.started;
import static com.melsaro.start.MenuTest.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.melsaro.app3arabilib.core.AppState;

import org.junit.Test;

/**
 * The v2 program's "all levels completed" dialog. Its progress comes from the first generation's
 * file, which a process moves into the progress records at its first start only: this walk starts
 * a process of its own.
 */
public class V2LevelsCompletedTest extends LevelsScreenTest {

    /**
     * The first level won: the dialog shows; reset, it starts again, and won again the dialog does
     * not show again.
     */
    @Test
    public void allLevelsCompletedShowsOnceWithMoreAppsAndAResetLevelIsPlayedAgain() throws Exception {
        // All levels but the first saved as won, so winning the first completes them all and shows
        // the dialog.
        saveProgressWithAllButTheFirstLevelWon();
        Activity levels = play(MenuTest.startV2());
        // With the tutorial marked done, the tap opens the game and not the tutorial.
        AppState.get().setTutorialDone(true);
        tap(grid(levels).getChildAt(0));
        V2PlayTest.win(levels, started());
        checkAllLevelsCompleted(levels);

        confirmResetOfTheDoneLevel(levels);
        Intent replay = started();
        // The reset level is started again as levelId 1; -1 would mean no id was passed.
        assertEquals(1, replay.getIntExtra("levelId", -1));
        V2PlayTest.win(levels, replay);
        // Shown once in all: winning all the levels a second time does not show it again.
        assertEquals(1, allLevelsCompletedShown());
    }
}
