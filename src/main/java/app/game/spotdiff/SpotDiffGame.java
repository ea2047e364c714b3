/*
 * Runs one timed round on a SpotDiffPuzzle. The constructor turns the puzzle's difference regions
 * into Bounds. onTapped hit-tests each tap against them and either marks a difference found or
 * costs a life, and showHint spends one of the account's hints to reveal a random unfound
 * difference. end records statistics; on a win it adds points through ExtraTimeLevel and completes
 * the level, and on a loss it snapshots the found differences and requests the level again. Taps,
 * hints and end do nothing until the state machine reports the round as started, and outcomes
 * reach listeners as SelectionEvent and HintEvent payloads.
 */
package app.game.spotdiff;

import android.widget.Toast;
import app.game.level.ExtraTimeLevel;
import app.game.level.LevelManager;
import app.account.task.CountdownTask;
import app.event.AdEvents;
import app.event.EventData;
import app.ui.util.Bounds;
import app.ui.util.HitTest;
import app.ui.util.Point;
import app.util.ClickGuard;
import app.util.CollectionUtils;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.StatsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A timed spot-the-difference round for one puzzle.
 */
public class SpotDiffGame extends CountdownTask {

    /**
     * Built with 5000 ms and checked before vibrating on a tap at an already-found difference, so
     * repeated taps there do not vibrate every time.
     */
    private ClickGuard cooldown = new ClickGuard(1000L * 5);
    private Map<String, Bounds<Integer>> diffRegions;
    private int hintCount;
    /**
     * Set only when the puzzle had no found differences at construction; end updates the average
     * level time only for such rounds.
     */
    private boolean isNewPuzzle;
    private int wrongAttempts;

    public SpotDiffGame(SpotDiffPuzzle puzzle) {
        super(puzzle);
        // Matches the 25-second countdown that onStart starts.
        this.totalTime = 25.0F;
        loadDiffRegions();
        if (puzzle.getFoundDiffs().size() == 0) {
            isNewPuzzle = true;
        }
    }

    /**
     * Each region arrives as a list read in the order left, top, width, height; a list with fewer
     * than four entries throws IndexOutOfBoundsException.
     */
    private void loadDiffRegions() {
        Map<String, List<Integer>> map = ((SpotDiffPuzzle) achievement)
                .getDiffRegions();
        // An empty or null map ends up as an empty HashMap.
        if (CollectionUtils.isEmpty(map)) {
            diffRegions = new HashMap<>();
            return;
        }
        diffRegions = new HashMap<>();
        for (String key : map.keySet()) {
            int left = map.get(key).get(0);
            int top = map.get(key).get(1);
            int width = map.get(key).get(2);
            int height = map.get(key).get(3);
            Bounds<Integer> bounds = new Bounds<>(left, top, width, height);
            diffRegions.put(key, bounds);
        }
    }

    /**
     * Handles a tap that hit no difference, while lives remain.
     */
    private void dispatchWrongTap(Point<Integer> point,
                                  int touchedDisplayIndex) {
        SpotDiffPuzzle puzzle = (SpotDiffPuzzle) achievement;
        // A puzzle already out of lives takes no further misses, so the count cannot drop below
        // zero here.
        if (puzzle.getRemainingLives() == 0)
            return;
        wrongAttempts++;

        // update level
        LevelManager.getInstance().loseLife(puzzle);
        // The level manager is told about the level after the life is lost, so it holds the
        // updated lives.
        AppCore.getGameManager().getLevelManager().setCurrentLevel(achievement);
        // Read after the life is lost and the level saved, so the event carries the count after
        // this miss.
        int remainingLives = puzzle.getRemainingLives();

        // update stats
        StatsManager.getInstance().incrementTotalMisses();

        // end game if player lost
        if (puzzle.getRemainingLives() == 0)
            end(false);

        // event
        SelectionEvent evt = new SelectionEvent(point, touchedDisplayIndex,
                remainingLives);
        dispatch(GameEventType.WRONG_SELECTION, evt);
    }

