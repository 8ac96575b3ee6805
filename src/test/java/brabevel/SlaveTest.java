/*
 * Checks the slave side, started with -Dmaster=127.0.0.1. With no master it should report that it
 * can't connect and exit with 1; with a master in another folder, the slave plays the song the
 * master chooses, using the slave's own settings.
 */
package brabevel;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SlaveTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void withoutMasterExits() throws Exception {
        // No master process is running, so the connection has to fail.
        try (Brick slave = new Brick(temp.getRoot(), "-Dmaster=127.0.0.1")) {
            slave.expect("> Slave");
            slave.press("ENTER");
            slave.expect("Can't connect");
            slave.expect("to master!");
            assertEquals(1, slave.exitCode());
        }
    }

    @Test
    public void playsTheSongThatTheMasterSends() throws Exception {
        File masterFolder = temp.newFolder(), slaveFolder = temp.newFolder();
        // c0 last: the tone that the rows switched off keep, which no motor plays
        Brick.write(masterFolder, "duet.EV3song", "0 0 4 1 0\n0 0 4 0 300\n2 0 4 1 300\n2 0 4 0 600\n3 0 4 1 600\n3 0 4 0 900\n"
                + "0 0 0 1 900\n0 0 0 0 1000\n");
        Brick.settings(masterFolder, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 1, 0, 0, 0);   // A: large c4
        Brick.settings(slaveFolder, 2, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 1, 0, 0, 0);    // A: large e4, f4 the other way
        try (Brick master = Brick.master(masterFolder); Brick slave = new Brick(slaveFolder, "-Dmaster=127.0.0.1")) {
            slave.expect("> Slave");
            // The slave joins before the master stops waiting, so the master counts 1 slave.
            slave.press("ENTER");
            slave.expect("Play song");
            master.press("ENTER");
            master.expect("1 slaves connected");
            master.expect("Select a song");
            master.expect("|>");
            master.press("ENTER");
            master.expect("Play song");
            slave.press("ENTER");
            slave.expect("duet");
            master.press("ENTER");
            // The slave's A plays e4 at 300 ms (39) and f4 at 600 ms (-39); the master's A turns
            // only for c4, as the song has no d4.
            for (String turn : new String[] {"39", "0", "-39", "0"}) slave.expect("motor A rotate to " + turn + "\n");
            master.expect("motor A rotate to 39\n");
            master.expect("motor A rotate to 0\n");
            master.expect("Select a song");
        }
    }
}
