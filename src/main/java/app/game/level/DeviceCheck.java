package app.game.level;

/**
 * Tells whether the device can play the game: whether the app may use enough memory to hold a
 * puzzle's full-size pictures.
 */
public class DeviceCheck {

    /** A full-size puzzle picture: 1080 x 864 pixels of 4 bytes. */
    private static final long PICTURE_BYTES = 1080L * 864L * 4L;

    /** The pictures a round holds at once: the picture, the overlay and the two shown. */
    private static final int PICTURES_PER_ROUND = 4;

    private DeviceCheck() {
    }

    /**
     * @return true when the memory the app may use holds a round's pictures
     */
    public static boolean isSupportedDevice() {
        // 1080 x 864 x 4 = 3,732,480 bytes a picture; times 4 pictures, 14,929,920 bytes must fit.
        return Runtime.getRuntime().maxMemory() >= PICTURE_BYTES * PICTURES_PER_ROUND;
    }
}
