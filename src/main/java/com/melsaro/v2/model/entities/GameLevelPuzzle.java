/*
 * Link entity pairing a game level id with a puzzle id. The Puzzle itself is fetched lazily
 * through LevelManager and cached in mPuzzle until clearInternalCache. The prefetch relation maps
 * the puzzleId field to Puzzle, and setCachedMember stores an entity handed in under that name.
 */
package com.melsaro.v2.model.entities;

import app.database.sql.PrefetchRelations;
import app.database.sql.Relation;
import app.model.Model;
import app.util.Logger;
import app.game.levels.LevelManager;

import java.util.HashMap;
import java.util.Map;

public class GameLevelPuzzle extends Model {
	public static final String GAME_LEVEL_ID = "gameLevelId";

	protected final static Map<String, FieldType> FIELD_TYPES;
	public static final String PUZZLE_ID = "puzzleId";
    public final static boolean sCachePuzzle = true;
  	private Puzzle mPuzzle;
   	public static PrefetchRelations mPrefetchRelations;

	static {
		FIELD_TYPES = new HashMap<String, FieldType>();

		FIELD_TYPES.put("id", FieldType.INTEGER);
		FIELD_TYPES.put("createdDate", FieldType.DATE);
		FIELD_TYPES.put("modifiedDate", FieldType.DATE);
		FIELD_TYPES.put(GAME_LEVEL_ID, FieldType.INTEGER);
		FIELD_TYPES.put(PUZZLE_ID, FieldType.INTEGER);

    	mPrefetchRelations = new PrefetchRelations() {

			private Relation[] relations = new Relation[] {
   				new Relation() {
                    @Override
                    public String name() {
                        return PUZZLE_ID;
                    }

                    @Override
					public Class<? extends Model> type() {
						return Puzzle.class;
					}
				}
			};

			@Override
			public Relation[] value() {
				return relations;
			}

		};
	}

	@Override
	public void clearInternalCache() {
		mPuzzle = null;
    }

	@Override
	public Map<String, FieldType> getFieldTypes() {
		return FIELD_TYPES;
	}

    public Puzzle getPuzzle() {
		return getPuzzle(true);
	}

    public int getPuzzleId() {
		// Yields 0 when the field is unset.
		return getIntegerField(PUZZLE_ID, 0);
	}

    @Override
    protected void setCachedMember(String name, Model entity) {
        // Any name other than puzzleId only logs an error.
        switch (name) {
        case PUZZLE_ID:
            mPuzzle = (Puzzle)entity;
            break;

        default:
            Logger.error("No cached member for the given member name!");
        }
    }

    /**
     * With fetch false only the cached value is returned; a failed lookup stays null and is tried
     * again on the next fetching call.
     */
    public Puzzle getPuzzle(boolean fetch) {
        if (mPuzzle == null && fetch) {
            mPuzzle = LevelManager.getInstance().findPuzzle(getPuzzleId());
        }

        return mPuzzle;
    }
}
