/*
 * Runs the program in an empty folder and walks its main menu: the cursor starts on Slave, DOWN
 * moves to Master, a second DOWN wraps back to Slave, UP goes to Master again, and ESCAPE should
 * end the program with exit code 0.
 */
package brabevel;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainMenuTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void cursorWrapsAndEscapeExits() throws Exception {
        try (Brick brick = new Brick(temp.getRoot())) {
            brick.expect("PianoPlay EV3");
            brick.expect("> Slave");
            brick.press("DOWN");
            brick.expect("> Master");
            // Each expect searches only after the last match, so this "> Slave" must come from a
            // later screen.
            brick.press("DOWN");
            brick.expect("> Slave");
            brick.press("UP");
            brick.expect("> Master");
            brick.press("ESCAPE");
            assertEquals(0, brick.exitCode());
        }
    }
}
