package com.melsaro.app3arabilib.games.v2.game;

import app.database.sql.Order;
import app.model.Model;
import app.model.RecordManager;
import app.model.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stage of the game world: its levels are those with its order, and its progress record has its
 * order as id.
 */
public abstract class A3GameStageEntity extends Model {

    public static final String STAGE_ORDER = "stageOrder";

    protected static final Map<String, FieldType> FIELD_TYPES = new HashMap<String, FieldType>();

    /** Whether a stage keeps its progress record once read. */
    public static boolean sCacheProgress;
    /** Whether a stage keeps its level list once read. */
    public static boolean sCacheLevels;

    static {
        FIELD_TYPES.put("id", FieldType.INTEGER);
        FIELD_TYPES.put("createdDate", FieldType.DATE);
        FIELD_TYPES.put("modifiedDate", FieldType.DATE);
        FIELD_TYPES.put(STAGE_ORDER, FieldType.INTEGER);
    }

    /**
     * Levels come back lowest order first.
     */
    private static final Order levelOrder = new Order() {
        @Override
        public Direction direction() {
            return Direction.ASCENDING;
        }

        @Override
        public String value() {
            return A3GameLevelEntity.LEVEL_ORDER;
        }
    };

    private A3GameStageProgressEntity progress;
    private List<A3GameLevelEntity> levels;

    protected abstract Class<? extends A3GameStageProgressEntity> getProgressClass();

    protected abstract Class<? extends A3GameLevelEntity> getLevelClass();

    public abstract Model getOrCreateProgress(Session session);

    @Override
    protected Map<String, FieldType> getFieldTypes() {
        return FIELD_TYPES;
    }

    public int getOrder() {
        return getIntegerField(STAGE_ORDER, 0);
    }

    public A3GameStageProgressEntity getProgress() {
        // Once kept, the record is returned without reading the store; only clearInternalCache
        // drops it.
        if (progress != null) {
            return progress;
        }
        // Looked up by the stage's order, not the stage's id, so two stages with one order share a
        // record.
        A3GameStageProgressEntity stored = RecordManager.getInstance().findById(getProgressClass(), getOrder());
        if (sCacheProgress) {
            progress = stored;
        }
        return stored;
    }

    /** The stage's levels in level order, kept when levels are cached. */
    public List<A3GameLevelEntity> levels() {
        if (levels != null) {
            return levels;
        }
        // Levels match on stageOrder equal to this stage's order. The result is copied into a new
        // list. When cached, callers get that same list, so changing it changes the kept one.
        List<A3GameLevelEntity> stageLevels = new ArrayList<A3GameLevelEntity>(RecordManager.getInstance()
                .findWhereEqual(getLevelClass(), STAGE_ORDER, getOrder(), levelOrder));
        if (sCacheLevels) {
            levels = stageLevels;
        }
        return stageLevels;
    }

    /** The kept level list, read first if none is kept. */
    public List<A3GameLevelEntity> cachedLevels() {
        // Returns the same as levels(), which already gives the kept list first.
        return levels != null ? levels : levels();
    }

    @Override
    public void clearInternalCache() {
        super.clearInternalCache();
        progress = null;
        levels = null;
    }
}
