package utils;

import lejos.hardware.Key;
import lejos.utility.Delay;

/**
 * Button utilities.
 */
public class Buttons {

    /**
     * Blocks until the given {@code key} is released.
     *
     * @param key the button to wait on
     */
    public static void waitForRelease(Key key) {
        while (key.isDown()) {
            // Polling every 200 ms notices a release up to 200 ms late.
            Delay.msDelay(200);
        }
    }
}
