/*
 * Reads .EV3song files into Song objects and checks the name taken from the file, the parsed note
 * fields, the stable sort by time, and that reading stops at the first line that can't be parsed.
 */
package notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SongTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File write(String name, String text) throws IOException {
        File file = new File(temp.getRoot(), name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void readsNotesInTimeOrder() throws IOException {
        // Times 2000, 0, 2500, 2000 sort to 0, 2000 (e4 on), 2000 (c#3 off), 2500.
        Song song = new Song(write("tune.EV3song", "4 0 4 1 2000\n0 1 3 1 0\n4 0 4 0 2500\n0 1 3 0 2000\n"));
        assertEquals("tune", song.getName());
        assertEquals(4, song.size());
        Note first = song.getNote(0);
        assertEquals(0, first.getType());
        assertTrue(first.isSharp());
        assertEquals(3, first.getNumber());
        assertTrue(first.isOn());
        assertEquals(0, first.getTime());
        // notes of one time keep the file's order
        assertTrue(song.getNote(1).equalsTone((byte) 4, false, (byte) 4) && song.getNote(1).isOn());
        assertTrue(song.getNote(2).equalsTone((byte) 0, true, (byte) 3) && !song.getNote(2).isOn());
        assertEquals(2500, song.getNote(3).getTime());
    }

    @Test
    public void keepsTheNotesBeforeWhatCantBeRead() throws IOException {
        // "not a note" fails to parse, so the valid note at 500 after it is not read: 2 notes.
        assertEquals(2, new Song(write("garbled.EV3song", "0 0 4 1 0\n0 0 4 0 400\nnot a note\n1 0 4 1 500\n")).size());
        // A line of three numbers fails on its fourth value, leaving 1 note.
        assertEquals(1, new Song(write("short.EV3song", "0 0 4 1 0\n0 0 4\n")).size());
        // A missing file fails on opening and leaves an empty song.
        assertTrue(new Song(new File(temp.getRoot(), "missing.EV3song")).isEmpty());
    }
}
