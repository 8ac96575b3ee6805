/*
 * Connects to the master at startup (host from the "master" system property, port 2222), then
 * loops forever. Each pass drains pending commands, advances a local clock while playing and
 * passes that time to its own Player. Commands are a code and an int in the order Master writes
 * them; SEND_SONG is followed by a name and note objects. TIME_SYNC sets the clock and START lets
 * it run.
 */
package brabevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.Socket;

import lejos.hardware.lcd.LCD;
import lejos.utility.Delay;

import notes.Note;
import notes.Song;

public class Slave {
    private Player player;
    private Socket socket;
    private InputStream is;
    private ObjectInputStream ois;
    private Song song;
    private int time = 0;
    boolean isPlaying = false;
    /**
     * Wall-clock time of the previous loop pass; START resets it so the clock does not jump by the
     * time spent waiting.
     */
    private long last = 0;
    
    public Slave()
    {
        connectToMaster(System.getProperty("master", "10.0.1.1"), 2222);
        
        player = new Player(false);
        
        mainLoop();
    }
    
    private void mainLoop()
    {
        while (true)
        {
            receiveCommands();
            
            long current = System.currentTimeMillis();
            // The clock only runs while playing; for example, time -1000 and 30 ms since the last
            // pass gives -970.
            if (isPlaying) time += (int)(current - last);
            last = current;
            // The result is not used, because stopping is driven by the master's STOP. While its
            // Player is not playing, update blocks in the menu, so no commands are read until
            // playback is started there.
            player.update(time);
        }
        
    }
    
    /**
     * If the connection fails, a message is shown for 2 s and the program exits with status 1.
     */
    private void connectToMaster(String ip, int port)
    {
        try {
            socket = new Socket(ip, port);
            is = socket.getInputStream();
            ois = new ObjectInputStream(is);
        } catch (IOException ex) {
            LCD.drawString("Can't connect", 2, 2);
            LCD.drawString("  to master!", 2, 3);
            Delay.msDelay(2000);
            System.exit(1);
        }
    }
    
    private void receiveCommands()
    {
        try 
        {
            // Checking available first keeps the loop from blocking when nothing has arrived.
            while (is.available() > 0)
            {
                int command = (int)ois.readObject();
                int data = (int)ois.readObject();
                switch (command)
                {
                    case Master.STOP:
                        isPlaying = false;
                        // STOP puts the clock back to -1000 and returns all motors to rest.
                        time = -1000;
                        player.stopMotors();
                        break;
                    case Master.START:
                        isPlaying = true;
                        last = System.currentTimeMillis();
                        break;
                    case Master.TIME_SYNC:
                        time = data;
                        break;
                    case Master.SEND_SONG:
                        // For SEND_SONG, data is the note count. The notes are sorted by time
                        // because Player plays only the first note on each call.
                        song = new Song((String)ois.readObject());
                        for (int i = 0; i < data; i++)
                        {
                            song.appendNote((Note)ois.readObject());
                        }
                        song.sortByTime();
                        player.setSong(song);
                        LCD.drawString(song.getName() + "                ", 1, 0);
                        break;
                }
            }
        } catch (IOException ex) {
            LCD.drawString(ex.toString(), 0, 0);
            Delay.msDelay(2000);
        } catch (ClassNotFoundException ex) {
            LCD.drawString(ex.toString(), 0, 0);
            Delay.msDelay(2000);
        }
    }
}
