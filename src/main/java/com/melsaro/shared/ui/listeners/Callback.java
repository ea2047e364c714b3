/*
 * Listener with one method for a positive outcome and one for a negative outcome.
 */
package com.melsaro.shared.ui.listeners;

public interface Callback {
    void onPositive();
    void onNegative();
}
