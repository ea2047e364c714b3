/*
 * Holds the single eagerly created StageManager instance and adds nothing to GameManager.
 */
package app.game.level;

import app.account.GameManager;

public class StageManager extends GameManager {

    private static StageManager instance = new StageManager();

    public static StageManager getInstance() {
        return instance;
    }

    private StageManager() {
    }

}
