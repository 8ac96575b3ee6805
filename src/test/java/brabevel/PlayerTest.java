/*
 * Checks that A's settings are stepped on the player screen, written to settings.set and read by a
 * later run in the same folder, and that the motors turn one way for a motor's own tone and the
 * other way for the tone above it. The A row reads tone, sharp, octave, motor type.
 */
package brabevel;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlayerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void settingsAreSavedAndLoaded() throws Exception {
        Brick.write(temp.getRoot(), "scale.EV3song", "0 0 4 1 0\n");
        try (Brick master = Brick.master(temp.getRoot())) {
            master.press("ENTER");
            master.expect("tone 800 Hz 200 ms");    // settings.set made
            master.expect("|>");
            master.press("ENTER");
            master.expect("Play song");
            // After DOWN, ENTER steps A's current value and RIGHT moves to the next one, so each
            // of the four values steps once.
            master.press("DOWN", "ENTER", "RIGHT", "ENTER", "RIGHT", "ENTER", "RIGHT", "ENTER");
            master.expect("A: d # 1 1");
            master.press("ESCAPE");
            master.expect("Select a song");
            master.press("ESCAPE");
            assertEquals(0, master.exitCode());
        }
        // A new process in the same folder should show the values saved by the first run.
        try (Brick master = Brick.master(temp.getRoot())) {
            master.press("ENTER");
            master.expect("|>");
            master.press("ENTER");
            master.expect("A: d # 1 1");
        }
        // the last values step round to the first
        Brick.settings(temp.getRoot(), 6, 0, 0, 0, 1, 0, 0, 0, 7, 0, 0, 0, 3, 0, 0, 0);
        try (Brick master = Brick.master(temp.getRoot())) {
            master.press("ENTER");
            master.expect("|>");
            master.press("ENTER");
            master.expect("A: h # 7 3");
            master.press("DOWN", "ENTER", "RIGHT", "ENTER", "RIGHT", "ENTER", "RIGHT", "ENTER");
            // Each value wraps: h to c, sharp to blank, octave 7 to -2, type 3 to 0.
            master.expect("A: c  -2 0");
        }
    }

    @Test
    public void motorsTurnForPrimaryAndSecondaryTones() throws Exception {
        // A: large h4 and c5, B: medium d4 and f4, C: custom large c4 and c#4, D: medium a2 and c3
        Brick.settings(temp.getRoot(), 6, 1, 0, 5, 0, 0, 0, 0, 4, 4, 4, 2, 1, 2, 3, 2);
        Brick.write(temp.getRoot(), "tones.EV3song", "6 0 4 1 0\n6 0 4 0 100\n0 0 5 1 100\n0 0 5 0 200\n"
                + "1 0 4 1 200\n1 0 4 0 300\n3 0 4 1 300\n3 0 4 0 400\n"
                + "0 0 4 1 400\n0 0 4 0 500\n0 1 4 1 500\n0 1 4 0 600\n"
                + "5 0 2 1 600\n5 0 2 0 700\n0 0 3 1 700\n0 0 3 0 800\n");
        String[] turns = {"A rotate to 39", "A rotate to 0", "A rotate to -39", "A rotate to 0",
                          "B rotate to 28", "B rotate to 0", "B rotate to -28", "B rotate to 0",
                          "C rotate to 18", "C rotate to 0", "C rotate to -18", "C rotate to 0",
                          "D rotate to 28", "D rotate to 0", "D rotate to -28", "D rotate to 0"};
        try (Brick master = Brick.master(temp.getRoot())) {
            master.press("ENTER");
            master.expect("|>");
            master.press("ENTER");
            master.expect("Play song");
            master.press("ENTER");
            // The newline keeps "to 0" from matching a longer angle, and expect's order requires
            // the turns in this sequence, on then off for every note.
            for (String turn : turns) master.expect("motor " + turn + "\n");
            master.expect("motor D float");
            master.expect("Select a song");
            // D stepped from medium a2 to h2: c3 the other way
            Brick.write(temp.getRoot(), "tones.EV3song", "0 0 3 1 0\n0 0 3 0 100\n");
            // The test expects the rewritten one-note file to be what plays now.
            master.press("ENTER");
            master.expect("Play song");
            master.press("DOWN", "DOWN", "DOWN", "DOWN", "ENTER", "DOWN", "ENTER");
            master.expect("motor D rotate to -28\n");
        }
    }
}
