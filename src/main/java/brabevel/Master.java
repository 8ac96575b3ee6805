package brabevel;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import lejos.hardware.Button;
import lejos.hardware.lcd.LCD;
import lejos.utility.Delay;

import notes.Song;

import utils.Buttons;

/**
 * Master brick: accepts the slaves, lets the user pick a song, plays it on its own motors and
 * drives the slaves with commands.
 */
public class Master {
    private Player player;        // player ktory spravuje prehravanie, prikazy
                                  // pre slavov len posiela
    private String fileName = ""; // nazov a cesta hraneho suboru s piesnou
    private Song song;            // piesen so vsetkymi nacitanymi notami
    // zoznamy sietovych pripojeni
    private ArrayList<Socket> slaves = new ArrayList<>();
    /**
     * objOutStreams is indexed like slaves: sendCommand counts up to slaves.size() and uses the
     * same index here.
     */
    private ArrayList<OutputStream> outStreams = new ArrayList<>();
    private ArrayList<ObjectOutputStream> objOutStreams = new ArrayList<>();
    /**
     * accept waits at most 200 ms, so the connect loop checks ENTER at least that often.
     */
    private final int connectTimeout = 200; // timeout pripojovania sa k slavom
    private int time = 0;                   // aktualny cas v milisekundach
    private long last = 0;                  // cas spracovania postupnosti
    private boolean isPlaying = false;      // indikuje ze piesen je prehravana
    private boolean wasPlaying = false;     // indikuje ze sa zacala prehravat
    private boolean playLoop = false;       // indikuje cyklicke prehravanie
    private String[] fileNames;             // nazvy vsetkych piesni
    private int fileIndex = 0;              // index prave prehravanej piesne
    
    /**
     * Each command goes out as two Integer objects, the code then its data. SEND_SONG is followed
     * by the song name and exactly data notes.
     */
    public static final int STOP = 0,       // protokol komunikacie master->slave
                            START = 1,
                            TIME_SYNC = 10,
                            SEND_SONG = 100;
    
    /**
     * Never returns: mainLoop runs until the program exits.
     */
    public Master()
    {
        connectSlaves(2222);
        
        player = new Player(true);
        
        initSong();
        
        mainLoop();
    }
    
    /**
     * time advances only while playing, but last is updated on every pass, so paused time is never
     * counted.
     */
    private void mainLoop()
    {
        while (true)
        {
            long current = System.currentTimeMillis();
            if (isPlaying) {
                time += (int)(current - last);
            }
            last = current;
            // While not playing, update blocks in the settings menu. It returns only when Play is
            // chosen or ESC asks for a new song.
            isPlaying = player.update(time);    // player spracuje parametre, ak
                                                // vrati false, skoncila pieseng
                                                // tak zastavit ju aj u slavov
            if (!isPlaying)
            {
                wasPlaying = false;
                // Sent on every pass that ends not playing, so slaves stop whenever the master
                // does.
                sendCommand(STOP, 0);
                player.stopMotors();
            } else if (!wasPlaying) {  // ak sa prave spustila pieseng, poslat cas a start
                wasPlaying = true;
                // The settings menu may have blocked inside update. Resetting last keeps that wait
                // out of the next time step.
                last = System.currentTimeMillis();
                // TIME_SYNC goes before START, so slaves begin counting from the master's time.
                // After initSong this is -1000, a one-second lead-in.
                sendCommand(TIME_SYNC, time);
                sendCommand(START, 0);
            }
            
            if (player.isSongMenuRequested())   // player ziada
            {                                   // o vyber novej piesne
                initSong();
            }
        }
    }
    
