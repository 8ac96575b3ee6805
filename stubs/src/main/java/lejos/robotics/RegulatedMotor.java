// Stand-in for the EV3 brick's leJOS interface lejos.robotics.RegulatedMotor, with the members the program calls.
package lejos.robotics;

public interface RegulatedMotor {
    void rotateTo(int limitAngle, boolean immediateReturn);

    void flt(boolean immediateReturn);

    int getTachoCount();

    boolean isMoving();

    void setSpeed(int speed);

    void setAcceleration(int acceleration);

    float getMaxSpeed();

    void close();
}
