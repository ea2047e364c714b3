/*
 * Represents one game level and hands most play state to its GameLevelProgress, which it reaches
 * through getProgress and casts to that class. Puzzle data is reached lazily through a chain: the
 * gameLevelPuzzleId field names a GameLevelPuzzle found through LevelManager, and that link yields
 * the Puzzle holding diffs, type and packing flags. The link stays cached in a field until
 * clearInternalCache. Event methods such as onDiffFind change the progress and then call save,
 * which writes the progress before the level itself. Readiness of the icon and two images is kept
 * in a private map that only the three setters fill.
 */
package com.melsaro.v2.model.entities;

import app.database.sql.PrefetchRelations;
import app.database.sql.Relation;
import app.model.Session;
import app.model.Model;
import app.util.CollectionUtils;
import app.util.Logger;
import app.game.levels.LevelManager;

import com.melsaro.app3arabilib.games.v2.game.A3GameLevelEntity;
import com.melsaro.app3arabilib.games.v2.game.A3GameLevelProgressEntity;
import com.melsaro.v2.core.AppResourceDownloader;
import com.melsaro.shared.core.GameConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameLevel extends A3GameLevelEntity {
	/**
	 * Returned by getFieldTypes and built once in the static block: the base entity's types plus
	 * id, the two dates and the puzzle link column.
	 */
	protected final static Map<String, FieldType> FIELD_TYPES;

    public final static boolean sCacheGamePuzzle = true;
	/**
	 * Cached link entity; null means not looked up yet or cleared, and getGameLevelPuzzle(true)
	 * fills it.
	 */
	private GameLevelPuzzle mGameLevelPuzzle;

	public static final String GAME_LEVEL_PUZZLE_ID = "gameLevelPuzzleId";
  	/**
  	 * Holds one relation tying the gameLevelPuzzleId field to GameLevelPuzzle; an entity handed to
  	 * setCachedMember under that name lands in mGameLevelPuzzle.
  	 */
  	public static PrefetchRelations mPrefetchRelations;

    /**
     * Keyed by the RES_ID_ constants; entries are only ever put as true and nothing here removes
     * one, so a key is either absent or true.
     */
    private Map<String, Boolean> mReadyResources = new HashMap<String, Boolean>();

    /**
     * Kept in a plain field outside FIELD_TYPES; 0 until setRankUpRewardHints is called.
     */
    private int mRankUpRewardHints;

    private static final String RES_ID_ICON = "icon";
    private static final String RES_ID_IMG1 = "img1";
    private static final String RES_ID_IMG2 = "img2";

	static {
		FIELD_TYPES = new HashMap<String, FieldType>();
		// The base types are copied first so the puts below add to them or override them.
		FIELD_TYPES.putAll(A3GameLevelEntity.FIELD_TYPES);

        FIELD_TYPES.put("id", FieldType.INTEGER);
        FIELD_TYPES.put("createdDate", FieldType.DATE);
        FIELD_TYPES.put("modifiedDate", FieldType.DATE);
        FIELD_TYPES.put(GAME_LEVEL_PUZZLE_ID, FieldType.INTEGER);

        // A static switch on the base class, set once at class load; with it on,
        // getOrCreateProgress keeps the new progress in mGameLevelProgressEntity.
        A3GameLevelEntity.sCacheProgress = true;
        mPrefetchRelations = new PrefetchRelations() {

			private Relation[] relations = new Relation[] {
   				new Relation() {
   					@Override
					public String name() {
						return GAME_LEVEL_PUZZLE_ID;
					}

					@Override
					public Class<? extends Model> type() {
						return GameLevelPuzzle.class;
					}
				}
   			};

			@Override
			public Relation[] value() {
				return relations;
			}

   		};
	}

    private boolean isIconResReady() {
        // containsKey guards the unboxing of get, which would throw on a missing key.
        return mReadyResources.containsKey(RES_ID_ICON) && mReadyResources.get(RES_ID_ICON);
    }

    /**
     * Called from save so the progress row is written before the level; does nothing when there is
     * no progress.
     */
    private void saveProgress() {
        Model progress = getProgress();
        if (progress != null) {
            progress.save();
        }
    }

	public void applyBackupProgress() {
		GameLevelProgress progress = (GameLevelProgress)getProgress();
		if (progress == null) {
			Logger.error("Level must have progress entity");
			return;
		}
        progress.applyBackupProgress();
    }

	/**
	 * Snapshots the found diffs so applyBackupProgress can put them back later; logs and stops
	 * when there is no progress.
	 */
	public void backupContinueProgress() {
		GameLevelProgress progress = (GameLevelProgress)getProgress();
		if (progress == null) {
			Logger.error("Level must have progress entity");
			return;
		}
		progress.backupContinueProgress();
    }

	/**
	 * Unlike most of the delegates here, it returns silently when there is no progress.
	 */
	public void clearFoundDiffs() {
		GameLevelProgress progress = (GameLevelProgress)getProgress();
		if (progress == null) {
			return;
		}
        progress.clearFoundDiffs();
    }

	@Override
	public void clearInternalCache() {
		super.clearInternalCache();

        // Dropping the link makes the next getGameLevelPuzzle(true) look it up again through
        // LevelManager.
        mGameLevelPuzzle = null;
	}

	/**
	 * Counts the keys of the puzzle's diff map; yields 0 when the puzzle is missing or has no
	 * diffs.
	 */
	public int getDiffCount() {
        Map<String, List<Integer>> diffs = getDiffs();
        if(CollectionUtils.isEmpty(diffs)) return 0;
        return diffs.size();
    }

	public Map<String, List<Integer>> getDiffs() {
        Puzzle puzzle = getPuzzle();
        if (puzzle == null) {
            Logger.warn("GameLevel.getDiffs: Puzzle entity must not be null, levelId=[%d]", getOrder());
            return null;
        }

        return puzzle.getDiffs();
    }

	@Override
	public Map<String, FieldType> getFieldTypes() {
		return FIELD_TYPES;
	}

	@Override
	protected Class<GameLevelProgress> getProgressClass() {
		return GameLevelProgress.class;
	}

    public int getFoundDiffCount() {
        List<String> foundDiffs = getFoundDiffs();
        if(CollectionUtils.isEmpty(foundDiffs)) return 0;
        return foundDiffs.size();
    }

	/**
	 * An empty new list stands in for a missing progress, so callers can iterate without a null
	 * check.
	 */
	public List<String> getFoundDiffs() {
        GameLevelProgress progress = (GameLevelProgress)getProgress();
        if (progress == null) {
            return new ArrayList<String>();
        }

        return progress.getFoundDiffs();
    }

	public GameLevelPuzzle getGameLevelPuzzle() {
		return getGameLevelPuzzle(true);
	}

	public int getGameLevelPuzzleId() {
		// Yields 0 when the field is unset.
		return getIntegerField(GAME_LEVEL_PUZZLE_ID, 0);
	}

	public int getHints() {
        GameLevelProgress progress = (GameLevelProgress)getProgress();
        if (progress == null) {
            Logger.error("Level must have progress entity");
            return 0;
        }

        return progress.getHints();
    }

	public int getIconResId() {
		// The id comes from AppResourceDownloader, keyed by this level and a puzzle resource group
		// constant; the two image getters below differ only in the group.
		return AppResourceDownloader.getInstance().getPuzzleResId(this, GameConstants.PUZZLE_ICONS);
	}

	public int getImage1ResId() {
		return AppResourceDownloader.getInstance().getPuzzleResId(this, GameConstants.PUZZLE_IMAGES_1);
	}

	public int getImage2ResId() {
		return AppResourceDownloader.getInstance().getPuzzleResId(this, GameConstants.PUZZLE_IMAGES_2);
	}

	public int getMisses() {
        GameLevelProgress progress = (GameLevelProgress)getProgress();
        if (progress == null) {
            Logger.error("Level must have progress entity");
            return 0;
        }

        return progress.getMisses();
    }

	@Override
	public Model getOrCreateProgress(Session session) {
		GameLevelProgress progress = Model.from(GameLevelProgress.class, session);

        if (progress != null) {
            progress.save();
        }

        if (sCacheProgress) {
    		mGameLevelProgressEntity = progress;
    	}

		return progress;
	}

	public Puzzle getPuzzle() {
		return getPuzzle(true);
	}

	public int getPuzzleId() {
		// Yields -1 when either link is missing, while getGameLevelPuzzleId yields 0 for an unset
		// field.
		GameLevelPuzzle gameLevelPuzzle = getGameLevelPuzzle();
		if (gameLevelPuzzle == null) {
			return -1;
		}

		Puzzle puzzle = gameLevelPuzzle.getPuzzle();
		if (puzzle == null) {
			return -1;
		}

		return puzzle.getId();
	}

	public Puzzle.PuzzleType getPuzzleType() {
		Puzzle puzzle = getPuzzle();
		if (puzzle == null) {
			Logger.warn("GameLevel.getPuzzleType: Puzzle entity must not be null, levelId=[%d]", getOrder());
			// After a warning it falls back to SPOT_DIFF, so callers always get a type.
			return Puzzle.PuzzleType.SPOT_DIFF;
		}

		return puzzle.getType();
	}

	public int getRankUpRewardHints() {
		// Ignores the reset flag; getRankUpRewardHints(true) is the variant that yields 0 for a
		// reset level.
		return getRankUpRewardHints(false);
	}

	public int getRemainingLives() {
        GameLevelProgress progress = (GameLevelProgress)getProgress();
        if (progress == null) {
            Logger.error("Level must have progress entity");
            return 0;
        }

        return progress.getRemainingLives();
    }

	public int getSpecialLevelRewardHints() {
		return getSpecialLevelRewardHints(false);
	}
	/**
	 * Example: a puzzle with diffs a, b and c and progress found [b] gives 2.
	 */
	public int getUnfoundDiffCount() {
        List<String> unfoundDiffs = getUnfoundDiffs();
        if(CollectionUtils.isEmpty(unfoundDiffs)) return 0;
        return unfoundDiffs.size();
    }

	/**
	 * Lists the diff names not yet found, in the puzzle map's key order.
	 */
	public List<String> getUnfoundDiffs() {
        List<String> unfoundDiffs = new ArrayList<String>();
        Map<String, List<Integer>> diffs = getDiffs();
        // A level without a puzzle has no diffs to find.
        if (CollectionUtils.isEmpty(diffs)) return unfoundDiffs;
        for (String diffName : diffs.keySet()) {
            if (!isDiffFound(diffName)) {
                unfoundDiffs.add(diffName);
            }
        }

        return unfoundDiffs;
    }

	public boolean hasHints() {
        // A missing progress reads as 0 hints, so this is false then.
        return getHints() != 0;
    }

	public boolean hasMisses() {
        return getMisses() != 0;
    }

	/**
	 * A locally packed puzzle counts as ready at once; otherwise only a SPOT_DIFF level can be
	 * ready, and only when all three flags are set. Any other type yields false. Example: icon and
	 * img1 set but not img2 gives false.
	 */
	public boolean isAllResReady() {
        boolean retVal = false;

        if (isLocallyPacked()) {
            return true;
        }

        Puzzle.PuzzleType puzzleType = getPuzzleType();
        if (puzzleType == Puzzle.PuzzleType.SPOT_DIFF) {
            retVal = isIconResReady()
                && isImg1ResReady()
                && isImg2ResReady();
        }

        return retVal;
    }

	public boolean isDiffFound(String diffName) {
        GameLevelProgress progress = (GameLevelProgress) getProgress();
        if (progress == null) {
            return false;
        }

        return progress.isDiffFound(diffName);
    }


	public boolean isImg1ResReady() {
        return mReadyResources.containsKey(RES_ID_IMG1) &&
                mReadyResources.get(RES_ID_IMG1);
    }
	public boolean isImg2ResReady() {
        return mReadyResources.containsKey(RES_ID_IMG2) &&
                mReadyResources.get(RES_ID_IMG2);
    }

	public boolean isLocallyPacked() {
        Puzzle puzzle = getPuzzle();
        if (puzzle == null) {
            Logger.warn("GameLevel.isLocallyPacked: Puzzle entity must not be null, levelId=[%d]", getOrder());
            return false;
        }

        return puzzle.isLocallyPacked();
    }
	public boolean isLost() {
		// Zero earned points counts as neither lost nor won.
		return getEarnedPoints() < 0;
	}
	public boolean isReset() {
        // isReset lives on the base progress type, so no cast to GameLevelProgress is needed.
        A3GameLevelProgressEntity progress = getProgress();
        if (progress == null) {
            return false;
        }

        return progress.isReset();
    }
	public boolean isSpecial() {
        Puzzle puzzle = getPuzzle();
        if (puzzle == null) {
            Logger.warn("GameLevel.isSpecial: Puzzle entity must not be null, levelId=[%d]", getOrder());
            return false;
        }

        return puzzle.isSpecial();
    }
	public boolean isSpecialUnlocked() {
        GameLevelProgress progress = (GameLevelProgress)getProgress();
        if (progress == null) {
            Logger.error("Level must have progress entity");
            return false;
        }

        return progress.isSpecialUnlocked();
    }

	public boolean isWon() {
		return getEarnedPoints() > 0;
	}

	/**
	 * The progress ignores a name already found, so repeated finds don't double count; save then
	 * writes both progress and level.
	 */
	public void onDiffFind(String diffName) {
        GameLevelProgress progress = (GameLevelProgress)getProgress();
        if (progress == null) {
            Logger.error("Level must have progress entity");
            return;
        }
        progress.onDiffFind(diffName);

        save();
    }

	/**
	 * The progress loses one life and gains one miss, and then both rows are saved.
	 */
	public void onDiffMiss() {
        GameLevelProgress progress = (GameLevelProgress)getProgress();
        if (progress == null) {
            Logger.error("Level must have progress entity");
            return;
        }

        progress.onDiffMiss();

        save();
    }

	public void onHintUse() {
        GameLevelProgress progress = (GameLevelProgress)getProgress();
        if (progress == null) {
            Logger.error("Level must have progress entity");
            return;
        }

        progress.onHintUse();

        save();
    }

    @Override
	public boolean save() {
        // Progress first, then the level's own fields through the base save, whose result is
        // returned.
        saveProgress();

        return super.save();
    }

	@Override
	protected void setCachedMember(String name, Model entity) {
		super.setCachedMember(name, entity);

		switch (name) {
		case GAME_LEVEL_PUZZLE_ID:
			mGameLevelPuzzle = (GameLevelPuzzle)entity;
			break;
		default:
			Logger.error("No cached member for the given member name!");
		}
	}

	public void setIconResReady() {
		mReadyResources.put(RES_ID_ICON, true);
    }

	public void setImg1ResReady() {
		mReadyResources.put(RES_ID_IMG1, true);
    }

	public void setImg2ResReady() {
		mReadyResources.put(RES_ID_IMG2, true);
    }

	public void setRankUpRewardHints(int rewardHints) {
		mRankUpRewardHints = rewardHints;
	}
	/**
	 * This setter and the two below change only the progress and don't call save, so the caller
	 * must save afterwards.
	 */
	public void setRemainingLives(int remainingLives) {
        GameLevelProgress progress = (GameLevelProgress)getProgress();
        if (progress == null) {
            Logger.error("Level must have progress entity");
            return;
        }

        progress.setRemainingLives(remainingLives);
    }
	public void setReset(boolean isReset) {
        A3GameLevelProgressEntity progress = getProgress();
        if (progress == null) {
            Logger.error("Level must have progress entity");
            return;
        }

        progress.setReset(isReset);
    }
	public void setSpecialUnlocked(boolean specialUnlocked) {
        GameLevelProgress progress = (GameLevelProgress)getProgress();
        if (progress == null) {
            Logger.error("Level must have progress entity");
            return;
        }

        progress.setSpecialUnlocked(specialUnlocked);
    }

    /**
     * With fetch false it returns only what is cached, possibly null. A failed lookup leaves the
     * field null, so the next fetching call tries again.
     */
    public GameLevelPuzzle getGameLevelPuzzle(boolean fetch) {
		if (mGameLevelPuzzle == null && fetch) {
			mGameLevelPuzzle = LevelManager.getInstance().findLevelPuzzle(getGameLevelPuzzleId());
		}

		return mGameLevelPuzzle;
	}

	public Puzzle getPuzzle(boolean fetch) {
        // fetch applies to both links; the getGameLevelPuzzle() call below then returns the link
        // just found non-null from the cache.
        if (getGameLevelPuzzle(fetch) == null) {
            return null;
        }

		return getGameLevelPuzzle().getPuzzle(fetch);
	}

	public int getRankUpRewardHints(boolean checkReset) {
        // With checkReset true, a reset level yields 0 whatever value was set.
        if (checkReset && isReset()) {
            return 0;
        }

		return mRankUpRewardHints;
	}

	public int getSpecialLevelRewardHints(boolean checkReset) {
        if (checkReset && isReset()) {
            return 0;
        }

		// Taken from LevelManager for this level on each call, not from a stored field.
		return LevelManager.getInstance().getSpecialValue(this);
	}
}
