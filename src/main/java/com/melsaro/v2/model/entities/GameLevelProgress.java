/*
 * Holds the play state of one level. Lives, the special-unlocked flag and the puzzle type are
 * typed fields, while found diffs, misses and hints are packed into the single DATA string.
 * loadProgressData parses DATA into mFoundDiffs, mMisses and mHints on demand, and
 * packProgressData writes them back; both act only for SPOT_DIFF puzzles. The event methods load,
 * change and repack in that order. A separate in-memory copy of the found diffs can be taken with
 * backupContinueProgress and put back with applyBackupProgress.
 */
package com.melsaro.v2.model.entities;

import app.model.Session;
import app.util.CollectionUtils;
import app.util.Logger;
import app.util.StringUtils;

import com.melsaro.app3arabilib.games.v2.game.A3GameLevelProgressEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameLevelProgress extends A3GameLevelProgressEntity {

    public static final String DATA = "data";
    public static final String IS_SPECIAL_UNLOCKED = "isSpecialUnlocked";
    public static final String PUZZLE_TYPE = "puzzleType";
    public static final String REMAINING_LIVES = "remainingLives";

    protected static final Map<String, FieldType> FIELD_TYPES = new HashMap<String, FieldType>();

    /**
     * Parsed found diff names; while this is null or empty, each load parses DATA again.
     */
    private List<String> mFoundDiffs;
    /**
     * Set by backupContinueProgress and cleared to null once applyBackupProgress restores from it.
     */
    private List<String> mFoundDiffsBackup;

    /**
     * This and mMisses are parsed from DATA and reach it again only through packProgressData.
     */
    private int mHints;
	private int mMisses;

	static {
		FIELD_TYPES.putAll(A3GameLevelProgressEntity.FIELD_TYPES);
		FIELD_TYPES.put("id", FieldType.INTEGER);
		FIELD_TYPES.put("createdDate", FieldType.DATE);
		FIELD_TYPES.put("modifiedDate", FieldType.DATE);
		FIELD_TYPES.put(IS_SPECIAL_UNLOCKED, FieldType.BOOLEAN);
        FIELD_TYPES.put(REMAINING_LIVES, FieldType.INTEGER);
        FIELD_TYPES.put(PUZZLE_TYPE, FieldType.INTEGER);
        FIELD_TYPES.put(DATA, FieldType.STRING);
	}

	public GameLevelProgress() {
		super();
	}

	public GameLevelProgress(Session session) {
		super(session);
	}

    private synchronized void loadProgressData() {
        try {
            // A non-empty list counts as already loaded. An empty or null list makes every call
            // parse DATA again, which also replaces mMisses and mHints with the stored values.
            if (!CollectionUtils.isEmpty(mFoundDiffs)) {
                return;
            }

            String data = getStringField(DATA, "");
            Puzzle.PuzzleType puzzleType = getPuzzleType();

            if (puzzleType == Puzzle.PuzzleType.SPOT_DIFF) {
                // data without "_" holds only the found diffs
                if (!data.contains("_")) {
                    mFoundDiffs = new ArrayList<String>();
                    // A lone space is the placeholder that packProgressData writes for an empty
                    // list.
                    if (!StringUtils.isEmpty(data) && !data.equals(" ")) {
                        String[] found = data.split(",");
                        mFoundDiffs.addAll(Arrays.asList(found));
                    }
                    mMisses = 0;
                    mHints = 0;

                    return;
                }

                // Example: "a,b_2_1" gives found [a, b], 2 misses and 1 hint. A string of only
                // underscores splits into zero parts, which the next check catches.
                String[] vals = data.split("_");
                if (vals == null || vals.length == 0) {
                    mFoundDiffs = new ArrayList<String>();
                    mMisses = 0;
                    mHints = 0;
                    return;
                }

                // found diffs
                String foundDiffsColumn = vals[0];
                mFoundDiffs = new ArrayList<String>();
                // isBlank also treats the " " placeholder as no found diffs.
                if (!StringUtils.isBlank(foundDiffsColumn)) {
                    String[] found = foundDiffsColumn.split(",");
                    mFoundDiffs.addAll(Arrays.asList(found));
                }

                // misses
                if (vals.length >= 2) {
                    String missesValStr = vals[1];
                    try {
                        mMisses = Integer.parseInt(missesValStr);
                    } catch (NumberFormatException e) {
                        mMisses = 0;
                    }
                }

                // hints
                if (vals.length >= 3) {
                    String hintsValStr = vals[2];
                    try {
                        mHints = Integer.parseInt(hintsValStr);
                    } catch (NumberFormatException e) {
                        mHints = 0;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while parsing resets the state to an empty list and zero counts after
            // logging.
            Logger.error("GameLevelProgress.loadProgressData: error, " + e.getMessage());

            mFoundDiffs = new ArrayList<String>();
            mMisses = 0;
            mHints = 0;
        }
    }

    /**
     * Writes the comma-joined names, or " " when there are none, then _misses_hints. Example: [a,
     * b] with 2 misses and 1 hint gives "a,b_2_1", and nothing found with zero counts gives "
     * _0_0".
     */
    private synchronized void packProgressData() {
        Puzzle.PuzzleType puzzleType = getPuzzleType();
        if (puzzleType == Puzzle.PuzzleType.SPOT_DIFF) {
            StringBuilder sb = new StringBuilder("");
            if (!CollectionUtils.isEmpty(mFoundDiffs)) {
                for (int i = 0; i < mFoundDiffs.size(); i++) {
                    // The first name goes in without a leading comma.
                    if (i == 0) {
                        sb.append("").append(mFoundDiffs.get(i));
                    }
                    else {
                        sb.append(",").append(mFoundDiffs.get(i));
                    }
                }
            }
            else {
                sb.append(" ");
            }

            sb.append("_");
            sb.append(mMisses);
            sb.append("_");
            sb.append(mHints);

            setStringField(DATA, sb.toString());
        }
    }

    public void applyBackupProgress() {
        // An empty or missing backup restores nothing and is left in place; misses and hints are
        // not part of the snapshot.
        if (CollectionUtils.isEmpty(mFoundDiffsBackup)) return;

        mFoundDiffs = new ArrayList<String>();
        mFoundDiffs.addAll(mFoundDiffsBackup);

        packProgressData();

        mFoundDiffsBackup = null;
    }

    public void backupContinueProgress() {
        // Copies the list as it stands in memory at the time of the call.
        mFoundDiffsBackup = new ArrayList<String>();

        if (!CollectionUtils.isEmpty(mFoundDiffs)) {
            mFoundDiffsBackup.addAll(mFoundDiffs);
        }
    }

    public void clearFoundDiffs() {
        if (mFoundDiffs != null) {
            mFoundDiffs.clear();
        }
        // Because the list is now empty, the next load parses this empty DATA, which also resets
        // misses and hints to 0.
        setStringField(DATA, "");
    }

	@Override
	public Map<String, FieldType> getFieldTypes() {
		return FIELD_TYPES;
	}

    public List<String> getFoundDiffs() {
        loadProgressData();
        return mFoundDiffs;
    }

    public int getHints() {
        loadProgressData();
        return mHints;
    }

    public int getMisses() {
        loadProgressData();
        return mMisses;
    }

    public Puzzle.PuzzleType getPuzzleType() {
        // 0 is passed to fromId when the field is unset.
        return Puzzle.PuzzleType.fromId(getIntegerField(PUZZLE_TYPE, 0));
    }

    public int getRemainingLives() {
        return getIntegerField(REMAINING_LIVES, 0);
    }

    public boolean isDiffFound(String diffName) {
        loadProgressData();

        if (CollectionUtils.isEmpty(mFoundDiffs)) {
            return false;
        }

        return mFoundDiffs.contains(diffName);
    }

    public boolean isSpecialUnlocked() {
        return getBooleanField(IS_SPECIAL_UNLOCKED, false);
    }

    public void onDiffFind(String diffName) {
        loadProgressData();

        // A duplicate name is skipped, so each diff counts once.
        if (!mFoundDiffs.contains(diffName)) {
            mFoundDiffs.add(diffName);
        }

        packProgressData();
    }

    public void onDiffMiss() {
        // One miss costs one life and adds one to the miss count, and both are then repacked.
        setRemainingLives(getRemainingLives() - 1);
        setMisses(getMisses() + 1);

        packProgressData();
    }

    public void onHintUse() {
        setHints(getHints() + 1);

        packProgressData();
    }

    /**
     * This and setMisses change only memory; the values reach DATA when an on-method calls
     * packProgressData.
     */
    public void setHints(int hints) {
        loadProgressData();

        mHints = hints;
    }

    public void setMisses(int misses) {
        loadProgressData();

        mMisses = misses;
    }

    public void setPuzzleType(Puzzle.PuzzleType puzzleType) {
        setIntegerField(PUZZLE_TYPE, puzzleType.getId());
    }

    public void setRemainingLives(int remainingLives) {
        setIntegerField(REMAINING_LIVES, remainingLives);
    }

    public void setSpecialUnlocked(boolean specialUnlocked) {
        setBooleanField(IS_SPECIAL_UNLOCKED, specialUnlocked);
    }
}
