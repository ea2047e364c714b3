/*
 * Adapts the shared ProgressStore to spot-the-difference levels. Stored level data is parsed into
 * a Session by SpotDiffPuzzle, and each Session is wrapped in a GameLevelProgress entity for
 * storage. GameAppContext registers it as a provider and calls its migrate during startup.
 */
package com.melsaro.v2.core;

import com.melsaro.app3arabilib.games.v2.game.A3GameLevelProgressEntity;
import com.melsaro.v2.model.entities.GameLevelProgress;
import app.game.spotdiff.SpotDiffPuzzle;
import app.model.Session;
import com.melsaro.app3arabilib.games.v2.game.ProgressStore;

import java.util.Map;

public class GameLevelProgressStore extends ProgressStore {

    private static GameLevelProgressStore instance = new GameLevelProgressStore();

    private GameLevelProgressStore() {

    }

    public static GameLevelProgressStore sharedInstance() {
        return instance;
    }

    @Override
    protected void onClear() {

    }

    @Override
    protected Session parseLevelState(Map<String, Object> data) {
        // Turns a stored map back into the puzzle's Session form.
        return SpotDiffPuzzle.buildLevelData(data);
    }

    @Override
    protected A3GameLevelProgressEntity createEntity(Session data) {
        return new GameLevelProgress(data);
    }

}
