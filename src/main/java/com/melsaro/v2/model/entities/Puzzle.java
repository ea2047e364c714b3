/*
 * Stores one puzzle as typed fields on the generic Model store: the accessors read and write
 * values under the string keys declared in FIELD_TYPES. getData runs the stored string through the
 * app storage's decode on every call. For spot-the-difference puzzles, getDiffs parses that
 * decoded JSON with Gson into a map from key to four integer coordinates. It caches the result in
 * mSpotDiffData, so later calls reuse it.
 */
package com.melsaro.v2.model.entities;

import com.melsaro.app3arabilib.core.AssetStorage;
import app.util.CollectionUtils;
import app.util.Identifiable;
import app.util.Logger;
import app.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.model.Model;

import com.melsaro.app3arabilib.core.AppCore;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a single puzzle.
 */
public class Puzzle extends Model {
    public static final String TYPE = "type";
    public static final String LOCALLY_PACKED = "locallyPacked";
    public static final String IS_SPECIAL = "isSpecial";
    public static final String DATA = "data";

    protected static final Map<String, FieldType> FIELD_TYPES;

    /**
     * Keep this map up-to-date whenever adding new fields to the model.
     */
    static {
        // The keys here must match the constants used by the accessors below, because the base
        // class is given this map through getFieldTypes.
        FIELD_TYPES = new HashMap<String, FieldType>();
        FIELD_TYPES.put("id", FieldType.INTEGER);
        FIELD_TYPES.put("createdDate", FieldType.DATE);
        FIELD_TYPES.put("modifiedDate", FieldType.DATE);
        FIELD_TYPES.put(TYPE, FieldType.INTEGER);
        FIELD_TYPES.put(LOCALLY_PACKED, FieldType.BOOLEAN);
        FIELD_TYPES.put(IS_SPECIAL, FieldType.BOOLEAN);
        FIELD_TYPES.put(DATA, FieldType.STRING);
    }

    @Override
    protected Map<String, FieldType> getFieldTypes() {
        return FIELD_TYPES;
    }

    @Override
    protected void setCachedMember(String attrKey, Model model) {
        // Puzzle holds no cached related models, so any request only logs a warning and stores
        // nothing.
        Logger.warn("No cached member for the given member name!");
    }

    public void setType(PuzzleType puzzleType) {
        setIntegerField(TYPE, puzzleType.getId());
    }

    public void setLocallyPacked(boolean locallyPacked) {
        setBooleanField(LOCALLY_PACKED, locallyPacked);
    }

    public void setIsSpecial(boolean isSpecial) {
        setBooleanField(IS_SPECIAL, isSpecial);
    }

    public void setData(String data) {
        setStringField(DATA, data);
    }

    public PuzzleType getType() {
        // The fallback 0 is SPOT_DIFF's id, so a puzzle with no stored type reads as SPOT_DIFF; an
        // id with no enum constant gives null.
        return PuzzleType.fromId(getIntegerField(TYPE, 0));
    }

    public boolean isLocallyPacked() {
        return getBooleanField(LOCALLY_PACKED, false);
    }

    public boolean isSpecial() {
        return getBooleanField(IS_SPECIAL, false);
    }

    public String getData() {
        String ret = getStringField(DATA, "");
        try {
            // Decoding happens on each call, not once; if it throws, callers get an empty string,
            // which parseSpotDiffData treats as missing data.
            ret = AppCore.getStorage().decode(ret);
        } catch (AssetStorage.AssetStorageException e) {
            e.printStackTrace();
            return "";
        }
        return ret;
    }

    /**
     * Returns the data decoded to difference map.
     * Note that puzzle type must be PuzzleType.SPOT_DIFF, otherwise this method returns null.
     *
     * @return  data decoded to a difference map.
     */
    public Map<String, List<Integer>> getDiffs() {
        if (getType() != PuzzleType.SPOT_DIFF) {
            Logger.error("Puzzle type must be SPOT_DIFF to call this method.");
            return null;
        }
        // A failed parse leaves the cache null, so each later call parses again and returns null
        // until the data yields a non-empty map.
        if (mSpotDiffData == null) {
            parseSpotDiffData();
        }
        return mSpotDiffData;
    }

    private void parseSpotDiffData() {
        String data = getData();
        if (StringUtils.isEmpty(data)) {
            Logger.error("Puzzle data is null or empty");
            return ;
        }
        // Parsing into Map<String, Object> makes Gson return a list for each JSON array and a
        // Double for each number, which is why fixDiffs converts them.
        Type jsonType = new com.google.gson.reflect.TypeToken<Map<String, Object>>() {}.getType();
        Gson gson = new Gson();
        Map<String, Object> map = null;
        try {
            map = gson.fromJson(data, jsonType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        if (CollectionUtils.isEmpty(map)) {
            Logger.error("Puzzle diffs map is null or empty");
        } else {
            mSpotDiffData = fixDiffs(map);
        }
    }

    private Map<String, List<Integer>> fixDiffs(Map<String, Object> diffs) {
        if (CollectionUtils.isEmpty(diffs)) {
            return new HashMap<String, List<Integer>>();
        }

        Map<String, List<Integer>> ret = new HashMap<String, List<Integer>>();

        // Each entry holds four Double coordinates; convert them to Integer.
        for (String key : diffs.keySet()) {
            // Each value must be a JSON array of at least four numbers; anything after the fourth
            // is ignored.
            List<Double> plistD = (List<Double>) diffs.get(key);

            // intValue truncates toward zero, so [10.0, 20.9, 30.0, 40.5] becomes [10, 20, 30,
            // 40].
            int x11 = plistD.get(0).intValue();
            int y11 = plistD.get(1).intValue();
            int x12 = plistD.get(2).intValue();
            int y12 = plistD.get(3).intValue();

            List<Integer> diffList = Arrays.asList(x11, y11, x12, y12);
            ret.put(key, diffList);
        }

        return ret;
    }

    /**
     * Filled lazily by parseSpotDiffData and never reset in this class, so once cached it stays
     * the same even after setData.
     */
    private Map<String, List<Integer>> mSpotDiffData;

    public enum PuzzleType implements Identifiable {
        SPOT_DIFF(0);

        int typeId;

        PuzzleType(int theTypeId) {
            typeId = theTypeId;
        }

        @Override
        public int getId() {
            return typeId;
        }

        public static PuzzleType fromId(int typeId) {
            // Only id 0 is mapped; every other id returns null.
            switch (typeId) {
                case 0: return PuzzleType.SPOT_DIFF;
                default: return null;
            }
        }
    }
}
