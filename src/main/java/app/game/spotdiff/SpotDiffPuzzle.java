/*
 * Models one spot-the-difference puzzle as a Level. It stores the difference regions under "diffs"
 * as name to [left, top, width, height], keeps the found difference names in a list in memory, and
 * stores the remaining lives with a default of 5. parse fills these from raw data, and toMap
 * writes the found names as one comma-joined string and writes the lives only when they differ
 * from 5. buildLevelData separately turns a remote record into a Session map, but only for
 * unlocked entries. saveFoundDiffs and restoreSavedDiffs keep a snapshot of the found names so
 * they can be put back after a lost round.
 */
package app.game.spotdiff;

import app.game.level.Level;
import app.model.Session;
import app.util.CollectionUtils;
import app.util.StringUtils;
import com.melsaro.v1.core.ThumbnailLoader;
import com.melsaro.v2.model.entities.Puzzle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Puzzles of this type are just like diff picture pairs in newspapers.
 */
public class SpotDiffPuzzle extends Level {

    /**
     * May be null; getFoundDiffs creates it on demand.
     */
    private List<String> foundDiffs;

    /**
     * A snapshot taken by saveFoundDiffs; null means no snapshot is waiting to be restored.
     */
    private List<String> savedDiffs;

    public SpotDiffPuzzle(Map<String, Object> objects) {
        super(objects);
        // Both image-load markers start false and are set by markFirstImageLoaded and
        // markSecondImageLoaded.
        flags.put("img1", false);
        flags.put("img2", false);
    }

