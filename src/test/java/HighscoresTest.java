/*
 * Restores GameState's default ten-entry table before each test, then checks which scores qualify
 * and how addHighscore inserts, shifts and saves.
 */
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** GameState's highscore table: what earns a place, and where a new score goes. */
public class HighscoresTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start(Phone.emptyHome("highscores"));
    }

    @Before
    public void defaultTable() throws Exception
    {
        Phone.call("GameState", "loadDefaults");
    }

    private static String[] names() throws Exception
    {
        // This is the field's array itself, which is why the test clones it before comparing
        // across an add.
        return (String[]) Phone.get("GameState", "highscoreNames");
    }

    private static int[] scores() throws Exception
    {
        return (int[]) Phone.get("GameState", "highscoreScores");
    }

    @Test
    public void onlyAScoreAboveOneInTheTableIsAHighscore() throws Exception
    {
        // The lowest default is 4000, and only a score strictly above it qualifies, so 4001 does
        // and 4000 does not.
        assertTrue((Boolean) Phone.call("GameState", "isHighscore", 4001));
        assertFalse((Boolean) Phone.call("GameState", "isHighscore", 4000));
        assertFalse((Boolean) Phone.call("GameState", "isHighscore", 0));
    }

    @Test
    public void newScoreTakesItsPlaceAndShiftsTheRestDown() throws Exception
    {
        // 12000 goes between 13000 and 11000 at index 2, everything below moves down one and 4000
        // falls off the end; the name is also saved under highscoreName2.
        Phone.call("GameState", "addHighscore", "NEW", 12000);
        assertArrayEquals(new String[] {"MONKEY", "COW", "NEW", "KANGAROO", "LION", "ELEPHANT", "FISH", "OCTAPUS", "DOG", "CAT"}, names());
        assertArrayEquals(new int[] {15000, 13000, 12000, 11000, 10000, 9000, 8000, 7000, 6000, 5000}, scores());
        assertEquals("NEW", new String(Phone.stored("highscoreName2")));

        // A score above all the others takes index 0.
        Phone.call("GameState", "addHighscore", "TOP", 20000);
        assertEquals("TOP", names()[0]);
        assertEquals("MONKEY", names()[1]);

        String[] before = names().clone();
        int[] beforeScores = scores().clone();
        // 100 is below the lowest score, 5000, so nothing changes.
        Phone.call("GameState", "addHighscore", "LOW", 100);
        assertArrayEquals(before, names());
        assertArrayEquals(beforeScores, scores());
    }
}
