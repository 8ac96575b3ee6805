// Stand-in for the EV3 brick's leJOS class lejos.hardware.port.MotorPort: its motor ports A to D.
package lejos.hardware.port;

public class MotorPort {
    public static final Port A = new Port("A"), B = new Port("B"), C = new Port("C"), D = new Port("D");
}
