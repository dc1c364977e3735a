/*
 * Keeps one shared MIDI player: play closes the previous one, opens a resource as audio/midi, sets
 * the loop count and the shared volume and starts it, with playing as the 1 or 0 flag that callers
 * read.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one MIDI resource at a time through javax.microedition.media.
 */
public class MidiPlayer {
    /**
     * Read at each play, so a change applies from the next track on.
     */
    public static int volume = 100;
    private static MidiPlayer instance;

    public int playing;
    private Player player;

    public static MidiPlayer getInstance() {
        if (instance == null) {
            instance = new MidiPlayer();
        }
        return instance;
    }

    // loops -1 repeats until stop()
    public void play(String name, int loops) {
        stop();
        try {
            // Any failure here, a missing resource included, lands in the catch, which closes what
            // was opened and leaves playing at 0.
            player = Manager.createPlayer(MidiPlayer.class.getResourceAsStream(name), "audio/midi");
            player.realize();
            player.setLoopCount(loops);
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
            player.start();
            playing = 1;
        } catch (Exception e) {
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ignored) {
            }
            player.close();
            player = null;
        }
        playing = 0;
    }
}
