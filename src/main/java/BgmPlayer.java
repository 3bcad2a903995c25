import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays one MIDI resource of the jar. Without a sound device the error is printed and the game
 * goes on silent.
 */
public class BgmPlayer {

    private String resource;
    Player player;

    public BgmPlayer(String resource) {
        this.resource = resource;
    }

    /**
     * Plays from the start, loopCount times; -1 loops for ever.
     */
    public void play(int loopCount) {
        try {
            if (player == null) {
                player = Manager.createPlayer(getClass().getResourceAsStream("/" + resource), "audio/midi");
                player.realize();
                player.prefetch();
            }
            player.stop();
            player.setMediaTime(0);
            player.setLoopCount(loopCount);
            player.start();
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }
}
