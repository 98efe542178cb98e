/*
 * Static helpers for key-group input state, font selection, colour interpolation, array distance
 * and word-wrapping text to a pixel width. latchKey and unlatchKey both map a key code to every
 * row of keyGroups that contains it and update the matching slots of the shared active and latched
 * arrays. countWrappedLines and wrapText run the same scan over the text; the first only counts
 * lines, while the second writes each line and its width into arrays the caller supplies.
 */
import javax.microedition.lcdui.Font;

public final class GameUtil {
    /**
     * Each row lists key codes that share one group; the row index is the slot used in latched and
     * active.
     */
    private static final int keyGroups[][];
    /**
     * Set by latchKey and never cleared in this class, so it stays true after unlatchKey.
     */
    public static boolean[] latched;
    /**
     * Set by latchKey and cleared by unlatchKey; releasing any key of a group clears it, even
     * while another key of that group is still down.
     */
    public static boolean[] active;
    public static final short[] sineTable;

    /**
     * A key listed in several rows updates each of those rows.
     */
    public static void latchKey(int key) {
        for (int i = 0; i < keyGroups.length; i++) {
            if (containsKey(key, keyGroups[i])) {
                active[i] = true;
                latched[i] = true;
            }
        }
    }

    public static void unlatchKey(int key) {
        for (int i = 0; i < keyGroups.length; i++) {
            if (containsKey(key, keyGroups[i])) {
                active[i] = false;
            }
        }
    }

