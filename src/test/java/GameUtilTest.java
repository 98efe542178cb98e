/*
 * Checks GameUtil's text wrapping against its own line count, using the font createFont(0)
 * returns, and the colour blend at its two ends and its midpoint.
 */
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** GameUtil: the menu boxes' word wrap and the colour blend of their fade. */
public class GameUtilTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start(Phone.emptyHome("gameutil"));
    }

    /**
     * Counts lines first; when arrays are given, wrapText must fill them and return the same
     * count, so callers size the arrays from a first call with nulls.
     */
    private static int wrap(String text, String[] lines, int[] widths, int box) throws Exception
    {
        Font font = (Font) Phone.call("GameUtil", "createFont", 0);
        int count = (Integer) Phone.call("GameUtil", "countWrappedLines", text, font, box);
        if (lines != null)
            assertEquals(count, Phone.call("GameUtil", "wrapText", text, lines, widths, font, box));
        return count;
    }

    @Test
    public void countedLinesAgreeWithTheWrappedOnes() throws Exception
    {
        String text = (String) Phone.call("Language", "translate", "Menu_Instructions");
        String[] lines = new String[wrap(text, null, null, 96)];
        int[] widths = new int[lines.length];
        wrap(text, lines, widths, 96);
        for (int i = 0; i < lines.length; i++)
            assertTrue(lines[i], lines[i].length() > 0 && widths[i] < 96);

        String plain = "one two three four five six seven eight nine ten";
        int count = wrap(plain, null, null, 40);
        assertTrue(count > 1);
        wrap(plain, new String[count], new int[count], 40);
        // A box of 1000 takes the whole sentence on one line.
        assertEquals(1, wrap(plain, null, null, 1000));
    }

    @Test
    public void aWordWiderThanTheBoxGivesNoLines() throws Exception
    {
        // A word wider than a box of 20 makes the count 0 for the whole text, rather than
        // splitting the word.
        assertEquals(0, wrap("a incomprehensibilities b", null, null, 20));
    }

    @Test
    public void blendRunsFromTheFirstColourToTheSecond() throws Exception
    {
        assertEquals(0x123456, Phone.call("GameUtil", "blendColor", 0x123456, 0xabcdef, 0));
        assertEquals(0xabcdef, Phone.call("GameUtil", "blendColor", 0x123456, 0xabcdef, 256));
        // The weight runs from 0 to 256; at 128, red goes to 255 * 128 / 256 = 127.5, kept as
        // 0x7f, and blue rises the same way to 0x7f.
        assertEquals(0x7f007f, Phone.call("GameUtil", "blendColor", 0xff0000, 0x0000ff, 128));
    }
}
