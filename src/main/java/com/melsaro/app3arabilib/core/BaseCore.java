package com.melsaro.app3arabilib.core;

/**
 * The base of the app's shared core object.
 */
public abstract class BaseCore {
}
