// Stand-in for the EV3 brick's leJOS class lejos.hardware.motor.EV3MediumRegulatedMotor.
package lejos.hardware.motor;

import lejos.hardware.port.Port;

public class EV3MediumRegulatedMotor extends BaseRegulatedMotor {
    public EV3MediumRegulatedMotor(Port port) {
        super(port);
    }
}
