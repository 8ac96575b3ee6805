// Stand-in for the EV3 brick's leJOS class lejos.hardware.Button: the brick's keys,
// pressed by typing their names on standard input, one a line.
package lejos.hardware;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import lejos.utility.Delay;

public class Button {
    public static final Key ENTER = new Key("ENTER"),
                            ESCAPE = new Key("ESCAPE"),
                            UP = new Key("UP"),
                            DOWN = new Key("DOWN"),
                            LEFT = new Key("LEFT"),
                            RIGHT = new Key("RIGHT");
    private static final Key[] keys = {ENTER, ESCAPE, UP, DOWN, LEFT, RIGHT};

    static {
        Thread reader = new Thread(Button::readKeys);
        reader.setDaemon(true);
        reader.start();
    }

    // each key named on a line is held down 300 ms, then up 300 ms,
    // so that the program's polling loops see each press once
    private static void readKeys() {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                for (Key key : keys) {
                    if (key.name.equals(line.trim())) {
                        key.down = true;
                        Delay.msDelay(300);
                        key.down = false;
                        Delay.msDelay(300);
                    }
                }
            }
        } catch (IOException ex) {
        }
    }
}
