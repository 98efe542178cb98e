import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the host starts the MIDlet; sound question, logos, saved scores, res.pak, main menu. */
public class StartTest
{
    @Test
    public void startsWithTheSoundQuestionAndEndsInTheMainMenu() throws Exception
    {
        Phone.start(Phone.emptyHome("start"));
        assertEquals("Enable sounds?", Phone.call("Language", "translate", "SoundsEnabledText"));

        Phone.toMainMenu(true);
        assertTrue(Phone.is("DragonSlayerJR", "soundsEnabled"));
        assertEquals(0, ((int[]) Phone.get("GameView2", "options"))[0]);
        assertEquals("MONKEY", ((String[]) Phone.get("GameView2", "highscoreNames"))[0]);
        assertEquals(15000, ((int[]) Phone.get("GameView2", "highscoreScores"))[0]);
        assertEquals(-1, Phone.call(Phone.display(), "getProgress"));
        assertEquals("MenuScreen", Phone.get(Phone.display(), "currentScene").getClass().getName());
        assertEquals("Main menu", Phone.get("MenuScreen", "menuTitle"));
    }
}
