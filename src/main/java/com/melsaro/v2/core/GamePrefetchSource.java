package com.melsaro.v2.core;

import app.base.kit.data.cache.PrefetchSource;
import app.base.kit.db.relations.PrefetchRelations;
import app.base.kit.model.BaseEntity;

import com.melsaro.v2.model.entities.GameLevel;
import com.melsaro.v2.model.entities.GameLevelPuzzle;
import com.melsaro.v2.model.entities.GameStage;

/**
 * Maps entity simple class names to their prefetch relations; a single shared instance.
 */
public class GamePrefetchSource extends PrefetchSource {

    private static GamePrefetchSource instance = new GamePrefetchSource();

    public static GamePrefetchSource getInstance() {
        return instance;
    }

    private GamePrefetchSource() {

    }

    @Override
    public <T extends BaseEntity> PrefetchRelations getPrefetchRelations(String className) {
        // Stages have no prefetch relations; unknown class names also get null.
        if (GameStage.class.getSimpleName().equals(className))
            return null;
        else if (GameLevel.class.getSimpleName().equals(className))
            return GameLevel.mPrefetchRelations;
        else if (GameLevelPuzzle.class.getSimpleName().equals(className))
            return GameLevelPuzzle.mPrefetchRelations;

        return null;
    }

}
