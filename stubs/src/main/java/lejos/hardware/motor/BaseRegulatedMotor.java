// Stand-in for the EV3 brick's leJOS class lejos.hardware.motor.BaseRegulatedMotor:
// a motor that prints each turn and reaches its angle at once.
package lejos.hardware.motor;

import lejos.hardware.port.Port;
import lejos.robotics.RegulatedMotor;

public class BaseRegulatedMotor implements RegulatedMotor {
    private final Port port;
    private int tachoCount = 0;

    BaseRegulatedMotor(Port port) {
        this.port = port;
    }

    public void rotateTo(int limitAngle, boolean immediateReturn) {
        System.out.println("motor " + port.getName() + " rotate to " + limitAngle);
        tachoCount = limitAngle;
    }

    public void flt(boolean immediateReturn) {
        System.out.println("motor " + port.getName() + " float");
    }

    public int getTachoCount() {
        return tachoCount;
    }

    /**
     * Always false in this stub, unlike a real motor, which reports true while turning.
     */
    public boolean isMoving() {
        return false;
    }

    // speed and acceleration: the stand-in turns at once
    public void setSpeed(int speed) {
    }

    public void setAcceleration(int acceleration) {
    }

    public float getMaxSpeed() {
        return 900;  // degrees a second
    }

    public void close() {
    }
}
