/*
 * Plays one looping MIDI track at a time from bundled resources, through a lazily created shared
 * instance. play loads a track only when no player exists or the requested index differs from
 * trackIndex, and it stops and releases the old player first. stop closes the player and drops the
 * cached VolumeControl, so the next load fetches a new one. The static volume gates playback: at
 * zero or below, play does nothing.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {

    public static int currentTrack;
    private static MusicPlayer instance;

    private static VolumeControl volumeControl;
    /**
     * Level passed to VolumeControl.setLevel on each load; values at or below zero make play a
     * no-op.
     */
    public static byte volume = 60;
    private Player player = null;
    public int trackIndex;

    private String[] trackPaths = {
            "/music/menu.mid",
            "/music/logo.mid"
    };

    public MusicPlayer() {
        currentTrack = 0;
    }

    /**
     * Creates and prefetches the player, loops it forever (-1) and applies volume. IO and media
     * errors are swallowed, so on failure currentTrack keeps its old value.
     */
    private void loadTrack(int track) {

        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(trackPaths[track]), "audio/midi");
            player.prefetch();
            player.setLoopCount(-1);

            if (player != null) {
                if (volumeControl == null) {
                    volumeControl = (VolumeControl) player.getControl("VolumeControl");
                    volumeControl.setLevel(volume);
                } else {
                    volumeControl.setLevel(volume);
                }
            }

            trackIndex = 0;
            currentTrack = track;
        } catch (IOException e) {
        } catch (MediaException e) {
        }
    }

    public static MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }

        return instance;
    }

    /**
     * trackIndex is assigned after loadTrack because loadTrack sets it to 0; asking again for the
     * same index skips reloading and only calls start. If loading failed, player is null, start
     * throws, and the catch turns the call into a silent no-op.
     */
    public final void play(int index) {
        if (volume > 0) {

            try {
                if (player == null) {
                    loadTrack(index);
                    trackIndex = index;
                } else {
                    if (trackIndex != index) {
                        stop();
                        loadTrack(index);
                        trackIndex = index;
                    }
                }

                player.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops, deallocates and closes in that order, then clears both references, because the
     * VolumeControl belongs to the closed player.
     */
    public final void stop() {
        try {
            if (player != null) {

                player.stop();
                player.deallocate();
                player.close();
                player = null;
                volumeControl = null;
            }
        } catch (Exception e) {
        }
    }
}
