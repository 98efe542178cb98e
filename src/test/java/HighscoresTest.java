import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** GameView2's highscore table: what earns a place, and where a new score goes. */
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
        Phone.call("GameView2", "loadDefaults");
    }

    private static String[] names() throws Exception
    {
        return (String[]) Phone.get("GameView2", "highscoreNames");
    }

    private static int[] scores() throws Exception
    {
        return (int[]) Phone.get("GameView2", "highscoreScores");
    }

    @Test
    public void onlyAScoreAboveOneInTheTableIsAHighscore() throws Exception
    {
        assertTrue((Boolean) Phone.call("GameView2", "isHighscore", 4001));
        assertFalse((Boolean) Phone.call("GameView2", "isHighscore", 4000));
        assertFalse((Boolean) Phone.call("GameView2", "isHighscore", 0));
    }

    @Test
    public void newScoreTakesItsPlaceAndShiftsTheRestDown() throws Exception
    {
        Phone.call("GameView2", "addHighscore", "NEW", 12000);
        assertArrayEquals(new String[] {"MONKEY", "COW", "NEW", "KANGAROO", "LION", "ELEPHANT", "FISH", "OCTAPUS", "DOG", "CAT"}, names());
        assertArrayEquals(new int[] {15000, 13000, 12000, 11000, 10000, 9000, 8000, 7000, 6000, 5000}, scores());
        assertEquals("NEW", new String(Phone.stored("highscoreName2")));

        Phone.call("GameView2", "addHighscore", "TOP", 20000);
        assertEquals("TOP", names()[0]);
        assertEquals("MONKEY", names()[1]);

        String[] before = names().clone();
        int[] beforeScores = scores().clone();
        Phone.call("GameView2", "addHighscore", "LOW", 100);
        assertArrayEquals(before, names());
        assertArrayEquals(beforeScores, scores());
    }
}
