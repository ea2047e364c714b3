package com.melsaro.app3arabilib.games.v2.game;

import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.shared.core.StatsManager;
import com.melsaro.v2.model.entities.GameLevel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.account.Lifecycle;
import app.event.AdEvents;
import app.event.EventData;
import app.game.levels.LevelManager;
import app.game.levels.LifeManager;
import app.ui.util.Bounds;
import app.ui.util.HitTest;
import app.ui.util.Point;
import app.util.Clock;

/**
 * One round of a level: taps on either picture are tested against the puzzle's differences; a
 * hit marks its difference found, a miss costs one of the level's lives, a hint shows a
 * difference not found yet. Finding all wins the level and losing the last life loses it. Each
 * step is saved at once and told on the event bus.
 */
public class GameController implements Lifecycle {

    public enum GameEventType implements AdEvents.EventKey {
        CORRECT_SELECTION,
        WRONG_SELECTION,
        HINT_SHOW
    }

    private enum State {
        READY, PLAYING, PAUSED, FINISHED, DESTROYED
    }

    private final GameLevel level;
    /** The differences by name, in picture coordinates. */
    private final Map<String, Bounds<Integer>> differences = new LinkedHashMap<>();
    private final Random random = new Random();
    private State state = State.READY;
    /** Only a round started with nothing found counts toward the average level time. */
    private final boolean isNewPuzzle;
    private long startTime;
    private int hintCount;
    private int missCount;

    public GameController(GameLevel level) {
        this.level = level;
        Map<String, List<Integer>> diffs = level.getDiffs();
        if (diffs != null) {
            // Each difference is stored as its corners x1, y1, x2, y2.
            for (Map.Entry<String, List<Integer>> diff : diffs.entrySet()) {
                List<Integer> corners = diff.getValue();
                // Each list needs at least four entries. Corners 10, 20, 40, 60 give x 10, y 20,
                // width 30, height 40.
                differences.put(diff.getKey(), new Bounds<>(corners.get(0), corners.get(1), corners.get(2) - corners.get(0), corners.get(3) - corners.get(1)));
            }
        }
        // Read before any tap of this round, so a puzzle resumed with finds stays out of the time
        // average.
        isNewPuzzle = level.getFoundDiffCount() == 0;
    }

    public GameLevel getLevel() {
        return level;
    }

    public void start() {
        // Only the first start counts. A later call, or one after finishing, keeps the start time
        // and state.
        if (state == State.READY) {
            state = State.PLAYING;
            startTime = Clock.now();
        }
    }

    @Override
    public void pause() {
        if (state == State.PLAYING) {
            state = State.PAUSED;
        }
    }

    @Override
    public void resume() {
        if (state == State.PAUSED) {
            state = State.PLAYING;
        }
    }

    @Override
    public void destroy() {
        // No method leaves DESTROYED, so taps and hints are ignored from here on.
        state = State.DESTROYED;
    }

    /** Whether the round has ended, won or lost. */
    public boolean isLevelCompleted() {
        return state == State.FINISHED;
    }

    public Bounds<Integer> findDiffBounds(String diffName) {
        return differences.get(diffName);
    }

    /**
     * A tap at the point of a picture (0 the first, 1 the second); ignored unless the round is on.
     * The first difference that holds the point counts; a difference already found does nothing.
     */
    public void handleTap(Point<Integer> point, int puzzleImage) {
        if (state != State.PLAYING) {
            return;
        }
        // Differences are tested in the order the level gave them, so where two overlap, the first
        // one listed wins.
        for (Map.Entry<String, Bounds<Integer>> diff : differences.entrySet()) {
            if (HitTest.isPointInBounds(diff.getValue(), point)) {
                if (!level.isDiffFound(diff.getKey())) {
                    onDiffFound(diff.getKey(), diff.getValue(), point, puzzleImage);
                }
                // A tap on a difference already found returns here without a miss, so it costs no
                // life.
                return;
            }
        }
        onMiss(point, puzzleImage);
    }

    private void onDiffFound(String diffName, Bounds<Integer> bounds, Point<Integer> point, int puzzleImage) {
        // Recorded before counting, so foundCount includes this difference.
        LevelManager.getInstance().recordDiffFound(level, diffName);
        StatsManager.getInstance().incrementTotalDiffs();

        int foundCount = level.getFoundDiffCount();
        // Won once the level's found count reaches the number of differences parsed here.
        if (foundCount >= differences.size()) {
            finish(true);
        }
        // finish runs before the event, so listeners already see the round completed.
        AppEvents.bus.dispatch(this, GameEventType.CORRECT_SELECTION,
                new SelectionEvent(true, bounds, point, puzzleImage, foundCount, level.getRemainingLives()));
    }

