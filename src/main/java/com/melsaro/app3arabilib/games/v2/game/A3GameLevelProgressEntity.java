package com.melsaro.app3arabilib.games.v2.game;

import app.model.Model;
import app.model.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * The player's progress on one level, with the id of its level. A level with no progress record
 * is locked.
 */
public abstract class A3GameLevelProgressEntity extends Model {

    /**
     * The same field name as the level's order field.
     */
    public static final String LEVEL_ORDER = "levelOrder";
    public static final String LOCKED = "locked";
    public static final String EARNED_POINTS = "earnedPoints";
    public static final String RESET = "reset";
    public static final String INITIAL_VALUES_FIXED = "initialValuesFixed";

    protected static final Map<String, FieldType> FIELD_TYPES = new HashMap<String, FieldType>();

    static {
        FIELD_TYPES.put(LEVEL_ORDER, FieldType.INTEGER);
        FIELD_TYPES.put(LOCKED, FieldType.BOOLEAN);
        FIELD_TYPES.put(EARNED_POINTS, FieldType.INTEGER);
        FIELD_TYPES.put(RESET, FieldType.BOOLEAN);
        FIELD_TYPES.put(INITIAL_VALUES_FIXED, FieldType.BOOLEAN);
    }

    public A3GameLevelProgressEntity() {
        super();
    }

    public A3GameLevelProgressEntity(Session session) {
        super(session);
    }

    public int getOrder() {
        return getIntegerField(LEVEL_ORDER, 0);
    }

    public boolean isLocked() {
        // A record with no locked value reads as unlocked. A level is locked by default only by
        // having no record.
        return getBooleanField(LOCKED, false);
    }

    /** Above 0 the level is won, below 0 lost. */
    public int getEarnedPoints() {
        // 0 when never set, which is neither won nor lost.
        return getIntegerField(EARNED_POINTS, 0);
    }

    public void setEarnedPoints(int earnedPoints) {
        setIntegerField(EARNED_POINTS, earnedPoints);
    }

    /** A level the player reset earns no rewards when finished again. */
    public boolean isReset() {
        return getBooleanField(RESET, false);
    }

    public void setReset(boolean reset) {
        setBooleanField(RESET, reset);
    }

    /** Whether the start values were given, so a later data fix keeps this progress. */
    public boolean isInitialValuesFixed() {
        return getBooleanField(INITIAL_VALUES_FIXED, false);
    }

    public void setInitialValuesFixed(boolean fixed) {
        setBooleanField(INITIAL_VALUES_FIXED, fixed);
    }
}
