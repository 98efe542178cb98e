/*
 * Checks that the title MIDI resource parses as a tune, then that with sounds on the first entry
 * in SoundPlayer.players is a MIDI player that starts in the main menu. Option 0 in the options
 * menu is then selected twice: the first stops the music, the second starts it again.
 */
import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 13: with sounds on, the menu plays /res/Title01.mid through the host's MMAPI player; Options stops it. */
public class TitleMusicTest
{
    @Test
    public void titleMusicPlaysInTheMenuAndStopsWithTheSounds() throws Exception
    {
        Sequence tune = MidiSystem.getSequence(Phone.class.getResource("/res/Title01.mid"));
        // More than two events in the first track rules out an empty sequence.
        assertTrue(tune.getTracks()[0].size() > 2);

        Phone.start(Phone.emptyHome("music"));
        Phone.toMainMenu(true);
        final Player title = ((Player[]) Phone.get("SoundPlayer", "players"))[0];
        assertEquals("audio/midi", title.getContentType());
        // The start is waited for rather than asserted at once, since the player's state may
        // change after the menu appears.
        Phone.waitFor("the title music", () -> title.getState() == Player.STARTED);

        Phone.select(2);
        Phone.waitFor("the options", () -> Phone.menuReady(2));
        Phone.select(0);
        Phone.waitFor("the music to stop", () -> title.getState() != Player.STARTED);
        Phone.select(0);
        Phone.waitFor("the music again", () -> title.getState() == Player.STARTED);
    }
}
