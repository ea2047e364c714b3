/*
 * Keeps the game's level progress. It loads levels and stages from map data keyed by level order,
 * gives spot-the-difference puzzles their ids and featured flags on load, and decides which levels
 * are locked, open, cleared or checkpoints. Most changes follow one pattern: change the level,
 * save through onSave, commit the state, then for completion, reset and special unlock post a bus
 * event. Save failures are only printed. refreshAvailable opens at most one level per call and
 * runs after each completion and after a fix. buildLevelOrder must fill the static puzzleIdOrder
 * before onBeforeLoad assigns puzzle ids from it.
 */
package app.game.level;

import app.account.GameLevelManager;
import app.account.task.Achievement;
import app.event.AdEvents;
import app.event.EventData;
import app.game.spotdiff.SpotDiffPuzzle;
import app.util.CollectionUtils;
import app.util.StringUtils;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.core.CoreErrors;
import com.melsaro.shared.core.GameConstants;
import com.melsaro.shared.core.PreferencesManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LevelManager extends GameLevelManager {

    /**
     * Maps level order (the list index) to a puzzle id. It is static, so it is shared by all
     * callers and replaced whole by each buildLevelOrder call.
     */
    public static List<Integer> puzzleIdOrder;
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static LevelManager instance = new LevelManager();

    public static LevelManager getInstance() {
        return instance;
    }

    /**
     * Keys that postEvent dispatches on the shared bus; both are sent with an empty LevelEvent.
     */
    public enum GameEvent implements AdEvents.EventKey {
        LEVEL_STATE_CHANGED,
        SPECIAL_LEVEL_UNLOCKED
    }

    private LevelManager() {
    }

    @Override
    public boolean isLocked(Achievement achievement) {
        return super.isLocked(achievement);
    }

    /**
     * Both unlockLevel and lockLevel reset earned points to 0.
     */
    private void unlockLevel(Achievement achievement) {
        if (achievement == null) {
            return;
        }
        achievement.setLocked(false);
        achievement.setEarnedPoints(0);
    }

    private void lockLevel(Achievement achievement) {
        if (achievement == null) {
            return;
        }
        achievement.setLocked(true);
        achievement.setEarnedPoints(0);
    }

    /**
     * Walks levels in levelOrder and unlocks the first locked one once every level before it is
     * cleared, as getOrderOffset counts. Returns true if a level was unlocked.
     */
    public boolean refreshAvailable() {
        // A null or empty level map has nothing to open, so false is returned.
        if (CollectionUtils.isEmpty(levels)) {
            return false;
        }

        boolean levelWasLocked = false;

        // Keys are copied and sorted so the walk follows levelOrder instead of HashMap iteration
        // order.
        List<Integer> keys = new ArrayList<>(levels.keySet());
        Collections.sort(keys, levelOrder);

        for (Integer key : keys) {
            Level level = (Level) levels.get(key);
            if (level == null) {
                continue;
            }
            // Example: orders 0 and 1 cleared and order 2 locked gives order 2 unlocked with
            // points reset to 0, and true. An open checkpoint is never cleared, so it also ends
            // the walk.
            if (isLocked(level)) {
                unlockLevel(level);
                levelWasLocked = true;
                break;
            }
            if (isCleared(level)) {
                continue;
            }
            // an open level that is not cleared comes first: nothing after it opens yet
            break;
        }
        return levelWasLocked;
    }

    /**
     * A level counts as open when it holds negative points, as hasNegativePoints reports. There is
     * no null check here, so callers must pass a level.
     */
    public boolean isAvailable(Achievement achievement) {
        return achievement.hasNegativePoints();
    }

    /**
     * Completed means points were earned. unlockLevel, lockLevel and the reset methods set points
     * to 0, which makes this false again.
     */
    public boolean isCompleted(Achievement achievement) {
        return achievement.hasEarnedPoints();
    }

    @Override
    public boolean isCleared(Achievement achievement) {
        if (achievement == null) {
            return false;
        }

        // Checkpoints never count as cleared. This keeps refreshAvailable stopped at an open
        // checkpoint and keeps checkpoints out of countCompletedLevels and out of the uncleared
        // filter in getLevels.
        if (isCheckpoint(achievement)) {
            return false;
        }
        return isCompleted(achievement);
    }

    @Override
    public boolean isCheckpoint(Achievement achievement) {
        return super.isCheckpoint(achievement);
    }

    @Override
    public void onLevelCompleted(Achievement achievement) {
        if (achievement == null) {
            return;
        }

        // Order matters here. The special-level reward and the level opened by refreshAvailable
        // are both in place before onSave stores them. The event is posted only after the save,
        // the commit and the parent handling.
        restoreCurrentLevel();

        applyProgress(achievement);

        refreshAvailable();

        // A failed save is printed and ignored; the commit, the parent call and the event still
        // follow.
        try {
            onSave();
        } catch (CoreErrors.CoreException e) {
            e.printStackTrace();
        }
        resetCurrentLevelPrefs();
        commitLevelState();
        super.onLevelCompleted(achievement);

        postEvent(GameEvent.LEVEL_STATE_CHANGED, new LevelEvent());
    }

    public void requestLevel(Achievement achievement) {
        if (achievement == null) {
            return;
        }
        // Only when restoreCurrentLevel reports true is the state saved, committed and announced
        // with an event; otherwise only the current-level preferences are cleared.
        if (restoreCurrentLevel()) {
            try {
                onSave();
            } catch (CoreErrors.CoreException e) {
                e.printStackTrace();
            }
            commitLevelState();
            resetCurrentLevelPrefs();

            postEvent(GameEvent.LEVEL_STATE_CHANGED, new LevelEvent());
        } else {
            resetCurrentLevelPrefs();
        }
    }

    public void resetAvailableLevels() {
        if (levels == null) {
            return;
        }

        List<Integer> keys = new ArrayList<>(levels.keySet());
        Collections.sort(keys, levelOrder);

        // Each resetLevel call saves, commits and posts its own event, so three open levels give
        // three saves and three events.
        for (Integer key : keys) {
            Level level = (Level) levels.get(key);
            if (isAvailable(level)) {
                resetLevel(level);
            }
        }
    }

    @Override
    public void resetLevel(Achievement achievement) {
        if (achievement == null) {
            return;
        }

        restoreCurrentLevel();
        Level level = (Level) achievement;
        // Points go back to 0 for every type; only SPOT_DIFF also clears found differences and
        // refills lives to 5.
        achievement.setEarnedPoints(0);
        switch (level.getType()) {
            case SPOT_DIFF:
                SpotDiffPuzzle sdp = (SpotDiffPuzzle) level;
                sdp.clearFoundDiffs();
                sdp.setRemainingLives(5);
                break;
        }
        try {
            onSave();
        } catch (CoreErrors.CoreException e) {
            e.printStackTrace();
        }
        resetCurrentLevelPrefs();
        commitLevelState();
        super.resetLevel(achievement);

        postEvent(GameEvent.LEVEL_STATE_CHANGED, new LevelEvent());
    }

    @Override
    public int getRequiredHints(Achievement achievement) {
        // -1 means no hint cost applies: a null, locked or cleared level. Levels that are not
        // checkpoints cost 0.
        if (achievement == null) {
            return -1;
        }

        if (isLocked(achievement) || isCleared(achievement)) {
            return -1;
        }
        if (!isCheckpoint(achievement)) {
            return 0; //if this level is not a checkpoint return 0
        }

        int neededHints = 0;

        // Counts lower-order levels, looked up with the order used directly as key, that are still
        // uncleared, not reset and not special.
        for (int i = 0; i < achievement.getOrder(); i++) {
            Level level = (Level) levels.get(i);
            if (level == null) {
                continue;
            }
            if (isCleared(level)) {
                continue;
            }
            if (level.isReset()) {
                continue;
            }
            if (level.isSpecial()) {
                continue;
            }
            neededHints++;
        }

        // The first 18 such levels are free. For example, 25 give 25 - 18 = 7 hints and 12 give 0.
        if (neededHints <= 18) {
            return 0;
        } else {
            return neededHints - 18;
        }
    }

    @Override
    protected void applyLevelData(Map<String, Object> data) throws LevelParseException {
        if (data == null) {
            return;
        }

        // Both maps are replaced before parsing, so a LevelParseException from createLevel leaves
        // the level map partly filled.
        Map stages = (Map) data.get("Stages");
        this.stages = new HashMap<>();
        if (stages != null) {
            Iterator itr = stages.keySet().iterator();
            while (itr.hasNext()) {
                Map stageItem = (Map) stages.get(itr.next());
                app.account.task.Level stage = createStage(stageItem);
                // Stages are keyed by their own order, not by the map key, so a later stage with
                // the same order replaces an earlier one.
                this.stages.put(stage.getOrder(), stage);
            }
        }

        Map levels = (Map) data.get("Levels");
        this.levels = new HashMap<>();
        if (levels != null) {
            int size = levels.keySet().size();

            Iterator itr = levels.keySet().iterator();
            int count = 0;
            while (itr.hasNext()) {
                Map levelItem = (Map) levels.get(itr.next());
                Achievement level = createLevel(levelItem);
                // Levels are keyed by their order as well; duplicate orders keep only the last
                // parsed level.
                this.levels.put(level.getOrder(), level);
                count++;

                if (count == size) {
                    break;
                }
            }
        }
    }

    @Override
    protected void onBeforeLoad() throws SetupException {
        // The parent setup runs first, and the level map must exist after it.
        super.onBeforeLoad();
        if (levels == null) {
            throw new SetupException(GameLevelManager.TAG + ".assignLevelsMissingData(): mLevels is null!");
        }
        // Must run before the loop below, which reads puzzleIdOrder by key.
        buildLevelOrder(levels.size());

        List<Integer> keys = new ArrayList<>(levels.keySet());
        Collections.sort(keys, levelOrder);

        // level orders must start at 0 and increase by one without gaps
        boolean validOrder = true;
        int previous = -1;
        for (int i = 0; i < keys.size(); i++) {
            int key = keys.get(i);
            // Example: keys 0, 1, 3 fail at 3 because 3 is not 1 + 1, and keys that start at 1
            // fail at once.
            if (i == 0 ? key != 0 : key != previous + 1) {
                validOrder = false;
            }
            previous = key;
        }
        if (!validOrder) {
            throw new LevelOrderException(GameLevelManager.TAG + ".assignLevelsMissingData(): invalid levels order!");
        }

        for (Integer key : keys) {
            Level level = (Level) levels.get(key);
            if (level == null) {
                throw new StageLoadException(GameLevelManager.TAG +
                    String.format(".assignLevelsMissingData(): level with order [%d] is null!", key));
            }
            // Orders 0 to 20 are marked early; the same boundary of 21 splits unlocking from
            // locking in onFixApplied.
            if (key < 21) {
                level.setEarlyLevel(true);
            }
            switch (level.getType()) {
                case SPOT_DIFF:
                    SpotDiffPuzzle sdp = (SpotDiffPuzzle) level;
                    // Ids come from puzzleIdOrder by level order, and a key past its end falls
                    // back to order + 1. With priorityOrder [3, 1] and 5 levels, order 0 gets
                    // puzzle 3 and order 2 gets puzzle 2.
                    if (key < puzzleIdOrder.size()) {
                        sdp.setPuzzleId(puzzleIdOrder.get(key));
                    } else {
                        sdp.setPuzzleId(key + 1);
                    }
                    // Featured puzzles get a featured count of 1; the other branch clears only the
                    // flag and leaves the count as it was.
                    if (GameConstants.featuredPuzzles.contains(sdp.getPuzzleId())) {
                        sdp.setFeatured(true);
                        sdp.setFeaturedCount(1);
                    } else {
                        sdp.setFeatured(false);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onFixApplied(boolean appUpdated) throws SetupException {
        if (levels == null) {
            throw new SetupException(GameLevelManager.TAG + ".fixLevels(): mLevels is null!");
        }

        List<Integer> keys = new ArrayList<>(levels.keySet());
        Collections.sort(keys, levelOrder);

        for (Integer key : keys) {
            Achievement level = levels.get(key);
            // A null level stops the fix with StageLoadException, after earlier levels in the walk
            // were already changed.
            if (level == null) {
                throw new StageLoadException(GameLevelManager.TAG +
                    String.format(".fixLevels(): level with order [%d] is null!", key));
            }

            // After an app update, available, cleared or locked levels keep their state and only
            // have progress updated. Otherwise levels from 21 on get lockLevel and earlier ones get
            // unlockLevel.
            if (appUpdated && level.isAvailable()) {
                level.updateLevelProgress(true);
            } else if (appUpdated && (isCleared(level) || isLocked(level))) {
                level.updateLevelProgress(true);
            } else {
                if (key >= 21) {
                    lockLevel(level);
                } else {
                    unlockLevel(level);
                }
                level.updateLevelProgress(true);
            }
        }

        // Runs after every level has its lock state, so it can open the first locked level that
        // follows the cleared ones.
        refreshAvailable();
    }

    @Override
    public void resetAllProgress() throws CoreErrors.CoreException {
        super.resetAllProgress();

        // Runs only after the parent reset returns without throwing.
        PreferencesManager.getInstance().setCompletionMsgShown(false);
    }

    public void markCompleted(Achievement achievement) {
        if (achievement == null) {
            return;
        }

        // Sets points to 0 and marks the level reset, so applyProgress then gives it no reward and
        // getRequiredHints no longer counts it. Unlike resetLevel, it neither clears the
        // current-level preferences nor posts an event.
        Level level = (Level) achievement;
        achievement.setEarnedPoints(0);
        level.setReset(true);

        switch (level.getType()) {
            case SPOT_DIFF:
                SpotDiffPuzzle sdp = (SpotDiffPuzzle) level;
                sdp.clearFoundDiffs();
                sdp.setRemainingLives(5);
                break;
        }

        try {
            onSave();
        } catch (CoreErrors.CoreException e) {
            e.printStackTrace();
        }
        commitLevelState();
        super.resetLevel(achievement);
    }


    @Override
    protected Achievement createLevel(Map<String, Object> data) throws LevelParseException {
        // A missing type means SPOT_DIFF. The value may be a String, a Double or an Integer. A
        // non-numeric String throws NumberFormatException, and any other type fails the int cast.
        Level.LevelType type = Level.LevelType.SPOT_DIFF;
        if (data.containsKey("type")) {
            type = Level.LevelType.fromId(
                data.get("type") instanceof String ? Integer.parseInt((String) data.get("type")) :
                    data.get("type") instanceof Double ? ((Double) data.get("type")).intValue() :
                        (int) data.get("type")
            );
        }

        // A null from fromId, or any type other than SPOT_DIFF, ends in LevelParseException.
        if (type == null) {
            throw new LevelParseException(GameLevelManager.TAG + ".createLevel():" +
                " level type not supported");
        }

        switch (type) {
            case SPOT_DIFF:
                return new SpotDiffPuzzle(data);
            default:
                throw new LevelParseException(GameLevelManager.TAG + ".createLevel():" +
                    " level type not supported");
        }
    }

    @Override
    protected boolean needsFullReset() {
        String versionName = lastFixVersionName.get();
        // True when a version name was stored and differs from the running app's, or when the
        // device check fails; an empty or missing stored name alone never forces a reset.
        return (!StringUtils.isEmpty(versionName) && !versionName.equals(AppCore.getApplication().getVersionName())) || !DeviceCheck.isSupportedDevice();
    }

    public List<Achievement> getLevels(boolean allLevels) {
        // false returns getSortedLevels as it is; true returns only the uncleared levels of stage
        // 0, in levelOrder.
        if (!allLevels) {
            return getSortedLevels();
        }

        app.account.task.Level stage = stages.get(0);
        Map<Integer, Achievement> levels = getLevelsOfStage(stage);
        if (CollectionUtils.isEmpty(levels)) {
            return new ArrayList<>();
        }

        List<Achievement> result = new ArrayList<>();

        ArrayList<Integer> keys = new ArrayList<>(levels.keySet());
        Collections.sort(keys, levelOrder);

        for (Integer key : keys) {
            Achievement lvl = levels.get(key);
            if (!isCleared(lvl)) {
                result.add(lvl);
            }
        }
        return result;
    }

    public Achievement getNextLevel(boolean allLevels) {
        Level nextLevel = (Level) super.getNextLevel();
        if (nextLevel == null) {
            return null;
        }

        // A special next level is skipped only when allLevels is set. The search then scans the
        // next stage's levels from the special level's order, by key, for the first uncleared,
        // non-special one. It returns null when there is no next stage or that stage is empty, and
        // the special level itself when nothing qualifies.
        if (allLevels && nextLevel.isSpecial()) {
            app.account.task.Level stage = getNextStage();
            if (stage == null) {
                return null;
            }

            Map<Integer, Achievement> levels = getLevelsOfStage(stage);
            if (CollectionUtils.isEmpty(levels)) {
                return null;
            }

            List<Integer> keys = new ArrayList<>(levels.keySet());
            Collections.sort(keys, levelOrder);

            for (int i = nextLevel.getOrder(); i < keys.size(); i++) {
                Level level = (Level) levels.get(i);
                if (level == null) {
                    continue;
                }
                if (isCleared(level)) {
                    continue;
                }
                if (level.isSpecial()) {
                    continue;
                }
                return level;
            }
        }
        return nextLevel;
    }

    // priority order entries first, then the remaining level numbers in ascending order
    public static void buildLevelOrder(int levelSize) {
        // Example: levelSize 5 and priorityOrder [3, 1] give [3, 1, 2, 4, 5]. Priority entries at
        // index levelSize or beyond are not used.
        puzzleIdOrder = new ArrayList<>();

        List<Integer> remainingList = new ArrayList<>();


        // Holds the numbers 1 to levelSize; priority entries are later removed from it so they
        // appear only once.
        for (int i = 0; i < levelSize; i++) {
            remainingList.add(i + 1);
        }

        for (int i = 0; i < levelSize; i++) {
            if (!CollectionUtils.isEmpty(GameConstants.priorityOrder)) {
                if (i < GameConstants.priorityOrder.size()) {
                    puzzleIdOrder.add(GameConstants.priorityOrder.get(i));
                    // Removes by value since the argument is an Integer object; a priority number
                    // outside 1 to levelSize stays in puzzleIdOrder and removes nothing.
                    remainingList.remove(GameConstants.priorityOrder.get(i));
                }
            }
        }


        // Remaining numbers stay ascending, as they were added in that order.
        puzzleIdOrder.addAll(remainingList);


    }

    @Override
    protected String getLevelJsonFromResource() {
        return null;
    }

    @Override
    protected boolean usesStorageFile() {
        return true;
    }

    @Override
    protected boolean useAssetStorage() {
        return true;
    }

    protected void postEvent(AdEvents.EventKey eventKey, EventData data) {
        // Dispatches on the shared AppEvents bus with this manager as the sender.
        AppEvents.bus.dispatch(this, eventKey, data);
    }

    private void applyProgress(Achievement achievement) {
        // Reset levels give no reward; special levels add their reward hints.
        if (achievement == null || achievement.isReset()) {
            return;
        }
        Level level = (Level) achievement;
        if (level.isSpecial()) {
            // The hints go to the ExtraTimeLevel singleton; non-special levels add nothing here.
            int hints = level.getSpecialLevelRewardHints(true);
            ExtraTimeLevel.getInstance().addHints(hints);
        }
    }


    public void restartLevel(Level level) {
        if (level == null) {
            return;
        }
        switch (level.getType()) {
            case SPOT_DIFF:
                SpotDiffPuzzle sdp = (SpotDiffPuzzle) level;
                // Unlike resetLevel, saved differences are restored instead of cleared, while
                // points go to 0 and lives to 5. No preferences are cleared and no event is
                // posted.
                sdp.restoreSavedDiffs();
                sdp.setEarnedPoints(0);
                sdp.setRemainingLives(5);
                break;
        }
        try {
            onSave();
        } catch (CoreErrors.CoreException e) {
            e.printStackTrace();
        }
        commitLevelState();
        super.resetLevel(level);
    }

    public void unlockSpecialLevel(int levelId) {
        // A second call for the same level returns at the isSpecialUnlocked check, before any save
        // or event.
        Achievement achievement = LevelManager.getInstance().getLevel(levelId);
        if (achievement == null) {
            return;
        }
        Level level = (Level) achievement;
        if (level.isSpecialUnlocked()) {
            return;
        }
        level.setSpecialUnlocked(true);
        try {
            onSave();
        } catch (CoreErrors.CoreException e) {
            e.printStackTrace();
        }
        commitLevelState();
        postEvent(GameEvent.SPECIAL_LEVEL_UNLOCKED, new LevelEvent());
    }

    public void markDiffFound(SpotDiffPuzzle sdp, String title) {
        sdp.markDiffFound(title);
    }

    public int countCompletedLevels() {
        if (CollectionUtils.isEmpty(levels)) {
            return 0;
        }

        int completed = 0;

        List<Integer> keys = new ArrayList<>(levels.keySet());
        Collections.sort(keys, levelOrder);

        for (Integer key : keys) {
            Level level = (Level) levels.get(key);
            if (level == null) {
                continue;
            }
            // Checkpoints are never counted, because isCleared is false for them.
            if (isCleared(level)) {
                completed += 1;
            }
        }

        return completed;
    }

    public void loseLife(SpotDiffPuzzle sdp) {
        sdp.loseLife();
    }

    /**
     * Carries no fields; listeners learn what changed from the event key. The package-private
     * constructor limits creation to this package.
     */
    public class LevelEvent extends EventData {
        LevelEvent() {
        }
    }
}
