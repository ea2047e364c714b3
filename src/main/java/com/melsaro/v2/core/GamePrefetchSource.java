/*
 * Singleton that tells the model layer which relations to prefetch for a model, chosen by the
 * class's simple name. Game levels and level puzzles return the static relations declared on those
 * entities, while stages and any unknown name return null.
 */
package com.melsaro.v2.core;

import app.model.PrefetchSource;
import app.database.sql.PrefetchRelations;
import app.model.Model;

import com.melsaro.v2.model.entities.GameLevel;
import com.melsaro.v2.model.entities.GameLevelPuzzle;
import com.melsaro.v2.model.entities.GameStage;

public class GamePrefetchSource extends PrefetchSource {

    private static GamePrefetchSource instance = new GamePrefetchSource();

    public static GamePrefetchSource getInstance() {
        return instance;
    }

    private GamePrefetchSource() {

    }

    @Override
    public <T extends Model> PrefetchRelations getPrefetchRelations(String className) {
        // Matching uses simple names, so a different class with the same simple name would get the
        // same relations.
        if (GameStage.class.getSimpleName().equals(className))
            return null;
        else if (GameLevel.class.getSimpleName().equals(className))
            return GameLevel.mPrefetchRelations;
        else if (GameLevelPuzzle.class.getSimpleName().equals(className))
            return GameLevelPuzzle.mPrefetchRelations;

        return null;
    }

}
