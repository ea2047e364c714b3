/*
 * Keeps lifetime play statistics as persisted preferences: counts of games, wins, losses, hints,
 * found differences and misses, three averages, and total play time. Each increment or update sets
 * the value and saves it at once. loadStats rereads every value from AppCore's preferences under
 * the same keys. Play time is the span between startSession and the next incrementTotalGames. Each
 * average halves the old value with the new one instead of keeping a true mean.
 */
package com.melsaro.shared.core;

import app.core.prefs.Preference;
import app.core.prefs.PersistedFloat;
import app.core.prefs.PersistedLong;
import com.melsaro.app3arabilib.core.BaseStatsManager;

import com.melsaro.app3arabilib.core.AppCore;
import app.util.Clock;

public class StatsManager extends BaseStatsManager {

    private static StatsManager instance = new StatsManager();

    /**
     * loadStats and the persisted fields use the same key strings, so renaming a key loses its
     * stored value.
     */
    protected enum StatsKey {
        TOTAL_GAMES("A3AppStatsManager_TotalGames"),
        TOTAL_GAME_WIN("A3AppStatsManager_TotalGameWin"),
        TOTAL_GAME_LOSE("A3AppStatsManager_TotalGameLose"),
        TOTAL_DIFFS("A3AppStatsManager_TotalDiffs"),
        TOTAL_MISSES("A3AppStatsManager_TotalMisses"),
        TOTAL_HINTS("A3AppStatsManager_TotalHINTS"),
        AVG_LEVEL_TIME("A3AppStatsManager_AvgTimePerLevel"),
        AVG_HINTS_PER_GAME("A3AppStatsManager_AvgHintsPerGame"),
        AVG_MISSES_PER_GAME("A3AppStatsManager_AvgMissesPerGame"),
        TOTAL_TIME("A3AppStatsManager_TotalTime");

        private String key;

        StatsKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Counters start at 0 when nothing has been stored under their key.
     */
    protected Preference<Long> totalGames = new PersistedLong(StatsKey.TOTAL_GAMES.getKey(), 0l);
    protected Preference<Long> totalGameWins = new PersistedLong(StatsKey.TOTAL_GAME_WIN.getKey(), 0l);
    protected Preference<Long> totalGameLoses = new PersistedLong(StatsKey.TOTAL_GAME_LOSE.getKey(), 0l);
    protected Preference<Long> totalHints = new PersistedLong(StatsKey.TOTAL_HINTS.getKey(), 0l);
    protected Preference<Long> totalDiffs = new PersistedLong(StatsKey.TOTAL_DIFFS.getKey(), 0l);
    protected Preference<Long> totalMisses = new PersistedLong(StatsKey.TOTAL_MISSES.getKey(), 0l);
    protected Preference<Long> avgLevelTime = new PersistedLong(StatsKey.AVG_LEVEL_TIME.getKey(), 0l);
    protected Preference<Float> avgHintsPerGame = new PersistedFloat(StatsKey.AVG_HINTS_PER_GAME.getKey(), 0f);
    protected Preference<Float> avgMissesPerGame = new PersistedFloat(StatsKey.AVG_MISSES_PER_GAME.getKey(), 0f);
    protected Preference<Long> totalTime = new PersistedLong(StatsKey.TOTAL_TIME.getKey(), 0l);

    /** When the round being played started. */
    private long sessionStart;

    private StatsManager() {}

    public static StatsManager getInstance() {
        return instance;
    }

    public float getAvgHintsPerGame() {
        return avgHintsPerGame.get();
    }

    public float getAvgMissesPerGame() {
        return avgMissesPerGame.get();
    }

    public long getAvgLevelTime() {
        return avgLevelTime.get();
    }

    /** The time played in all games, in milliseconds, or in seconds when not millis. */
    public long getTotalTime(boolean millis) {
        // Integer division truncates, so 90500 ms gives 90 seconds.
        return millis ? totalTime.get() : totalTime.get() / 1000;
    }

    public long getTotalGames() {
        return totalGames.get();
    }

    public long getTotalGameLoses() {
        return totalGameLoses.get();
    }

    public long getTotalGameWins() {
        return totalGameWins.get();
    }