    /**
     * In loop mode this takes the next file, wrapping to 0; fileNames is always set by then.
     * playLoop can become true only inside selectSongMenu, which fills fileNames whenever it
     * returns with playLoop on.
     */
    private void initSong() // vstupny bod spracovania nacitanej piesne
    {
        if (playLoop)   // cyklicke prehravanie, automaticky skocit na dalsi subor
        {
            fileIndex++;
            if (fileIndex >= fileNames.length) fileIndex = 0;
            fileName = fileNames[fileIndex];
        } else {        // nezacyklene prehravanie, zobrazit ponuku
            fileName = selectSongMenu();
        }
        
        LCD.clear();
        LCD.drawString("Loading song:", 3, 1);
        LCD.drawString(fileName, 1, 2);
        song = new Song(new File(fileName));
        player.setSong(song);
        // Starts one second before time 0; notes with negative times are due at once.
        time = -1000;
        
        // Slaves are stopped and resynced before the new song replaces their old one.
        sendCommand(STOP, 0);
        sendCommand(TIME_SYNC, time);
        sendCommand(SEND_SONG, song.size());
        
        if (playLoop)   // cyklicke prehravanie, po odpocte sa
        {               // pieseng spusti sama
            LCD.clear(5);
            LCD.drawString("Wait for slaves: ", 1, 4);
            LCD.drawString(" Hold ESC for exit", 0, 7);
            // A 15 s countdown gives slaves time to take the song. ESC is checked once a second
            // and counts only if held at that moment.
            for (int i = 15; i > 0; i--)
            {
                LCD.clear(6);
                LCD.drawString(i + " s  ", 8, 5);
                Delay.msDelay(1000);
                if (Button.ESCAPE.isDown()) { // opustit program stlacenim ESC
                    Buttons.waitForRelease(Button.ESCAPE);
                    System.exit(0);
                }
            }
            // Makes update return true, so mainLoop sends TIME_SYNC and START on its next pass.
            player.remoteStart();
        }
    }
    
    /**
     * Lists the .EV3song files of the working folder; exits if there are none. The first
     * validFilesCount entries of names hold them.
     */
    private String selectSongMenu()
    {
        String fileName = "";   // vybrana piesen
        File folder = new File("./");
        File[] allFiles = folder.listFiles();
        String[] names = new String[allFiles.length];
        int validFilesCount = 0;
        for (int i = 0; i < allFiles.length; i++)   // vyfiltrovat len subory typu EV3song
        {
            if (allFiles[i].getName().endsWith(".EV3song"))
            {
                names[validFilesCount] = allFiles[i].getName();
                validFilesCount++;
            }
        }
        
        int actualLine = 0;
        // The selected item is names[screenShift + actualLine].
        int screenShift = 0;    // kolko pozicii nahor treba posunut zobrazenie menu
        int itemCount = validFilesCount;
        int screenLines = 6;    // kolko poloziek sa vojde na jednu stranu menu
        LCD.clear();
        
        if (validFilesCount == 0) // neboli najdene piesne, koniec programu
        {
            LCD.drawString("No songs found!", 1, 2);
            Delay.msDelay(3000);
            System.exit(0);
        }
        
        while (Button.ENTER.isUp()) // kym nie je potvrdena volba
        {
            LCD.drawString("< Select a song: >", 0, 0);
            if (playLoop)   // ak je zapnuty cyklicky rezim, nastavit moznosti ponuky
            {
                for (int i = 2; i < 9; i++) LCD.clear(i);
                LCD.drawString("  Play loop", 0, 2);
            } else {    // interna moznost vyberu piesne v ponuke
                // At most 6 items are drawn, starting at screenShift.
                int itemIter = itemCount < screenLines ? itemCount : screenLines;
                for (int i = 0; i < itemIter; i++) {
                    LCD.drawString("  " + names[i + screenShift] + "       ", 0, 2 + i);
                }
                LCD.drawString(">", 0, actualLine + 2);

                if (Button.DOWN.isDown())   // posun na dalsiu polozku, sipka dole
                {
                    // On the bottom row, scroll if items remain below, else wrap to the top. With
                    // 8 items, shift goes 0, 1, 2; at 2 (6 + 2 is not < 8) it wraps to 0.
                    if (actualLine == screenLines - 1 && screenLines + screenShift < itemCount) {
                        screenShift++;
                    } else if (actualLine == screenLines - 1 && screenLines + screenShift >= itemCount) {
                        actualLine = 0;
                        screenShift = 0;
                    } else if (actualLine < screenLines - 1 && actualLine < itemCount - 1) {
                        actualLine ++;
                    } else {
                        actualLine = 0;
                    }
                    Buttons.waitForRelease(Button.DOWN);
                }
                if (Button.UP.isDown()) // posun na predchadzajucu polozku, sipka hore
                {
                    if (actualLine > 0) {
                        actualLine --;
                    } else if (screenShift > 0) {
                        screenShift --;
                    } else {
                        actualLine = itemCount > screenLines ? screenLines - 1 : itemCount - 1;
                        screenShift = itemCount - screenLines;
                        if (screenShift < 0) screenShift = 0;
                        
                    }
                    Buttons.waitForRelease(Button.UP);
                }
            }
            
            // RIGHT and LEFT both toggle loop mode. The list is hidden then, but the highlighted
            // song is still the one chosen.
            if (Button.RIGHT.isDown())  // prepnut cyklicke prehravanie, 
            {                           // sipka vpravo alebo vlavo
                playLoop = !playLoop;
                Buttons.waitForRelease(Button.RIGHT);
            }
            if (Button.LEFT.isDown())
            {
                playLoop = !playLoop;
                Buttons.waitForRelease(Button.LEFT);
            }
            
            if (Button.ESCAPE.isDown()) // opustit program, tlacidlo ESC
            {
                Buttons.waitForRelease(Button.ESCAPE);
                System.exit(0);
            }
            
            Delay.msDelay(100);
        }
        Buttons.waitForRelease(Button.ENTER);
        
        // In loop mode, playback starts at the chosen song and initSong moves on from there.
        fileIndex = screenShift + actualLine;
        fileName = names[fileIndex];
        
        if (playLoop)   // ulozit zoznam piesni pre cyklicke prehravanie
        {
            fileNames = new String[validFilesCount];
            for (int i = 0; i < fileNames.length; i++)
            {
                fileNames[i] = names[i];
            }
        }
        
        return fileName;
    }
    
