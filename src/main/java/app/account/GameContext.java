/*
 * Hands out the game's managers from one shared context: each accessor looks up a manager by that
 * class's static key and casts the result. A manager registered under that key must be of the cast
 * type, or the call throws ClassCastException.
 */
package app.account;

import app.game.profile.GameWorldManager;
import com.melsaro.app3arabilib.core.CoreContext;
import java.util.Map;

public class GameContext extends CoreContext {

    public static String TAG = "A3GameContext",
            NAME = "A3GameContext";

    private GameContext() {
    }

    /**
     * Created when the class loads, and the constructor is private, so getInstance always returns
     * this one object.
     */
    private static GameContext INSTANCE = new GameContext();

    public static GameContext getInstance() {
        return INSTANCE;
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * GameLevelManager is abstract, so a concrete subclass must be the one registered.
     */
    public GameLevelManager getLevelManager() {
        return (GameLevelManager) getManager(GameLevelManager.TAG);
    }

    public GameWorldManager getProfileManager() {
        return (GameWorldManager) getManager(GameWorldManager.NAME);
    }

    public PlayerAccount getSettings() {
        return (PlayerAccount) getManager(PlayerAccount.accountName);
    }

    @Override
    protected void configure(Map<String, Object> listeners) {
        super.configure(listeners);
    }

    @Override
    public String getTag() {
        return NAME;
    }

}
