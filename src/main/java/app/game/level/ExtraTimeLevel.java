package app.game.level;

import app.account.PlayerAccount;
import app.event.AdEvents;
import app.core.prefs.IntPref;
import app.core.prefs.Preferences;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.shared.core.GameConstants;

import java.util.Map;

/**
 * Manages the "extra time" level account type.
 *
 * <p>
 * This class is a concrete, singleton extension of the {@link PlayerAccount}
 * account type that adds support for an extra-time mechanic. The extra-time
 * value is stored in a local store managed by this class.
 * </p>
 */

public class ExtraTimeLevel extends PlayerAccount {
    /**
     * The score that makes up one unit.
     */
    public static int unitScore = GameConstants.UNIT_SIZE;
    /**
     * Points awarded when the completed-level count is outside 1 to 20.
     */
    public static int defaultPoints;
    /**
     * Points awarded when the completed-level count is 1.
     */
    public static int pointsForFirst;
    /**
     * Points awarded when the completed-level count is 2 or 3.
     */
    public static int pointsForTwoThree;
    /**
     * Points awarded when the completed-level count is 4 to 7.
     */
    public static int pointsFourToSeven;
    /**
     * Points awarded when the completed-level count is 8 to 12.
     */
    public static int pointsEightToTwelve;
    /**
     * Points awarded when the completed-level count is 13 to 20.
     */
    public static int pointsThirteenToTwenty;

    static {
        // These six values feed pointsForLevel, which picks one by the completed-level count.
        defaultPoints = GameConstants.DEFAULT_LEVEL_POINTS;
        pointsForFirst = GameConstants.FIRST_LEVEL_POINTS;
        pointsForTwoThree = GameConstants.LEVEL_2_TO_3_POINTS;
        pointsFourToSeven = GameConstants.LEVEL_4_TO_7_POINTS;
        pointsEightToTwelve = GameConstants.LEVEL_8_TO_12_POINTS;
        pointsThirteenToTwenty = GameConstants.LEVEL_13_TO_20_POINTS;
    }

    /**
     * The singleton instance
     */
    private static ExtraTimeLevel instance = new ExtraTimeLevel();

    /**
     * The current extra-time value is stored in and loaded from this field
     */
    private IntPref extraTimeStore;

    /**
     * The default extra time used when nothing is stored yet.
     */
    private int initialExtraTime;

    /**
     * The score as it was before the last change.
     */
    private int previousScore;

    /**
     * Private so that getInstance is the only way to reach an instance.
     */
    private ExtraTimeLevel() {
    }

    /**
     * Grants one rank-up reward hint for the given level.
     */
    private void grantRankUpHint(Level currentLevel) {
        // The level records one reward hint and the account gains one hint to match.
        currentLevel.setRankUpRewardHints(1);
        addHints(1);
    }

    /**
     * Gets the singleton instance of the ExtraTimeManager
     */
    public static ExtraTimeLevel getInstance() {
        return instance;
    }

    /**
     * Maps a completed-level count to points: 1, then 2 to 3, 4 to 7, 8 to 12 and 13 to 20 each
     * have their own value, and any other count, including zero or a negative one, gets
     * defaultPoints.
     */
    private int pointsForLevel(int levelRank) {
        int toReturn;
        switch (levelRank) {
            case 1:
                toReturn = pointsForFirst;
                break;
            case 2:
            case 3:
                toReturn = pointsForTwoThree;
                break;
            default:
                if (levelRank >= 4 && levelRank <= 7) {
                    toReturn = pointsFourToSeven;
                } else
                    if (levelRank >= 8 && levelRank <= 12) {
                        toReturn = pointsEightToTwelve;
                    } else {
                        if (levelRank >= 13 && levelRank <= 20) {
                            toReturn = pointsThirteenToTwenty;
                        } else {
                            toReturn = defaultPoints;
                        }
                    }
                break;
        }

        return toReturn;
    }

    /**
     * Returns the cached previous score, loading the current score when none
     * is cached yet.
     */
    private int loadPreviousScore() {
        // Zero counts as "not cached", so a real previous score of zero is reloaded from the
        // current score on each call.
        if (previousScore == 0) {
            previousScore = getScore();
        }
        return previousScore;
    }

    private int remainderPercent(int score) {
        // The fraction of a unit left over, as a whole percent. With unitScore 60 and a score of
        // 150: 2 units, 30 left over, 30 / 60 = 0.5, so 50.
        return (int) (((float) (score - toUnits(score)
                * unitScore) / unitScore) * 100);
    }

    private int toUnits(int score) {
        // Integer division, so a partial unit is dropped. A zero unitScore throws
        // ArithmeticException here and in remainderPercent.
        return score / unitScore;
    }

    /**
     * Adds to the current player's score by the given delta value.
     */
    @Override
    public void addScore(int delta) {
        // The score before the change is cached first, so currentUnits and totalUnits can be
        // compared afterwards to spot a new unit.
        previousScore = getScore();
        super.addScore(delta);
    }

    /**
     * Resets the player's stats back to their defaults.
     */
    @Override
    public void resetScore() {
        // The score starts at exactly one unit.
        setScore(GameConstants.UNIT_SIZE);
        setHints(4);
        setCoins(0);
        setLives(5);
        setExtraTime(5);
    }

