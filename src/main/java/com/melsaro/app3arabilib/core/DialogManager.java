package com.melsaro.app3arabilib.core;

import java.util.ArrayList;
import java.util.List;

import app.dialog.BaseDialog;

/**
 * The dialogs on screen, so that all of them can be closed at once.
 */
public class DialogManager {

    private final List<BaseDialog> dialogs = new ArrayList<>();

    public void register(BaseDialog dialog) {
        // A dialog registered twice is kept once.
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    public void unregister(BaseDialog dialog) {
        dialogs.remove(dialog);
    }

    public void dismissAll() {
        // Iterates over a copy, so a dismiss that unregisters the dialog does not disturb the
        // loop.
        for (BaseDialog dialog : new ArrayList<>(dialogs)) {
            dialog.dismiss();
        }
        dialogs.clear();
    }
}
