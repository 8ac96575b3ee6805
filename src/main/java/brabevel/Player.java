/*
 * Drives up to four motors, one per port A–D, each striking two tones: the configured primary tone
 * by turning one way from a rest position, and a derived secondary tone by turning the other way.
 * update is called repeatedly with the current song time. While idle it blocks in a settings menu
 * where tone and motor type per port are edited and saved to a file. While playing it takes the
 * first due note from the Song, moves the matching motor and removes the note. Playback starts
 * from the menu or through remoteStart, and both set up the motors and secondary tones before any
 * note is handled.
 */
package brabevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lejos.hardware.Button;
import lejos.hardware.Sound;
import lejos.hardware.lcd.LCD;
import lejos.hardware.motor.EV3LargeRegulatedMotor;
import lejos.hardware.motor.EV3MediumRegulatedMotor;
import lejos.hardware.port.MotorPort;
import lejos.hardware.port.Port;
import lejos.robotics.RegulatedMotor;
import lejos.utility.Delay;

import notes.Note;
import notes.Song;

import utils.Buttons;

public class Player {
    /**
     * Degrees to turn away from the rest position for each motor type, indexed by motorTypes;
     * entry 0 goes with type 0, which has no motor.
     */
    private static final byte[] motorTypeDegrees = {0, 39, 28, 18};
    /**
     * Tone letters indexed by tone type 0–6; the array length is also the wrap bound when tone
     * types are stepped.
     */
    private static final char[] toneNames = {'c', 'd', 'e', 'f', 'g', 'a', 'h'};
    private byte[] motorTypes = {0, 0, 0, 0};       // 0 = off, 1 = LEGO_L, 2 = LEGO_M, 3 = custom L
    /**
     * Filled by initMotors; an entry stays null for a port whose type is 0.
     */
    private RegulatedMotor[] motors = new RegulatedMotor[4];
    /**
     * Tacho count read when the motor was set up; strikes are measured from it and a note-off
     * turns back to it.
     */
    private int[] motorOffsets = new int[4];
    private byte[] toneTypes = {0, 0, 0, 0};        // ktoru notu z oktavy hrat (0 - 1 - 2 - 3 - 4 - 5 - 6)
    private boolean[] sharps = {false, false, false, false};   // ci je nota zvysena (#)
    /**
     * Octave of the primary tone; the menu cycles it through -2 to 7.
     */
    private byte[] toneNumbers = {0, 0, 0, 0};      // v ktorej oktave sa nota nachadza
    private byte[] secondaryToneTypes = {0, 0, 0, 0}; // ton hrany otocenim motora na opacnu stranu od stredovej polohy
    private boolean[] secondarySharps = {false, false, false, false};
    private byte[] secondaryToneNumbers = {0, 0, 0, 0};
    private boolean isPlaying = false;
    /**
     * On the master, playback is shifted by 90 ms and ends when the song runs out, and ESC in the
     * menu requests a new song instead of ending the program.
     */
    private final boolean isMaster;
    private final String settingsFileName = "settings.set";
    private boolean isSongMenuRequested = false;  // master hlasi, ze treba nacitat novu piesen
    private int displayCounter = 0; // pocitadlo volani, po 2000 sa
                                    // na displej vypise aktualny cas v milisekundach
    private Song song;
    
    /**
     * Settings are loaded first so the menu shows the stored values, and song gets a value so
     * update never sees null before setSong.
     */
    public Player(boolean isMaster)
    {
        this.isMaster = isMaster;
        loadSettings();
        this.song = new Song("");
    }
    
