/*
 * Reads packed resource files into a name-keyed table of raw byte arrays and decoded sprite frame
 * groups, reporting load progress through GameView. loadSprites parses a header of entry sizes,
 * types and names, then reads each entry's data from the same stream in header order. Type 4
 * entries become frame groups, fetched later with getSprite. The single instance from getInstance,
 * when created, deletes the jfo record store unless its first record is four bytes long. It also
 * reads /res/language.txt into its own key and value lists. Only one pack is held at a time,
 * because each load clears the previous table.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

final class SpriteLoader
{
    private int progressTotal;
    private int progressDone;
    private String loadedName;
    /**
     * Maps an entry name to a byte[], or for type 4 to the Object[] from readSpriteFrames; it is
     * null after clearCache.
     */
    private Hashtable sprites;
    private Vector keys;
    private Vector values;
    private static SpriteLoader instance = null;

    private SpriteLoader()
    {
        keys = null;
        values = null;
        checkRecordStore();
        loadLanguage();
        String s[] = {
            translate("Sounds")
        };
    }

    static SpriteLoader getInstance()
    {
        if(instance == null)
            instance = new SpriteLoader();
        return instance;
    }

    /**
     * Maps a signed byte to the range 0 to 255; for example, -1 becomes 255.
     */
    private static int unsignedByte(byte value)
    {
        if(value < 0)
            return value + 256;
        return value;
    }

    /**
     * Reads big-endian, so bytes 00 00 01 02 give 258. Progress counts the four bytes before they
     * are read.
     */
    private int readInt(InputStream inputstream)
        throws IOException
    {
        advanceProgress(4);
        return ((inputstream.read() & 0xff) << 24) | ((inputstream.read() & 0xff) << 16) | ((inputstream.read() & 0xff) << 8) | inputstream.read() & 0xff;
    }

    private int readShort(InputStream inputstream)
        throws IOException
    {
        advanceProgress(2);
        return ((inputstream.read() & 0xff) << 8) | inputstream.read() & 0xff;
    }

    /**
     * Returns -1 at the end of the stream, unmasked.
     */
    private int readByte(InputStream inputstream)
        throws IOException
    {
        advanceProgress(1);
        return inputstream.read();
    }

    /**
     * Reads in chunks of at most 1024 bytes so progress updates between chunks. Returns the count
     * read, which is less than the buffer length if the stream ends first.
     */
    private int readFully(InputStream inputstream, byte buffer[])
        throws IOException
    {
        int i = 0;
        do
        {
            int j;
            if((j = buffer.length - i) > 1024)
                j = 1024;
            int k;
            if((k = inputstream.read(buffer, i, j)) < 1)
                break;
            i += k;
            advanceProgress(k);
        } while(i < buffer.length);
        return i;
    }

    /**
     * Result slots: 0 holds the frame images and 1 the bounds {0, 0, width, height}. Slot 2 holds
     * per-frame {x, y, width, height} or null, and slot 3 per-frame rectangles or null. The stream
     * starts with the frame count, width and height, then a flags byte whose 4 bit adds a default
     * rectangle of four shorts.
     */
    private Object[] readSpriteFrames(InputStream inputstream)
        throws IOException
    {
        Object result[] = {
            null, null, null, null
        };
        Image frames[] = new Image[readByte(inputstream)];
        result[0] = frames;
        int bounds[] = {
            0, 0, readShort(inputstream), readShort(inputstream)
        };
        result[1] = bounds;
        int defaultRect[] = null;
        if((readByte(inputstream) & 4) != 0)
            defaultRect = (new int[] {
                readShort(inputstream), readShort(inputstream), readShort(inputstream), readShort(inputstream)
            });
        int offsets[][] = null;
        int rects[][] = null;
        int i = 0;
        int j = 0;
        for(int k = 0; k < frames.length; k++)
        {
            int l;
            // Per frame, bit 1 adds an x offset short, bit 2 a y offset short, and bit 4 the
            // frame's own rectangle; then come a four-byte length and the image bytes.
            if(((l = readByte(inputstream)) & 3) != 0)
            {
                if(offsets == null)
                {
                    offsets = new int[frames.length][];
                    for(int j1 = 0; j1 < offsets.length; j1++)
                        offsets[k] = null;

                    result[2] = offsets;
                }
                // Offsets are reset only when the frame supplies one; a frame whose offsets are
                // both zero keeps a null entry.
                i = 0;
                j = 0;
                if((l & 1) != 0)
                    i = readShort(inputstream);
                if((l & 2) != 0)
                    j = readShort(inputstream);
                if((i | j) != 0)
                    offsets[k] = (new int[] {
                        i, j, 0, 0
                    });
            }
            // The rectangle table is created once a default rectangle exists or a frame brings its
            // own. Frames without their own then share the default array, which is null if none
            // was given.
            if(rects == null && (defaultRect != null || (l & 4) != 0))
            {
                rects = new int[frames.length][];
                for(int k1 = 0; k1 < rects.length; k1++)
                    rects[k] = null;

                result[3] = rects;
            }
            if((l & 4) != 0)
                rects[k] = (new int[] {
                    readShort(inputstream), readShort(inputstream), readShort(inputstream), readShort(inputstream)
                });
            else
            if(rects != null)
                rects[k] = defaultRect;
            byte data[] = new byte[readInt(inputstream)];
            readFully(inputstream, data);
            // Image.createImage decodes the bytes in any image format the platform supports, such
            // as PNG.
            frames[k] = Image.createImage(data, 0, data.length);
            // A frame with no offset and exactly the bounds size needs no entry. Any other frame
            // records its width and height; for example, a 10x12 frame in 16x16 bounds gets {0, 0,
            // 10, 12}.
            if((offsets == null || offsets[k] == null) && frames[k].getWidth() == bounds[2] && frames[k].getHeight() == bounds[3])
                continue;
            if(offsets == null)
            {
                offsets = new int[frames.length][];
                for(int l1 = 0; l1 < offsets.length; l1++)
                    offsets[k] = null;

                result[2] = offsets;
            }
            if(offsets[k] == null)
                offsets[k] = (new int[] {
                    0, 0, frames[k].getWidth(), frames[k].getHeight()
                });
            else
            {
                offsets[k][2] = frames[k].getWidth();
                offsets[k][3] = frames[k].getHeight();
            }
        }

        return result;
    }

    private void clearCache()
    {
        sprites = null;
        loadedName = null;
        // Drops the table reference before the next pack is read so its memory can be reclaimed.
        System.gc();
    }

    final void loadSprites(String pakName, boolean showProgress)
        throws IOException
    {
        if(pakName.equals(loadedName))
            return;
        clearCache();
        InputStream inputstream = pakName.getClass().getResourceAsStream(pakName);
        if(inputstream == null)
            throw new IOException((new StringBuffer()).append(pakName).append(" not found").toString());
        // The header length takes four bytes and the entry count two, both big-endian.
        int headerLength = (readByte(inputstream) << 24) + (readByte(inputstream) << 16) + (readByte(inputstream) << 8) + readByte(inputstream);
        int entryCount = (readByte(inputstream) << 8) + readByte(inputstream);
        byte header[] = new byte[headerLength];
        // A short header throws before anything is stored.
        if(readFully(inputstream, header) != headerLength)
            throw new IOException();
        int k = 0;
        // The progress total is the sum of entry sizes in the header, so the percentage is data
        // bytes read over that sum; 500 of 2000 shows 25.
        if(showProgress)
            setProgressTotal(sumEntrySizes(header));
        else
            disableProgress();
        sprites = new Hashtable(entryCount);
        for(int l = 0; l < entryCount; l++)
        {
            // Each header entry holds a four-byte size, one type byte, one length byte and that
            // many ISO8859_1 name bytes.
            int size = (unsignedByte(header[k++]) << 24) + (unsignedByte(header[k++]) << 16) + (unsignedByte(header[k++]) << 8) + unsignedByte(header[k++]);
            byte entryType = header[k++];
            int nameLength = unsignedByte(header[k++]);
            String name = new String(header, k, nameLength, "ISO8859_1");
            k += nameLength;
            // Type 4 is parsed as frames and its size is not used; any other type reads exactly
            // size raw bytes.
            switch(entryType)
            {
            default:
                byte data[] = new byte[size];
                readFully(inputstream, data);
                sprites.put(name, data);
                break;

            case 4:
                sprites.put(name, readSpriteFrames(inputstream));
                break;
            }
        }

        inputstream.close();
        disableProgress();
    }

    /**
     * Walks the same entry layout as loadSprites, skipping the type and name bytes, and adds up
     * the sizes.
     */
    private static int sumEntrySizes(byte header[])
    {
        int i = 0;
        int j = 0;
        while(j < header.length) 
        {
            int k = (unsignedByte(header[j++]) << 24) + (unsignedByte(header[j++]) << 16) + (unsignedByte(header[j++]) << 8) + unsignedByte(header[j++]);
            j++;
            int l;
            for(l = unsignedByte(header[j++]); l > 0; l--)
                j++;

            i += k;
        }
        return i;
    }

    /**
     * The name is lowercased before lookup, so only entries stored under lowercase names can be
     * found. A missing name throws. The cast suits only entries parsed as frames.
     */
    final Object[] getSprite(String s)
    {
        Object sprite[];
        if((sprite = (Object[])sprites.get(s.toLowerCase())) == null)
            throw new RuntimeException((new StringBuffer()).append("sprite \"").append(s).append("\" not loaded").toString());
        return sprite;
    }

    /**
     * The store is kept only when its first record is exactly four bytes. A missing store, no
     * records, another length or any error leads to its deletion.
     */
    private void checkRecordStore()
    {
        try
        {
            RecordStore recordstore = null;
            RecordEnumeration recordenumeration;
            if((recordenumeration = (recordstore = RecordStore.openRecordStore("jfo", false)).enumerateRecords(null, null, false)).hasNextElement())
            {
                byte record[] = recordenumeration.nextRecord();
                recordstore.closeRecordStore();
                if(record.length == 4)
                    return;
            }
            else
                recordstore.closeRecordStore();
        }
        catch(Exception exception) { }
        deleteStore();
    }

    private void deleteStore()
    {
        try
        {
            RecordStore.deleteRecordStore("jfo");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private void setProgressTotal(int i)
    {
        progressTotal = i;
        progressDone = 0;
        // Resets GameView to 0 percent before any entry data is counted.
        GameView.getInstance().setProgress(0, true);
    }

    private void disableProgress()
    {
        progressTotal = -1;
    }

    /**
     * Active only while progressTotal is positive; disableProgress sets it to -1. GameView is
     * called only when the whole percentage changes.
     */
    private void advanceProgress(int i)
    {
        if(progressTotal > 0)
        {
            progressDone += i;
            i = (progressDone * 100) / progressTotal;
            if(i != GameView.getInstance().getProgress())
                GameView.getInstance().setProgress(i, true);
        }
    }

    /**
     * Uses the same format as Language.load: UTF-16 little-endian after an FF FE mark, lines ended
     * by CR LF, backslash-n turned into a newline, and key = "value" entries with the value's
     * outer characters stripped. Any error ends reading, and the stream is closed in finally.
     */
    private void loadLanguage()
    {
        DataInputStream datainputstream = null;
        try
        {
            keys = new Vector();
            values = new Vector();
            String s = "/res/language.txt";
            datainputstream = new DataInputStream(s.getClass().getResourceAsStream(s));
            if(datainputstream.readUnsignedShort() != 65534)
                return;
            boolean flag = false;
            do
            {
                if(flag)
                    break;
                boolean flag1 = true;
                String s1 = "";
                Character character = null;
                do
                {
                    if(!flag1)
                        break;
                    try
                    {
                        Character character1 = new Character((char)(datainputstream.readUnsignedByte() + (datainputstream.readUnsignedByte() << 8)));
                        if(character == null)
                            character = character1;
                        if(character1.charValue() != '\n' && character1.charValue() != '\r')
                            if(character1.charValue() == 'n' && s1.length() > 0 && s1.charAt(s1.length() - 1) == '\\')
                            {
                                s1 = s1.substring(0, s1.length() - 1);
                                s1 = (new StringBuffer()).append(s1).append("\n").toString();
                            } else
                            {
                                s1 = (new StringBuffer()).append(s1).append(character1).toString();
                            }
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
                if(s1 != null)
                {
                    s1 = s1.trim();
                    if(s1.indexOf("=") != -1 && s1.substring(s1.indexOf("=") + 1).trim().length() > 1)
                    {
                        String s2 = s1.substring(0, s1.indexOf("=")).trim();
                        String s3 = s1.substring(s1.indexOf("=") + 1, s1.length()).trim();
                        s3 = s3.substring(1, s3.length() - 1);
                        keys.addElement(s2);
                        values.addElement(s3);
                    }
                }
            } while(true);
        }
        catch(Exception exception) { }
        finally { SaveStore.closeStream(datainputstream); }
    }

    /**
     * Searches linearly and returns the input for an unknown key; the constructor calls it only
     * after loadLanguage has filled the lists.
     */
    private String translate(String s)
    {
        int i = keys.size();
        for(int j = 0; j < i; j++)
        {
            String s1 = (String)keys.elementAt(j);
            if(s1.equals(s))
                return (String)values.elementAt(j);
        }

        return s;
    }
}
