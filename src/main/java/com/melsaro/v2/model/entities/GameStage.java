/*
 * Stage entity that gives its base the concrete GameStageProgress and GameLevel classes and turns
 * on the base's static caching of progress and levels. Its prefetch relation links the stageOrder
 * field to GameStageProgress. Saving writes the progress first and then the stage.
 */
package com.melsaro.v2.model.entities;

import app.database.sql.PrefetchRelations;
import app.database.sql.Relation;
import app.model.Session;
import app.model.Model;

import com.melsaro.app3arabilib.games.v2.game.A3GameStageEntity;
import com.melsaro.app3arabilib.games.v2.game.A3GameStageProgressEntity;

public class GameStage extends A3GameStageEntity {

	public static PrefetchRelations mPrefetchRelations;

	static {
		// These static switches live on the base class, so they apply to every stage once this
		// class has loaded.
		A3GameStageEntity.sCacheProgress = true;
		A3GameStageEntity.sCacheLevels = true;
        mPrefetchRelations = new PrefetchRelations() {

        	private Relation[] relations = new Relation[] {
        			new Relation() {
        				@Override
        				public String name() {
        					return "stageOrder";
        				}

        				@Override
        				public Class<? extends Model> type() {
        					return GameStageProgress.class;
        				}
        			}
        	};

        	@Override
        	public Relation[] value() {
        		return relations;
        	}

        };
	}

    /**
     * Called from save before the stage is written; does nothing without a progress.
     */
    private void saveProgress() {
        Model progress = getProgress();
        if (progress != null) {
            progress.save();
        }
    }

	@Override
	public Model getOrCreateProgress(Session session) {
		// An existing progress is returned as it is; otherwise one is made from the session, saved
		// and returned.
		if (getProgress() != null) {
			return getProgress();
		}

		Model progress = Model.from(GameStageProgress.class, session);

        if (progress != null) {
            progress.save();
        }

		return progress;
	}

    @Override
	public boolean save() {
        // Progress first, then the stage's own fields through the base save, whose result is
        // returned.
        saveProgress();

        return super.save();
    }

    @Override
    protected Class<GameStageProgress> getProgressClass() {
        return GameStageProgress.class;
    }

    @Override
    protected Class<GameLevel> getLevelClass() {
        return GameLevel.class;
    }

}