    /**
     * Returns the playing flag after this step. While not playing it calls updateDisplay, which
     * blocks until playback is started from the menu or, on the master, ESC is pressed, so one
     * call can last indefinitely.
     */
    public boolean update(int time) // metoda sa vola v nekonecnom cykle pri
                                    // nastavovani a prehravani
    {
        if (isPlaying)      // ak je pieseng aktivna ..
        {
            // ESC stops playback at once without handling the due note, and the caller is told
            // through the false result.
            if (Button.ESCAPE.isDown())
            {
                isPlaying = false;    // ukoncit prehravanie
                Buttons.waitForRelease(Button.ESCAPE);
                return this.isPlaying;
            }
            if (isMaster)
            {
                // Only the local copy changes; a note at 1000 ms plays on the master once the
                // caller passes 1090.
                time -= 90;   // master hra o 90 ms posunuto oproti slavom
                
                // An empty song ends the master's playback. After a 1 s pause the song-menu
                // request flag is set, and returning false makes Master stop the slaves.
                if (song.isEmpty())
                {
                    isPlaying = false;
                    Delay.msDelay(1000);
                    isSongMenuRequested = true;
                    return this.isPlaying;
                }
            }
            // The counter counts calls, not milliseconds, so how often the time is shown depends
            // on how fast the caller loops.
            displayCounter++;
            if (displayCounter > 2000)
            {
                displayCounter = 0;
                LCD.drawString(" Time: " + time + "     ", 0, 1);
            }
            if (!song.isEmpty())
            {
                // Only the first note is handled per call, so several notes due together are
                // played over successive calls; this relies on the song being in time order.
                Note next = song.getFirstNote();
                if (next.getTime() > time) return this.isPlaying;
                // The first motor whose primary or secondary tone matches gets the note, with
                // primary checked before secondary. A note that matches no motor is still removed
                // and so is skipped.
                for (byte i = 0; i < motorTypes.length; i++)
                {
                    if (motorTypes[i] == 0) continue;   // bez motora sa nehra
                    if (next.equalsTone(toneTypes[i], sharps[i], toneNumbers[i]))
                    {
                        playTone(i, true, next.isOn());
                        break;
                    } else if (next.equalsTone(secondaryToneTypes[i], secondarySharps[i], secondaryToneNumbers[i])) {
                        playTone(i, false, next.isOn());
                        break;
                    }
                }
                song.removeFirstNote();
            }
        } else {
            updateDisplay();
        }
        return this.isPlaying;
    }
    
    /**
     * Polls buttons every 100 ms in an endless loop and returns only when playback starts or the
     * master's ESC requests a song menu.
     */
    private void updateDisplay()    // zobrazuje sa len pri nastaveni 
                                    // parametrov a v pause pocas prehravania
    {
        byte actualLine = 0;
        byte itemCount = 5;
        byte actualColumn = 0;
        byte columnCount = 4;
        LCD.clear();
        
        while (true){
            LCD.drawString((song.getName().equalsIgnoreCase("") ? " PianoPlay EV3" : song.getName()) + "                ", 1, 0);
            
            LCD.drawString("    Play song", 0, 2);
            // Row text is the tone letter, " #" if sharp, the octave padded with a space when not
            // negative, then the motor type; for example, c sharp, octave 4, type 1 reads "  A: c
            // # 4 1".
            LCD.drawString("  A: " + toneNames[toneTypes[0]] + (sharps[0] ? " #" : "  ") + (toneNumbers[0] < 0 ? "" : " ") + toneNumbers[0] + " " + motorTypes[0], 0, 3);
            LCD.drawString("  B: " + toneNames[toneTypes[1]] + (sharps[1] ? " #" : "  ") + (toneNumbers[1] < 0 ? "" : " ") + toneNumbers[1] + " " + motorTypes[1], 0, 4);
            LCD.drawString("  C: " + toneNames[toneTypes[2]] + (sharps[2] ? " #" : "  ") + (toneNumbers[2] < 0 ? "" : " ") + toneNumbers[2] + " " + motorTypes[2], 0, 5);
            LCD.drawString("  D: " + toneNames[toneTypes[3]] + (sharps[3] ? " #" : "  ") + (toneNumbers[3] < 0 ? "" : " ") + toneNumbers[3] + " " + motorTypes[3], 0, 6);
            if (isMaster) {
                LCD.drawString("M", 0, 7);
            } else {
                LCD.drawString("S", 0, 7);
            }
            
            LCD.drawString(">", 0, actualLine + 2);
            LCD.drawString("          ", 4, 7);
            // The caret sits under the edited field at x = 5 + 2 * column; in "  A: c # 4 1"
            // column 0 is under 'c' (x 5), 1 under '#' (7), 2 under the octave (9) and 3 under the
            // motor type (11).
            LCD.drawString("^", 5 + actualColumn*2, 7);
            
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
            if (Button.RIGHT.isDown())
            {
                if (actualColumn < columnCount - 1) {
                    actualColumn ++;
                } else {
                    actualColumn = 0;
                }
                Buttons.waitForRelease(Button.RIGHT);
            }
            if (Button.LEFT.isDown())
            {
                if (actualColumn > 0) {
                    actualColumn --;
                } else {
                    actualColumn = (byte)(columnCount - 1);
                }
                Buttons.waitForRelease(Button.LEFT);
            }
            
            Delay.msDelay(100);
            
            // The master returns to its caller with a song request; a slave ends the program.
            if (Button.ESCAPE.isDown())
            {
                Buttons.waitForRelease(Button.ESCAPE);
                if (isMaster) {
                    isSongMenuRequested = true;
                    return;
                } else {
                    System.exit(0);
                }
            }
            
            if (Button.ENTER.isDown())
            {
                // Motors are set up and secondary tones computed before returning, because update
                // matches notes against both tone sets from its next call.
                if (actualLine == 0)
                {
                    isPlaying = true;
                    initMotors();
                    calculateSecondaryTones();
                    LCD.drawString("Press ESC to stop", 0, 2);
                    LCD.drawString("P", 17, 7);
                    Buttons.waitForRelease(Button.ENTER);
                    return;
                } else {
                    switch (actualColumn)
                    {
                        case 0: 
                            // Each ENTER steps the selected field of that port and wraps: tone
                            // 0–6, sharp on or off, octave up to 7 then back to -2, and motor type
                            // 0–3.
                            toneTypes[actualLine - 1] ++;
                            if (toneTypes[actualLine - 1] >= toneNames.length) toneTypes[actualLine - 1] = 0;
                            break;
                        case 1: 
                            sharps[actualLine - 1] = !sharps[actualLine - 1];
                            break;
                        case 2:
                            toneNumbers[actualLine - 1] ++;
                            if (toneNumbers[actualLine - 1] >= 8) toneNumbers[actualLine - 1] = -2;
                            break;
                        case 3:
                            motorTypes[actualLine - 1] ++;
                            if (motorTypes[actualLine - 1] >= 4) motorTypes[actualLine - 1] = 0;
                            break;
                    }
                    // Settings are written after every single change, so the file always matches
                    // the menu.
                    saveSettings();
                    Buttons.waitForRelease(Button.ENTER);
                }
            }
        }
    }
    
