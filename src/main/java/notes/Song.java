package notes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Song: its name and its notes, played from the front.
 *
 * An .EV3song file holds one note a line, five whole numbers separated by spaces:
 * tone (0 - 6 for c d e f g a h), sharp (1 or 0), octave, on (1) or off (0), time in ms.
 */
public class Song {
    private final String name;

    private final ArrayList<Note> notes = new ArrayList<>();

    public Song(String name) {
        this.name = name;
    }

    /**
     * Reads the file's notes up to the first line that can't be read, sorted by time.
     */
    public Song(File file) {
        // Name is the file name with ".EV3song" removed.
        this(file.getName().replace(".EV3song", ""));
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                // Runs of spaces split the values. A blank or short line throws here, so reading
                // stops there and later lines are lost.
                String[] values = line.trim().split(" +");
                appendNote(new Note(Byte.parseByte(values[0]), values[1].equals("1"), Byte.parseByte(values[2]),
                        values[3].equals("1"), Integer.parseInt(values[4])));
            }
        } catch (IOException | RuntimeException ex) {
            // the notes read before stay
        }
        // Sorted even when reading stopped early.
        sortByTime();
    }

    public String getName() {
        return name;
    }

    public int size() {
        return notes.size();
    }

    public Note getNote(int index) {
        return notes.get(index);
    }

    public void appendNote(Note note) {
        notes.add(note);
    }

    /**
     * Stable: notes of one time keep their order.
     */
    public void sortByTime() {
        notes.sort(Comparator.comparingInt(Note::getTime));
    }

    public boolean isEmpty() {
        return notes.isEmpty();
    }

    /**
     * Throws on an empty song; check isEmpty first.
     */
    public Note getFirstNote() {
        return notes.get(0);
    }

    /**
     * Later notes shift down by one.
     */
    public void removeFirstNote() {
        notes.remove(0);
    }
}
