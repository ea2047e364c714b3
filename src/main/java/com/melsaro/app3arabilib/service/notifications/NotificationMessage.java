package com.melsaro.app3arabilib.service.notifications;

/**
 * The text of a reminder, as a string resource id.
 */
public class NotificationMessage {

    /**
     * 0 means no text, and the scheduler posts nothing for it.
     */
    private final int textRes;

    public NotificationMessage(int textRes) {
        this.textRes = textRes;
    }

    public int getTextRes() {
        return textRes;
    }
}