    /**
     * Target = rest offset ± degrees for the motor type, or the offset itself for note-off; for
     * example, type 2 with offset 100 gives 128 for a primary strike, 72 for a secondary strike
     * and 100 for off. rotateTo is given true, so update does not wait for the move to finish.
     */
    private void playTone(byte motor, boolean primary, boolean turnOn)
    {
        int targetTacho = motorOffsets[motor] + (turnOn ? motorTypeDegrees[motorTypes[motor]] * (primary ? 1 : -1) : 0);
        motors[motor].rotateTo(targetTacho, true);
    }
    
    /**
     * Closes any motor opened by an earlier start before opening the port again, then uses full
     * speed and high acceleration. The tacho count at this moment becomes the rest position, so
     * each arm's position at start defines where strikes are measured from.
     */
    private void initMotors()
    {
        for (int i = 0; i < motors.length; i++)
        {
            // Port A is only a default; the switch below sets the port for each of the four
            // indexes.
            Port port = MotorPort.A;
            switch(i)
            {
                case 0: port = MotorPort.A; break;
                case 1: port = MotorPort.B; break;
                case 2: port = MotorPort.C; break;
                case 3: port = MotorPort.D; break;   
            }
            if (motors[i] != null) motors[i].close();
            switch(motorTypes[i])
            {
                case 0: motors[i] = null; break;
                case 1: motors[i] = new EV3LargeRegulatedMotor(port); break;
                case 2: motors[i] = new EV3MediumRegulatedMotor(port); break;
                case 3: motors[i] = new EV3LargeRegulatedMotor(port); break;
            }
            if (motorTypes[i] != 0)
            {
                motors[i].setSpeed((int)motors[i].getMaxSpeed());
                motors[i].setAcceleration(9000);
                motorOffsets[i] = motors[i].getTachoCount();
            }
        }
    }
    
    /**
     * Derives the tone each motor plays when turning the other way, based on its type. Type 0
     * copies the primary tone. Type 1 takes the next letter, so h in octave 4 becomes c in octave
     * 5. Type 2 skips one letter from d to f and from a to c one octave up, and otherwise takes
     * the next letter. Type 3 toggles the sharp: c gives c#, and c# gives d.
     */
    private void calculateSecondaryTones()
    {
        for (int i = 0; i < motorTypes.length; i++)
        {
            switch (motorTypes[i])
            {
                case 0: // bez motora, sekundarny ton je rovnaky
                    secondaryToneTypes[i] = toneTypes[i];
                    secondarySharps[i] = sharps[i];
                    secondaryToneNumbers[i] = toneNumbers[i];
                    break;
                case 1: // pre L nasledujuci ton, pri H o oktavu vyssie
                    secondaryToneTypes[i] = (byte)(toneTypes[i] + 1);
                    if (secondaryToneTypes[i] >= toneNames.length) secondaryToneTypes[i] = 0;
                    secondarySharps[i] = sharps[i];
                    secondaryToneNumbers[i] = toneNumbers[i];
                    if (toneTypes[i] == toneNames.length - 1) secondaryToneNumbers[i]++;
                    break;
                case 2: // pre M sa D meni na F, A na C o oktavu vyssie, inak nasledujuci ton
                    secondarySharps[i] = sharps[i];
                    secondaryToneNumbers[i] = toneNumbers[i];
                    if (toneTypes[i] == 1) // D -> F
                    {
                        secondaryToneTypes[i] = (byte)(toneTypes[i] + 2);
                        if (secondaryToneTypes[i] >= toneNames.length) secondaryToneTypes[i] = 0;
                    } else if (toneTypes[i] == 5) { // A -> C o oktavu vyssie
                        secondaryToneTypes[i] = (byte)(toneTypes[i] + 2);
                        if (secondaryToneTypes[i] >= toneNames.length) secondaryToneTypes[i] = 0;
                        secondaryToneNumbers[i]++;
                    } else {
                        secondaryToneTypes[i] = (byte)(toneTypes[i] + 1);
                        if (secondaryToneTypes[i] >= toneNames.length) secondaryToneTypes[i] = 0;
                        if (toneTypes[i] == toneNames.length - 1) secondaryToneNumbers[i]++; // H -> C o oktavu vyssie
                    }
                    break;
                case 3: // pre custom L z C na Cis, z Cis na D
                    if (sharps[i])
                    {
                        secondaryToneTypes[i] = (byte)(toneTypes[i] + 1);
                    } else {
                        secondaryToneTypes[i] = toneTypes[i];
                    }
                    secondarySharps[i] = !sharps[i];
                    secondaryToneNumbers[i] = toneNumbers[i];
                    break;
            }
        }
    }
    
