/*
 * Concrete stage progress type that adds nothing to its base class.
 */
package com.melsaro.v2.model.entities;

import com.melsaro.app3arabilib.games.v2.game.A3GameStageProgressEntity;

public class GameStageProgress extends A3GameStageProgressEntity {

}
