// Stand-in for the EV3 brick's leJOS type lejos.hardware.port.Port: a named port of the brick.
package lejos.hardware.port;

public class Port {
    private final String name;

    Port(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