    /**
     * For each open motor, turns it back to its rest position, waits until it stops moving, then
     * floats it; the call blocks until all of them have returned.
     */
    public void stopMotors()
    {
        for (byte i = 0; i < motors.length; i++)
        {
            if (motors[i] != null)
            {
                playTone(i, true, false);
                while (motors[i].isMoving()) Delay.msDelay(10);
                motors[i].flt(true);
            }
        }
    }
    
    /**
     * The song is consumed while playing, since update removes each handled note.
     */
    public void setSong(Song song)
    {
        this.song = song;
    }
    
    /**
     * Same start as choosing Play song in the menu, but with no button press; the master uses it
     * for loop playback.
     */
    public void remoteStart() // spustenie prehravania bez stlacenia tlacidla
    {
        isPlaying = true;
        initMotors();
        calculateSecondaryTones();
        LCD.drawString("Press ESC to stop", 0, 2);
        LCD.drawString("P", 17, 7);
    }
    
    /**
     * Read-and-clear: a request is reported once, and later calls return false until it is set
     * again.
     */
    public boolean isSongMenuRequested()
    {
        boolean ret = isSongMenuRequested;
        isSongMenuRequested = false;    // volajuci nacita novu pieseng, flag zase nastavi na false
        return ret;
    }
    
    /**
     * Writes 16 bytes: four tone types, four sharps as 0/1, four octaves as signed bytes and four
     * motor types. loadSettings reads them back in the same order, and a write failure sounds a
     * low tone.
     */
    private void saveSettings()
    {
        try 
        {
            File settings = new File(settingsFileName);
            OutputStream out = new FileOutputStream(settings);
            out.write(toneTypes);
            out.write(boolArrToByteArr(sharps));
            out.write(toneNumbers);
            out.write(motorTypes);
            out.close();
        } catch (IOException ex) {
            Sound.playTone(200, 500);
        }
    }
    
    /**
     * If the file is missing, it is created with the current defaults and a high tone sounds.
     * Otherwise fields are read in the order saveSettings wrote them, and any failure sounds a low
     * tone.
     */
    private void loadSettings()
    {
        if (!new File(settingsFileName).exists())
        {
            try
            {
                File settings = new File(settingsFileName);
                settings.createNewFile();
                saveSettings();
                Sound.playTone(800, 200);
            } catch (IOException ex) {
                Sound.playTone(200, 500);
            }
        } else {
            try {
                File settings = new File(settingsFileName);
                InputStream in = new FileInputStream(settings);
                in.read(toneTypes);
                // The sharps array is replaced by a new one built from the four read bytes.
                byte[] ba = new byte[sharps.length];
                in.read(ba);
                sharps = byteArrToBoolArr(ba);
                in.read(toneNumbers);
                in.read(motorTypes);
                in.close();
            } catch (Exception ex) {
                Sound.playTone(200, 500);
            }
        }
    }

    private byte[] boolArrToByteArr(boolean[] input) {
        byte[] array = new byte[input.length];
        for (int i = 0; i < array.length; i++)
        {
            array[i] = input[i] ? (byte)1 : (byte)0;
        }
        return array;
    }
    
    private boolean[] byteArrToBoolArr(byte[] input)
    {
        boolean[] array = new boolean[input.length];
        for (int i = 0; i < array.length; i++)
        {
            array[i] = input[i] != 0;
        }
        return array;
    }
}
