/*
 * Names the startup screens and whether each should be shown; the splash, initializer and language
 * pick screens route by it.
 */
package com.melsaro.app3arabilib.views.activties;

public interface StartupRouter {
    Class<?> getInitializerClass();
    boolean shouldShowInitializer();

    Class<?> getLanguagePickClass();
    boolean shouldShowLanguagePick();

    Class<?> getTutorialClass();
    boolean shouldShowTutorial();

    Class<?> getMainClass();
}
