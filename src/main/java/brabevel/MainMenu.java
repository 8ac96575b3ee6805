/*
 * Shows a two-item start menu (Slave, Master) and polls the EV3 buttons every 100 ms until ENTER
 * is pressed. UP and DOWN move the cursor with wrap-around, and ESC ends the program. The chosen
 * role's constructor then runs the rest of the program.
 */
package brabevel;

import lejos.hardware.Button;
import lejos.hardware.lcd.LCD;
import lejos.utility.Delay;

import utils.Buttons;

public class MainMenu {
    public MainMenu()
    {
        Delay.msDelay(500);
        menuLoop();
    }
    
    private void menuLoop() {
        byte actualLine = 0;
        byte itemCount = 2;
        LCD.clear();        
        while (!Button.ENTER.isDown())
        {
            LCD.drawString("PianoPlay EV3", 2, 0);
            
            LCD.drawString("  Slave", 0, 2);
            LCD.drawString("  Master", 0, 3);
            
            // Items start on screen row 2, so the cursor row is actualLine + 2; for example,
            // actualLine 1 puts '>' on row 3, beside Master.
            LCD.drawString(">", 0, actualLine + 2);
            
            if (Button.DOWN.isDown())
            {
                if (actualLine < itemCount - 1) {
                    actualLine ++;
                } else {
                    actualLine = 0;
                }
                Buttons.waitForRelease(Button.DOWN);
            }
            if (Button.UP.isDown())
            {
                if (actualLine > 0) {
                    actualLine --;
                } else {
                    actualLine = (byte)(itemCount - 1);
                }
                Buttons.waitForRelease(Button.UP);
            }
            
            Delay.msDelay(100);
            
            if (Button.ESCAPE.isDown()) {
                Buttons.waitForRelease(Button.ESCAPE);
                System.exit(0);
            }
        }
        // Waiting for release keeps the still-held ENTER from being read as a press by the next
        // screen's button loop.
        Buttons.waitForRelease(Button.ENTER);
        
        switch (actualLine) {
            case 0: new Slave(); break;
            case 1: new Master(); break;
        }
    }
}
