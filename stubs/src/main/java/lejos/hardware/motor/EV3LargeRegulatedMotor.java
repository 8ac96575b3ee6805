// Stand-in for the EV3 brick's leJOS class lejos.hardware.motor.EV3LargeRegulatedMotor.
package lejos.hardware.motor;

import lejos.hardware.port.Port;

public class EV3LargeRegulatedMotor extends BaseRegulatedMotor {
    public EV3LargeRegulatedMotor(Port port) {
        super(port);
    }
}
