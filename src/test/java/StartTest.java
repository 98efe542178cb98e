/*
 * Starts the MIDlet on an empty home and follows it to the main menu with toMainMenu(true), after
 * which soundsEnabled must be true, then checks the default options, highscores, finished loading
 * progress and menu title. It then pauses and resumes through the host and counts threads inside
 * DragonSlayerJR.run to show that resuming did not start a second game thread.
 */
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the host starts the MIDlet; sound question, logos, saved scores, res.pak, main menu. */
public class StartTest
{
    @Test
    public void startsWithTheSoundQuestionAndEndsInTheMainMenu() throws Exception
    {
        Phone.start(Phone.emptyHome("start"));
        // The sound question's text is checked before the menu is reached.
        assertEquals("Enable sounds?", Phone.call("Language", "translate", "SoundsEnabledText"));

        Phone.toMainMenu(true);
        assertTrue(Phone.is("DragonSlayerJR", "soundsEnabled"));
        assertEquals(0, ((int[]) Phone.get("GameState", "options"))[0]);
        assertEquals("MONKEY", ((String[]) Phone.get("GameState", "highscoreNames"))[0]);
        assertEquals(15000, ((int[]) Phone.get("GameState", "highscoreScores"))[0]);
        assertEquals(-1, Phone.call(Phone.display(), "getProgress"));
        assertEquals("MenuScreen", Phone.get(Phone.display(), "currentScene").getClass().getName());
        assertEquals("Main menu", Phone.get("MenuScreen", "menuTitle"));

        // paused and resumed, the host calls startApp again: the one game thread goes on in the menu
        MIDletAccess host = MIDletBridge.getMIDletAccess(Phone.midlet);
        host.pauseApp();
        host.startApp();
        // Ten menu frames pass first, so a thread started by the second startApp would have time
        // to appear.
        Phone.frames("MenuScreen", "frameCounter", 10);
        int gameThreads = 0;
        // Each stack frame of DragonSlayerJR.run in any live thread counts once, so the total is 1
        // only if a single thread is inside run and run is not reentered.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement call : stack)
                if (call.getClassName().equals("DragonSlayerJR") && call.getMethodName().equals("run"))
                    gameThreads++;
        assertEquals(1, gameThreads);
        assertEquals("MenuScreen", Phone.get(Phone.display(), "currentScene").getClass().getName());
    }
}
