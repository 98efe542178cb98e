/*
 * Plays music tracks through MIDP media players, driven by a background thread that the
 * constructor starts. playSet prepares a set by creating one player for each track of that set
 * whose media type is enabled. requestSet then queues a request, which the thread picks up within
 * one 50 ms tick, runs and clears. Each tick also advances a fade that lowers maxVolume; at zero
 * it either starts a queued track at full volume or stops playback. Tracks are described by
 * parallel arrays indexed by track number.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
implements Runnable
{
    private static SoundPlayer instance;
    private static Thread thread;
    public static boolean stopped;
    /**
     * trackFiles, trackTypes, trackSetIds and trackLoops must have equal length, which init
     * checks. A track's type indexes both mimeTypes and typeEnabled.
     */
    private static final String trackFiles[] = {
        "Title01.mid"
    };
    private static final int trackTypes[] = {
        0
    };
    private static final int trackSetIds[];
    private static final boolean trackLoops[];
    private static final String mimeTypes[] = {
        "audio/midi", "audio/x-wav", "audio/amr"
    };
    /**
     * Only MIDI is enabled, so tracks of the other types never get a player.
     */
    private static final boolean typeEnabled[] = {
        true, false, false
    };
    private static boolean initialized = false;
    /**
     * masterVolume and maxVolume both run from 0 to 256, and the player level is 99 * master * max
     * >> 16. So 256 and 256 give 99, and a max of 128 gives 49.
     */
    private static int masterVolume = 256;
    private static int maxVolume = 256;
    private static boolean prepared;
    private static int currentSet;
    private static int currentPlayer;
    private static Player players[] = null;
    private static VolumeControl volumeControl;
    private static boolean fadePending;
    private static int fadeStep;
    private static boolean loopPending;
    private static boolean loopFlag;
    private static int loopSet;
    /**
     * 0 means no request is pending. 1 plays at requestField volume, 2 plays at full volume, and 3
     * fades out and then plays. The thread resets it to 0 after handling.
     */
    private static int requestType;
    private static int requestSet;
    private static int requestField;
    private static int scheduledField;
    private static boolean requestLoop;

    private static void init()
        throws Exception
    {
        if(!initialized)
        {
            currentSet = -1;
            if(trackFiles.length != trackTypes.length || trackFiles.length != trackSetIds.length || trackFiles.length != trackLoops.length)
                throw new Exception("Incosistant audio resource arrays");
            currentPlayer = -1;
            initialized = true;
            prepared = false;
            players = new Player[trackFiles.length];
            Player player = null;
            try
            {
                // Creates, prefetches and frees a device MIDI player once; failures are only
                // printed, and the player is closed if it was created.
                player = Manager.createPlayer("device://midi");
                player.prefetch();
                player.deallocate();
            }
            catch(Exception exception)
            {
                System.out.println((new StringBuffer()).append("exception: ").append(exception.toString()).toString());
            }
            if(player != null)
                player.close();
        }
    }

    public static void playSet(int set)
        throws Exception
    {
        if(!initialized)
            throw new Exception("KAudio not initialized");
        // Asking for the set already prepared only stops the current player and keeps the set's
        // players. Any other set is torn down first.
        if(prepared)
        {
            if(currentSet == set)
            {
                stopCurrent();
                return;
            }
            stopSet();
        }
        int trackCount = 0;
        for(int k = 0; k < trackSetIds.length; k++)
            if(trackSetIds[k] == set && typeEnabled[trackTypes[k]])
                trackCount++;

        // A set with no enabled tracks throws before currentSet changes.
        if(trackCount <= 0)
            throw new Exception((new StringBuffer()).append("Set ").append(set).append(" is empty").toString());
        currentSet = set;
        for(int l = 0; l < trackFiles.length; l++)
            if(trackSetIds[l] == set && typeEnabled[trackTypes[l]])
            {
                // Uses instance, so the constructor must have run first.
                InputStream inputstream = instance.getClass().getResourceAsStream((new StringBuffer()).append("/res/").append(trackFiles[l]).toString());
                players[l] = Manager.createPlayer(inputstream, mimeTypes[trackTypes[l]]);
            }

        prepared = true;
    }

    private static void stopSet()
    {
        stopCurrent();
        if(currentSet != -1)
        {
            for(int i = 0; i < players.length; i++)
                if(players[i] != null)
                {
                    players[i].deallocate();
                    players[i].close();
                    players[i] = null;
                }

            currentSet = -1;
            prepared = false;
        }
    }

    /**
     * Ignored while another request is pending, so only the first of several requests made before
     * the thread runs is kept.
     */
    public static void requestSet(int set, boolean loop)
    {
        if(requestType == 0)
        {
            requestSet = set;
            requestLoop = loop;
            requestType = 2;
        }
    }

    /**
     * Fades the current track out by step per tick; updateFade then plays track at full volume
     * once the level reaches zero.
     */
    private static void startSet(int track, boolean loop, int step)
    {
        beginFade(step);
        loopPending = true;
        loopSet = track;
        loopFlag = loop;
    }

    private static void playAtFullVolume(int track, boolean loop)
    {
        playPlayer(track, 256, loop);
    }

    /**
     * track is an index into players. Returns false only when nothing is prepared or the track has
     * no player; otherwise it returns true, even when starting throws.
     */
    private static boolean playPlayer(int track, int volume, boolean loop)
    {
        if(!initialized || !prepared)
            return false;
        if(track >= players.length || players[track] == null)
            return false;
        // A looping track requested at or above maxVolume replaces whatever is playing. Otherwise,
        // a player that is still started is left running, and the call returns without starting
        // the new track.
        if(trackLoops[track] && volume >= maxVolume)
            stopCurrent();
        else
        if(currentPlayer != -1 && players[currentPlayer].getState() == Player.STARTED)
            return true;
        else
            stopCurrent();
        fadePending = false;
        if(players[track] != null)
            try
            {
                loopPending = false;
                players[track].prefetch();
                players[track].realize();
                players[track].setMediaTime(0L);
                // A loop count of -1 repeats without end.
                players[track].setLoopCount(loop ? -1 : 1);
                players[track].start();
                volumeControl = (VolumeControl)players[track].getControl("VolumeControl");
                if(volumeControl != null)
                    volumeControl.setLevel(((99 * masterVolume) * maxVolume) >> 16);
                currentPlayer = track;
            }
            catch(Exception exception) { }
        else
            currentPlayer = -1;
        return true;
    }

    public static void stopCurrent()
    {
        if(currentPlayer != -1)
        {
            try
            {
                if(players[currentPlayer].getState() == Player.STARTED)
                    players[currentPlayer].stop();
                // Waits, yielding, until the player leaves the STARTED state before freeing its
                // resources.
                for(; players[currentPlayer].getState() == Player.STARTED; Thread.yield());
                players[currentPlayer].deallocate();
                currentPlayer = -1;
                volumeControl = null;
            }
            catch(Exception exception)
            {
                GameView.showError(exception.toString());
            }
            return;
        }
        return;
    }

    private static void beginFade(int step)
    {
        fadePending = true;
        fadeStep = step;
    }

    private static void updateFade()
    {
        // Tracks of type 2 are never faded.
        if(currentPlayer == -1 || !initialized || !fadePending || trackTypes[currentPlayer] == 2)
            return;
        // Example: a step of 32 takes 256 to 0 in eight ticks, about 400 ms.
        maxVolume -= fadeStep;
        if(maxVolume > 0)
        {
            if(volumeControl != null)
                volumeControl.setLevel(((99 * masterVolume) * maxVolume) >> 16);
        } else
        if(loopPending)
        {
            fadePending = false;
            playAtFullVolume(loopSet, loopFlag);
        } else
        {
            stopCurrent();
            fadePending = false;
        }
    }

    public final void run()
    {
        stopped = false;
        while(!stopped) 
        {
            if(requestType != 0)
            {
                switch(requestType)
                {
                default:
                    break;

                case 1:
                    // requestSet holds a track index here and is passed as such to the play
                    // methods.
                    playPlayer(requestSet, requestField, requestLoop);
                    break;

                case 2:
                    playAtFullVolume(requestSet, requestLoop);
                    break;

                case 3:
                    startSet(requestSet, requestLoop, scheduledField);
                    break;
                }
                requestType = 0;
            }
            updateFade();
            try
            {
                Thread.sleep(50L);
            }
            catch(Exception exception) { }
        }
    }

    static 
    {
        // Static initializers run before any constructor calls init, so the length check sees
        // these arrays filled.
        trackSetIds = (new int[] {
            0
        });
        trackLoops = (new boolean[] {
            true
        });
    }

    public SoundPlayer() throws Exception
    {
        // instance must be set before any playSet call, which loads resources through it.
        instance = this;
        init();
        thread = new Thread(this);
        thread.start();
        thread.setPriority(Thread.NORM_PRIORITY);
    }
}
