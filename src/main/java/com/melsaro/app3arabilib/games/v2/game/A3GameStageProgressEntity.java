/*
 * Types the fields of a stage's progress record, whose id is the stage's order, so
 * A3GameStageEntity.getProgress finds it by that order.
 */
package com.melsaro.app3arabilib.games.v2.game;

import app.model.Model;

import java.util.HashMap;
import java.util.Map;

/**
 * The player's progress on one stage; its id is the stage's order.
 */
public class A3GameStageProgressEntity extends Model {

    protected static final Map<String, FieldType> FIELD_TYPES = new HashMap<String, FieldType>();

    static {
        FIELD_TYPES.put("id", FieldType.INTEGER);
        FIELD_TYPES.put("createdDate", FieldType.DATE);
        FIELD_TYPES.put("modifiedDate", FieldType.DATE);
        FIELD_TYPES.put("locked", FieldType.BOOLEAN);
        FIELD_TYPES.put("earnedPoints", FieldType.INTEGER);
    }

    @Override
    protected Map<String, FieldType> getFieldTypes() {
        // Every instance shares this map, which the static block fills once with the id, date,
        // locked and points columns.
        return FIELD_TYPES;
    }
}
