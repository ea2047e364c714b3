/*
 * Keeps one shared manager for the levels of the current stage. applyFix prefetches data, keeps
 * only the current stage in stages and refills the level, level-puzzle and puzzle caches;
 * onFixesChecked then checks them and throws FixException at the first gap, while reload and reset
 * drop them so they are read again. Play callbacks such as onLevelCompleted, onLevelWon,
 * resetLevel and restoreBackup change a level, save it and dispatch LEVEL_STATE_CHANGED on
 * AppEvents.bus. Locked levels receive progress, created unlocked, through createPendingProgress,
 * whose choice rests on getOrderOffset.
 */
package app.game.levels;

import app.game.profile.GameWorldManager;
import app.model.Session;
import app.database.sql.Order;
import app.model.Model;
import app.model.RecordManager;
import app.model.ModelCache;
import app.event.AdEvents;
import app.event.EventData;
import app.util.CollectionUtils;
import app.util.Logger;
import app.util.StringUtils;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.core.CoreErrors;
import com.melsaro.app3arabilib.games.v2.game.A3GameLevelEntity;
import com.melsaro.app3arabilib.games.v2.game.A3GameLevelProgressEntity;
import com.melsaro.app3arabilib.games.v2.game.A3GameStageEntity;
import com.melsaro.app3arabilib.games.v2.game.A3GameStageProgressEntity;
import com.melsaro.shared.core.PreferencesManager;
import com.melsaro.v2.core.GamePrefetchSource;
import com.melsaro.v2.model.entities.GameLevel;
import com.melsaro.v2.model.entities.GameLevelProgress;
import com.melsaro.v2.model.entities.GameLevelPuzzle;
import com.melsaro.v2.model.entities.GameStage;
import com.melsaro.v2.model.entities.GameStageProgress;
import com.melsaro.v2.model.entities.Puzzle;

import java.util.ArrayList;
import java.util.List;

public class LevelManager extends GameWorldManager {
    /**
     * Ascending id order for getPuzzles, so the cached puzzles list keeps that order.
     */
    protected Order puzzleOrder = new Order() {
        @Override
        public Order.Direction direction() {
            return Order.Direction.ASCENDING;
        }

        @Override
        public String value() {
            return "id";
        }

    };

    /**
     * The same ascending id order, used by getLevelPuzzles.
     */
    protected Order levelPuzzleOrder = new Order() {
        @Override
        public Order.Direction direction() {
            return Order.Direction.ASCENDING;
        }

        @Override
        public String value() {
            return "id";
        }
    };
    /**
     * Filled by ensureLevelsCached and set to null by reload and applyFix; while a list is null or
     * empty, the matching find method asks RecordManager instead of scanning it.
     */
    protected List<GameLevelPuzzle> levelPuzzles;
    protected List<Puzzle> puzzles;
    private static LevelManager instance = new LevelManager();

    private LevelManager() {
        super();
    }

    /** Whether a reset loads the levels and applies the data fixes at once. */
    private boolean fixesEnabled = true;
    /** The level completed last: the one "next" follows. */
    private A3GameLevelEntity lastCompletedLevel;

    /**
     * Only reset reads this flag, so a change takes effect at the next reset.
     */
    public void setFixesEnabled(boolean fixesEnabled) {
        this.fixesEnabled = fixesEnabled;
    }

    /**
     * Loads the current stage and its levels, applying the data fixes they need, unless they are
     * loaded already. A FixException tells that the stored data is unusable.
     */
    public void ensureLoaded() throws FixException {
        // A null or empty stages list means nothing is loaded; applyFix(false) fills it with the
        // current stage, so later calls do nothing until reset clears it.
        if (CollectionUtils.isEmpty(stages)) {
            applyFix(false);
        }
    }

    /** Reads the level lists again, so they show the stored state. */
    public void reload() {
        if (!CollectionUtils.isEmpty(stages)) {
            for (A3GameStageEntity stage : stages) {
                stage.clearInternalCache();
            }
        }
        // Setting the lists to null makes ensureLevelsCached and the find methods fetch them
        // afresh.
        levels = null;
        levelPuzzles = null;
        puzzles = null;
    }

