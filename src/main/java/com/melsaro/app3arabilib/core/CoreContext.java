package com.melsaro.app3arabilib.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's managers, registered by name: configured each with its section of the context's
 * settings, then initialized, reset (which loads their data) and saved together.
 */
public abstract class CoreContext extends CoreManager {

    /**
     * A linked map keeps registration order for configure, initialize, reset and save; a second
     * manager with the same name replaces the first in its original place.
     */
    private final Map<String, CoreManager> modules = new LinkedHashMap<>();

    public void registerModule(Object module) {
        // Anything that is not a CoreManager fails here with ClassCastException.
        CoreManager manager = (CoreManager) module;
        modules.put(manager.getName(), manager);
    }

    public Object getManager(String name) {
        return modules.get(name);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void configure(Map<String, Object> settings) {
        super.configure(settings);
        for (CoreManager module : modules.values()) {
            // Reads this.settings rather than the argument, so with a null argument the managers
            // read from the context's current map.
            module.configure((Map<String, Object>) this.settings.get(module.getName()));
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        for (CoreManager module : modules.values()) {
            module.initialize();
        }
    }

    @Override
    public void reset() throws CoreException {
        super.reset();
        for (CoreManager module : modules.values()) {
            module.reset();
        }
    }

    @Override
    public void onSave() throws CoreException {
        super.onSave();
        for (CoreManager module : modules.values()) {
            module.onSave();
        }
    }

    /** The player's account among the modules, or null. */
    public Account getAccount() {
        // The first Account in registration order.
        for (CoreManager module : modules.values()) {
            if (module instanceof Account) {
                return (Account) module;
            }
        }
        return null;
    }
}
