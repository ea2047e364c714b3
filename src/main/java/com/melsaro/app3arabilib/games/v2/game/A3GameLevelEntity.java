package com.melsaro.app3arabilib.games.v2.game;

import app.model.Model;
import app.model.RecordManager;
import app.model.Session;
import app.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * A level of the game world, in its stage and its place in the level order. The player's state
 * of it is its progress record, which has the level's id.
 */
public abstract class A3GameLevelEntity extends Model {

    public static final String LEVEL_ORDER = "levelOrder";
    public static final String STAGE_ORDER = "stageOrder";

    protected static final Map<String, FieldType> FIELD_TYPES = new HashMap<String, FieldType>();

    /** Whether a level keeps its progress record once read. */
    public static boolean sCacheProgress;

    static {
        FIELD_TYPES.put(LEVEL_ORDER, FieldType.INTEGER);
        FIELD_TYPES.put(STAGE_ORDER, FieldType.INTEGER);
    }

    protected A3GameLevelProgressEntity mGameLevelProgressEntity;

    /** The model of this level's progress records. */
    protected abstract Class<? extends A3GameLevelProgressEntity> getProgressClass();

    /** The progress record made from the values, stored. */
    public abstract Model getOrCreateProgress(Session session);

    public int getOrder() {
        return getIntegerField(LEVEL_ORDER, 0);
    }

    public A3GameLevelProgressEntity getProgress() {
        return getProgress(true);
    }

    /** The kept progress; when none is kept and fetch is set, the stored one, or null. */
    public A3GameLevelProgressEntity getProgress(boolean fetch) {
        // With caching off, every call reads the store. With it on, a null result is kept as null,
        // so a missing record is looked up again on the next call.
        if (mGameLevelProgressEntity == null && fetch) {
            // The progress record has the level's own id.
            A3GameLevelProgressEntity progress = RecordManager.getInstance().findById(getProgressClass(), getId());
            if (sCacheProgress) {
                mGameLevelProgressEntity = progress;
            }
            return progress;
        }
        return mGameLevelProgressEntity;
    }

    public boolean isLocked() {
        A3GameLevelProgressEntity progress = getProgress();
        return progress == null || progress.isLocked();
    }

    public int getEarnedPoints() {
        A3GameLevelProgressEntity progress = getProgress();
        return progress == null ? 0 : progress.getEarnedPoints();
    }

    public void setEarnedPoints(int earnedPoints) {
        A3GameLevelProgressEntity progress = getProgress();
        if (progress == null) {
            Logger.error("Level must have progress entity");
            return;
        }
        // Unlike setInitialValuesFixed, this does not save; the caller stores the record.
        progress.setEarnedPoints(earnedPoints);
    }

    public boolean isInitialValuesFixed() {
        A3GameLevelProgressEntity progress = getProgress();
        return progress != null && progress.isInitialValuesFixed();
    }

    /** Stored at once; a level without progress has nothing to mark. */
    public void setInitialValuesFixed(boolean fixed) {
        A3GameLevelProgressEntity progress = getProgress();
        if (progress != null) {
            progress.setInitialValuesFixed(fixed);
            progress.save();
        }
    }

    /** Deletes the progress record, which locks the level until it gets new progress. */
    public void resetProgress() {
        A3GameLevelProgressEntity progress = getProgress();
        if (progress != null) {
            RecordManager.getInstance().delete(progress);
        }
        // Cleared even when no record was found, so the next read goes to the store.
        mGameLevelProgressEntity = null;
    }

    @Override
    public void clearInternalCache() {
        super.clearInternalCache();
        // Dropping the kept record makes the next getProgress read the store.
        mGameLevelProgressEntity = null;
    }
}
