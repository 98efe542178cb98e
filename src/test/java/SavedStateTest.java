/*
 * Turns vibrations off in the options, quits from the main menu and starts a new MIDlet on the
 * same home folder, then expects the option and the highscore list to come back from the record
 * store. The second MIDlet must be a different instance, so the values cannot come from memory.
 */
import java.io.File;

import org.microemu.MIDletBridge;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

/** Job 12: options and highscores saved in the record store are there again after a restart. */
public class SavedStateTest
{
    @Test
    public void optionsAndScoresSurviveARestart() throws Exception
    {
        File home = Phone.emptyHome("saved");
        Phone.start(home);
        Phone.toMainMenu(false);
        Phone.select(2);
        Phone.waitFor("the options", () -> Phone.menuReady(2));
        Phone.select(1);
        // Item 1 of the options sets options[1] to 1, which after the restart must also show as
        // vibrationEnabled being false.
        Phone.waitFor("vibrations off", () -> ((int[]) Phone.get("GameState", "options"))[1] == 1);
        Phone.select(2);
        Phone.waitFor("the main menu", () -> Phone.menuReady(1));
        Phone.select(5);
        final Object first = Phone.midlet;
        // The second start must wait until the first MIDlet is no longer the current one.
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != first);

        Phone.start(home);
        assertNotSame(first, Phone.midlet);
        Phone.toMainMenu(false);
        assertEquals(1, ((int[]) Phone.get("GameState", "options"))[1]);
        assertFalse(Phone.is("DragonSlayerJR", "vibrationEnabled"));
        assertEquals("BIRD", ((String[]) Phone.get("GameState", "highscoreNames"))[9]);
        assertEquals(4000, ((int[]) Phone.get("GameState", "highscoreScores"))[9]);
    }
}
