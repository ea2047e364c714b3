/*
 * Holds one GameManager subclass instance, created when the class loads and returned by
 * getInstance.
 */
package app.game.levels;

import app.account.GameManager;

public class GameHolder extends GameManager {
	private static GameHolder instance = new GameHolder();

	private GameHolder() {
		super();
	}

	public static GameHolder getInstance() {
		return instance;
	}
}
