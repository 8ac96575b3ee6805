// Stand-in for the EV3 brick's leJOS class lejos.utility.Delay.
package lejos.utility;

public class Delay {
    public static void msDelay(long period) {
        try {
            Thread.sleep(period);
        } catch (InterruptedException ex) {
        }
    }
}
