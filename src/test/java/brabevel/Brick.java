package brabevel;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * BrabeVel started as the README starts it, in a working folder: key names are typed on its input,
 * its screen and motor lines are read from its output.
 */
class Brick implements AutoCloseable {
    /**
     * Longest wait of expect and exitCode.
     */
    private static final long timeoutMs = 60000;
    /**
     * 189 characters: a top border line, then 8 rows of 18 columns, each row with a border on both
     * sides and a newline.
     */
    private static final int screenLength = 9 * 21;   // a border and 8 rows of 18 columns
    private final Process process;
    private final PrintStream keys;
    /**
     * StringBuffer, because the reader thread appends while the test thread reads.
     */
    private final StringBuffer output = new StringBuffer();
    /**
     * Offset just after the last match, so each expect finds only text printed later.
     */
    private int seen = 0;

    Brick(File folder, String... javaOptions) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.addAll(Arrays.asList(javaOptions));
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), "brabevel.BrabeVel"));
        // Error output is merged, so it shows up in failure messages.
        process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true).start();
        keys = new PrintStream(process.getOutputStream(), true);
        Thread reader = new Thread(() -> {
            try (Reader in = new InputStreamReader(process.getInputStream())) {
                int c;
                while ((c = in.read()) != -1) output.append((char) c);
            } catch (IOException ex) {
            }
        });
        // A daemon thread keeps no test JVM alive after the process ends.
        reader.setDaemon(true);
        reader.start();
    }

    /** A master waiting for its slaves. */
    static Brick master(File folder) throws Exception {
        Brick brick = new Brick(folder);
        // Start menu: DOWN then ENTER moves from Slave to the master choice.
        brick.expect("> Slave");
        brick.press("DOWN", "ENTER");
        brick.expect("Turn on all");
        return brick;
    }

    static void write(File folder, String name, String text) throws IOException {
        Files.write(new File(folder, name).toPath(), text.getBytes());
    }

    /** settings.set: tones, sharps, octaves and motor types of A to D. */
    static void settings(File folder, int... values) throws IOException {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        Files.write(new File(folder, "settings.set").toPath(), bytes);
    }

    void press(String... names) {
        // Each key name goes on one line, flushed by the autoflushing stream.
        for (String name : names) keys.println(name);
    }

    /** Waits for the text after what was expected before; returns the screen that shows it. */
    String expect(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        int at, top = 0;
        // Waits until the text appears after seen and the whole screen around it has arrived. top
        // is the last "+-" border before the match.
        while ((at = output.indexOf(text, seen)) < 0
                || output.length() < (top = output.lastIndexOf("+-", at)) + screenLength) {
            if (System.currentTimeMillis() > end) fail("no \"" + text + "\" after:\n" + output.substring(seen));
            Thread.sleep(50);
        }
        seen = at + text.length();
        return output.substring(top, top + screenLength);
    }

    /** Row y of a screen that expect returned. */
    static String row(String screen, int y) {
        return screen.split("\n")[y + 1].substring(1, 19);
    }

    int exitCode() throws InterruptedException {
        assertTrue("still running:\n" + output.substring(seen), process.waitFor(timeoutMs, TimeUnit.MILLISECONDS));
        return process.exitValue();
    }

    @Override
    public void close() throws InterruptedException {
        process.destroyForcibly().waitFor();
    }
}
