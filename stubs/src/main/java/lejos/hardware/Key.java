// Stand-in for the EV3 brick's leJOS class lejos.hardware.Key: a key of the brick,
// held down while Button's reader of standard input presses it.
package lejos.hardware;

public class Key {
    final String name;
    volatile boolean down = false;

    Key(String name) {
        this.name = name;
    }

    public boolean isDown() {
        return down;
    }

    public boolean isUp() {
        return !down;
    }
}