    private void onDiffFound(String diffName,
                             Bounds<Integer> bounds, int touchedDisplayIndex) {
        SpotDiffPuzzle puzzle = (SpotDiffPuzzle) achievement;
        // A repeat tap on a found difference shows a toast and may vibrate, but counts no stat and
        // sends no event.
        if (puzzle.isDiffFound(diffName)) {
            A3Activity activity = (A3Activity) AppCore
                    .getCurrentActivity();
            if (activity != null) {
                activity.showToast(
                        activity.getResources().getString(
                                R.string.app_game_diff_already_found), Toast.LENGTH_LONG);
            }
            // vibrate
            if (cooldown.canClick()) {
                AppCore.getVibrator().vibrate(100);
            }
            return;
        }

        // update puzzle
        LevelManager.getInstance().markDiffFound(puzzle, diffName);
        AppCore.getGameManager().getLevelManager().setCurrentLevel(achievement);

        // Counted after the difference is marked found.
        boolean isLastDiffToFind = diffRegions.size() == puzzle.foundCount();
        int foundCount = puzzle.foundCount();

        // update stats
        StatsManager.getInstance().incrementTotalDiffs();

        // completed all!
        if (puzzle.getFoundDiffs().size() == puzzle.getDiffRegions().size()) {
            end(true);
        }

        // event
        SelectionEvent evt = new SelectionEvent(diffName, isLastDiffToFind,
                bounds, touchedDisplayIndex, foundCount);
        dispatch(GameEventType.CORRECT_SELECTION, evt);
    }

    /**
     * @return a random difference not found yet, or null when there is none
     */
    private String pickRandomUnfound() {
        SpotDiffPuzzle puzzle = (SpotDiffPuzzle) achievement;
        List<String> unfound = puzzle.getUnfoundDiffs();
        if (CollectionUtils.isEmpty(unfound)) {
            return null;
        }

        // Each unfound difference is equally likely.
        Random random = new Random();
        int randIndex = random.nextInt(unfound.size());
        return unfound.get(randIndex);
    }

    public void onTapped(Point<Integer> location, int touchedDisplayIndex) {
        // Taps before the round starts, or on a puzzle without regions, are ignored.
        if (!stateMachine.isStarted() || CollectionUtils.isEmpty(diffRegions)) {
            return;
        }
        boolean wrongTap = true;
        // The first region that contains the tap wins; with overlapping regions the HashMap's
        // iteration order decides which one.
        for (String key : diffRegions.keySet()) {
            Bounds<Integer> b = diffRegions.get(key);
            if (HitTest.isPointInBounds(b, location)) {
                wrongTap = false;
                onDiffFound(key, b, touchedDisplayIndex);
                break;
            }
        }
        if (wrongTap) {
            dispatchWrongTap(location, touchedDisplayIndex);
        }
    }

    public Bounds<Integer> regionFor(String diffName) {
        if (CollectionUtils.isEmpty(diffRegions)
                || !diffRegions.containsKey(diffName)) {
            return null;
        }
        return diffRegions.get(diffName);
    }

    public boolean showHint() {
        if (!stateMachine.isStarted()) {
            return false;
        }
        // no hints left
        if (ExtraTimeLevel.getInstance().getHints() <= 0) {
            return false;
        }
        String diffName = pickRandomUnfound();
        if (diffName == null) {
            return false;
        }
        // Counted per round and reported by end as hints per game.
        hintCount++;
        // update player
        ExtraTimeLevel.getInstance().useHint();
        Bounds<Integer> region = diffRegions.get(diffName);
        HintEvent evt = new HintEvent(diffName, region);
        dispatch(GameEventType.HINT_SHOW, evt);
        // update stats
        StatsManager.getInstance().incrementTotalHints();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        StatsManager.getInstance().startSession();
        startCountdown(25f, 25f, 1f, true);
    }

