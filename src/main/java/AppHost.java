/*
 * Reads the binary tables and line-based texts into static fields of GameScreen and BattleScreen
 * on the first startApp, builds one BattleScreen, raises the running flag and starts a thread on
 * the screen's run loop. Every startApp then puts that screen on the display. destroyApp lowers
 * the flag, so the loop ends, and stops the music.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: loads the tables and texts, shows the game canvas and starts its loop.
 */
public class AppHost extends MIDlet {
    static BattleScreen screen;

    protected void startApp() {
        // The screen is built once; a later startApp, as after a pause, only shows it again.
        if (screen == null) {
            GameScreen.tileData = readData("/tileData");
            GameScreen.layer1Data = readData("/layer1Data");
            GameScreen.layer2Data = readData("/layer2Data");
            GameScreen.layer3Data = readData("/layer3Data");
            GameScreen.dialogTexts = readTexts("/dialogTexts");
            GameScreen.menuLabels = readTexts("/menuLabels");
            GameScreen.levelNames = readTexts("/levelNames");
            GameScreen.hintTexts = readTexts("/hintTexts");
            BattleScreen.skillNames = readTexts("/skillNames");
            screen = new BattleScreen();
            // Set before the thread starts, since run loops only while this flag is true.
            GameScreen.running = true;
            new Thread(screen).start();
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameScreen.running = false;
        GameScreen.stopMusic();
    }

    /**
     * Copies a resource into memory 512 bytes at a time until read reports the end. Any failure,
     * including a missing resource for which getResourceAsStream gives null, is rethrown as a
     * RuntimeException naming it.
     */
    static byte[] readData(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = AppHost.class.getResourceAsStream(name);
            byte[] buffer = new byte[512];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (Exception e) {
            throw new RuntimeException("cannot read " + name);
        }
        return out.toByteArray();
    }

    // One text a line; the file starts with a byte-order mark, which decodeUtf8 leaves out
    static String[] readTexts(String name) {
        byte[] data = readData(name);
        String text = GameScreen.decodeUtf8(data, 0, data.length);
        // Entries are newlines plus one, so a text ending in a newline gets a last, empty entry;
        // trim also drops a carriage return left before each newline.
        int count = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        String[] lines = new String[count];
        for (int i = 0; i < count; i++) {
            lines[i] = GameScreen.getNthField(text, i + 1, "\n").trim();
        }
        return lines;
    }
}
