/*
 * Holds the stored data of one puzzle level on top of Achievement's key-value store: its type,
 * reward hint counts, the special and unlocked flags and whether it is locally packed. parse
 * copies the recognised keys out of a raw map, turning numbers given as String, Double or Integer
 * into int, and the getters read them back with a fixed default when a key is absent. toMap gives
 * null for a locked level and otherwise adds isSpecialUnlocked when it is true. A separate flags
 * map records in-memory load state, starting with "icon" set to false.
 */
package app.game.level;

import app.account.task.Achievement;
import app.util.Identifiable;

import java.util.HashMap;
import java.util.Map;

/**
 * A puzzle is either a regular one or a special one.
 */

public class Level extends Achievement {

    /**
     * Each level type carries an int id, and fromId turns a stored id back into the constant.
     */
    public static enum LevelType implements Identifiable {
        SPOT_DIFF(0, "Spot the Difference"),
        ;

        private int typeId;

        /**
         * The display name is taken as an argument but never kept, so only the id survives.
         */
        private LevelType(int typeId, String name) {
            this.typeId = typeId;
        }

        /**
         * Only id 0 is known; any other id gives null, so getType can return null for a stored
         * type it does not recognise.
         */
        public static LevelType fromId(int typeId) {
            switch (typeId) {
                case 0:
                    return SPOT_DIFF;
            }
            return null;
        }

        @Override
        public int getId() {
            return typeId;
        }
    }

    /**
     * Load markers such as "icon" live in this map, apart from the values written through
     * putBoolean and putInt.
     */
    protected Map<String, Boolean> flags;

    public Level(Map<String, Object> objects) {
        super(objects);
        flags = new HashMap<>();
        flags.put("icon", false);
    }

    /**
     * @return the type of the puzzle
     */
    public LevelType getType() {
        // The default of 0 means a level with no stored "type" reads as SPOT_DIFF.
        return LevelType.fromId(getInt("type", 0));
    }

    /**
     * The base level has no icon and reports 0; subclasses override this.
     */
    public int getIconRes() {
        return 0;
    }

    /**
     * @return how many free hints are granted when this puzzle is solved
     */
    public int getRankUpRewardHints(boolean respectReset) {
        // With respectReset true, a reset level grants no hints even when a count is stored; with
        // false the stored count comes back either way.
        if (respectReset && isReset()) {
            return 0;
        }
        return getInt("rankUpRewardHints", 0);
    }

    /**
     * @return how many free hints are granted when this puzzle is solved
     */
    public int getSpecialLevelRewardHints(boolean respectReset) {
        if (respectReset && isReset()) {
            return 0;
        }
        return getInt("specialLevelRewardHints", 0);
    }

    public boolean isLocallyPacked() {
        return getBoolean("isLocallyPacked", false);
    }

    /**
     * @return whether the puzzle is a special one
     */
    public boolean isSpecial() {
        return getBoolean("isSpecial", false);
    }

    /**
     * @return whether this special puzzle is no longer locked.
     */
    public boolean isSpecialUnlocked() {
        return getBoolean("isSpecialUnlocked", false);
    }

    public void markIconLoaded() {
        flags.put("icon", true);
    }

    public void setLocallyPacked(boolean isLocallyPacked) {
        putBoolean("isLocallyPacked", isLocallyPacked);
    }

    public void setRankUpRewardHints(int rankUpRewardHints) {
        putInt("rankUpRewardHints", rankUpRewardHints);
    }

    /**
     * Set whether this puzzle is special.
     *
     * @param isSpecial whether this puzzle is special.
     */
    public void setSpecial(boolean isSpecial) {
        putBoolean("isSpecial", isSpecial);
    }

    public void setSpecialLevelRewardHints(int specialLevelRewardHints) {
        putInt("specialLevelRewardHints", specialLevelRewardHints);
    }

    public void setSpecialUnlocked(boolean isSpecialUnlocked) {
        putBoolean("isSpecialUnlocked", isSpecialUnlocked);
    }

    /**
     * Marks whether this is one of the early levels, the first ones the game opens.
     */
    public void setEarlyLevel(boolean isEarlyLevel) {
        putBoolean("isEarlyLevel", isEarlyLevel);
    }

    @Override
    protected void parse(Map<String, Object> objects) {
        super.parse(objects);
        if (objects == null) {
            return;
        }
        if (objects.containsKey("type")) {
            // The String form is parsed, Double is truncated (3.9 gives 3) and anything else is
            // cast to Integer, so another type throws ClassCastException and a null value under a
            // present key throws NullPointerException.
            int type = objects.get("type") instanceof String ? Integer.parseInt((String) objects.get("type"))
                    : objects.get("type") instanceof Double ? ((Double) objects.get("type")).intValue()
                    : ((Integer) objects.get("type")).intValue();
            putInt("type", type);
        }

        if (objects.containsKey("isSpecial")) {
            // The value must already be a Boolean; a String such as "true" throws
            // ClassCastException.
            putBoolean("isSpecial", (Boolean) objects.get("isSpecial"));
        }
        if (objects.containsKey("isSpecialUnlocked")) {
            putBoolean("isSpecialUnlocked",
                    (Boolean) objects.get("isSpecialUnlocked"));
        }
        if (objects.containsKey("specialLevelRewardHints")) {
            int hints = objects.get("specialLevelRewardHints") instanceof String
                    ? Integer.parseInt((String) objects.get("specialLevelRewardHints"))
                    : objects.get("specialLevelRewardHints") instanceof Double
                    ? ((Double) objects.get("specialLevelRewardHints")).intValue()
                    : ((Integer) objects.get("specialLevelRewardHints")).intValue();
            putInt("specialLevelRewardHints",
                    hints);
        }
        if (objects.containsKey("rankUpRewardHints")) {
            int hints = objects.get("rankUpRewardHints") instanceof String
                    ? Integer.parseInt((String) objects.get("rankUpRewardHints"))
                    : objects.get("rankUpRewardHints") instanceof Double
                    ? ((Double) objects.get("rankUpRewardHints")).intValue()
                    : ((Integer) objects.get("rankUpRewardHints")).intValue();
            putInt("rankUpRewardHints",
                    hints);
        }
        if (objects.containsKey("isLocallyPacked")) {
            putBoolean("isLocallyPacked",
                    (Boolean) objects.get("isLocallyPacked"));
        }
    }

    @Override
    public Map<String, Object> toMap() {
        // A locked level serializes to null, so callers of toMap must handle that.
        if (isLocked()) {
            return null;
        }
        Map<String, Object> map = super.toMap();
        // The flag is put only when true; when absent, isSpecialUnlocked reads it back as false.
        if (isSpecialUnlocked()) {
            map.put("isSpecialUnlocked", isSpecialUnlocked());
        }
        return map;
    }

}