    @Override
    public void end(boolean gameResult) {
        // Only a started round records anything.
        if (!stateMachine.isStarted())
            return;
        // update stats
        StatsManager.getInstance().incrementTotalGames();
        if (isNewPuzzle) {
            // update avg level time
            StatsManager.getInstance().updateAvgLevelTime(getElapsedTime());
        }
        StatsManager.getInstance().updateAvgHintsPerGame(hintCount);
        StatsManager.getInstance().updateAvgMissesPerGame(wrongAttempts);

        SpotDiffPuzzle puzzle = (SpotDiffPuzzle) achievement;
        // A win grants the account score through updateForLevel; getSettings must return an
        // ExtraTimeLevel or the cast throws ClassCastException.
        if (gameResult) {
            /*
             * Won a game
             */
            puzzle.setEarnedPoints(1);
            // update extra time
            ((ExtraTimeLevel) AppCore.getGameManager().getSettings())
                    .updateForLevel(puzzle);

            // update stats
            StatsManager.getInstance().incrementTotalGameWins();

            AppCore.getGameManager().getLevelManager().setCurrentLevel(achievement);
            AppCore.getGameManager().getLevelManager().onLevelCompleted(puzzle);
        } else {
            /*
             * Lost a game
             */
            puzzle.setEarnedPoints(-1);
            // The found differences are snapshotted before the level is requested again, so
            // restoreSavedDiffs can put them back later.
            puzzle.saveFoundDiffs();
            // update stats
            StatsManager.getInstance().incrementTotalGameLoses();
            AppCore.getGameManager().getLevelManager().setCurrentLevel(achievement);
            LevelManager.getInstance().requestLevel(puzzle);
        }

        // The base end runs after all bookkeeping for the result is done.
        super.end(gameResult);
    }

    @Override
    protected void notifyFinished(boolean gameResult) {
        super.notifyFinished(gameResult);
    }

    @Override
    protected boolean isDispatchable() {
        return true;
    }

    public class HintEvent extends EventData {
        private Bounds<Integer> region;

        /**
         * The difference name is accepted but not kept; listeners receive only the region.
         */
        HintEvent(String diffName, Bounds<Integer> region) {
            this.region = region;
        }

        public Bounds<Integer> getRegion() {
            return region;
        }

    }

    /**
     * Event data for the {@link GameEventType#CORRECT_SELECTION} and
     * {@link GameEventType#WRONG_SELECTION} events.
     */
    public class SelectionEvent extends EventData {

        private String diffName;
        private boolean allFound;
        private Bounds<Integer> region;
        private int tapIndex;
        private int foundCount;
        private Point<Integer> tapPoint;
        private int remainingLives;

        /**
         * For a wrong tap diffName stays null, so hasDiffName is false; this is how listeners tell
         * the two kinds of selection apart.
         */
        SelectionEvent(Point<Integer> tapPoint, int tapIndex,
                       int remainingLives) {
            this.tapPoint = tapPoint;
            this.tapIndex = tapIndex;
            this.remainingLives = remainingLives;
        }

        /**
         * For a correct tap tapPoint stays null and remainingLives stays 0.
         */
        SelectionEvent(String diffName, boolean allFound,
                       Bounds<Integer> region, int tapIndex, int foundCount) {
            this.diffName = diffName;
            this.allFound = allFound;
            this.region = region;
            this.tapIndex = tapIndex;
            this.foundCount = foundCount;
        }

        public int getFoundCount() {
            return foundCount;
        }

        public int getRemainingLives() {
            return remainingLives;
        }

        public Bounds<Integer> getRegion() {
            return region;
        }

        public Point<Integer> getTapPoint() {
            return tapPoint;
        }

        public int getTapIndex() {
            return tapIndex;
        }

        public boolean hasDiffName() {
            return diffName != null;
        }

        public boolean isAllFound() {
            return allFound;
        }
    }

    /**
     * Event types for this game.
     */
    public enum GameEventType implements AdEvents.EventKey {
        CORRECT_SELECTION,
        WRONG_SELECTION,
        HINT_SHOW
    }

}
