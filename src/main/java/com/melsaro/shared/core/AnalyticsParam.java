package com.melsaro.shared.core;

/**
 * Names the parameter kinds attached to analytics events, such as score, ids and error details.
 */
public enum AnalyticsParam {
    SCORE("score"),
    APP_ID("app_id"),
    LEVEL_ID("level_id"),
    PUZZLE_ID("puzzle_id"),
    PRODUCT_ID("product_id"),
    ERROR_MESSAGE("error_message"),
    ERROR_STACK("error_stack");

    AnalyticsParam(String id) {}
}