    public void updateAvgHintsPerGame(long totalHints) {
        // A stored average of 0 is treated as having no data, so the new value replaces it.
        // Example: first 4 gives 4.0, then 2 gives (4 + 2) / 2 = 3.0, so each new game weighs
        // half.
        if (getAvgHintsPerGame() == 0f) {
            avgHintsPerGame.set((float)totalHints);
        } else {
            avgHintsPerGame.set((avgHintsPerGame.get() + totalHints) / 2f);
        }
        avgHintsPerGame.save();
    }

    public void updateAvgMissesPerGame(long totalMisses) {
        // Same rule as for hints. For example, a stored 3.0 followed by 5 misses gives 4.0, and
        // after a 0 average the next value is taken as it is.
        if (getAvgMissesPerGame() == 0f) {
            avgMissesPerGame.set((float)totalMisses);
        } else {
            avgMissesPerGame.set((avgMissesPerGame.get() + totalMisses) / 2f);
        }
        avgMissesPerGame.save();
    }

    public void updateAvgLevelTime(long levelTime) {
        // The long is compared with 0 here. Long division truncates, so 30000 and 45001 give
        // 37500.
        if (getAvgLevelTime() == 0f) {
            avgLevelTime.set(levelTime);
        } else {
            avgLevelTime.set((avgLevelTime.get() + levelTime) / 2);
        }
        avgLevelTime.save();
    }

    public void incrementTotalDiffs() {
        totalDiffs.set(totalDiffs.get() + 1);
        totalDiffs.save();
    }

    /** A round starts: the time until it is counted in incrementTotalGames adds to the total time. */
    public void startSession() {
        // Must run before each round, or the next incrementTotalGames measures from an older
        // start.
        sessionStart = Clock.now();
    }

    public void incrementTotalGames() {
        totalGames.set(totalGames.get() + 1);
        totalGames.save();
        // Adds the time since startSession. A start of 10000 and a now of 70000 add 60000 ms. Two
        // calls after one start each add their time from that same start.
        totalTime.set(totalTime.get() + Clock.now() - sessionStart);
        totalTime.save();
    }

    public void incrementTotalHints() {
        totalHints.set(totalHints.get() + 1);
        totalHints.save();
    }

    public void incrementTotalGameLoses() {
        totalGameLoses.set(totalGameLoses.get() + 1);
        totalGameLoses.save();
    }

    public void incrementTotalMisses() {
        totalMisses.set(totalMisses.get() + 1);
        totalMisses.save();
    }

    public void incrementTotalGameWins() {
        totalGameWins.set(totalGameWins.get() + 1);
        totalGameWins.save();
    }

    @Override
    public void loadStats() {
        // The base class loads first. Each value is then replaced in memory with what the
        // preferences hold, defaulting to 0.
        super.loadStats();
        totalGames.set(AppCore.getInstance().getPrefs().getLong(StatsKey.TOTAL_GAMES.getKey(), 0l));
        totalGameWins.set(AppCore.getInstance().getPrefs().getLong(StatsKey.TOTAL_GAME_WIN.getKey(), 0l));
        totalGameLoses.set(AppCore.getInstance().getPrefs().getLong(StatsKey.TOTAL_GAME_LOSE.getKey(), 0l));
        totalHints.set(AppCore.getInstance().getPrefs().getLong(StatsKey.TOTAL_HINTS.getKey(), 0l));
        totalDiffs.set(AppCore.getInstance().getPrefs().getLong(StatsKey.TOTAL_DIFFS.getKey(), 0l));
        totalMisses.set(AppCore.getInstance().getPrefs().getLong(StatsKey.TOTAL_MISSES.getKey(), 0l));
        avgLevelTime.set(AppCore.getInstance().getPrefs().getLong(StatsKey.AVG_LEVEL_TIME.getKey(), 0l));
        avgHintsPerGame.set(AppCore.getInstance().getPrefs().getFloat(StatsKey.AVG_HINTS_PER_GAME.getKey(), 0f));
        avgMissesPerGame.set(AppCore.getInstance().getPrefs().getFloat(StatsKey.AVG_MISSES_PER_GAME.getKey(), 0f));
        totalTime.set(AppCore.getInstance().getPrefs().getLong(StatsKey.TOTAL_TIME.getKey(), 0l));
    }
}
