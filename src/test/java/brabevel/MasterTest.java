/*
 * Checks the master with no slave started. Brick.master leaves the program waiting for slaves,
 * ENTER goes on with none connected, and the song menu then lists the folder's .EV3song files.
 */
package brabevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MasterTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void withoutSlavesGoesOnToTheSongMenu() throws Exception {
        // One note (c, not sharp, octave 4, on, at 0 ms) is enough to give the menu a song.
        Brick.write(temp.getRoot(), "scale.EV3song", "0 0 4 1 0\n");
        try (Brick master = Brick.master(temp.getRoot())) {
            master.press("ENTER");
            master.expect("0 slaves connected");
            master.expect("Select a song");
            // A row border followed by the cursor at the row's first column.
            master.expect("|>");
            master.press("ESCAPE");
            assertEquals(0, master.exitCode());
        }
    }

    @Test
    public void songMenuScrollsWrapsAndLoads() throws Exception {
        File folder = temp.newFolder();
        for (int i = 1; i <= 8; i++) Brick.write(folder, "song" + i + ".EV3song", "0 0 4 1 0\n");
        try (Brick master = Brick.master(folder)) {
            master.press("ENTER");
            master.expect("Select a song");
            String[] names = new String[8];
            String screen = master.expect("|>");
            // Rows 2 to 7 show six songs after two columns of cursor or space, so the names are
            // taken from the screen, not from the order in which files were written.
            for (int y = 2; y < 8; y++) names[y - 2] = Brick.row(screen, y).substring(2).trim();
            // With 8 songs and 6 rows, the last page starts at song index 2 (8 - 6), so row 2
            // shows names[2] and row 7 holds the cursor.
            master.press("UP");             // from the first to the last, scrolled
            screen = master.expect("|>");
            assertEquals(names[2], Brick.row(screen, 2).trim());
            names[6] = Brick.row(screen, 6).trim();
            names[7] = Brick.row(screen, 7).substring(2).trim();
            assertEquals("> " + names[7], Brick.row(screen, 7).trim());
            master.press("DOWN");           // from the last to the first
            screen = master.expect("|>");
            assertEquals("> " + names[0], Brick.row(screen, 2).trim());
            // Six DOWNs from song 0 reach song 6, one beyond row 7's song 5, so the page moves
            // down one and row 2 shows names[1].
            master.press("DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN");   // past the page's last line
            screen = master.expect("|> " + names[6]);
            assertEquals(names[1], Brick.row(screen, 2).trim());
            master.press("ENTER");
            screen = master.expect("Play song");
            assertEquals(names[6].replace(".EV3song", ""), Brick.row(screen, 0).trim());
        }
        // An empty folder should end with this message and exit code 0.
        try (Brick master = Brick.master(temp.newFolder())) {
            master.press("ENTER");
            master.expect("No songs found!");
            assertEquals(0, master.exitCode());
        }
    }

    @Test
    public void playLoopPlaysOneSongAfterAnother() throws Exception {
        Brick.write(temp.getRoot(), "one.EV3song", "0 0 4 1 0\n0 0 4 0 200\n");
        Brick.write(temp.getRoot(), "two.EV3song", "1 0 4 1 0\n1 0 4 0 200\n");
        // Only A has a tone; each song holds one note, on at 0 and off at 200, so its turn
        // direction tells which song played.
        Brick.settings(temp.getRoot(), 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 1, 0, 0, 0);   // A: large c4, d4 the other way
        try (Brick master = Brick.master(temp.getRoot())) {
            master.press("ENTER");
            master.expect("|>");
            master.press("RIGHT");
            master.expect("Play loop");
            master.press("ENTER");
            // Row 2 of the waiting screen names the song, and the first song is not fixed, so the
            // expected direction is chosen from it.
            String first = Brick.row(master.expect("Wait for slaves"), 2).trim();
            master.expect(first.startsWith("one") ? "motor A rotate to 39" : "motor A rotate to -39");
            String second = Brick.row(master.expect("Wait for slaves"), 2).trim();
            assertNotEquals(first, second);
            master.expect(second.startsWith("one") ? "motor A rotate to 39" : "motor A rotate to -39");
        }
    }
}