    /**
     * Builds save data from remote data; returns null for empty or locked
     * entries.
     */
    public static Session buildLevelData(Map<String, Object> remoteData) {
        if (CollectionUtils.isEmpty(remoteData)) {
            return null;
        }
        // A record without "locked" counts as locked, so it gives null.
        boolean locked = true;
        if (remoteData.containsKey("locked")) {
            locked = (Boolean) remoteData.get("locked");
        }
        if (locked) {
            // do not care about locked puzzles!
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        // This point is reached only when "locked" is present and false, so the copied value is
        // false.
        if (remoteData.containsKey("locked")) {
            map.put("locked", remoteData.get("locked"));
        } else map.put("locked", true);
        if (remoteData.containsKey("reset")) {
            // Casting to boolean unboxes a Boolean; any other value type throws.
            map.put("reset", (boolean) remoteData.get("reset"));
        } else map.put("reset", false);
        if (remoteData.containsKey("order")) {
            int order = remoteData.get("order") instanceof String ? Integer.parseInt((String) remoteData.get("order"))
                    : remoteData.get("order") instanceof Double ? ((Double) remoteData.get("order")).intValue()
                    : ((Integer) remoteData.get("order")).intValue();
            // The remote order counts from zero, while levelOrder and id count from one: order 0
            // becomes 1.
            map.put("levelOrder", order + 1);
            map.put("id", order + 1);
        }
        if (remoteData.containsKey("earnedPoints")) {
            int earnedPoints = remoteData.get("earnedPoints") instanceof String
                    ? Integer.parseInt((String) remoteData.get("earnedPoints"))
                    : remoteData.get("earnedPoints") instanceof Double
                    ? ((Double) remoteData.get("earnedPoints")).intValue()
                    : ((Integer) remoteData.get("earnedPoints")).intValue();
            map.put("earnedPoints", earnedPoints);
        } else {
            map.put("earnedPoints", 0);
        }
        if (remoteData.containsKey("isSpecialUnlocked")) {
            map.put("isSpecialUnlocked", (boolean) remoteData
                    .get("isSpecialUnlocked"));
        } else map.put("isSpecialUnlocked", false);
        if (remoteData.containsKey("foundDiffs")) {
            // The found differences are copied unchanged under "data", with an empty string when
            // none are given.
            map.put("data", (String) remoteData
                    .get("foundDiffs"));
        } else map.put("data", "");
        if (remoteData.containsKey("remainingLives")) {
            int remainingLives = remoteData.get("remainingLives") instanceof String
                    ? Integer.parseInt((String) remoteData.get("remainingLives"))
                    : remoteData.get("remainingLives") instanceof Double
                    ? ((Double) remoteData.get("remainingLives")).intValue()
                    : ((Integer) remoteData.get("remainingLives")).intValue();
            map.put("remainingLives", remainingLives);
        } else {
            map.put("remainingLives", 5);
        }
        // The puzzle type is always set to SPOT_DIFF, whatever the remote record says.
        map.put("puzzleType", Puzzle.PuzzleType.SPOT_DIFF.getId());
        return new Session(map);
    }

    private Map<String, List<Integer>> convertRegions(
            Map<String, Object> diffRegions) {
        if (CollectionUtils.isEmpty(diffRegions)) {
            return new HashMap<>();
        }
        Map<String, List<Integer>> map = new HashMap<>();
        for (String item : diffRegions.keySet()) {
            // Coordinates are expected as a list of Double, as numbers often arrive from parsed
            // JSON; intValue truncates, so 12.7 becomes 12.
            List<Double> subList = (List<Double>) diffRegions.get(item);
            int left = subList.get(0).intValue();
            int top = subList.get(1).intValue();
            int width = subList.get(2).intValue();
            int height = subList.get(3).intValue();

            List<Integer> toAdd = Arrays.asList(left, top, width, height);
            map.put(item, toAdd);
        }
        return map;
    }

    private String serializeFoundDiffs() {
        // Returns null when nothing is found, so toMap leaves the key out.
        if (CollectionUtils.isEmpty(foundDiffs)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < foundDiffs.size(); i++) {
            // Only the first name goes without a comma: ["a", "b"] gives "a,b".
            if (i == 0) {
                sb.append("").append(foundDiffs.get(i));
            } else sb.append(",").append(foundDiffs.get(i));
        }
        return sb.toString();
    }

    private void parseFoundDiffs(String foundDiffs) {
        // An empty or null string leaves the current list as it is rather than clearing it.
        if (StringUtils.isEmpty(foundDiffs)) {
            return;
        }
        // Each comma-separated piece becomes one name: "a,b" gives ["a", "b"].
        String[] arr = foundDiffs.split(",");
        this.foundDiffs = new ArrayList<>();
        this.foundDiffs.addAll(Arrays.asList(arr));
    }

    @Override
    public int getIconRes() {
        return ThumbnailLoader.getInstance().lookupIconRes(getPuzzleId());
    }

    public void restoreSavedDiffs() {
        if (savedDiffs == null) {
            return;
        }
        // A fresh copy replaces the list, and the snapshot is dropped so it is restored only once.
        foundDiffs = new ArrayList<String>();
        foundDiffs.addAll(savedDiffs);
        savedDiffs = null;
    }

    public void saveFoundDiffs() {
        // The snapshot is taken even when nothing is found, so restoring it later empties the
        // list.
        savedDiffs = new ArrayList<String>();
        if (!CollectionUtils.isEmpty(foundDiffs)) {
            savedDiffs.addAll(foundDiffs);
        }
    }

    public void clearFoundDiffs() {
        // Goes through getFoundDiffs so the list exists before it is cleared.
        getFoundDiffs().clear();
    }

    public int diffCount() {
        Map<String, List<Integer>> map = getDiffRegions();
        if (CollectionUtils.isEmpty(map)) {
            return 0;
        }
        return map.size();
    }

    /* package */Map<String, List<Integer>> getDiffRegions() {
        // These are the converted regions that parse stored with putMap.
        return getMap("diffs");
    }

    public int foundCount() {
        List<String> foundDiffs = getFoundDiffs();
        if (CollectionUtils.isEmpty(foundDiffs)) {
            return 0;
        }
        return foundDiffs.size();
    }

    public List<String> getFoundDiffs() {
        // An empty list is also replaced with a new one, so callers always get a non-null list.
        if (CollectionUtils.isEmpty(foundDiffs)) {
            foundDiffs = new ArrayList<>();
        }
        return foundDiffs;
    }

    public int getPictureRes() {
        return ThumbnailLoader.getInstance().pictureResOf(this);
    }

    public int getOverlayRes() {
        return ThumbnailLoader.getInstance().overlayResOf(this);
    }

    public int getPuzzleId() {
        return getInt("puzzleId", 0);
    }

    public int getRemainingLives() {
        return getInt("remainingLives", 5);
    }

    @Override
    protected void parse(Map<String, Object> objects) {
        super.parse(objects);
        if (objects == null) {
            return;
        }
        if (objects.containsKey("diffs")) {
            Map<String, Object> diffs = (Map<String, Object>) objects
                    .get("diffs");
            Map<String, List<Integer>> map = convertRegions(diffs);
            putMap("diffs", map);
        }
        if (objects.containsKey("foundDiffs")) {
            parseFoundDiffs((String) objects.get("foundDiffs"));
        }
        if (objects.containsKey("remainingLives")) {
            int remainingLives = objects.get("remainingLives") instanceof String
                    ? Integer.parseInt((String) objects.get("remainingLives"))
                    : objects.get("remainingLives") instanceof Double
                    ? ((Double) objects.get("remainingLives")).intValue()
                    : ((Integer) objects.get("remainingLives")).intValue();
            putInt("remainingLives", remainingLives);
        }
        if (objects.containsKey("puzzleId")) {
            int puzzleId = objects.get("puzzleId") instanceof String
                    ? Integer.parseInt((String) objects.get("puzzleId"))
                    : objects.get("puzzleId") instanceof Double
                    ? ((Double) objects.get("puzzleId")).intValue()
                    : ((Integer) objects.get("puzzleId")).intValue();
            putInt("puzzleId", puzzleId);
        }
    }

    public List<String> getUnfoundDiffs() {
        List<String> unfound = new ArrayList<String>();
        // Keeps the region map's key order, minus the names already found.
        for (String key : getDiffRegions().keySet()) {
            if (!isDiffFound(key)) {
                unfound.add(key);
            }
        }
        return unfound;
    }

    public boolean isDiffFound(String diffName) {
        if (CollectionUtils.isEmpty(foundDiffs)) {
            return false;
        }
        return foundDiffs.contains(diffName);
    }

    /**
     * Marking a name a second time changes nothing.
     */
    public void markDiffFound(String diffName) {
        if (foundDiffs == null) {
            foundDiffs = new ArrayList<>();
        }
        if (!foundDiffs.contains(diffName)) {
            foundDiffs.add(diffName);
        }
    }

    public void loseLife() {
        // There is no floor at zero here; SpotDiffGame checks for zero lives before calling this.
        setRemainingLives(getRemainingLives() - 1);
    }

    public void markFirstImageLoaded() {
        flags.put("img1", true);
    }

    public void markSecondImageLoaded() {
        flags.put("img2", true);
    }

    public void setPuzzleId(int puzzleId) {
        putInt("puzzleId", puzzleId);
    }

    public void setRemainingLives(int lives) {
        putInt("remainingLives", lives);
    }

    /**
     * Marks whether this puzzle is featured.
     */
    public void setFeatured(boolean featured) {
        putBoolean("featured", featured);
    }

    /**
     * Sets how many times this puzzle is featured.
     */
    public void setFeaturedCount(int count) {
        putInt("featuredCount", count);
    }

    @Override
    public Map<String, Object> toMap() {
        if (isLocked()) {
            return null;
        }
        Map<String, Object> map = super.toMap();

        String foundDiffsSerialized = serializeFoundDiffs();
        if (!StringUtils.isEmpty(foundDiffsSerialized)) {
            map.put("foundDiffs", foundDiffsSerialized);
        }
        // When the key is absent, getRemainingLives falls back to 5, so the default is never
        // written.
        if (getRemainingLives() != 5) {
            map.put("remainingLives", getRemainingLives());
        }
        return map;
    }
}
