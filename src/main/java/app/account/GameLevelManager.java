package app.account;

import app.account.task.Achievement;
import app.account.task.Level;
import app.event.AdEvents;
import app.event.EventData;
import app.core.prefs.IntPref;
import app.core.prefs.PersistedBoolean;
import app.core.prefs.StringPref;
import com.melsaro.app3arabilib.core.AssetStorage;
import com.melsaro.app3arabilib.core.FileStorage;
import app.util.CollectionUtils;
import app.util.StringUtils;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.core.CoreManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class GameLevelManager extends CoreManager {

    public static String TAG = "A3GameLevelManager",
            NAME = "A3GameLevelManager";


    // (type Level) list of stages
    // loaded from json file or a string
    protected Map<Integer, Level> stages = new HashMap<>();

    // (type Achievement) all levels in the game dictionary key: level id, value: game level object
    // loaded from json file or a string
    protected Map<Integer, Achievement> levels;

    // comparator for sorting stages and levels
    protected Comparator<Integer> levelOrder = new Comparator<Integer>() {
        @Override
        public int compare(Integer val1, Integer val2) {
            if (val1 > val2) {
                return +1;
            }
            if (val2 > val1) {
                return -1;
            }
            return 0;
        }
    };

    protected enum PrefKey {

        // denotes whether fix was applied before during app first run or not
        INITIAL_FIX_APPLIED("A3GameLevelManager_InitialFixApplied"),

        // name of last app version to apply fix
        LAST_FIX_VERSION_NAME("A3GameLevelManager_LastFixVersionName"),

        // id of last level we previously applied fixes on
        LAST_FIXED_LEVEL_ID("A3GameLevelManager_LastFixedLevelId"),

        // id of current  level
        CURRENT_LEVEL_ID("A3GameLevelManager_CurrentLevelId"),

        // progress of current level, specified by CURRENT_LEVEL_ID
        CURRENT_LEVEL_PROGRESS("A3GameLevelManager_CurrentLevelProgress");

        PrefKey(String s) {
        }
    }

    ;

    // denotes whether fix was applied before during app first run or not
    protected PersistedBoolean initialFixApplied;

    // name of last app version to apply fix
    protected StringPref lastFixVersionName;

    // id of last level we previously applied fixes on
    protected IntPref lastFixedLevelId;

    // id of current  level
    protected IntPref currentLevelId;

    // progress of current level, specified by CURRENT_LEVEL_ID
    protected StringPref currentLevelProgress;

    protected GameLevelManager() {
    }

    @Override
    public String getName() {
        return TAG;
    }

    public List<Achievement> getAvailableLevels() {
        // Only stage id 0 is consulted; if no stage has id 0, getLevelsOfStage gets null and this
        // returns an empty list.
        final Map<Integer, Achievement> achievements = getLevelsOfStage(stages.get(0));
        if (CollectionUtils.isEmpty(achievements)) {
            return new ArrayList<>();
        }

        final List<Achievement> sorted = new ArrayList<>();
        final List<Integer> ids = new ArrayList<>(achievements.keySet());
        Collections.sort(ids, levelOrder);
        for (final Integer id : ids) {
            // achievements was checked non-empty above and is final, so this break is never taken.
            if (achievements == null) {
                break;
            }
            final Achievement achievement = achievements.get(id);
            if (isLocked(achievement) || isCompleted(achievement)) {
                continue;
            }
            sorted.add(achievement);
        }
        return sorted;
    }

    public List<Achievement> getSortedLevels() {
        final Map<Integer, Achievement> achievements = getLevelsOfStage(stages.get(0));
        if (CollectionUtils.isEmpty(achievements)) {
            return new ArrayList<>();
        }

        final List<Achievement> sorted = new ArrayList<>();
        final List<Integer> ids = new ArrayList<>(achievements.keySet());
        Collections.sort(ids, levelOrder);
        for (final Integer id : ids) {
            if (achievements == null) {
                break;
            }
            sorted.add(achievements.get(id));
        }
        return sorted;
    }

    /**
     * Restores progress made in the current level from persisted data
     * this includes map of flags, state probes and other metadata related to level progress.
     *
     * @return true if the progress was restored, otherwise false
     */
    public boolean restoreCurrentLevel() {
        final int levelId = currentLevelId.get();
        final String levelProgress = currentLevelProgress.get();

        final Achievement level = getLevel(levelId);
        if (level == null) {
            return false;
        }

        if (StringUtils.isEmpty(levelProgress)) {
            return false;
        }

        // Builds a generic Type token so Gson parses the progress into Map<String, Object> and not
        // a raw map.
        final Type type = new TypeToken<Map<String, Object>>() {
        }.getType();

        final Gson gson = new Gson();
        Map<String, Object> state = null;
        try {
            state = gson.fromJson(levelProgress, type);
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }

        if (CollectionUtils.isEmpty(state)) {
            return false;
        }

        level.load(state);
        return true;
    }

    /**
     * Restores persisted state for game context, this includes stages and levels
     *
     * @param persisted map of persisted stage and level states
     */
    public void restoreState(final Map<String, Object> persisted) {
        // Nothing is restored unless stages and levels are already loaded; persisted states for
        // unknown ids are skipped.
        if (CollectionUtils.isEmpty(stages) || CollectionUtils.isEmpty(levels)
                || CollectionUtils.isEmpty(persisted)) {
            return;
        }

        // restore stages
        final Map<Integer, Map<String, Object>> stageStates
                = (Map<Integer, Map<String, Object>>) persisted.get("Stages");
        // may means no stage persisted
        if (!CollectionUtils.isEmpty(stageStates)) {
            final Set<Integer> ids = stageStates.keySet();
            for (int id : ids) {
                final Level stage = stages.get(id);
                if (stage == null) {
                    continue;
                }
                stage.load(stageStates.get(id));
            }
        }

        // restore levels
        final Map<Integer, Map<String, Object>> levelStates
                = (Map<Integer, Map<String, Object>>) persisted.get("Levels");
        // may means no level persisted
        if (!CollectionUtils.isEmpty(levelStates)) {
            final Set<Integer> ids = levelStates.keySet();
            for (int id : ids) {
                final Achievement level = levels.get(id);
                if (level == null) {
                    continue;
                }
                level.load(levelStates.get(id));
            }
        }

    }

    /**
     * Brings the levels' state up to date with their completion, as commitLevelState does.
     */
    public void refresh() {
        commitLevelState();
    }

    /**
     * Sets all keys relevant to state of current to default
     */
    protected void resetCurrentLevelPrefs() {
        // -1 and "" match the defaults set in initialize, so restoreCurrentLevel finds no level
        // afterwards.
        this.currentLevelId.set(-1);
        this.currentLevelId.save();

        this.currentLevelProgress.set("");
        this.currentLevelProgress.save();
    }

    /**
     * Gets all unlocked levels that are completed
     */
    public List<Achievement> getPendingLevels() {
        // Despite the name "pending", this keeps unlocked levels that are already completed,
        // sorted by ascending id.
        final Map<Integer, Achievement> achievements = getLevelsOfStage(stages.get(0));
        if (CollectionUtils.isEmpty(achievements)) {
            return new ArrayList<>();
        }

        final List<Achievement> pending = new ArrayList<>();
        final List<Integer> ids = new ArrayList<>(achievements.keySet());
        Collections.sort(ids, levelOrder);
        for (final Integer id : ids) {
            if (achievements == null) {
                break;
            }
            final Achievement achievement = achievements.get(id);
            if (isLocked(achievement)) {
                continue;
            }
            if (!isCompleted(achievement)) {
                continue;
            }
            pending.add(achievement);
        }
        return pending;
    }

    /**
     * Creates a level from its data map
     */
    protected Achievement createLevel(Map<String, Object> stateMap) throws LevelParseException {
        return new Achievement(stateMap);
    }

    /**
     * Creates a stage from its data map
     */
    protected Level createStage(Map<String, Object> stateMap) {
        return new Level(stateMap);
    }

    /**
     * Gets next level player should attempt
     *
     * @return next level to complete or null if all are complete
     */
    public Achievement getNextLevel() {
        // Returns the first incomplete level of the first incomplete stage. With the default
        // isCompleted always false, that is the lowest level id in the lowest stage id.
        final Level stage = getNextStage();
        if (stage == null) {
            return null;
        }

        final Map<Integer, Achievement> stageLevels = getLevelsOfStage(stage);
        if (CollectionUtils.isEmpty(stageLevels)) {
            return null;
        }
        final List<Integer> ids = new ArrayList<>(stageLevels.keySet());
        Collections.sort(ids, levelOrder);
        for (final Integer levelId : ids) {
            final Achievement level = stageLevels.get(levelId);
            if (!isCompleted(level)) {
                return level;
            }
        }
        return null;
    }

    /**
     * Gets next stage player should attempt
     *
     * @return next stage to complete or null if all are complete
     */
    public Level getNextStage() {
        if (CollectionUtils.isEmpty(stages)) {
            return null;
        }

        final List<Integer> ids = new ArrayList<>(stages.keySet());
        Collections.sort(ids, levelOrder);
        for (final Integer stageId : ids) {
            final Level stage = stages.get(stageId);
            if (!isStageCompleted(stage)) {
                return stage;
            }
        }

        return null;
    }

    /**
     * Called during reset when the fix is applied.
     * Override this method to apply necessary logic.
     *
     * @param updated app version name changed since the last fix
     */
    protected void onFixApplied(boolean updated) throws SetupException {
    }

    /**
     * Gets id of last level fixes were applied on
     */
    public int getLastFixedLevelId() {
        // Returns the last fixed level id, not currentLevelId.
        return lastFixedLevelId.get();
    }


    /**
     * Checks if no levels left to play
     *
     * @return true all are complete, otherwise false
     */
    public boolean isAllLevelsDone() {
        // An empty level set counts as not done, so a game with no levels never reports
        // completion.
        if (CollectionUtils.isEmpty(levels)) {
            return false;
        }

        for (final Integer levelId : levels.keySet()) {
            if (!isCompleted(levels.get(levelId))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if given achievement is available for playing
     *
     * @param achievement to be checked for availability
     * @return true level provided is available for playing, otherwise false
     */
    public boolean isAvailable(final Achievement achievement) {
        return !(achievement == null || isLocked(achievement) || isCompleted(achievement));
    }

    /**
     * Checks is given level is locked or unlocked
     *
     * @param achievement to be checked for locking
     * @return true level provided is locked, otherwise false
     */
    public boolean isLocked(final Achievement achievement) {
        // A null achievement counts as unlocked here; isAvailable rejects null separately.
        return !(achievement == null) && achievement.isLocked();
    }

    /**
     * Checks if the given level is completed. Returns false unless overridden.
     *
     * @param achievement to be checked for completion
     * @return true if the level is completed, otherwise false
     */
    public boolean isCompleted(final Achievement achievement) {
        return false;
    }

    /**
     * Checks if the given level is cleared: completed for good. The same as isCompleted unless
     * overridden.
     *
     * @param achievement to be checked
     * @return true if the level is cleared, otherwise false
     */
    public boolean isCleared(final Achievement achievement) {
        return isCompleted(achievement);
    }

    /**
     * Checks if the given level is a checkpoint: the first level of a stage after the first one,
     * the gate to that stage.
     *
     * @param achievement to be checked
     * @return true if the level opens a later stage, otherwise false
     */
    public boolean isCheckpoint(final Achievement achievement) {
        if (achievement == null || CollectionUtils.isEmpty(stages)) {
            return false;
        }
        for (final Level stage : stages.values()) {
            if (stage.getOrder() > 0 && stage.getFirstLevel() == achievement.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets how many hints the player must spend to pass the given level; none unless overridden.
     *
     * @param achievement the level
     * @return the number of hints
     */
    public int getRequiredHints(final Achievement achievement) {
        return 0;
    }

    /**
     * Tests if player completed the given stage
     *
     * @param stage level, could be a world or region
     * @return true if player completed all levels of the given stage
     */
    public boolean isStageCompleted(final Level stage) {
        // With levels present, a stage whose id range holds no levels counts as completed, because
        // the loop has nothing to reject.
        if (stage == null || CollectionUtils.isEmpty(levels)) {
            return false;
        }

        final Map<Integer, Achievement> ach = getLevelsOfStage(stage);

        final List<Integer> levelIds = new ArrayList<>(ach.keySet());
        Collections.sort(levelIds, levelOrder);

        for (final Integer levelId : levelIds) {
            if (!isCompleted(ach.get(levelId))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Gets request level from list of all levels
     *
     * @param levelId id of the requested level
     * @return requested level or null if it does not exist
     */
    public Achievement getLevel(final int levelId) {
        if (CollectionUtils.isEmpty(levels)) {
            return null;
        }

        if (!levels.containsKey(levelId)) {
            return null;
        }

        return levels.get(levelId);
    }

    /**
     * Should be called to notify the current level is complete
     *
     * @param level completed level we are notifying completion for
     */
    public void onLevelCompleted(Achievement level) {
        notifyLevelComplete(level);
    }

    /**
     * Should be called to notify the current level is complete
     *
     * @param level completed level we are notifying completion for
     */
    public void onLevelWon(Achievement level) {
        notifyLevelComplete(level);
    }

    /**
     * Gets levels of a certain stage
     *
     * @param stage level of certain stage to get all its levels
     * @return map of the stage's levels by id, or null if stage is null or there are no levels
     */
    public Map<Integer, Achievement> getLevelsOfStage(final Level stage) {
        if (stage == null || CollectionUtils.isEmpty(levels)) {
            return null;
        }

        final List<Integer> idList = new ArrayList<>(levels.keySet());
        Collections.sort(idList, levelOrder);

        // A HashMap keeps no order, so the sort above has no effect on the result; callers sort
        // the keys again.
        final Map<Integer, Achievement> ach = new HashMap<>();
        for (final Integer id : idList) {
            // The first and last level ids are both inclusive; for a range of 1 to 10, ids 1 and
            // 10 are included and 11 is not.
            if (id < stage.getFirstLevel() || id > stage.getLastLevel()) {
                continue;
            }
            ach.put(id, levels.get(id));
        }
        return ach;
    }

    public void loadLevelFile() throws LevelIoException, AssetException, EmptyLevelException, JsonParseException, LevelParseException {
        String json = null;

        // Four sources: storage file or resource string, each through AppCore storage or plain
        // FileStorage. Storage failures are rethrown as AssetException or LevelIoException.
        if (useAssetStorage()) {
            if (usesStorageFile()) {
                try {
                    json = AppCore.getInstance().getStorage().load(getLevelFileName());
                } catch (AssetStorage.AssetStorageException ex) {
                    ex.printStackTrace();
                    throw new AssetException(TAG
                            + ".loadLevelFile(): " + ex.getMessage());
                } catch (FileStorage.FileStorageException |
                        FileStorage.FileStorageIoException ex) {
                    ex.printStackTrace();
                    throw new LevelIoException(TAG
                            + ".loadLevelFile(): " + ex.getMessage());
                }
            } else {
                try {

                    json = AppCore.getInstance().getStorage().read(getLevelJsonFromResource());
                } catch (AssetStorage.AssetStorageException ex) {
                    ex.printStackTrace();
                    throw new AssetException(TAG
                            + ".loadLevelFile(): " + ex.getMessage());
                }
            }
        } else {
            if (usesStorageFile()) {
                try {
                    json = FileStorage.read(getLevelFileName(), false);
                } catch (FileStorage.FileStorageIoException |
                        FileStorage.FileStorageException ex) {
                    ex.printStackTrace();
                    throw new LevelIoException(TAG
                            + ".loadLevelFile(): " + ex.getMessage());
                }
            } else {
                json = getLevelJsonFromResource();
            }
        }

        // An empty or missing level source is fatal, unlike progress, where empty data is skipped.
        if (StringUtils.isEmpty(json)) {
            throw new EmptyLevelException(TAG
                    + ".loadLevelFile(): levelJson is null or empty!");
        }

        try {
            loadLevelsFromJson(json);
        } catch (JsonParseException ex) {
            ex.printStackTrace();
            throw new JsonParseException(TAG
                    + ".loadLevelFile(): " + ex.getMessage());
        } catch (LevelParseException ex) {
            ex.printStackTrace();
            throw new LevelParseException(TAG
                    + ".loadLevelFile(): " + ex.getMessage());
        }

    }

    @Override
    protected void configure(Map<String, Object> listeners) {
        super.configure(listeners);
    }

    /**
     * Missing or unreadable progress is not an error in file-storage paths: those exceptions are
     * only logged and json stays null, so no progress is restored. Only an AssetStorageException
     * or bad JSON propagates.
     */
    public void loadProgressFile() throws ProgressException, JsonParseException {
        String json = null;

        if (useAssetStorage()) {
            try {
                json = AppCore.getInstance().getStorage().readFile("prog.dat", true);
            } catch (AssetStorage.AssetStorageException ex) {
                ex.printStackTrace();
                throw new ProgressException(TAG + ".loadProgressFile(): " + ex.getMessage());
            } catch (FileStorage.FileStorageException |
                    FileStorage.FileStorageIoException ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                // local implementation
                json = FileStorage.read("prog.dat", true);
            } catch (FileStorage.FileStorageException | FileStorage.FileStorageIoException ex) {
                ex.printStackTrace();
            }
        }

        if (StringUtils.isEmpty(json)) {
            return;
        }

        try {
            loadProgressFromJson(json);
        } catch (JsonParseException ex) {
            ex.printStackTrace();
            throw new JsonParseException(TAG + ".loadProgressFile(): " + ex.getMessage());
        }
    }

    /**
     * Called after loading levels only before progress
     */
    protected void onBeforeLoad() throws SetupException {
    }

    public int getOrderOffset(final Achievement level) {
        if (level == null) {
            return -1;
        }

        if (!isLocked(level)) {
            return 0;
        }

        // With no next level left to play (all complete), a locked level has 0 levels before it.
        // Example: locked level 7 with next level 4 gives an offset of 3.
        final Achievement nextLevel = getNextLevel();
        return nextLevel == null ? 0 : level.getId() - nextLevel.getId();
    }

    /**
     * Determines whether level file should be loaded from AssetStorage
     * or loaded from local struct storage
     *
     * @return true load from asset storage otherwise false
     */
    protected abstract boolean useAssetStorage();

    /**
     * Gets JSON representation of levels to be loaded from resource directory.
     *
     * @return string of JSON levels
     */
    protected abstract String getLevelJsonFromResource();

    /**
     * Gets name of the levels file in storage.
     *
     * @return levels file name
     */
    protected String getLevelFileName() {
        return "lvls.dat";
    }

    /**
     * Determines whether the fix should be applied during reset or not
     *
     * @return true apply the fix during reset, otherwise false
     */
    protected abstract boolean needsFullReset();

    /**
     * Determines whether loading data should from external storage file including resetting its
     * progress or should it load levels directly from resource directory.
     *
     * @return true load all data from external storage file otherwise false
     */
    protected abstract boolean usesStorageFile();

    // --------------------------------------------------------------------------------------------
    // exceptions
    //

    public static class SetupException extends CoreManager.CoreException {

        public SetupException(String message) {
            super(message);
        }
    }

    public static class EmptyLevelException extends CoreManager.CoreException {

        public EmptyLevelException(String message) {
            super(message);
        }
    }

    public static class AssetException extends CoreManager.CoreException {

        public AssetException(String message) {
            super(message);
        }
    }

    public static class LevelIoException extends CoreManager.CoreException {

        public LevelIoException(String message) {
            super(message);
        }
    }

    public static class ProgressException extends CoreManager.CoreException {

        public ProgressException(String message) {
            super(message);
        }
    }

    public static class JsonParseException extends CoreManager.CoreException {

        public JsonParseException(String message) {
            super(message);
        }
    }

    public static class LevelParseException extends CoreManager.CoreException {

        public LevelParseException(String message) {
            super(message);
        }
    }

    public static class LevelLoadException extends SetupException {

        public LevelLoadException(String message) {
            super(message);
        }
    }

    public static class StageLoadException extends SetupException {

        public StageLoadException(String message) {
            super(message);
        }
    }

    // --------------------------------------------------------------------------------------------
    // reset related
    //

    /**
     * Fires all levels reset event
     */
    protected void fireAllLevelsReset() {
        AppEvents.bus.dispatch(this, GameLevelManager.GameEvent.ALL_LEVELS_RESET,
                new GameLevelManager.AllLevelsResetEvent());
    }

    /**
     * Fires level reset event
     */
    protected void notifyLevelReset(final Achievement level) {
        AppEvents.bus.dispatch(this, GameLevelManager.GameEvent.LEVEL_RESET,
                new GameLevelManager.LevelResetEvent(level));
    }

    public class LevelResetEvent extends EventData {

        public LevelResetEvent(Achievement level) {
        }
    }

    public class AllLevelsResetEvent extends EventData {
    }

    // --------------------------------------------------------------------------------------------
    // level completion and won related
    //

    /**
     * Fires level complete event
     */
    protected void notifyLevelComplete(final Achievement level) {
        AppEvents.bus.dispatch(this, GameEvent.LEVEL_COMPLETE,
                new GameLevelManager.LevelCompleteEvent(level));
    }

    public class LevelCompleteEvent extends EventData {

        public LevelCompleteEvent(Achievement level) {
        }
    }

    // events fired by this manager
    public enum GameEvent implements AdEvents.EventKey {
        LEVEL_COMPLETE,
        LEVEL_RESET,
        ALL_LEVELS_RESET,
        SAVE_GAME_LOADED
    }


    // --------------------------------------------------------------------------------------------
    // save and loading related
    //

    /**
     * Gets states of all levels to be persisted
     *
     * @return map of states, empty if no level is persisting any state
     */
    protected Map<Integer, Map<String, Object>> collectLevelStates() {
        if (CollectionUtils.isEmpty(levels)) {
            return new HashMap<>();
        }

        final Map<Integer, Map<String, Object>> states = new HashMap<>();
        for (final Integer levelId : levels.keySet()) {
            final Achievement level = levels.get(levelId);

            final Map<String, Object> state = level.toMap();
            if (CollectionUtils.isEmpty(state)) {
                continue;
            }

            states.put(levelId, state);
        }
        return states;
    }

    /**
     * Gets states of all stages to be persisted
     *
     * @return map of states, empty if no stage is persisting any state
     */
    protected Map<Integer, Map<String, Object>> collectStageStates() {
        if (CollectionUtils.isEmpty(stages)) {
            return new HashMap<>();
        }

        final Map<Integer, Map<String, Object>> states = new HashMap<>();
        for (final Integer stageId : stages.keySet()) {
            final Level stage = stages.get(stageId);

            final Map<String, Object> state = stage.toMap();
            if (CollectionUtils.isEmpty(state)) {
                continue;
            }

            states.put(stageId, state);
        }
        return states;
    }

    /**
     * Loads levels from JSON file
     *
     * @param json contents of JSON levels file
     */
    public void loadLevelsFromJson(final String json) throws JsonParseException, LevelParseException {
        if (StringUtils.isEmpty(json)) {
            return;
        }

        final Type type = new TypeToken<Map<String, Object>>() {
        }.getType();

        final Gson gson = new Gson();
        Map<String, Object> stateMap = null;
        try {
            stateMap = gson.fromJson(json, type);
        } catch (JsonSyntaxException ex) {
            throw new JsonParseException(ex.getMessage());
        }

        applyLevelData(stateMap);
    }

    /**
     * Loads progress from JSON file
     *
     * @param json contents of JSON file
     */
    public void loadProgressFromJson(final String json) throws JsonParseException {
        if (StringUtils.isEmpty(json)) {
            return;
        }

        // Declares Integer keys for the inner maps so restoreState's casts to Map<Integer, ...>
        // line up with what Gson produces.
        final Type type
                = new TypeToken<Map<String, Map<Integer, Map<String, Object>>>>() {
        }.getType();

        final Gson gson = new Gson();
        Map<String, Object> state = null;
        try {
            state = gson.fromJson(json, type);
        } catch (JsonSyntaxException ex) {
            throw new JsonParseException(ex.getMessage());
        }

        restoreState(state);
    }

    /**
     * Creates stages and levels from parsed level data
     *
     * @param json parsed contents of JSON levels file
     */
    protected void applyLevelData(Map<String, Object> json) throws LevelParseException {
        if (json == null) {
            return;
        }

        // Both collections are replaced even when a section is missing, so reloading drops earlier
        // stages and levels. The outer JSON keys are ignored; each object's own id becomes the map
        // key, and a later duplicate id overwrites an earlier one.
        final Map<String, Object> stageMap = (Map<String, Object>) json.get("Stages");
        stages = new HashMap<>();
        if (stageMap != null) {
            for (final String key : stageMap.keySet()) {
                final Map<String, Object> stageData = (Map<String, Object>) stageMap.get(key);
                final Level stage = createStage(stageData);
                stages.put(stage.getId(), stage);
            }
        }

        final Map<String, Object> levelMap = (Map<String, Object>) json.get("Levels");
        levels = new HashMap<>();
        if (levelMap != null) {
            for (final String key : levelMap.keySet()) {
                final Map<String, Object> levelData = (Map<String, Object>) levelMap.get(key);

                final Achievement level = createLevel(levelData);
                levels.put(level.getId(), level);
            }
        }
    }

    /**
     * Gets states of all stages and levels
     *
     * @return state data as a single map
     */
    public Map<String, Object> toSaveMap() {
        final Map<Integer, Map<String, Object>> stageStates = collectStageStates();
        final Map<Integer, Map<String, Object>> levelStates = collectLevelStates();

        final Map<String, Object> map = new HashMap<>();
        // Empty sections are left out, so restoreState treats a missing key the same as nothing
        // persisted.
        if (!CollectionUtils.isEmpty(stageStates)) {
            map.put("Stages", stageStates);
        }

        if (!CollectionUtils.isEmpty(levelStates)) {
            map.put("Levels", levelStates);
        }
        return map;
    }

    /**
     * Gets all progress representation as a JSON string
     */
    public String toJson() {
        return new Gson().toJson(toSaveMap());
    }

    @Override
    public String getTag() {
        return NAME;
    }

    /**
     * Notifies that the given level was reset
     *
     * @param level to be reset
     */
    public void resetLevel(final Achievement level) {
        notifyLevelReset(level);
    }

    // --------------------------------------------------------------------------------------------
    // progress and level save and load related
    //

    /**
     * Clears all current progress of all levels
     */
    public void resetAllProgress() throws CoreException {
        // first clear setup states
        initialFixApplied.set(false);
        initialFixApplied.save();

        lastFixVersionName.set("");
        lastFixVersionName.save();

        lastFixedLevelId.set(-1);
        lastFixedLevelId.save();

        resetCurrentLevelPrefs();

        // The progress file is emptied before reset, so the loadProgressFile call inside reset
        // finds "{}" and restores nothing.
        resetProgress();
        reset();

        fireAllLevelsReset();
    }

    /**
     * Resets all levels current progress
     */
    protected void resetProgress() throws CoreException {
        // Writes "{}" so that later progress loads restore nothing.
        Map<String, Object> emptyProgress = new HashMap<>();
        String json = new Gson().toJson(emptyProgress);

        if (useAssetStorage()) {
            try {
                AppCore.getInstance().getStorage().write(json, "prog.dat");
            } catch (AssetStorage.AssetStorageException |
                    FileStorage.FileStorageIoException ex) {
                ex.printStackTrace();
                throw new ProgressException(TAG + ".resetProgress(): " + ex.getMessage());
            }
        } else {
            try {
                FileStorage.write(json, "prog.dat");
            } catch (FileStorage.FileStorageIoException ex) {
                ex.printStackTrace();
                throw new ProgressException(TAG + ".resetProgress(): " + ex.getMessage());
            }
        }
    }

    /**
     * Sets current level to be specified key values. This can be later on restored to last level
     * player was on.
     *
     * @param level level whose id and progress are stored
     */
    public void setCurrentLevel(Achievement level) {
        if (level == null) {
            return;
        }

        Map<String, Object> state = level.toMap();
        // A level with no state leaves the previous current-level prefs in place, without clearing
        // them.
        if (CollectionUtils.isEmpty(state)) {
            return;
        }

        String progress = new Gson().toJson(state);

        this.currentLevelId.set(level.getId());
        this.currentLevelId.save();

        this.currentLevelProgress.set(progress);
        this.currentLevelProgress.save();
    }

    /**
     * Saves levels progress to file storage
     */
    public void saveProgress() {
        // Write failures are only logged; saved progress may silently stay stale.
        final String json = toJson();

        if (useAssetStorage()) {
            try {
                AppCore.getInstance().getStorage().write(json, "prog.dat");
            } catch (FileStorage.FileStorageIoException |
                    AssetStorage.AssetStorageException ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                FileStorage.write(json, "prog.dat");
            } catch (FileStorage.FileStorageIoException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Commits the levels' state: the furthest completed level is kept as the last fixed level
     * (see getLastFixedLevelId), so a later fix leaves the levels up to it as they are.
     */
    protected void commitLevelState() {
        if (CollectionUtils.isEmpty(levels)) {
            return;
        }
        for (final Achievement level : levels.values()) {
            level.updateLevelProgress(isCompleted(level));
        }
    }

    public void setLastFixedLevelId(int id) {
        lastFixedLevelId.set(id);
        lastFixedLevelId.save();
    }

    @Override
    public void initialize() {
        super.initialize();

        // denotes whether fix was applied before during app first run or not
        initialFixApplied = new PersistedBoolean(PrefKey.INITIAL_FIX_APPLIED.name(), false);

        // name of last app version to apply fix
        lastFixVersionName = new StringPref(PrefKey.LAST_FIX_VERSION_NAME.name(), null);

        // id of last level we previously applied fixes on
        lastFixedLevelId = new IntPref(PrefKey.LAST_FIXED_LEVEL_ID.name(), -1);

        // id of current  level
        currentLevelId = new IntPref(PrefKey.CURRENT_LEVEL_ID.name(), -1);

        // progress of current level, specified by CURRENT_LEVEL_ID
        currentLevelProgress = new StringPref(PrefKey.CURRENT_LEVEL_PROGRESS.name(), "");
    }

    /**
     * Order matters: levels must be loaded before onBeforeLoad and progress, because restoreState
     * returns early when stages or levels are empty, and restoreCurrentLevel needs getLevel to
     * find the stored id.
     */
    @Override
    public void reset() throws CoreException {
        super.reset();

        loadLevelFile();

        onBeforeLoad();

        // A malformed progress file is logged and skipped so reset still completes; levels then
        // keep their freshly loaded state.
        try {
            loadProgressFile();
        } catch (JsonParseException ex) {
            ex.printStackTrace();
        }

        // The version counts as changed only when a name is present and differs from the stored
        // one; on first run the stored name is null, so any non-empty name counts as changed.
        String versionName = AppCore.getApplication().getVersionName();
        final boolean versionChanged = !StringUtils.isEmpty(versionName)
                && !versionName.equals(this.lastFixVersionName.get());

        if (needsFullReset()) {
            onFixApplied(versionChanged);


            // The restore result is ignored here because onSave runs unconditionally below, so
            // progress is always written back after a full reset.
            restoreCurrentLevel();

            // Current-level prefs are cleared after restoring, so the same in-progress state is
            // never applied twice on the next reset.
            resetCurrentLevelPrefs();
            onSave();
            initialFixApplied.set(true);
            initialFixApplied.save();

            this.lastFixVersionName.set(versionName);
            this.lastFixVersionName.save();
        } else {
            // Progress is written only when a level state was actually restored; otherwise the
            // file loaded above already matches memory.
            final boolean restored = restoreCurrentLevel();
            if (restored) {
                onSave();
            }

            resetCurrentLevelPrefs();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSave() throws CoreException {
        super.onSave();
        saveProgress();
    }

}
