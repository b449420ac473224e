package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    public static Player player;
    public static final String[] trackNames = {"menu.mid", "victory.mid", "lose.mid", "getready.mid", "silence.mid"};

    private static int currentTrack = -1;

    // Plays a music track.
    //   track        — index into trackNames
    //   loop         — true to loop indefinitely
    //   musicEnabled — pass current music setting (false = no-op)
    // Returns false if music is disabled or the player could not be created or started.
    public static boolean play(int track, boolean loop, boolean musicEnabled) {
        // Disabled music returns before touching the current player, which keeps playing.
        if (!musicEnabled) return false;
        try {
            // A new player is built only when the track changes or none exists; the same track is
            // restarted with the existing player.
            if (player == null || track != currentTrack) {
                if (player != null) {
                    // The previous player is freed before loading another so two MIDI players are
                    // not held at once.
                    player.deallocate();
                    player.close();
                    player = null;
                }
                player = Manager.createPlayer(
                    "".getClass().getResourceAsStream("/audio/" + trackNames[track]),
                    "audio/midi");
                player.realize();
                VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
                // Volume is set to 50 on the 0..100 scale each time a player is created.
                vc.setLevel(50);
                currentTrack = track;
            }
            // A started player takes no new loop count, so the same track is stopped first.
            if (player.getState() == Player.STARTED) player.stop();
            // -1 loops indefinitely; 1 plays once.
            if (loop) player.setLoopCount(-1);
            else player.setLoopCount(1);
            player.start();
            return true;
        } catch (Exception e) {
            try {
                // The failed player is closed, which releases it, and currentTrack is left unchanged.
                if (player != null) { player.close(); player = null; System.gc(); }
            } catch (Exception ignored) {}
            return false;
        }
    }

    // Stops and releases the current player immediately.
    public static void stop() {
        if (player != null) {
            // Each release step is guarded separately so one failure does not skip the rest.
            try { player.stop(); }        catch (Exception e) {}
            try { player.deallocate(); } catch (Exception e) {}
            try { player.close(); }       catch (Exception e) {}
            player = null;
            // Clearing the track makes the next play build a new player.
            currentTrack = -1;
        }
    }

    // Plays the silent track once.
    public static void playSilence() {
        // Plays even when music is off, since the enabled flag is passed as true.
        play(4, false, true);
    }
}
