// Stand-in for the EV3 brick's leJOS class lejos.hardware.Sound: a tone is printed, not played.
package lejos.hardware;

public class Sound {
    public static void playTone(int freq, int duration) {
        System.out.println("tone " + freq + " Hz " + duration + " ms");
    }
}
