/*
 * Keeps one shared player account whose score splits into ranks of blockSize points, alongside
 * lives, hints and extra time. onLevelFinished scores a level from LevelManager's won-level count
 * plus bonuses; addScore and setScore first keep the old score in cachedTotal, so a block change
 * between old and new score marks a rank-up, which grants a hint. Extra time sits in an IntPref
 * that loadData or initialize must create before setExtraTime runs.
 */
package app.game.levels;

import app.account.PlayerAccount;
import app.event.AdEvents;
import app.core.prefs.IntPref;
import app.core.prefs.Preferences;

import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.shared.core.GameConstants;
import com.melsaro.v2.model.entities.GameLevel;

import java.util.Map;

public class LifeManager extends PlayerAccount {

	/**
	 * Reward tiers for rewardForLevel; public, static and not final.
	 */
	public static int defaultReward = GameConstants.DEFAULT_REWARD;
	public static int firstLevelReward = GameConstants.FIRST_LEVEL_REWARD;
	public static int earlyReward = GameConstants.EARLY_REWARD;
	public static int midReward = GameConstants.MID_REWARD;
	public static int lateReward = GameConstants.LATE_REWARD;
	public static int finalReward = GameConstants.FINAL_REWARD;
	public static int blockSize = GameConstants.BLOCK_SIZE;
	/**
	 * Score just before the last addScore or setScore; 0 means unset, and getCachedTotal then
	 * takes the current score.
	 */
	private int cachedTotal;

	private IntPref extraTimeSetting;
	private int initialExtraTime;

	public enum LifeEventType implements AdEvents.EventKey {
		LIVES_DECREASED, EXTRA_TIME_CHANGED
	}
	
	private static LifeManager instance = new LifeManager();

	private void rewardRankUp(GameLevel level) {
		level.setRankUpRewardHints(1);
		addHints(1);
	}

	private LifeManager() {
	}

	/**
	 * Truncated percent of blockSize reached inside the block: with a block size of 100, score 250
	 * is block 2 and gives 50.
	 */
	private int percentWithinBlock(int score) {
		int block = blockOf(score);
		return (int) (((float) (score - (block * blockSize)) / blockSize) * 100);

	}
	
	public static LifeManager getInstance() {
		return instance;
	}
	
	private int blockOf(int score) {
		return score / blockSize;
	}
	
	private int getCachedTotal() {
		if (cachedTotal == 0){
			cachedTotal = getScore();
		}
		return cachedTotal;
	}
	
	/**
	 * Tiers by won-level count: 1, 2–3, 4–7, 8–12, 13–20; any other count, 0 included, gets
	 * defaultReward.
	 */
	private int rewardForLevel(int levelNum) {
		if (levelNum == 1) {
			return firstLevelReward;
		}
		if (levelNum == 2 || levelNum == 3) {
			return earlyReward;
		}
		if (levelNum >= 4 && levelNum <= 7) {
			return midReward;
		}
		if (levelNum >= 8 && levelNum <= 12) {
			return lateReward;
		}
		if (levelNum >= 13 && levelNum <= 20) {
			return finalReward;
		}

		return defaultReward;
	}
	
	@Override
	public void addScore(int score) {
		cachedTotal = getScore();
		super.addScore(score);
	}

	@Override
	public void resetScore() {
		setScore(GameConstants.BLOCK_SIZE);
		setHints(4);
		setCoins(0);
		setLives(5);
		setExtraTime(5);
	}
	
	@Override
	public void setLives(int lives) {
		if (lives > 5) {
			lives = 5;
		}
		if (lives < getLives()) {
			AppEvents.bus.dispatch(this,
					LifeEventType.LIVES_DECREASED, null);
		}

		super.setLives(lives);
	}

	@Override
	public void setScore(int score) {
		cachedTotal = getScore();
		super.setScore(score);
	}

	/**
	 * Caps at 5, always saves, and notifies only when the value changes.
	 */
	public void setExtraTime(int extraTime) {
		if (extraTime > 5) {
			extraTime = 5;
		}
		// This requires extraTimeSetting to be set, which initialize or loadData does.
		boolean notify = !(extraTime == extraTimeSetting.get().intValue());
		extraTimeSetting.set(extraTime);
		extraTimeSetting.save();
		if (notify) {
			AppEvents.bus.dispatch(this,
					LifeEventType.EXTRA_TIME_CHANGED, new AccountChangedEvent());
		}
	}

	/**
	 * A null or reset level adds 0, which still moves cachedTotal to the current score, so no
	 * rank-up shows. Otherwise each truncated bonus for no misses or no hints joins the base
	 * worth, and a block change gives one rank-up hint.
	 */
	public void onLevelFinished(GameLevel level) {
		int earnedPoints = 0;
		if (level == null || level.isReset()) {
			addScore(0);
			return;
		}

		int levelWorth = rewardForLevel(LevelManager.getInstance()
				.countWonLevels());
		if (!level.hasMisses()) {
			earnedPoints += (int) (levelWorth * GameConstants.REWARD_WITHOUT_MISSES);
		}

		if (!level.hasHints()) {
			earnedPoints += (int) (levelWorth * GameConstants.REWARD_WITHOUT_HINTS);
		}

		earnedPoints += levelWorth;
		addScore(earnedPoints);

		if (getCurrentBlock() != getTotalBlock()) {
			rewardRankUp(level);
		}
	}

	/**
	 * 100 right after a rank-up, when the block before the last change differs; otherwise the
	 * percent within the block.
	 */
	public int getProgressPercent() {
		if (getCurrentBlock() == getTotalBlock()) {
			return percentWithinBlock(getScore());
		}

		return 100;
	}
	
	public int getCurrentBlock() {
		return blockOf(getCachedTotal());
	}

	public int getCachedPercent() {
		return percentWithinBlock(getCachedTotal());
	}

	public int getTotalBlock() {
		return blockOf(getScore());
	}

	/** The progress within the current score's rank, in percent. */
	public int getRankProgress() {
		return percentWithinBlock(getScore());
	}

	public boolean hasLives() {
		return getLives() > 0;
	}

	@Override
	protected void loadData(Map<String, Object> data) {
		super.loadData(data);
		if (data == null) {
			return;
		}

		if (data.containsKey("InitialExtraTime")) {
			this.initialExtraTime = (Integer) data.get("InitialExtraTime");
		}

		if (data.containsKey("ExtraTime")) {
			// Account data is loaded before initialize, so the setting may not exist yet.
			if (extraTimeSetting == null) {
				extraTimeSetting = new IntPref(ExtraTimeKey.EXTRA_TIME.getKey(), initialExtraTime);
			}
			setExtraTime(data.get("ExtraTime") instanceof String ? Integer
					.parseInt((String) data.get("ExtraTime"))
					: data.get("ExtraTime") instanceof Double ? ((Double) data
							.get("ExtraTime")).intValue() : (Integer) data
							.get("ExtraTime"));
		}
	}

	@Override
	public void initialize() {
		super.initialize();
		
		if (extraTimeSetting == null) {
			extraTimeSetting = new IntPref(ExtraTimeKey.EXTRA_TIME.getKey(), initialExtraTime);
		}
		extraTimeSetting.set(Preferences.getInstance().getInt(
						ExtraTimeKey.EXTRA_TIME.getKey(), initialExtraTime));
	}

	protected enum ExtraTimeKey {
		EXTRA_TIME("A3PlayerAccount_ExtraTime");

		private String key;

		public String getKey() {
			return key;
		}

		ExtraTimeKey(String key) {
			this.key = key;
		}
	}
}
