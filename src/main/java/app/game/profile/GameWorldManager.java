/*
 * Abstract base that answers level and stage queries from one of two sources. When usesStages() is
 * true and stages holds entries, it reads from the in-memory stages; otherwise it reads from the
 * record store. Subclasses supply the entity classes and needsFix, and may override isLevelWon and
 * the fix hooks; the version here reports no level as won. initialize creates the persisted fix
 * state, so it must run before applyFix, resetGame or the fixed-level accessors. resetGame clears
 * that state, resets every level's progress, reapplies the fix forcefully and announces the reset
 * on the app bus, where level completion and level resets are announced too.
 */
package app.game.profile;

import app.event.EventData;
import app.core.prefs.IntPref;
import app.core.prefs.PersistedBoolean;
import app.core.prefs.StringPref;
import app.database.sql.Condition;
import app.database.sql.Query;
import app.database.sql.Order;
import app.account.GameLevelManager.GameEvent;
import app.model.RecordManager;
import app.util.CollectionUtils;
import app.util.ListUtils;
import app.util.Logger;
import app.util.StringUtils;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.core.CoreManager;
import com.melsaro.app3arabilib.games.v2.game.A3GameLevelEntity;
import com.melsaro.app3arabilib.games.v2.game.A3GameLevelProgressEntity;
import com.melsaro.app3arabilib.games.v2.game.A3GameStageEntity;
import com.melsaro.app3arabilib.games.v2.game.A3GameStageProgressEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class GameWorldManager extends CoreManager {

    public static String TAG = "A3GameWorldManager";
    public static String NAME = "A3GameWorldManager";

    protected PersistedBoolean initialFixApplied;
    protected StringPref lastFixVersionName;
    protected IntPref lastFixedLevelId;

    /**
     * Ascending sort on the levelOrder column, used for every record-store query of levels.
     */
    protected Order levelOrder = new Order() {

        @Override
        public Direction direction() {
            return Direction.ASCENDING;
        }

        @Override
        public String value() {
            return "levelOrder";
        }

    };

    protected List<A3GameStageEntity> stages;
    /**
     * Lazily filled from stages by ensureLevelsCached and never cleared in this class.
     */
    protected List<A3GameLevelEntity> levels;

    /**
     * Both exception types are inner classes, so each instance is bound to a manager instance.
     */
    public class FixException extends WorldException {

	public FixException(String message) {
	    super(message);
	}

    }

    public class WorldException extends Exception {

	public WorldException(String message) {
	    super(message);
	}

    }

    public class LevelCompleteEvent extends EventData {

	public LevelCompleteEvent(A3GameLevelEntity level) {
	}

    }

    public class ResetAllLevelsEvent extends EventData {

    }

    public class LevelResetEvent extends EventData {

	public LevelResetEvent(A3GameLevelEntity level) {
	}

    }

    protected enum FixKey {
	INITIAL_FIX_APPLIED("A3GameLevelManager_InitialFixApplied"),
	LAST_FIX_VERSION_NAME("A3GameLevelManager_LastFixVersionName"),
	LAST_FIXED_LEVEL_ID("A3GameLevelManager_LastFixedLevelId");

	FixKey(String name) {
	}

    }

    /**
     * Returns unlocked levels that are not yet won, and an empty list rather than null when there
     * are no levels.
     */
    public List<A3GameLevelEntity> getActiveLevels() {
	List<A3GameLevelEntity> levels = getLevels();

	if (CollectionUtils.isEmpty(levels)) {
	    return new ArrayList<A3GameLevelEntity>();
	}

	List<A3GameLevelEntity> availableLevels = new ArrayList<A3GameLevelEntity>();

	for (A3GameLevelEntity level : levels) {
	    if (levels == null) break;

	    if (!isLocked(level) && !isLevelWon(level)) {
		availableLevels.add(level);
	    }
	}

	return availableLevels;
    }

    /**
     * onFixApplied gets true when a non-blank version name differs from the saved one, or when the
     * call is not forced. A forced call under the same version passes false; an automatic fix
     * always passes true. The method returns true every time, and failures can only surface as
     * FixException from onFixesChecked.
     */
    public boolean applyFix(boolean forcefully) throws FixException {
	boolean versionNameChanged = false;

	String versionName = AppCore.getApplication().getVersionName();

	if (!StringUtils.isBlank(versionName)) {
	    versionNameChanged = !versionName.equals(lastFixVersionName.get());
	}

	if (needsFix() || forcefully) {
	    onFixApplied(versionNameChanged || !forcefully);

	    initialFixApplied.set(true);
	    initialFixApplied.save();

	    // Saves the current version name even when it is blank, so the next comparison starts from
	    // it.
	    lastFixVersionName.set(versionName);
	    lastFixVersionName.save();
	}

	// Runs on every call, whether or not a fix was applied.
	onFixesChecked();

	return true;
    }

    public List<A3GameLevelEntity> getCompletedLevels() {
	List<A3GameLevelEntity> levels = getLevels();

	if (CollectionUtils.isEmpty(levels)) {
	    return new ArrayList<A3GameLevelEntity>();
	}

	List<A3GameLevelEntity> completedLevels = new ArrayList<A3GameLevelEntity>();

	for (A3GameLevelEntity level : levels) {
	    if (levels == null) break;

	    if (!isLocked(level) && isLevelWon(level)) {
		completedLevels.add(level);
	    }
	}

	return completedLevels;
    }

    /**
     * Fills the level cache with the levels of all {@link #stages}, if it is empty
     */
    protected void ensureLevelsCached() {
	// Fills the cache only while it is empty. Callers check first that stages has entries, because
	// a null stages would fail here.
	if (CollectionUtils.isEmpty(levels)) {
	    levels = new ArrayList<A3GameLevelEntity>();
	    for (A3GameStageEntity stage : stages) {
		levels.addAll(stage.levels());
	    }
	}
    }

    /**
     * With stages, the first playable level in cache order is current, and null means every level
     * is locked or won. Otherwise, the first unlocked progress record with 0 earned points, by
     * levelOrder, gives the order used to look up the level.
     */
    public A3GameLevelEntity getCurrentLevel() {
	if (usesStages() && !CollectionUtils.isEmpty(stages)) {
	    List<A3GameLevelEntity> levels = getLevels();

	    if (CollectionUtils.isEmpty(levels)) return null;

	    for (A3GameLevelEntity level : levels) {
		if (isPlayable(level)) return level;
	    }
	} else {
	    @SuppressWarnings("unchecked")
	    List<Condition> levelProgressFilters = Arrays.asList(
		    new Condition("locked", Query.Operator.EQUAL, false),
		    new Condition("earnedPoints", Query.Operator.EQUAL, 0)
		    );
	    List<A3GameLevelProgressEntity> activeLevels = RecordManager.getInstance().findFiltered(
		    getLevelProgressClass(), levelProgressFilters, levelOrder);

	    // No active progress record falls back to the first level of the current stage.
	    if (CollectionUtils.isEmpty(activeLevels)) return getFirstLevelOfCurrentStage();

	    return getLevel(ListUtils.first(activeLevels).getOrder());
	}

	return null;
    }

    public A3GameLevelEntity getFirstLevelOfCurrentStage() {
	return getFirstLevelOfStage(getCurrentStage());
    }

    /**
     * Without stages the argument is ignored and the level with id 1 is returned.
     */
    public A3GameLevelEntity getFirstLevelOfStage(A3GameStageEntity stage) {
	if (usesStages() && !CollectionUtils.isEmpty(stages)) {
	    List<A3GameLevelEntity> stageLevels = getLevelsOfStage(stage);

	    if (CollectionUtils.isEmpty(stageLevels)) return null;

	    return ListUtils.first(stageLevels);
	}
	return RecordManager.getInstance().findById(getLevelClass(), 1);
    }

    public A3GameStageEntity getCurrentStage() {
	// Always the first stage, either the first cached one or the stored one with id 1.
	if (usesStages() && !CollectionUtils.isEmpty(stages)) {
	    return ListUtils.first(stages);
	}
	return RecordManager.getInstance().findById(getStageClass(), 1);
    }

    public int getLastFixedLevelId() {
	return lastFixedLevelId.get();
    }

    public boolean isAllLevelsCompleted() {
	List<A3GameLevelEntity> levels = getLevels();
	// An empty or missing level list counts as not completed.
	if (CollectionUtils.isEmpty(levels)) return false;

	for (A3GameLevelEntity level : levels) {
	    if (!isLevelWon(level)) return false;
	}
	return true;
    }

    public boolean isPlayable(A3GameLevelEntity gameLevel) {
	return gameLevel != null && !isLocked(gameLevel) && !isLevelWon(gameLevel);
    }

    public boolean isLevelWon(A3GameLevelEntity gameLevel) {
	// Every won-level check in this class goes through this method.
	return false;
    }

    public boolean isLocked(A3GameLevelEntity gameLevel) {
	return gameLevel != null && gameLevel.isLocked();
    }

    public A3GameLevelEntity getLevel(int order) {
	// With stages, this is a linear search by order through the cache. Without stages, the order
	// is used directly as the record id, so order 3 loads id 3.
	if (usesStages() && !CollectionUtils.isEmpty(stages)) {
	    ensureLevelsCached();
	    for (A3GameLevelEntity level : levels) {
		if (level.getOrder() == order) {
		    return level;
		}
	    }
	} else {
	    return RecordManager.getInstance().findById(getLevelClass(), order);
	}
	return null;
    }

    public void onLevelCompleted(A3GameLevelEntity level) {
	// Completed and won both dispatch the same LEVEL_COMPLETE event.
	notifyLevelComplete(level);
    }

    public void onLevelWon(A3GameLevelEntity level) {
	notifyLevelComplete(level);
    }

    public void onFixesChecked() throws FixException {

    }

    public void onFixApplied(boolean firstTime) {

    }

    public A3GameLevelProgressEntity getLevelProgress(int order) {
	// The order doubles as the record id of the progress entity.
	return RecordManager.getInstance().findById(getLevelProgressClass(),
		order);
    }

    /**
     * Returns all levels, from the stage cache when stages are used
     */
    public List<A3GameLevelEntity> getLevels() {
	if (usesStages() && !CollectionUtils.isEmpty(stages)) {
	    ensureLevelsCached();
	    return levels;
	}

	return RecordManager.getInstance().findAll(getLevelClass(), levelOrder);
    }

    public List<A3GameLevelEntity> getLevelsOfStage(A3GameStageEntity stage) {
	if (usesStages() && !CollectionUtils.isEmpty(stages)) {
	    // The staged path does no null check on stage, unlike the store path below.
	    return stage.cachedLevels();
	}
	if (stage == null) {
	    Logger.error("Can't get game levels, passed parameter [stage] is null!");
	    return null;
	}
	return RecordManager.getInstance().findWhereEqual(getLevelClass(),
		"stageOrder", stage.getOrder(), levelOrder);
    }

    /**
     * Unlocked and playable levels give 0, and null gives -1. A locked level gives its distance
     * past the current level, 0 when no level is current: order 7 with current level 4 gives 3.
     */
    public int getOrderOffset(A3GameLevelEntity level) {
	if (level == null) return -1;

	if (!isLocked(level)) return 0;

	A3GameLevelEntity currentLevel = getCurrentLevel();
	// The offset can also be negative: a locked level at order 2 with current level 4 gives -2.
	return currentLevel == null ? 0 : level.getOrder() - currentLevel.getOrder();
    }

    protected void notifyAllLevelsReset() {
	AppEvents.bus.dispatch(this, GameEvent.ALL_LEVELS_RESET, new ResetAllLevelsEvent());
    }

    protected void notifyLevelComplete(A3GameLevelEntity level) {
	AppEvents.bus.dispatch(this, GameEvent.LEVEL_COMPLETE, new LevelCompleteEvent(level));
    }

    protected void notifyLevelReset(A3GameLevelEntity level) {
	AppEvents.bus.dispatch(this, GameEvent.LEVEL_RESET, new LevelResetEvent(level));
    }

    public void resetGame() throws CoreException, FixException {
	// The fix state is cleared first so that applyFix(true) below runs against fresh values.
	initialFixApplied.set(false);
	initialFixApplied.save();

	// An empty name makes any non-blank version differ, so the forced fix passes true to
	// onFixApplied.
	lastFixVersionName.set("");
	lastFixVersionName.save();

	lastFixedLevelId.set(-1);
	lastFixedLevelId.save();

	// Progress is reset before reset() and the fix, and listeners are notified only after both
	// have run.
	resetLevelProgress();

	reset();

	applyFix(true);

	notifyAllLevelsReset();
    }

    public void resetLevel(A3GameLevelEntity level) {
	// Only dispatches LEVEL_RESET; the level's stored progress is not changed here.
	notifyLevelReset(level);
    }

    protected void resetLevelProgress() {
	List<A3GameLevelEntity> levels = getLevels();

	if (CollectionUtils.isEmpty(levels)) return;

	for (A3GameLevelEntity level : levels) {
	    level.resetProgress();
	}

    }

    public void setLastFixedLevelId(int lastFixedLevelId) {
	// Persisted immediately on every call.
	this.lastFixedLevelId.set(lastFixedLevelId);
	this.lastFixedLevelId.save();
    }

    public A3GameStageProgressEntity getStageProgress(int order) {
	return RecordManager.getInstance().findById(getStageProgressClass(),
		order);
    }

    protected abstract <T extends A3GameLevelProgressEntity> Class<T> getLevelProgressClass();

    protected abstract <T extends A3GameLevelEntity> Class<T> getLevelClass();

    protected abstract <T extends A3GameStageProgressEntity> Class<T> getStageProgressClass();

    protected abstract <T extends A3GameStageEntity> Class<T> getStageClass();

    /**
     * Default false sends every query to the record store.
     */
    protected boolean usesStages() {
	return false;
    }

    protected abstract boolean needsFix();

    @Override
    public void initialize() {
	super.initialize();

	// Keys are the enum constants' names; -1 marks no fixed level, the same value resetGame writes
	// back.
	initialFixApplied = new PersistedBoolean(FixKey.INITIAL_FIX_APPLIED.name(), false);
	lastFixVersionName = new StringPref(FixKey.LAST_FIX_VERSION_NAME.name(), null);
	lastFixedLevelId = new IntPref(FixKey.LAST_FIXED_LEVEL_ID.name(), -1);
    }

    @Override
    public void reset() throws CoreException {
	super.reset();
    }

    @Override
    public String getName() {
	return NAME;
    }

    @Override
    public String getTag() {
	return TAG;
    }

}
