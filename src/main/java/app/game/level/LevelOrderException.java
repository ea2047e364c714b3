package app.game.level;

import app.account.GameLevelManager;

/**
 * The level file's orders are not 0, 1, 2... without gaps.
 */
public class LevelOrderException extends GameLevelManager.SetupException {

    /**
     * As a GameLevelManager.SetupException, it is handled like any other setup failure.
     */
    public LevelOrderException(String message) {
        super(message);
    }
}