    /**
     * Forgets every record read so far, so the world and the progress are read from the databases
     * again; with fixes enabled they are loaded at once.
     */
    @Override
    public void reset() throws CoreErrors.CoreException {
        // The base reset runs first, then the model cache and stages are cleared; stages must be
        // null before ensureLoaded, or it would skip loading.
        super.reset();
        ModelCache.clearAll();
        stages = null;
        reload();
        if (fixesEnabled) {
            try {
                ensureLoaded();
            } catch (FixException ex) {
                // Callers of reset see only CoreException; the FixException stays as its cause,
                // with the same message.
                throw new CoreErrors.CoreException(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Carries no data, so listeners learn only that the level state changed; as an inner class it
     * needs a LevelManager instance.
     */
    public class LevelStateEvent extends EventData {
        LevelStateEvent() {
        }
    }

    /**
     * Passes every lost level of the current stage through onLevelWon, which zeroes its points,
     * clears SPOT_DIFF diffs with five lives, saves it and notifies listeners once per level.
     */
    public void resetLostLevels() {
        List<A3GameLevelEntity> levels = getLevels();
        if (CollectionUtils.isEmpty(levels)) {
            return;
        }

        for (A3GameLevelEntity lvl : levels) {
            GameLevel level = (GameLevel) lvl;
            if (isLost(level)) {
                onLevelWon(level);
            }
        }
    }

    /**
     * Adds a special level's reward hints to LifeManager; null levels and levels marked reset by
     * resetLevel get nothing.
     */
    private void grantSpecialHints(A3GameLevelEntity lvl) {
        if (lvl == null) {
            return;
        }
        GameLevel level = (GameLevel) lvl;
        if (level.isReset()) {
            return;
        }

        if (level.isSpecial()) {
            LifeManager.getInstance().addHints(level.getSpecialLevelRewardHints(true));
        }
    }

    /**
     * Logs and throws at the first failure: empty stages, a null first stage or first-stage
     * progress, empty levels, then per level an unlocked level without progress or a missing
     * level-puzzle, level-puzzle puzzle or level puzzle. Only the first stage is checked, and
     * levels is the inherited field, not getLevels.
     */
    @Override
    public void onFixesChecked() throws FixException {
        super.onFixesChecked();

        if (CollectionUtils.isEmpty(stages)) {
            Logger.warn("Stages list is null or empty");
            throw new FixException("Stages list is null or empty");
        }
        final A3GameStageEntity first = stages.get(0);

        if (first == null) {
            Logger.warn("1st Stages is null");
            throw new FixException("1st Stages is null");
        }

        final A3GameStageProgressEntity stageProgress = first.getProgress();

        if (stageProgress == null) {
            Logger.warn("1st Stages progress is null");
            throw new FixException("1st Stages progress is null");
        }

        if (CollectionUtils.isEmpty(levels)) {
            Logger.warn("Levels list is null or empty");
            throw new FixException("Levels list is null or empty");
        }

        for (final A3GameLevelEntity entity : levels) {
            final GameLevel l = (GameLevel) entity;
            final A3GameLevelProgressEntity levelProgress = l.getProgress();

            if (!l.isLocked() && levelProgress == null) {
                Logger.warn("Levels is not lucked but it has no progress entity");
                throw new FixException(
                        "Levels is not lucked but it has no progress entity");
            }

            final GameLevelPuzzle glp = l.getGameLevelPuzzle();

            if (glp == null) {
                Logger.warn("GameLevelPuzzle not cached: " + l.toString());
                throw new FixException("GameLevelPuzzle not cached: "
                        + l.toString());
            }

            if (glp.getPuzzle() == null) {
                Logger.warn("gameLevelPuzzle.Puzzle not cached: " + l.toString());
                throw new FixException("Puzzle not cached: " + l.toString());
            }

            if (l.getPuzzle() == null) {
                Logger.warn("gameLevel.Puzzle not cached: " + l.toString());
                throw new FixException("Puzzle not cached: " + l.toString());
            }

        }
    }

    /**
     * usesStages is always true here, so RecordManager is asked only while the levelPuzzles cache
     * is null or empty; otherwise the cache is scanned by id and null comes back when nothing
     * matches.
     */
    public GameLevelPuzzle findLevelPuzzle(int id) {
        if (!usesStages() || CollectionUtils.isEmpty(levelPuzzles)) {
            return RecordManager.getInstance().findById(GameLevelPuzzle.class,
                    id);
        }

        ensureLevelsCached();
        for (final GameLevelPuzzle gp : levelPuzzles) {
            if (gp.getId() == id) {
                return gp;
            }
        }
        return null;
    }

    // A fix is needed when the app's version differs from the one of the last fix
    // or when the fix has not been applied yet.
    @Override
    protected boolean needsFix() {
        // An empty version name never counts as a change, so then only a missing initial fix
        // triggers one.
        final String versionName = AppCore.getApplication().getVersionName();
        final boolean versionChanged = !StringUtils.isEmpty(versionName)
                && !versionName.equals(lastFixVersionName.get());

        return versionChanged || !initialFixApplied.get();
    }

    @Override
    public boolean applyFix(boolean required) throws FixException {
        // Prefetch runs before the stage is read; stages becomes a one-element list, and the three
        // lists are nulled so ensureLevelsCached reloads them.
        GamePrefetchSource.getInstance().prefetch();
        final A3GameStageEntity s = getInstance().getCurrentStage();
        // The result is not used; the call reads the stage progress that onFixesChecked later
        // requires.
        s.getProgress();
        final List<A3GameLevelEntity> levels = s.levels();
        stages = new ArrayList<A3GameStageEntity>();
        stages.add(s);
        this.levels = null;
        this.levelPuzzles = null;
        this.puzzles = null;

        ensureLevelsCached();
        // Iterates the stage's own level list, calling each getter with true so progress,
        // level-puzzle, puzzle and diffs are in place for the checks in onFixesChecked.
        for (final A3GameLevelEntity entity : levels) {
            final GameLevel l = (GameLevel) entity;
            l.getProgress(true);
            final GameLevelPuzzle glp = l.getGameLevelPuzzle(true);
            glp.getPuzzle(true);
            l.getPuzzle().getDiffs();
        }

        return super.applyFix(required);
    }

    @Override
    public void onLevelCompleted(A3GameLevelEntity level) {
        if (level == null) {
            return;
        }

        lastCompletedLevel = level;
        grantSpecialHints(level);
        createPendingProgress();
        level.save();
        super.onLevelCompleted(level);
        notifyListeners(LevelEventType.LEVEL_STATE_CHANGED,
                new LevelStateEvent());
    }

    /**
     * True when the level completed last is the last level of the current stage.
     */
    public boolean isLastLevel() {
        List<A3GameLevelEntity> levels = getLevels();
        // Levels are compared by getOrder, not identity; with no completed level or no levels the
        // answer is false.
        return lastCompletedLevel != null && !CollectionUtils.isEmpty(levels)
                && lastCompletedLevel.getOrder() == levels.get(levels.size() - 1).getOrder();
    }

    /**
     * Creates progress for each level that is neither playable nor won and whose getOrderOffset is
     * 0. Returns whether any was created; the callers here ignore that result.
     */
    private boolean createPendingProgress() {
        boolean created = false;
        final List<A3GameLevelEntity> levels = getLevels();
        if (CollectionUtils.isEmpty(levels)) {
            return false;
        }
        for (A3GameLevelEntity lvl : levels) {
            GameLevel level = (GameLevel) lvl;
            if (level == null) {
                continue;
            }

            if (!isPlayable(level) && !isLevelWon(level)
                    && getOrderOffset(level) == 0) {
                createProgress(level);
                created = true;

            }
        }
        return created;
    }

    @Override
    public void onLevelWon(A3GameLevelEntity eLevel) {
        if (eLevel == null) {
            return;
        }
        GameLevel level = (GameLevel) eLevel;
        eLevel.setEarnedPoints(0);
        switch (level.getPuzzleType()) {
            case SPOT_DIFF:
                level.clearFoundDiffs();
                level.setRemainingLives(5);
                break;
        }

        level.save();
        super.onLevelWon(eLevel);
        notifyListeners(LevelEventType.LEVEL_STATE_CHANGED,
                new LevelStateEvent());
    }

    public enum LevelEventType implements AdEvents.EventKey {
        LEVEL_STATE_CHANGED, SPECIAL_LEVEL_UNLOCKED
    }

    /**
     * Both casts assume every level entity here is a GameLevel.
     */
    public boolean isWon(A3GameLevelEntity level) {
        return ((GameLevel) level).isWon();
    }

    public boolean isLost(A3GameLevelEntity level) {
        return ((GameLevel) level).isLost();
    }

    public void recordDiffMiss(GameLevel level) {
        level.onDiffMiss();
    }

    public void recordDiffFound(GameLevel l, String diff) {
        l.onDiffFind(diff);

    }

    /**
     * Returns null without a current level. Otherwise the current level comes back unless skipWon
     * is set and it is special; then the scan starts at index getOrder() and takes the first
     * non-null level that is neither won nor special, keeping the current one if none qualifies.
     * Example: a special level of order 5 starts at index 5, the next level if orders start at 1.
     */
    public GameLevel getNextLevel(boolean skipWon) {
        GameLevel level = (GameLevel) getCurrentLevel();
        if (level == null) {
            return null;
        }
        List<A3GameLevelEntity> levels = null;

        if (skipWon
                && level.isSpecial()) {
            levels = getLevels();
            if (CollectionUtils.isEmpty(levels)) {
                return null;
            }
            for (int i = level.getOrder(); i < levels.size(); i++) {
                GameLevel levelx = (GameLevel) levels.get(i);
                if (levelx == null) {
                    continue;
                }
                if (isLevelWon(levelx) || levelx.isSpecial()) {
                    continue;
                }

                level = levelx;
                break;

            }
        }

        return level;
    }

    /**
     * Every level event leaves through here, with this manager as the source.
     */
    protected void notifyListeners(AdEvents.EventKey eventKey, EventData data) {
        AppEvents.bus.dispatch(this, eventKey, data);
    }

    public int getSpecialValue(GameLevel l) {
        if (!l.isSpecial()) {
            return 0;
        }

        return 1;
    }

    /**
     * Uses isLevelWon, so locked levels never count; LifeManager picks a level's reward tier from
     * this count.
     */
    public int countWonLevels() {
        final List<A3GameLevelEntity> levels = getLevels();
        int count = 0;
        if (CollectionUtils.isEmpty(levels)) {
            return 0;
        }
        for (A3GameLevelEntity lvl : levels) {
            GameLevel level = (GameLevel) lvl;
            if (level == null) {
                continue;
            }
            if (!isLevelWon(level)) {
                continue;
            }
            count++;

        }
        return count;
    }

    /**
     * An unknown number does nothing, and an already unlocked level returns early, so the save and
     * SPECIAL_LEVEL_UNLOCKED happen only on the first unlock.
     */
    public void unlockSpecialLevel(int levelNum) {
        final A3GameLevelEntity lvl = getLevel(levelNum);
        if (lvl == null) {
            return;
        }

        GameLevel level = (GameLevel) lvl;

        if (level.isSpecialUnlocked()) {
            return;
        }

        level.setSpecialUnlocked(true);
        level.save();
        notifyListeners(LevelEventType.SPECIAL_LEVEL_UNLOCKED,
                new LevelStateEvent());

    }

    public static LevelManager getInstance() {
        return instance;
    }

    /**
     * Same rule as findLevelPuzzle: RecordManager while the puzzles cache is empty, otherwise a
     * scan by id that may return null.
     */
    public Puzzle findPuzzle(int puzzleID) {
        if (!usesStages() || CollectionUtils.isEmpty(puzzles)) {
            return RecordManager.getInstance().findById(Puzzle.class, puzzleID);
        }
        ensureLevelsCached();

        for (Puzzle p : puzzles) {
            if (p.getId() == puzzleID) {

                return p;
            }
        }

        return null;
    }

    /**
     * For SPOT_DIFF, the backed-up progress returns with points zeroed and five lives.
     * super.resetLevel is called directly, so this class's resetLevel, which marks the level reset
     * and clears diffs, does not run.
     */
    public void restoreBackup(GameLevel level) {
        if (level == null) {
            return;
        }

        switch (level.getPuzzleType()) {
            case SPOT_DIFF: {
                level.applyBackupProgress();
                level.setEarnedPoints(0);
                level.setRemainingLives(5);

            }

            break;
        }
        level.save();
        super.resetLevel(level);
    }

    public void useHint(GameLevel l) {
        l.onHintUse();
    }

    @Override
    public boolean isPlayable(A3GameLevelEntity level) {
        return super.isPlayable(level);
    }

    @Override
    public boolean isLevelWon(A3GameLevelEntity level) {

        return level != null && !isLocked(level) && isWon(level);
    }

    @Override
    public boolean isLocked(A3GameLevelEntity level) {
        return super.isLocked(level);
    }

    public void saveLevelState(GameLevel level) {
        if (level == null) {
            return;
        }
        level.save();
        notifyListeners(LevelEventType.LEVEL_STATE_CHANGED,
                new LevelStateEvent());
    }

    @Override
    protected boolean usesStages() {
        return true;
    }

    @Override
    protected void ensureLevelsCached() {
        super.ensureLevelsCached();
        if (CollectionUtils.isEmpty(levelPuzzles)) {
            levelPuzzles = new ArrayList<GameLevelPuzzle>();
            levelPuzzles.addAll(getLevelPuzzles());
        }

        if (CollectionUtils.isEmpty(puzzles)) {
            puzzles = new ArrayList<Puzzle>();
            puzzles.addAll(getPuzzles());
        }
    }

    /**
     * Every stored level-puzzle in id order, not filtered to the current stage.
     */
    public List<GameLevelPuzzle> getLevelPuzzles() {
        return RecordManager.getInstance().findAll(GameLevelPuzzle.class,
                levelPuzzleOrder);
    }

    /**
     * Without needOnly the result is getLevels() as is, possibly null; with it, a new non-null
     * list of levels failing isLevelWon, locked ones included.
     */
    public List<A3GameLevelEntity> getIncompleteLevels(boolean needOnly) {
        if (!needOnly) {
            return getLevels();
        }

        final List<A3GameLevelEntity> levels = getLevels();

        if (CollectionUtils.isEmpty(levels)) {
            return new ArrayList<A3GameLevelEntity>();
        }

        List<A3GameLevelEntity> result = new ArrayList<A3GameLevelEntity>();

        for (A3GameLevelEntity lvlx : levels) {
            if (!isLevelWon(lvlx)) {
                result.add(lvlx);
            }
        }
        return result;
    }

    public List<Puzzle> getPuzzles() {
        return RecordManager.getInstance()
                .findAll(Puzzle.class, puzzleOrder);
    }

    @Override
    public void onFixApplied(boolean required) {
        final List<A3GameLevelEntity> levels = getLevels();
        if (CollectionUtils.isEmpty(levels)) {
            return;
        }

        for (A3GameLevelEntity lvl : levels) {
            GameLevel l = (GameLevel) lvl;
            if (l == null) {
                Logger.warn("a level in the list is null!");
                continue;
            }

            if (required && l.isInitialValuesFixed()) {
                l.setInitialValuesFixed(true);
                continue;
            }
            if (l.getOrder() <= 21) {
                createProgress(l);
            }
            l.setInitialValuesFixed(true);
        }
        createPendingProgress();
    }

    @Override
    public int getOrderOffset(A3GameLevelEntity lvl) {
        if (lvl == null) {
            return -1;
        }
        if (isPlayable(lvl) || isLevelWon(lvl)) {
            return -1;
        }
        if (!isLocked(lvl)) {
            return 0;
        }

        final List<A3GameLevelEntity> levels = getLevels();
        int count = 0;
        for (int i = 0; i < lvl.getOrder(); i++) {
            final GameLevel level = (GameLevel) levels.get(i);

            if (level == null) {
                continue;
            }

            if (isLevelWon(level)) {
                continue;
            }
            if (level.isReset()) {
                continue;
            }
            if (level != null && level.isSpecial()) {
                continue;
            }
            count++;

        }
        if (count <= 18) {
            return 0;
        }
        return count - 18;

    }

    @Override
    public void resetGame() throws CoreErrors.CoreException, FixException {

        super.resetGame();

        PreferencesManager.getInstance().setCompletionMsgShown(false);
    }

    @Override
    public void resetLevel(A3GameLevelEntity lvl) {
        if (lvl == null) {
            return;
        }

        GameLevel l = (GameLevel) lvl;

        lvl.setEarnedPoints(0);
        l.setReset(true);
        switch (l.getPuzzleType()) {
            case SPOT_DIFF: {
                l.clearFoundDiffs();

                l.setRemainingLives(5);

            }

            break;
        }
        l.save();
        super.resetLevel(lvl);
    }

    @Override
    public List<A3GameLevelEntity> getLevels() {
        A3GameStageEntity currentStage = getCurrentStage();
        if (currentStage == null) {
            return null;
        }

        return currentStage.levels();
    }

    @Override
    protected <T extends A3GameLevelEntity> Class<T> getLevelClass() {
        return (Class<T>) GameLevel.class;
    }

    @Override
    protected <T extends A3GameStageEntity> Class<T> getStageClass() {
        return (Class<T>) GameStage.class;
    }

    @Override
    protected <T extends A3GameStageProgressEntity> Class<T> getStageProgressClass() {
        return (Class<T>) GameStageProgress.class;
    }

    @Override
    protected <T extends A3GameLevelProgressEntity> Class<T> getLevelProgressClass() {
        return (Class<T>) GameLevelProgress.class;
    }

    /**
     * Progress holds the level's id, order and puzzle type id with starting values: unlocked, no
     * points, special locked, five lives, empty data. The returned model is saved; if none comes
     * back an error is logged instead.
     */
    private void createProgress(GameLevel l) {
        if (l == null) {
            return;
        }
        Model progress = l
                .getOrCreateProgress(new Session(CollectionUtils.mapOf(
                        "id", l.getId(),
                        "levelOrder", l.getOrder(),
                        "locked", false,
                        "earnedPoints", 0, "isSpecialUnlocked", false,
                        "remainingLives", 5, "puzzleType", l.getPuzzleType()
                        .getId(), "data", "")));
        if (progress == null) {
            Logger.error("Can't create progress entity for level");
            return;
        }
        progress.save();
    }

}