    /**
     * <p>
     * Lives are capped at 5. Note: we fire an event if we detect lives have
     * decreased! Here, we are comparing the new lives with the current lives to
     * see what the change is.
     * </p>
     */
    @Override
    public void setLives(int lives) {
        // Capping happens before the comparison, so a value above 5 is compared as 5.
        if (lives > 5) {
            lives = 5;
        }
        // The event is posted before the new value is stored, while getLives still returns the old
        // count.
        if (lives < getLives()) {
            AppEvents.bus.dispatch(this, ExtraTimeEvent.LIVES_DECREASED, null);
        }
        super.setLives(lives);
    }

    /**
     * Remembers the previous score before setting the new one.
     */
    @Override
    public void setScore(int score) {
        // Keeps the old score so the units before the change stay available.
        previousScore = getScore();
        super.setScore(score);
    }

    /**
     * <p>
     * Method should be called after a level is solved to update the score.
     * </p>
     *
     * <p>
     * The points for the completed-level count from LevelManager are added, and
     * a hint is granted when this crosses into a new unit. A missing or reset
     * level adds nothing.
     * </p>
     *
     * @param rewardedLevel The relevant level that the player just finished
     *                      playing
     */
    public void updateForLevel(Level rewardedLevel) {
        // addScore(0) still updates the cached score, so the unit comparison afterwards sees no
        // change.
        if (rewardedLevel == null || rewardedLevel.isReset()) {
            addScore(0);
            return;
        }
        // Points depend on the total completed-level count, not on the rewarded level itself.
        int rank = LevelManager.getInstance().countCompletedLevels();
        addScore(pointsForLevel(rank));
        // A difference in unit counts means this score change moved into a new unit, which earns
        // one hint.
        if (currentUnits() != totalUnits()) {
            // a new unit was reached
            grantRankUpHint(rewardedLevel);
        }
    }

    /**
     * The % of points accumulated towards the next unit, or 100 when the last
     * score change reached a new unit.
     */
    public int progressPercent() {
        // In the same unit, the real progress is shown; after a unit change the bar reads full.
        if (currentUnits() == totalUnits()) {
            return remainderPercent(getScore());
        }
        return 100;
    }

    /**
     * The number of units of the score before the last change.
     */
    public int currentUnits() {
        return toUnits(loadPreviousScore());
    }

    /**
     * Progress within a unit for the score as it was before the last change.
     */
    public int currentPercent() {
        return remainderPercent(loadPreviousScore());
    }

    /**
     * The number of units of the current score.
     */
    public int totalUnits() {
        return toUnits(getScore());
    }

    /**
     * Sets the current extra time to the given value, capped at 5, and saves
     * it. An event is fired when the value changed.
     *
     * @param extraTime the value to set the extra time to
     */
    public void setExtraTime(int extraTime) {
        // Capped at 5 before the comparison, so a value above 5 only fires an event when the
        // stored value is not already 5.
        if (extraTime > 5) {
            extraTime = 5;
        }
        // Needs initialize, or loadData with an extra-time entry, to have made extraTimeStore.
        boolean changed = extraTime != extraTimeStore.get();
        extraTimeStore.set(extraTime);
        extraTimeStore.save();
        if (changed) {
            AppEvents.bus.dispatch(this,
                    ExtraTimeLevel.ExtraTimeEvent.EXTRA_TIME_CHANGED,
                    new PlayerAccount.AccountChangedEvent());
        }
    }

    @Override
    protected void loadData(Map<String, Object> objects) {
        super.loadData(objects);

        if (objects == null) {
            return;
        }

        // Needs to be read before initialize so the store uses it as its default.
        if (objects.containsKey("InitialExtraTime")) {
            initialExtraTime = (Integer) objects.get("InitialExtraTime");
        }

        if (objects.containsKey("ExtraTime")) {
            // The value can come in as a String, Double or Integer; any other type fails the
            // Integer cast.
            int extraTime = objects.get("ExtraTime") instanceof String ? Integer.parseInt((String) objects.get("ExtraTime"))
                    : objects.get("ExtraTime") instanceof Double ? ((Double) objects.get("ExtraTime")).intValue()
                    : ((Integer) objects.get("ExtraTime")).intValue();
            // Account data is loaded before initialize, so the store may not exist yet.
            if (extraTimeStore == null) {
                extraTimeStore = new IntPref(
                        ExtraTimeLevel.ExtraTimeKey.EXTRA_TIME.getKey(), initialExtraTime);
            }
            setExtraTime(extraTime);
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // The store is made only once; later calls just reload its value from the preferences.
        if (extraTimeStore == null) {
            extraTimeStore = new IntPref(
                    ExtraTimeLevel.ExtraTimeKey.EXTRA_TIME.getKey(), initialExtraTime);
        }
        int storedExtraTime = Preferences.getInstance().getInt(
                ExtraTimeLevel.ExtraTimeKey.EXTRA_TIME.getKey(), initialExtraTime);

        // Updates the value in memory only, with no save, because it was just read from the
        // preferences.
        extraTimeStore.set(storedExtraTime);
    }

    /**
     * The enum for extra time keys
     */
    protected enum ExtraTimeKey {
        /**
         * The preferences key where the extra time is kept.
         */
        EXTRA_TIME("A3PlayerAccount_ExtraTime");
        private String key;

        ExtraTimeKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * The enum for extra time events
     */
    public enum ExtraTimeEvent implements AdEvents.EventKey {
        /**
         * LIVES_DECREASED is posted from setLives, EXTRA_TIME_CHANGED from setExtraTime.
         */
        LIVES_DECREASED, EXTRA_TIME_CHANGED
    }
}