    /**
     * Accepts connections until ENTER. On an IOException, such as the port being taken, it logs
     * and goes on with the slaves it has.
     */
    private void connectSlaves(int port)
    {
        try 
        {
            ServerSocket server = new ServerSocket(port);
            server.setSoTimeout(connectTimeout);
            LCD.clear();
            LCD.drawString(" Turn on all", 2, 2);
            LCD.drawString("slaves and then", 2, 3);
            LCD.drawString(" press ENTER", 2, 4);
            while (Button.ENTER.isUp())
            {
                try {
                    Socket slave = server.accept();
                    slaves.add(slave);
                    outStreams.add(slave.getOutputStream());
                    // Building the ObjectOutputStream writes the stream header. The slave's
                    // ObjectInputStream waits for that header.
                    objOutStreams.add(new ObjectOutputStream(slave.getOutputStream()));
                } catch (SocketTimeoutException ex) {
                }
            }
            Buttons.waitForRelease(Button.ENTER);
            LCD.drawString(slaves.size() + " slaves connected", 0, 6);
            Delay.msDelay(2000);
        } catch (IOException ex) {
            Logger.getLogger(Master.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * The ints are boxed as Integer and cast back by the slave. If one slave fails, the error
     * shows for 2 s and the rest still get the command.
     */
    private void sendCommand(int command, int data)
    {
        for (int i = 0; i < slaves.size(); i++)
        {
            ObjectOutputStream oos = objOutStreams.get(i);
            try {
                oos.writeObject(command);   // najprv kod prikazu
                oos.writeObject(data);      // potom data prikazu
                if (command == SEND_SONG)   // posle nazov piesne a postupnost not
                {
                    // The slave reads exactly data notes after the name, so data must equal
                    // song.size().
                    oos.writeObject(song.getName());
                    for (int j = 0; j < song.size(); j++)
                    {
                        oos.writeObject(song.getNote(j));
                    }
                }
                oos.flush();
            } catch (IOException ex) {
                LCD.drawString(ex.toString(), 0, 0);
                Delay.msDelay(2000);
            }
        }
    }
}
