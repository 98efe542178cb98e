/*
 * Loads one of two UTF-16 text resources of key = "value" lines into parallel key and value lists
 * and looks strings up in them. translate returns its input unchanged when no key matches. load
 * must run before translate has anything to find. Each call to load appends, so after two loads
 * the earlier file's entries win for repeated keys.
 */
import java.io.DataInputStream;
import java.util.Vector;

public final class Language
{
    private static Vector keys = new Vector();
    private static Vector values = new Vector();
    private static final String langFiles[] = {
        "langENG.txt", "langGER.txt"
    };

    public static void load(int i)
    {
        try
        {
            DataInputStream datainputstream = SaveStore.openResource(langFiles[i]);
            // 65534 is the byte pair FF FE read big-endian, which is the little-endian UTF-16 byte
            // order mark. Any other file is rejected with only a printed message.
            if(datainputstream.readUnsignedShort() != 65534)
            {
                System.out.println("Not a valid UNICODE file.");
            } else
            {
                boolean flag = false;
                do
                {
                    if(flag)
                        break;
                    boolean flag1 = true;
                    String s = "";
                    Character character = null;
                    do
                    {
                        if(!flag1)
                            break;
                        try
                        {
                            // Each character is two bytes, low byte first. The end of the stream
                            // throws here, which ends both loops while keeping the partial last
                            // line.
                            Character character1 = new Character((char)(datainputstream.readUnsignedByte() + (datainputstream.readUnsignedByte() << 8)));
                            if(character == null)
                                character = character1;
                            // CR and LF are dropped, and a backslash followed by n becomes a real
                            // newline.
                            if(character1.charValue() != '\n' && character1.charValue() != '\r')
                                if(character1.charValue() == 'n' && s.length() > 0 && s.charAt(s.length() - 1) == '\\')
                                {
                                    s = s.substring(0, s.length() - 1);
                                    s = (new StringBuffer()).append(s).append("\n").toString();
                                } else
                                {
                                    s = (new StringBuffer()).append(s).append(character1).toString();
                                }
                            // A line ends only at a CR followed by an LF; a lone LF does not end
                            // it.
                            if(character1.charValue() == '\n' && character.charValue() == '\r')
                                flag1 = false;
                            character = character1;
                        }
                        catch(Exception exception)
                        {
                            flag = true;
                            flag1 = false;
                        }
                    } while(true);
                    if(s != null)
                    {
                        s = s.trim();
                        // Needs an = and a value of at least two characters, whose first and last
                        // characters are then stripped. For example, TITLE = "Play" gives the key
                        // TITLE and the value Play.
                        if(s.indexOf("=") != -1 && s.substring(s.indexOf("=") + 1).trim().length() > 1)
                        {
                            String s1 = s.substring(0, s.indexOf("=")).trim();
                            String s2 = s.substring(s.indexOf("=") + 1, s.length()).trim();
                            s2 = s2.substring(1, s2.length() - 1);
                            keys.addElement(s1);
                            values.addElement(s2);
                        }
                    }
                } while(true);
            }
            SaveStore.closeStream(datainputstream);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Searches linearly in load order; null or unknown keys come back as passed.
     */
    public static String translate(String s)
    {
        if(s != null)
        {
            int size = keys.size();
            for(int i = 0; i < size; i++)
            {
                String s1 = (String)keys.elementAt(i);
                if(s1.equals(s))
                {
                    return (String)values.elementAt(i);
                }
            }

        }
        return s;
    }
}
