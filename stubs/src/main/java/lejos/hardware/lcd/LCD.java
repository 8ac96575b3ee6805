// Stand-in for the EV3 brick's leJOS class lejos.hardware.lcd.LCD: 18 columns by 8 rows of text,
// printed to standard output whenever it has changed.
package lejos.hardware.lcd;

import java.util.Arrays;

import lejos.utility.Delay;

public class LCD {
    private static final int columns = 18, rows = 8;
    private static final char[][] screen = new char[rows][columns];

    static {
        clear();
        Thread printer = new Thread(LCD::printChanges);
        printer.setDaemon(true);
        printer.start();
    }

    public static synchronized void drawString(String str, int x, int y) {
        if (y < 0 || y >= rows) return;
        for (int i = 0; i < str.length(); i++) {
            if (x + i >= 0 && x + i < columns) screen[y][x + i] = str.charAt(i);
        }
    }

    public static synchronized void clear() {
        for (int y = 0; y < rows; y++) clear(y);
    }

    public static synchronized void clear(int y) {
        if (y >= 0 && y < rows) Arrays.fill(screen[y], ' ');
    }

    private static synchronized String show() {
        StringBuilder text = new StringBuilder("+------------------+\n");
        for (char[] row : screen) text.append('|').append(row).append("|\n");
        return text.toString();
    }

    // about five times a second, prints the whole screen if it has changed
    private static void printChanges() {
        String shown = "";
        while (true) {
            String now = show();
            if (!now.equals(shown)) System.out.print(now);
            shown = now;
            Delay.msDelay(200);
        }
    }
}
