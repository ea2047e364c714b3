/*
 * Wraps a level entity by handing it to BaseLevelWrapper, adding no behaviour of its own.
 */
package app.game.levels;

import com.melsaro.app3arabilib.games.v2.game.A3GameLevelEntity;
import com.melsaro.app3arabilib.games.v2.game.BaseLevelWrapper;

public class LevelWrapper extends BaseLevelWrapper {

	public LevelWrapper(A3GameLevelEntity origin) {
		super(origin);
	}
}
