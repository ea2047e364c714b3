package com.melsaro.app3arabilib.games.v2.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.v2.model.entities.GameLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.event.AdEvents;
import app.event.EventData;
import app.game.levels.LifeManager;
import app.game.levels.V2TestApplication;
import app.game.levels.V2World;
import app.ui.util.Bounds;
import app.ui.util.Point;

@RunWith(RobolectricTestRunner.class)
@Config(application = V2TestApplication.class)
public class GameControllerTest {

    /** A point of the first puzzle that is in none of its differences. */
    private static final Point<Integer> MISS = new Point<>(0, 0);

    private final List<EventData> events = new ArrayList<>();
    private final AdEvents.AdEventListener listener = (sender, key, data) -> events.add(data);
    private GameLevel level;
    private GameController game;

    @Before
    public void startTheFirstLevel() throws Exception {
        V2World.copyDatabases();
        level = (GameLevel) V2World.load().getLevel(1);
        game = new GameController(level);
        game.start();
        for (GameController.GameEventType type : GameController.GameEventType.values()) {
            AppEvents.bus.addListener(type, listener);
        }
    }

    @After
    public void stopListening() {
        for (GameController.GameEventType type : GameController.GameEventType.values()) {
            AppEvents.bus.removeListener(type, listener);
        }
    }

    @Test
    public void aHitMarksItsDifferenceOnce() {
        game.handleTap(centre("d1"), 0);
        game.handleTap(centre("d1"), 1);

        assertEquals(Collections.singletonList("d1"), level.getFoundDiffs());
        assertEquals(1, events.size());
        GameController.SelectionEvent hit = (GameController.SelectionEvent) events.get(0);
        assertTrue(hit.isCorrect());
        assertEquals(1, hit.getDiffIndex());
        assertSame(game.findDiffBounds("d1"), hit.getBounds());
        assertEquals(5, level.getRemainingLives());
    }

    @Test
    public void aMissCostsALifeAndTheLastOneLosesTheLevel() {
        game.handleTap(MISS, 1);
        GameController.SelectionEvent miss = (GameController.SelectionEvent) events.get(0);
        assertFalse(miss.isCorrect());
        assertEquals(4, miss.getLives());
        assertEquals(1, miss.getPuzzleImage());
        assertEquals(4, level.getRemainingLives());
        assertFalse(game.isLevelCompleted());

        for (int i = 0; i < 4; i++) {
            game.handleTap(MISS, 0);
        }
        assertTrue(game.isLevelCompleted());
        assertTrue(level.isLost());
        assertEquals(0, level.getRemainingLives());

        game.handleTap(centre("d1"), 0);
        assertEquals(5, events.size());
        assertEquals(0, level.getFoundDiffCount());
    }

    @Test
    public void aHintShowsADifferenceNotFoundYet() {
        LifeManager.getInstance().setHints(2);
        game.handleTap(centre("d1"), 0);

        assertTrue(game.useHint());
        GameController.HintEvent hint = (GameController.HintEvent) events.get(1);
        String shown = null;
        for (String name : level.getDiffs().keySet()) {
            if (game.findDiffBounds(name) == hint.getBounds()) {
                shown = name;
            }
        }
        assertTrue(level.getUnfoundDiffs().contains(shown));
        assertNotEquals("d1", shown);
        assertEquals(1, LifeManager.getInstance().getHints());
        assertEquals(1, level.getHints());
    }

    @Test
    public void findingAllTheDifferencesWinsTheLevel() {
        for (String name : level.getDiffs().keySet()) {
            assertFalse(game.isLevelCompleted());
            game.handleTap(centre(name), 0);
        }

        assertTrue(game.isLevelCompleted());
        assertTrue(level.isWon());
        assertEquals(5, ((GameController.SelectionEvent) events.get(4)).getDiffIndex());
    }

    private Point<Integer> centre(String diffName) {
        Bounds<Integer> bounds = game.findDiffBounds(diffName);
        return new Point<>(bounds.getPosition().getX() + bounds.getSize().getWidth() / 2,
                bounds.getPosition().getY() + bounds.getSize().getHeight() / 2);
    }
}
