package com.melsaro.v2.model.entities;

import base.framework.core.storage.query.PrefetchRelations;
import base.framework.core.storage.query.Relation;
import base.framework.core.storage.query.Session;
import base.framework.core.model.ModelEntity;

import com.melsaro.app3arabilib.games.v2.game.A3GameStageEntity;
import com.melsaro.app3arabilib.games.v2.game.A3GameStageProgressEntity;

/**
 * Sets base-class static flags so that stage progress and levels are cached. Prefetching links
 * stageOrder to GameStageProgress.
 */
public class GameStage extends A3GameStageEntity {

	public static PrefetchRelations mPrefetchRelations;

	static {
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
        				public Class<? extends ModelEntity> type() {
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

    private void saveProgress() {
        ModelEntity progress = getProgress();
        if (progress != null) {
            progress.save();
        }
    }

	@Override
	public ModelEntity getOrCreateProgress(Session session) {
		// The created progress is saved but not returned. The result comes from getProgress(),
		// which may resolve it separately.
		ModelEntity progress = ModelEntity.from(A3GameStageProgressEntity.class, session);

        if (progress != null) {
            progress.save();
        }

		return getProgress();
	}

    @Override
	public boolean save() {
        saveProgress();

        return super.save();
    }

}
