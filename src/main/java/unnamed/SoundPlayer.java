package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Holds up to 10 players indexed by ID 0..9; any other ID throws ArrayIndexOutOfBoundsException.
 * ID 0 also serves as "nothing playing" in playingIndex.
 */
public final class SoundPlayer {

    /**
     * Current playing ID
     */
    private int playingIndex;
    /**
     * Priority per ID; a playing sound with a higher priority is not
     * interrupted by one with a lower priority.
     */
    private byte[] priorities;
    private VolumeControl[] volumeControls;
    private Player[] players;
    public boolean soundEnabled;
    public boolean verbose;
    public int volume;

    public SoundPlayer(GameScreen gameScreen) {
        soundEnabled = true;
        verbose = false;
        volume = 50;
        playingIndex = 0;
        priorities = new byte[10];
        volumeControls = new VolumeControl[10];
        players = new Player[10];
        if (verbose) {
            System.out.println("Init Sound....");
        }
    }

    /**
     * Private method to set volume to a player ID
     *
     * @param id player ID
     * @param currentVolume volume level to set
     */
    private void setLevel(int id, int currentVolume) {
        // Once any load finds no VolumeControl, soundEnabled stays false and levels are no longer
        // set for any ID.
        if (soundEnabled && volumeControls[id] != null) {
            volumeControls[id].setLevel(currentVolume);
        }
    }

    /**
     * Load a player to one ID
     *
     * @param id player ID
     * @param soundPath resource path of the sound
     * @param priority priority of the sound
     */
    public final void load(int id, String soundPath, int priority) {
        // Reloading an ID first stops and releases the player already held there.
        if (players[id] != null) {
            unload(id);
        }
        String subtype = "audio/midi";
        int[] soundData = new int[6];
        try {
            // A missing resource gives null here, so the read throws and load returns with the
            // slot left empty.
            InputStream is = getClass().getResourceAsStream(soundPath.toLowerCase());
            for (int i = 0; i < 6; i++) {
                soundData[i] = is.read();
            }
            is.close();
            // Detect the format from the file header ("RIFF" or "#!AMR")
            if (soundData[0] == 82) {
                if (soundData[1] == 73 && soundData[2] == 70 && soundData[3] == 70) {
                    subtype = "audio/x-wav";
                }
            } else if (soundData[2] == 65 && soundData[3] == 77 && soundData[4] == 82) {
                subtype = "audio/amr";
            }
            is = getClass().getResourceAsStream(soundPath.toLowerCase());
            try {
                players[id] = Manager.createPlayer(is, subtype);
            } catch (Exception ex) {
                // Only a created player owns the stream; a refused one leaves it to be closed here.
                is.close();
                throw ex;
            }
            players[id].realize();
            try {
                volumeControls[id] = (VolumeControl) players[id].getControl("VolumeControl");
            } catch (Exception ex) {
                volumeControls[id] = null;
            }
            if (volumeControls[id] == null) {
                soundEnabled = false;
            }
            players[id].prefetch();
            if (verbose) {
                System.out.println("Load Successful - " + id);
            }
        } catch (Exception exception) {
            if (verbose) {
                System.out.println("NoSound " + soundPath + " " + exception.toString() + " >> " + players[id]);
            }
            return;
        }
        // Reached only on success; a failed load keeps whatever priority the ID had before.
        priorities[id] = (byte) priority;
    }

    /**
     * Check if one ID is playing
     *
     * @param id player ID
     * @return true if the ID is the current one and is started
     */
    private boolean isPlaying(int id) {
        if (players[id] == null) {
            return false;
        } else if (id == playingIndex && players[id].getState() == Player.STARTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Private method to check if current ID playing
     *
     * @return true if the current ID is playing
     */
    private boolean isCurrentPlaying() {
        // Because 0 means idle, a sound loaded at ID 0 is never reported as the current one.
        if (playingIndex != 0) {
            return isPlaying(playingIndex);
        } else {
            return false;
        }
    }

    /**
     * Unload a player
     *
     * @param id player ID
     */
    public final void unload(int id) {
        Player player;
        if ((player = players[id]) != null) {
            stop(id);
            player.deallocate();
            player.close();
            players[id] = null;
        }
    }

    /**
     * Stop on a player
     *
     * @param id player ID
     */
    public final void stop(int id) {
        Player player;
        if ((player = players[id]) != null) {
            if (playingIndex == id) {
                playingIndex = 0;
            }
            try {
                player.stop();
            } catch (MediaException ex) {
            }
        }
    }

    /**
     * Play a player
     *
     * @param id player ID
     * @param currentVolume volume level to play at
     * @param playCount loop count
     * @return true if playback started
     */
    public final boolean play(int id, int currentVolume, int playCount) {
        Player player;
        if ((player = players[id]) == null) {
            return false;
        } else if (volume == 0) {
            if (isCurrentPlaying()) {
                stop(playingIndex);
            }
            playingIndex = 0;
            return false;
        } else if (playingIndex > 0 && playingIndex != id && isPlaying(playingIndex)) {
            // Equal priority interrupts the current sound; only a strictly higher one blocks the
            // new one.
            if (priorities[playingIndex] > priorities[id]) {
                return false;
            } else {
                stop(playingIndex);
                playingIndex = 0;
            }
        }
        // Playing the same ID again stops it first so it restarts rather than overlapping.
        if (id == playingIndex) {
            stop(id);
        }
        try {
            setLevel(id, currentVolume);
            try {
                // Rewinds to the start; a player that cannot seek is still started from its
                // current position.
                player.setMediaTime(0);
            } catch (Exception ex) {
            }
            player.setLoopCount(playCount);
            player.start();
            playingIndex = id;
            if (verbose) {
                System.out.println("Play Successful - " + id);
            }
            return true;
        } catch (Exception ex) {
            playingIndex = 0;
            System.out.println("Play Exception - " + ex.toString());
            return false;
        }
    }
}
