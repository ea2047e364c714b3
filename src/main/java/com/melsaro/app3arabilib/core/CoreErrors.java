package com.melsaro.app3arabilib.core;

/**
 * The framework's errors. Managers implement this, so {@code CoreManager.CoreException} names the
 * same class.
 */
public interface CoreErrors {

    /**
     * Declared in an interface, so it is implicitly public and static.
     */
    class CoreException extends Exception {

        public CoreException(String message) {
            super(message);
        }

        public CoreException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
