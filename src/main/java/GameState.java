/*
 * Holds the game's global state in static fields and hosts the full-screen canvas, which forwards
 * key events to GameUtil and pauses the game through MenuScreen when it is hidden during state 2.
 * It keeps a ten-entry high-score table as parallel name and score arrays, plus two option values.
 * These are read from and written to SaveStore under keys such as highscoreName0, highscoreScore0
 * and options0. loadScores must run before the table is read, and addHighscore saves after each
 * insertion. It also steps a scroll value toward a limit and draws rows of white bars from that
 * value.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameState extends GameCanvas
{
    /**
     * Set by the constructor; stays null until the canvas exists, which repaintView checks before
     * repainting.
     */
    public static GameState instance;
    public static boolean paused;
    public static boolean highscoreDirty;
    public static int screenWidth;
    public static int screenHeight;
    public static int rowCount;
    public static int scrollOffset;
    public static int scrollTarget;
    public static int scrollLimit;
    public static int state;
    /**
     * Parallel with highscoreScores and sorted from highest to lowest score; index i of both
     * arrays belongs to the same entry.
     */
    public static String highscoreNames[] = new String[10];
    public static int highscoreScores[] = new int[10];
    public static final String defaultNames[] = {
        "MONKEY", "COW", "KANGAROO", "LION", "ELEPHANT", "FISH", "OCTAPUS", "DOG", "CAT", "BIRD"
    };
    public static final int defaultScores[] = {
        15000, 13000, 11000, 10000, 9000, 8000, 7000, 6000, 5000, 4000
    };
    public static final int defaultOptions[] = {
        1, 0
    };
    public static int options[] = {
        0, 0
    };
    /**
     * Snapshot of options taken on every load and save, so it matches the values last stored.
     */
    public static int optionsCopy[] = {
        0, 0
    };

    static 
    {
        int palette[] = {
            0x1a6db3, 0xffffff
        };
    }

    public GameState()
    {
        // Passing false keeps key events flowing to keyPressed and keyReleased.
        super(false);
        setFullScreenMode(true);
        instance = this;
    }

    public static void repaintView()
    {
        if(instance != null)
            instance.repaint();
    }

    public final void paint(Graphics g)
    {
    }

    public static void setPaused(boolean b)
    {
        // Only a real change acts, so repeated calls with the same value do not reopen menus.
        if(b != paused)
        {
            System.out.println((new StringBuffer()).append("setPaused ").append(b).toString());
            // Assigns before testing: pausing opens and enters menu 7, while resuming returns to
            // menu 0.
            if(paused = b)
            {
                MenuScreen.openMenu(7);
                MenuScreen.enterMenu(7);
            } else
            {
                MenuScreen.openMenu(0);
            }
        }
    }

    protected final void keyPressed(int i)
    {
        GameUtil.latchKey(i);
    }

    protected final void keyReleased(int i)
    {
        GameUtil.unlatchKey(i);
    }

    protected final void hideNotify()
    {
        // Only state 2 pauses when the canvas is hidden; every other state is left as it is.
        if(state == 2)
            setPaused(true);
    }

    private static void loadDefaults()
    {
        // Copies the ten defaults by index; both table arrays and both default arrays have length
        // 10.
        for(int i = 0; i < highscoreNames.length; i++)
        {
            highscoreNames[i] = defaultNames[i];
            highscoreScores[i] = defaultScores[i];
        }

    }

    /**
     * The comparison is strict, so a score must exceed some entry. With the default table, 4000
     * fails and 4001 passes.
     */
    public static boolean isHighscore(int i)
    {
        for(int j = 0; j < highscoreScores.length; j++)
            if(i > highscoreScores[j])
                return true;

        return false;
    }

    /**
     * Returns the slot plus one so that 0 can mean no slot. Because the table is sorted in
     * descending order, the first entry the score beats is the insertion point.
     */
    private static int findHighscoreIndex(int i)
    {
        System.out.println((new StringBuffer()).append("check score: ").append(i).toString());
        for(int j = 0; j < highscoreScores.length; j++)
        {
            System.out.println((new StringBuffer()).append("i: ").append(j).append(" val=").append(highscoreScores[j]).toString());
            if(i > highscoreScores[j])
            {
                j++;
                System.out.println((new StringBuffer()).append("Returning new highscore index:").append(j).toString());
                return j;
            }
        }

        return 0;
    }

    public static void addHighscore(String s, int i)
    {
        int j;
        // Example with the defaults: 9500 first beats 9000 at slot 4, the finder returns 5, and j
        // becomes 4.
        if((j = findHighscoreIndex(i)) > 0)
        {
            j--;
            // Shifts entries 4 to 8 down by one, working from the bottom up so no entry is
            // overwritten before it moves. The old last entry, 4000, falls off the table.
            int k = highscoreScores.length - 2;
            do
            {
                if(k < j)
                    break;
                highscoreScores[k + 1] = highscoreScores[k];
                highscoreNames[k + 1] = highscoreNames[k];
                k--;
            } while(true);
            highscoreScores[j] = i;
            highscoreNames[j] = s;
            saveScores();
        }
    }

    /**
     * When the store cannot be loaded, the defaults fill the arrays and are written and saved
     * first, so the read that follows finds the default keys.
     */
    public static void loadScores()
    {
        if(!SaveStore.load())
        {
            loadDefaults();
            saveDefaults();
            SaveStore.save();
        }
        loadStoredValues();
    }

    private static void saveDefaults()
    {
        for(int i = 0; i < highscoreNames.length; i++)
            SaveStore.put((new StringBuffer()).append("highscoreName").append(i).toString(), defaultNames[i]);
        for(int j = 0; j < highscoreScores.length; j++)
            SaveStore.putInt((new StringBuffer()).append("highscoreScore").append(j).toString(), defaultScores[j]);
        for(int k = 0; k < options.length; k++)
            SaveStore.putInt((new StringBuffer()).append("options").append(k).toString(), defaultOptions[k]);
    }

    public static void saveScores()
    {
        // The current state is kept here and restored after SaveStore.save returns; state 3 marks
        // the save in between.
        int i = state;
        SaveStore.saveVersion = 0;
        state = 3;
        for(int j = 0; j < options.length; j++)
            optionsCopy[j] = options[j];
        for(int k = 0; k < highscoreNames.length; k++)
            SaveStore.put((new StringBuffer()).append("highscoreName").append(k).toString(), highscoreNames[k]);
        for(int l = 0; l < highscoreScores.length; l++)
            SaveStore.putInt((new StringBuffer()).append("highscoreScore").append(l).toString(), highscoreScores[l]);
        for(int i1 = 0; i1 < options.length; i1++)
            SaveStore.putInt((new StringBuffer()).append("options").append(i1).toString(), options[i1]);
        SaveStore.save();
        state = i;
    }

    private static void loadStoredValues()
    {
        System.out.println("get values!");
        for(int i = 0; i < highscoreNames.length; i++)
            highscoreNames[i] = SaveStore.getString((new StringBuffer()).append("highscoreName").append(i).toString());
        for(int j = 0; j < highscoreScores.length; j++)
            highscoreScores[j] = SaveStore.getInt((new StringBuffer()).append("highscoreScore").append(j).toString());
        for(int k = 0; k < options.length; k++)
        {
            options[k] = SaveStore.getInt((new StringBuffer()).append("options").append(k).toString());
            optionsCopy[k] = options[k];
            System.out.println((new StringBuffer()).append("option[").append(k).append("]: ").append(options[k]).toString());
        }

    }

    /**
     * True until scrollTarget has reached scrollLimit.
     */
    public static boolean isScrolling()
    {
        if(scrollTarget != scrollLimit)
            return true;
        return false;
    }

    /**
     * Moves scrollTarget one unit per call toward scrollLimit; for example, going from 10 to 7
     * takes three calls.
     */
    public static void stepScroll()
    {
        if(isScrolling())
            if(scrollTarget > scrollLimit)
                scrollTarget--;
            else
                scrollTarget++;
    }

    /**
     * Each of the rowCount + 1 rows starts 20 pixels below the previous one and is min(20,
     * scrollTarget - k) tall. For scrollTarget 3 the rows are 3, 2 and 1 tall; the rest have zero
     * or negative height, which fillRect draws as nothing.
     */
    public static void drawRows(Graphics g)
    {
        int j = scrollTarget;
        int i = 0;
        g.setColor(0xffffff);
        for(int k = 0; k < rowCount + 1; k++)
        {
            int l = j - k;
            if(l > 20)
                l = 20;
            g.fillRect(0, i, screenWidth, l);
            i += 20;
        }
    }

}
