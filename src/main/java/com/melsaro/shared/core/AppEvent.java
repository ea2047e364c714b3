package com.melsaro.shared.core;

/**
 * Lists the app-level events sent to analytics. Each constant carries the event name string that
 * getEventName returns; for example, INIT_FAILED gives "init_fail".
 */
public enum AppEvent {
    INIT_SUCCESS("init_success"),
    INIT_FAILED("init_fail"),
    INIT_FAILED_ON_COPY_RESOURCES("init_failed_on_copy_resources"),
    INIT_FAILED_ON_MIGRATION("init_failed_on_migration"),
    INIT_FAILED_UNKNOWN_REASON("init_failed_unknown_reason"),
    GAME_LEVEL_LOAD_FAILED("game_level_load_failed"),
    GAME_LEVEL_DOWNLOAD_FAILED("game_level_download_failed"),
    GAME_END_WIN("game_end_win"),
    RATE_GOOD_RATE("rate_good_rate"),
    RATE_BAD_RATE("rate_bad_rate"),
    GAME_END_LOSE("game_end_lose");

    private String eventName;

    AppEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
