/*
 * Program entry point: builds the start menu, which then runs everything.
 */
package brabevel;

public class BrabeVel {
    public static void main(String[] args)
    {
        new MainMenu();
    }
}