    private void onMiss(Point<Integer> point, int puzzleImage) {
        // With no lives left a tap is not counted again.
        if (level.getRemainingLives() <= 0) {
            return;
        }
        missCount++;
        // The life is taken by this call. Lives are read after it, so a miss on the last life
        // reports 0 and ends the round.
        LevelManager.getInstance().recordDiffMiss(level);
        StatsManager.getInstance().incrementTotalMisses();

        int lives = level.getRemainingLives();
        if (lives <= 0) {
            finish(false);
        }
        AppEvents.bus.dispatch(this, GameEventType.WRONG_SELECTION,
                new SelectionEvent(false, null, point, puzzleImage, level.getFoundDiffCount(), lives));
    }

    /**
     * Spends one of the player's hints on a difference not found yet, picked at random. False when
     * the round is not on, no hint is left or all are found.
     */
    public boolean useHint() {
        // The hint supply is the player's, from LifeManager, not the level's.
        if (state != State.PLAYING || LifeManager.getInstance().getHints() <= 0) {
            return false;
        }
        List<String> unfound = level.getUnfoundDiffs();
        if (unfound.isEmpty()) {
            return false;
        }
        // The shown difference does not go through onDiffFound, so the player still has to tap it
        // to find it.
        String diffName = unfound.get(random.nextInt(unfound.size()));
        // Counted for this round's hints-per-game average.
        hintCount++;
        LifeManager.getInstance().useHint();
        LevelManager.getInstance().useHint(level);
        StatsManager.getInstance().incrementTotalHints();
        AppEvents.bus.dispatch(this, GameEventType.HINT_SHOW, new HintEvent(differences.get(diffName)));
        return true;
    }

    /**
     * A won level earns its points and its score and opens the levels that follow; a lost one
     * keeps a copy of what was found, so a continue can give it back.
     */
    private void finish(boolean won) {
        // Set first, so taps and hints after this are ignored.
        state = State.FINISHED;
        StatsManager stats = StatsManager.getInstance();
        stats.incrementTotalGames();
        if (isNewPuzzle) {
            stats.updateAvgLevelTime(Clock.now() - startTime);
        }
        stats.updateAvgHintsPerGame(hintCount);
        stats.updateAvgMissesPerGame(missCount);

        if (won) {
            // Positive points mark a win and negative points a loss.
            level.setEarnedPoints(1);
            // Points are set before the level is handed to the managers.
            LifeManager.getInstance().onLevelFinished(level);
            stats.incrementTotalGameWins();
            LevelManager.getInstance().onLevelCompleted(level);
        } else {
            level.setEarnedPoints(-1);
            // The copy is taken before the level state is saved.
            level.backupContinueProgress();
            stats.incrementTotalGameLoses();
            LevelManager.getInstance().saveLevelState(level);
        }
    }

    /** A difference shown by a hint. */
    public class HintEvent extends EventData {

        private final Bounds<Integer> bounds;

        HintEvent(Bounds<Integer> bounds) {
            this.bounds = bounds;
        }

        public Bounds<Integer> getBounds() {
            return bounds;
        }
    }

    /** A tap: a difference found, or a miss. */
    public class SelectionEvent extends EventData {

        private final boolean correct;
        private final Bounds<Integer> bounds;
        private final Point<Integer> point;
        private final int puzzleImage;
        private final int diffIndex;
        private final int lives;

        SelectionEvent(boolean correct, Bounds<Integer> bounds, Point<Integer> point, int puzzleImage,
                       int diffIndex, int lives) {
            this.correct = correct;
            this.bounds = bounds;
            this.point = point;
            this.puzzleImage = puzzleImage;
            this.diffIndex = diffIndex;
            this.lives = lives;
        }

        public boolean isCorrect() {
            return correct;
        }

        /** The difference found; null for a miss. */
        public Bounds<Integer> getBounds() {
            return bounds;
        }

        /** The tapped point, in picture coordinates. */
        public Point<Integer> getPoint() {
            return point;
        }

        /** The picture tapped: 0 the first, 1 the second. */
        public int getPuzzleImage() {
            return puzzleImage;
        }

        /** How many differences are found with this one, so 1 for the first. */
        public int getDiffIndex() {
            return diffIndex;
        }

        /** The lives the level has left. */
        public int getLives() {
            return lives;
        }
    }
}