    private static boolean containsKey(int key, int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                return true;
            }
        }
        return false;
    }

    /**
     * Variants outside 0 to 3 return null, and the wrapping methods return 0 when given a null
     * font.
     */
    public static Font createFont(int variant) {
        switch (variant) {
            case 0:
                return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            case 1:
                return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
            case 2:
                return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            case 3:
                return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            default:
                return null;
        }
    }

    /**
     * blend runs from 0 (all start) to 256 (all end), and values outside that range are clamped by
     * the early returns; alpha bits are dropped from the result.
     */
    public static int blendColor(int startColor, int endColor, int blend) {
        if (blend <= 0) return startColor;
        if (blend >= 256) return endColor;
        
        int sr = (startColor & 0xff0000) >> 16;
        int sg = (startColor & 0xff00) >> 8;
        int sb = startColor & 0xff;
        
        int er = (endColor & 0xff0000) >> 16;
        int eg = (endColor & 0xff00) >> 8;
        int eb = endColor & 0xff;
        
        // Addition binds tighter than the mask, so the mask applies to the sum; for example sb 0,
        // eb 255 and blend 128 give 0 + (255*128 >> 8) = 127.
        sr = sr + (((er - sr) * blend) >> 8) & 0xff;
        sg = sg + (((eg - sg) * blend) >> 8) & 0xff;
        sb = sb + (((eb - sb) * blend) >> 8) & 0xff;
        
        return (sr << 16) | (sg << 8) | sb;
    }

    /**
     * Returns -1 when the lengths differ, so -1 cannot be told apart from a real sum only by its
     * sign.
     */
    public static int sumAbsDifference(int[] a, int[] b) {
        if (a.length == b.length) {
            int sum = 0;
            for (int i = 0; i < a.length; i++) {
                sum += Math.abs(a[i] - b[i]);
            }
            return sum;
        }
        return -1;
    }

    /**
     * Returns 0 when a single word is too wide to fit on a line.
     */
    public static int countWrappedLines(String text, Font font, int maxWidth) {
        int lines = 0;
        if (text != null && font != null) {
            int lineStart = 0;
            int hyphenPos = 0;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    // A line is counted only when at least two characters come before the newline.
                    if (i != lineStart && i - 1 != lineStart) {
                        lines++;
                    }
                    // When the newline is the last character, lineStart stays put and the step
                    // after the loop handles the tail.
                    if (i != text.length() - 1) {
                        lineStart = i + 1;
                        hyphenPos = i + 1;
                    }
                }
                if (text.charAt(i) == ' ' && i != lineStart) {
                    // hyphenPos records the last space where the text before it is strictly
                    // narrower than maxWidth.
                    if (font.stringWidth(text.substring(lineStart, i)) < maxWidth) {
                        hyphenPos = i;
                    } else if (hyphenPos == lineStart) {
                        return 0;
                    } else {
                        lines++;
                        lineStart = hyphenPos + 1;
                        if (font.stringWidth(text.substring(lineStart, i)) > maxWidth) {
                            return 0;
                        }
                        // Stepping back rechecks the same space against the new, shorter line.
                        i--;
                    }
                }
            }
            if (lineStart != text.length()) {
                // After the loop only one more split can happen, so text needing three or more
                // lines past the last break still counts as two.
                if (font.stringWidth(text.substring(lineStart, text.length())) > maxWidth) {
                    lines++;
                }
                lines++;
            }
        }
        return lines;
    }

    /**
     * With characters 5 pixels wide and maxWidth 20, "aa bb cc" breaks at the first space ("aa bb"
     * is 25), and then after the loop splits "bb cc", giving the lines "aa", "bb" and "cc", so 3
     * is returned.
     */
    public static int wrapText(String text, String[] lines, int[] lineWidths, Font font, int maxWidth) {
        int lineIndex = 0;
        if (text != null && font != null && lines != null && lineWidths != null) {
            int lineStart = 0;
            int hyphenPos = 0;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    if (i != lineStart && i - 1 != lineStart) {
                        // The stored text stops before the character just ahead of the newline.
                        lines[lineIndex] = text.substring(lineStart, i - 1);
                        lineWidths[lineIndex] = font.stringWidth(lines[lineIndex]);
                        lineIndex++;
                    }
                    if (i != text.length() - 1) {
                        lineStart = i + 1;
                        hyphenPos = i + 1;
                    }
                }
                if (text.charAt(i) == ' ' && i != lineStart) {
                    if (font.stringWidth(text.substring(lineStart, i)) < maxWidth) {
                        hyphenPos = i;
                    } else if (hyphenPos == lineStart) {
                        return 0;
                    } else {
                        // Breaks at the last fitting space; that space itself is dropped because
                        // the next line starts one past it.
                        lines[lineIndex] = text.substring(lineStart, hyphenPos);
                        lineWidths[lineIndex] = font.stringWidth(lines[lineIndex]);
                        lineIndex++;
                        lineStart = hyphenPos + 1;
                        if (font.stringWidth(text.substring(lineStart, i)) > maxWidth) {
                            return 0;
                        }
                        i--;
                    }
                }
            }
            if (lineStart != text.length()) {
                if (font.stringWidth(text.substring(lineStart, text.length())) > maxWidth) {
                    // Splits the tail once at the last fitting space before it stores the rest.
                    lines[lineIndex] = text.substring(lineStart, hyphenPos);
                    lineWidths[lineIndex] = font.stringWidth(lines[lineIndex]);
                    lineStart = hyphenPos + 1;
                    lineIndex++;
                }
                lines[lineIndex] = text.substring(lineStart, text.length());
                lineWidths[lineIndex] = font.stringWidth(lines[lineIndex]);
                lineIndex++;
            }
        }
        return lineIndex;
    }

    static {
        // Group order fixes the slot indexes that callers read from latched and active.
        int[][] keys = {{52, -3}, {54, -4}, {50, -1}, {56, -2}, {-5, 53}, {-6}, {-7}};
        keyGroups = keys;
        latched = new boolean[keys.length];
        active = new boolean[keyGroups.length];
        // Values stay within -256 to 256 and are filled once when the class loads.
        short[] sines = {0, 12, 25, 37, 50, 62, 74, 86, 98, 109, 121, 132, 142, 153, 163, 172, 181, 190, 198, 206, 213, 220, 226, 232, 237, 241, 245, 249, 252, 254, 255, 256, 256, 256, 255, 254, 252, 249, 245, 241, 237, 232, 226, 220, 213, 206, 198, 190, 181, 172, 163, 153, 142, 132, 121, 109, 98, 86, 74, 62, 50, 37, 25, 12, 0, -12, -25, -37, -50, -62, -74, -86, -98, -109, -121, -132, -142, -153, -163, -172, -181, -190, -198, -206, -213, -220, -226, -232, -237, -241, -245, -249, -252, -254, -255, -256, -256, -256, -255, -254, -252, -249, -245, -241, -237, -232, -226, -220, -213, -206, -198, -190, -181, -172, -163, -153, -142, -132, -121, -109, -98, -86, -74, -62, -50, -37, -25, -12};
        sineTable = sines;
    }
}
