/*
 * Provides a full-screen MIDP canvas whose static helpers are shared by the game's screens:
 * drawing panels, sprite frames, outlined and wrapped text, and filled strips; slicing images into
 * tiles with a colour made see-through; playing MIDI through a single shared player; and reading
 * 16-bit entries from four tile tables. It also evaluates script expressions against a fixed table
 * of named integer variables. Names are matched through lower-case hashes that the constructor
 * fills, so a GameScreen must be built before indexOfKey, valueOfKey, getIntProperty or
 * evaluateCondition can find any name. Random rolls use a scale of 10000.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas {
    /**
     * Current scene number, stored statically so every screen shares it.
     */
    public static int sceneIndex;
    /**
     * Position in keyList, set by selectIndexByName when a matching label is found.
     */
    public static int currentIndex;
    public int unusedCounter;
    /**
     * Labels that selectIndexByName searches; each entry is expected to end with a colon, and the
     * vector must be set before that method runs.
     */
    public static Vector keyList;

    /* Names of the script variables whose values are kept in resourceValues */
    public static String[] resourceNames =
            {"s", "gs", "ark1", "ark2", "ark3", "ark4", "ark5", "ark6", "ark7", "ark8", "ark9", "ark10",
                    "ark11", "ark12", "ark13", "ark14", "ark15", "ark16", "ark17", "ark18", "ark19", "ark20",
                    "ark21", "ark22", "ark23", "ark24", "ark25", "ark26", "ark27", "ark28", "ark29", "ark30",
                    "ark31", "ark32", "ark33", "ark34", "ark35", "ark36", "ark37", "ark38", "ark39", "ark40",
                    "ark41", "ark42", "ark43", "ark44", "ark45", "ark46", "ark47", "ark48", "ark49", "ark50",
                    "ark51", "ark52", "ark53", "ark54", "ark55", "ark56", "ark57", "ark58", "ark59", "ark60",
                    "ark61", "ark62", "ark63", "ark64", "ark65", "ark66", "ark67", "ark68", "ark69", "ark70",
                    "ark71", "ark72", "ark73", "ark74", "ark75", "ark76", "ark77", "ark78", "ark79", "ark80",
                    "ark81", "ark82", "ark83", "ark84", "ark85", "ark86", "ark87", "ark88", "ark89", "ark90",
                    "ark91", "ark92", "ark93", "ark94", "ark95", "ark96", "ark97", "ark98", "ark99", "ark100",
                    "R1", "R2", "R3", "R4", "R5",
                    "xz0", "xz1", "chuansong1", "chuansong2", "chuansong3", "chuansong4"};
    /**
     * resourceValues and resourceHashes run parallel to resourceNames, so position i in each array
     * refers to the same variable.
     */
    public static int resourceCount = resourceNames.length;
    public static int[] resourceValues = new int[resourceCount];
    private static int[] resourceHashes = new int[resourceCount];

    public static int screenWidth;
    public static int screenHeight;
    public static int panelColorR = 222;
    public static int panelColorG = 214;
    public static int panelColorB = 198;

    static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final int smallFontHeight = smallFont.getHeight();
    /**
     * The colour last written into pixelBuffer, which lets drawPixelBuffer skip refilling the
     * buffer when the colour has not changed.
     */
    private static int fillColor = 0;
    /**
     * Must be allocated before drawPixelBuffer is called; its length decides whether that method
     * draws one tall strip or four short ones.
     */
    public static int[] pixelBuffer;
    public static int frameDelay = 60;

    static int colorWhite = 0xFFFFFF;
    static int colorBlack = 0x000000;
    static int colorRed = 0xff0000;
    static int colorGreen = 0x00ff00;
    static int colorBlue = 0x0000ff;
    static int colorYellow = 0xffff00;
    static int colorCyan = 0x00ffff;
    static int colorBeige = 0xf0e498;
    /**
     * Pixels equal to this value become fully transparent in splitImage; detectTransparentColor
     * can replace the default at run time.
     */
    private static int transparentColor = 0xffffffff;

    static boolean paused;
    static boolean gameOver;
    static boolean levelWon;
    static boolean soundEnabled;
    static boolean running;
    static Random random = new Random();

    static Image[] borderTiles;

    boolean needsRedraw;
    int tick;

    public static String musicName = "";
    /**
     * A single player is shared by all the music helpers; they read its playing flag to avoid
     * restarting a track.
     */
    public static MidiPlayer soundPlayer = MidiPlayer.getInstance();

    /**
     * Length of the array that heroSkillParam fills; each level case writes exactly three entries.
     */
    private static int choiceCount = 3;
    public static byte spriteRowSize = 22;
    public static byte actorRowSize = 70;
    /**
     * Row widths, in cells, of the layer tables read by the tile getters; each cell holds
     * bytesPerCell bytes.
     */
    private static byte levelCols = 35;
    private static byte bytesPerCell = 2;
    private static byte layer2Cols = 14;
    private static byte layer3Cols = 6;
    private static byte layer4Cols = 19;

    static byte[] tileData;
    static byte[] layer1Data;
    static byte[] layer2Data;
    static byte[] layer3Data;
    static byte[] layer4Data;

    static String[] dialogTexts;
    static String[] menuLabels;
    static String[] levelNames;
    static String[] hintTexts;
    static String[] helpTexts;
    static String[] storyTexts;
    static String[] tipTexts;
    static String[] buttonLabels;
    static String[] messageTexts;
    static String[] speakerNames;
    static String[] subtitleTexts;

    /**
     * Hashes every variable name once, so the lookups compare integers instead of strings.
     * resourceHashes is static, so the latest construction refills it for all instances.
     */
    public GameScreen() {
        for (int idx = 0; idx < resourceNames.length; idx++) {
            resourceHashes[idx] = hashName(resourceNames[idx]);
        }
    }

    /**
     * Lower-casing first makes "ARK1" and "ark1" map to the same hash, so lookups ignore case.
     */
    private static int hashName(String str) {
        return str.toLowerCase().hashCode();
    }

    // Reads the colour a blank mutable image starts with, to treat it as transparent
    static void detectTransparentColor() {
        try {
            Image img;
            // A blank 1x1 mutable image is created and its single pixel is read back in ARGB form.
            int[] pixelArray = new int[(img = Image.createImage(1, 1)).getWidth() * img.getHeight()];
            img.getRGB(pixelArray, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
            transparentColor = pixelArray[0];
            // An opaque black result is replaced with opaque white, so black pixels in sprite
            // sheets stay visible. Call this before splitImage so that it uses the detected value.
            if (transparentColor == 0xFF000000) {
                transparentColor = 0xffffffff;
            }
        } catch (Exception ignored) {

        }
    }

    protected void paint(Graphics g) {
    }

    /**
     * True for the numeric 5 key or the raw codes 5 and 6.
     */
    public static boolean isFireKey(int keyCode) {
        if (keyCode == KEY_NUM5
                || keyCode == 5
                || keyCode == 6) {
            return true;
        } else {
            return false;
        }
    }

    public static void setMusicName(String name) {
        // Null or empty names are ignored, so the previous musicName is kept.
        if (name != null && name.compareTo("") != 0) {
            musicName = name;
        }
    }

    public static void playMusic(String midiName) {
        // Starts the track only when the player reports that nothing is playing, so repeated calls
        // do not restart it.
        if (soundPlayer.playing == 0) {
            soundPlayer.play(midiName, -1);
        }
    }

    public static void stopMusic() {
        // Stops only when the volume is above zero and the player reports that it is playing.
        if (MidiPlayer.volume > 0 && soundPlayer.playing == 1) {
            soundPlayer.stop();
        }
    }

    /**
     * Same as playMusic, but with a fixed resource name.
     */
    public static void playBackgroundMusic() {
        String musicPath = "/xiaoguai.mid";
        if (soundPlayer.playing == 0) {
            soundPlayer.play(musicPath, -1);
        }
    }

    /**
     * Fills the shared buffer with one ARGB colour and blits 160 rows of it starting at screen row
     * 80. The x and y arguments are not read.
     */
    public static void drawPixelBuffer(Graphics g, int fillColor, int x, int y, int width, int height) {
        // The buffer is refilled only when the colour differs from the cached one, so repeated
        // frames in the same colour avoid the loop.
        if (GameScreen.fillColor != fillColor) {
            for (int i = 0; i < pixelBuffer.length; i++) {
                pixelBuffer[i] = fillColor;
            }
            GameScreen.fillColor = fillColor;
        }
        boolean smallBuffer = false;
        // Switches to four 40-row strips on short full-width screens or when the buffer holds
        // fewer than width*160 pixels. Each strip reads only the first width*40 entries. For
        // example, width 176 needs 28160 entries for one blit but only 7040 for a strip.
        if ((GameScreen.screenHeight >> 2) < 160 && width == GameScreen.screenWidth || (width * 160) > pixelBuffer.length) {
            smallBuffer = true;
        }
        if (smallBuffer) {
            int cycles = 4;
            for (int i = 0; i < cycles; i++) {
                // Every strip restarts at offset 0 of the buffer. This works because the buffer
                // holds one uniform colour.
                g.drawRGB(pixelBuffer, 0, width, 0, i * 40 + 80, width, 40, true);
            }
        } else {
            g.drawRGB(pixelBuffer, 0, width, 0, 80, width, 160, true);
        }
    }

    /**
     * With drawShadow, the text is drawn four times in darkColor at one-pixel offsets and then
     * once in lightColor on top, which gives an outline. Anchor 20 is TOP|LEFT.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int darkColor, int lightColor, boolean drawShadow) {
        if (drawShadow) {
            g.setColor(darkColor);
            g.drawString(text, x - 1, y, 20);
            g.drawString(text, x + 1, y, 20);
            g.drawString(text, x, y - 1, 20);
            g.drawString(text, x, y + 1, 20);
        }
        g.setColor(lightColor);
        g.drawString(text, x, y, 20);
    }

    public static int stringWidth(String text, Font font) {
        return font.stringWidth(text);
    }

    // Loads the image stored under the same base name with the ".i" extension
    public static Image loadImage(String imageName) {
        int index = imageName.indexOf(".");
        String fileName = "";
        if (index >= 0) {
            String base = imageName.substring(0, index);
            fileName = base + ".i";
        }
        Image image = null;
        try {
            image = Image.createImage(fileName);
        } catch (Exception e) {
        }

        return image;
    }

    // Cuts the source into tiles and makes the transparent colour see-through
    public static Image[] splitImage(Image source, int tileWidth, int tileHeight) {
        int x = 0;
        int cols = source.getWidth() / tileWidth;
        int rows = source.getHeight() / tileHeight;
        Image[] tiles = new Image[cols * rows];
        int index = 0;
        while (index < cols * rows) {
            tiles[index] = Image.createImage(tileWidth, tileHeight);
            // x is zero or negative, so col and row are non-positive offsets that slide the source
            // under the tile. With a source 64 wide and 16x16 tiles, tile 1 has x=-16, giving col
            // -16 and row 0. Tile 4 has x=-64, giving col 0 and row -16, which is the first tile
            // of the second row.
            int col = x % source.getWidth();
            int row = (x / source.getWidth()) * tileHeight;
            tiles[index].getGraphics().drawImage(source, col, row, 20);
            // This local array shadows the static pixelBuffer, so slicing never disturbs the fill
            // buffer.
            int[] pixelBuffer = new int[tileWidth * tileHeight];
            tiles[index].getRGB(pixelBuffer, 0, tileWidth, 0, 0, tileWidth, tileHeight);
            for (int px = 0; px < pixelBuffer.length; px++) {
                if (pixelBuffer[px] == transparentColor) {
                    pixelBuffer[px] = 0;
                }
            }
            // Rebuilding with alpha processing turns the matched pixels (now 0, fully transparent)
            // into holes. Mutable images have no alpha, which is why the copy is needed.
            tiles[index] = Image.createRGBImage(pixelBuffer, tileWidth, tileHeight, true);
            x -= tileWidth;
            index++;
        }

        return tiles;
    }

    public static void drawImage2(Graphics g, Image image, int x, int y) {
        if (image != null) {
            g.drawImage(image, x, y, 20);
        }
    }

    /**
     * Frames are laid out row by row, columnsPerRow to a row. frameIndex 7 with 3 columns selects
     * column 1, row 2. The anchor 0 given to drawRegion is treated as top-left.
     */
    public static void drawFrame(Graphics g, Image source, int x, int y, int frameWidth, int frameHeight, int frameIndex, int columnsPerRow, int transform) {
        if (source != null) {
            int col = frameIndex % columnsPerRow;
            int row = frameIndex / columnsPerRow;
            g.drawRegion(source, col * frameWidth, row * frameHeight, frameWidth, frameHeight, transform, x, y, 0);
        }
    }

    // Draws a panel framed by the nine border tiles
    public static void drawPanel(Graphics g, int x, int y, int width, int height, boolean fill) {
        if (borderTiles == null) {
            return;
        }

        int pw = width;
        int ph = height;
        int col, row;

        // The minimum size of 8x16 applies only when fill is true. Without fill, the width and
        // height are used as given.
        if (fill) {
            if (width < 8) {
                pw = 8;
            }
            if (height < 16) {
                ph = 16;
            }
            g.setColor(panelColorR, panelColorG, panelColorB);
            g.fillRect(x + 3, y + 3, pw - 6, ph - 3);
        }
        // Edge tiles repeat one more time than fits and are cut off by the clip, so any width
        // works. Corners are drawn last, over the edge ends.
        g.setClip(x - 3, y, pw - 4, ph);
        for (col = 0; col < pw / borderTiles[1].getWidth() + 1; col++) {
            drawImage2(g, borderTiles[1], x + borderTiles[1].getWidth() * col + 4, y);
            drawImage2(g, borderTiles[7], x + borderTiles[1].getWidth() * col + 4, y + ph - borderTiles[7].getHeight());
        }
        if (pw > 8 && ph > 8) {
            g.setClip(x, y + 3, pw, ph - 6);
            for (row = 0; row < ph / borderTiles[3].getHeight() + 1; row++) {
                drawImage2(g, borderTiles[3], x, y + borderTiles[3].getHeight() * row);
                drawImage2(g, borderTiles[5], x + pw - borderTiles[5].getWidth(), y + borderTiles[5].getHeight() * row);
            }
        }
        if (pw > 8 && ph > 8) {
            g.setClip(0, 0, screenWidth, screenHeight);
            drawImage2(g, borderTiles[0], x, y);
            drawImage2(g, borderTiles[2], x + pw - borderTiles[2].getWidth(), y);
            drawImage2(g, borderTiles[6], x, y + ph - borderTiles[6].getHeight());
            drawImage2(g, borderTiles[8], x + pw - borderTiles[8].getWidth(), y + ph - borderTiles[8].getHeight());
        }
        // The clip is reset to the full screen rather than restored, so a clip set by the caller
        // is lost.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // Splits text into lines no wider than width, also breaking at line ends
    public static String[] wrapText(String str, int width) {
        int start = 0;
        int end = 0;

        int w = 0;
        // The Vector starts with room for 90 lines; it grows if more are needed.
        Vector lines = new Vector(6 * 15);
        // Starts at index 1, so the width of the first character is never added.
        for (int i = 1; i < str.length(); i++) {
            w += smallFont.charWidth(str.charAt(i));
            // The character that overflows begins the next line; a line-end character is dropped
            // instead. A "\r\n" pair is skipped as one break because the '\n' after it is jumped
            // over.
            if (w >= width || str.charAt(i) == '\n' || str.charAt(i) == '\r') {
                end = i;
                lines.addElement(new String(str.substring(start, end)));
                start = i;
                if (str.charAt(i) == '\n' || str.charAt(i) == '\r') {
                    start++;
                }
                if (i < str.length() - 1) {
                    if (str.charAt(i + 1) == '\n') {
                        start++;
                        i++;
                    }
                }
                w = 0;
            }
        }
        // The last line starts at the last break, not at start, so its leading line-end characters
        // are skipped here. For "ab\ncd" with a wide limit, the loop stores "ab" with end=2; this
        // step moves end to 3 and adds "cd". A string with no break stays whole, and an empty
        // string gives an empty array.
        if (end < str.length()) {
            if (str.charAt(end) == '\n' || str.charAt(end) == '\r') {
                end++;
            }
            if (end < str.length()) {
                if (str.charAt(end) == '\n') {
                    end++;
                }
            }
            lines.addElement(new String(str.substring(end, str.length())));
        }
        String[] lineStrings = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            lineStrings[i] = (String) lines.elementAt(i);
        }
        return lineStrings;
    }

    // Returns the targetFieldNo-th (1-based) field of s split by separator
    public static String getNthField(String s, int targetFieldNo, String separator) {
        int startPos = 0;
        int end = 0;
        int cellNo = 1;

        // The first loop finds where the wanted field begins by jumping over separators. For
        // "a,b,c," and field 2, it stops with startPos=2.
        if (targetFieldNo != 1) {
            for (int x = 0; ; cellNo++) {
                if (cellNo == targetFieldNo) {
                    startPos = x;
                    break;
                }

                int separatorIndex = s.indexOf(separator, x);
                if (separatorIndex == -1) {
                    // When there are fewer fields than targetFieldNo, startPos becomes -1 and the
                    // later substring throws. getListItem turns that exception into null.
                    startPos = -1;
                    break;
                }
                x = separatorIndex + separator.length();
            }

        }
        cellNo = 1;
        // The second loop finds where the field ends. For the same example, the separator at 1 is
        // passed and the one at 3 becomes end, so the result is "b". Without a trailing separator,
        // the last field runs to the end of the string.
        for (; ; cellNo++) {
            int separatorIndex = s.indexOf(separator, end);
            if (separatorIndex == -1) {
                end = s.length();
                break;
            }
            if (cellNo == targetFieldNo) {
                end = separatorIndex;
                break;
            }
            end = separatorIndex + separator.length();
        }
        String result = new String(s.substring(startPos, end));
        return result;
    }

    /**
     * Any unparsable text, including null or text with spaces, gives 0.
     */
    public static int parseIntSafe(String text) {
        int val = 0;
        try {
            val = Integer.valueOf(text).intValue();
        } catch (Exception e) {
            val = 0;
        }
        return val;
    }

    // Decodes UTF-8 bytes; the first decoded character is left out of the result
    public static String decodeUtf8(byte[] buffer, int offset, int length) {
        String result = "";
        char[] chars = new char[length << 1];
        int idx = 0, count = 0;
        try {
            while (count < length) {
                // Lead bytes with bit 0x20 set are read as three-byte sequences and others as
                // two-byte ones. Running past the buffer ends decoding, but the characters
                // gathered so far are kept.
                if ((buffer[count + offset] & 0x80) != 0) {
                    if ((buffer[count + offset] & 0x20) != 0) {
                        chars[idx++] = (char) ((((char) (buffer[count + offset] & 0x0F)) << 12) + ((buffer[count + 1 + offset] & 0x3F) << 6) + (buffer[count + 2 + offset] & 0x3F));
                        count += 3;
                    } else {
                        chars[idx++] = (char) (((buffer[count + offset] & 0x1F) << 6) + (buffer[count + 1 + offset] & 0x3F));
                        count += 2;
                    }
                } else {
                    chars[idx++] = (char) buffer[count + offset];
                    ++count;
                }
            }
        } catch (Exception ignored) {

        }
        if (idx > 0) {
            result = new String(chars, 1, idx - 1);
        }
        return result;
    }

    /**
     * Reads a big-endian int from the first four bytes.
     **/
    public static int readInt2(byte[] b) {
        return (((b[0] & 0xFF) << 24)
                | ((b[1] & 0xFF) << 16)
                | ((b[2] & 0xFF) << 8)
                | ((b[3] & 0xFF) << 0));
    }

    /**
     * Returns the itemIndex-th comma separated item of list, skipping its first character.
     */
    public static String getListItem(String list, int itemIndex) {
        try {
            // The comma appended below makes the final item end with a separator, as getNthField
            // expects. With "x5, ark1", item 2 is " ark1" with its leading space.
            String trimmedList = new String(list.substring(1, list.length()).trim());
            if (trimmedList.length() <= 0) {
                return null;
            }
            trimmedList = trimmedList + ",";
            return getNthField(trimmedList, itemIndex, ",");
        } catch (Exception e) {
            return null;
        }
    }

    public final boolean getBoolProperty(String key, int itemIndex) {
        try {
            // A missing item makes getListItem return null, and the resulting exception is caught,
            // giving false. Only the exact text "true" in any case counts, so a surrounding space
            // makes it false.
            String value = getListItem(key, itemIndex).toLowerCase();
            if (value.compareTo(new String("true")) != 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public final int getIntProperty(String key, int itemIndex) {
        try {
            // An item that names a variable gives that variable's value; any other item is parsed
            // as a number, with 0 when parsing fails.
            String value = getListItem(key, itemIndex).trim();
            int result = 0;
            if (indexOfKey(value) >= 0) {
                result = valueOfKey(value);
            } else {
                result = parseIntSafe(value);
            }
            return result;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Matches by hash alone. A miss gives -1, which lets callers tell an unknown name apart from a
     * variable holding 0.
     */
    public final int indexOfKey(String keyName) {
        int hash = hashName(keyName);

        for (int i = 0; i < resourceCount; ++i) {
            if (hash == resourceHashes[i]) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Uses the same hash scan as indexOfKey, but gives 0 for an unknown name.
     */
    public final int valueOfKey(String keyName) {
        int hash = hashName(keyName);

        for (int i = 0; i < resourceCount; ++i) {
            if (hash == resourceHashes[i]) {
                return resourceValues[i];
            }
        }

        return 0;
    }

    // Points currentIndex at the entry "name:" of keyList, ignoring case
    public static void selectIndexByName(final String name) {
        for (int i = 0; i < keyList.size(); i++) {
            String keyEntry = (String) keyList.elementAt(i);
            keyEntry = keyEntry.toLowerCase();
            String target = name.toLowerCase();
            target = target + ":";
            // The whole entry must equal the name followed by a colon. With no match, currentIndex
            // keeps its old value.
            if (keyEntry.compareTo(target) == 0) {
                currentIndex = i;
                return;
            }
        }
    }

    // Evaluates a condition such as "ark1<5", possibly joined with && or ||
    public final boolean evaluateCondition(String condition) {
        int andIndex = condition.indexOf("&&");
        int orIndex = condition.indexOf("||");

        String leftOperand = null;
        String rightOperand = null;
        int left, right;
        int opIndex = 0;
        String[] operators = {"<", "=", ">", "!", "]", "["};
        int opPos = 0;

        // Without a joiner, the operators are tried in list order rather than by position, and the
        // first one present splits the text. ']' means >= and '[' means <=. With ark1 holding 3,
        // "ark1<5" gives left 3 and right 5, so the result is true.
        if (andIndex < 0 && orIndex < 0) {
            for (opIndex = 0; opIndex < operators.length; opIndex++) {
                opPos = condition.indexOf(operators[opIndex]);
                if (opPos >= 0) {
                    break;
                }
            }
            if (opPos < 0) {
                return false;
            }
            // The left side is always looked up as a variable, so an unknown name reads as 0. The
            // right side is a variable when known and a number otherwise.
            left = valueOfKey(condition.substring(0, opPos));
            String rightStr = condition.substring(opPos + 1, condition.length());
            if (indexOfKey(rightStr) == -1) {
                right = parseIntSafe(condition.substring(opPos + 1, condition.length()));
            } else {
                right = valueOfKey(rightStr);
            }
            boolean result = true;
            switch (opIndex) {
                case 0: // '<'
                    result = left < right;
                    break;
                case 1: // '='
                    result = left == right;
                    break;
                case 2: // '>'
                    result = left > right;
                    break;
                case 3: // '!'
                    result = left != right;
                    break;
                case 4: // ']'
                    result = left >= right;
                    break;
                case 5: // '['
                    result = left <= right;
                    break;
            }
            return result;
        } else {
            boolean result = true;
            leftOperand = null;
            rightOperand = null;

            // "&&" is tested first and split at its first occurrence, and each half is evaluated
            // again. "a&&b||c" therefore becomes a && (b||c). A joiner at position 0 gives false.
            if (andIndex > 0) {
                leftOperand = condition.substring(0, andIndex).trim();
                rightOperand = condition.substring(andIndex + 2, condition.length()).trim();
                if (!(this.evaluateCondition(leftOperand) && this.evaluateCondition(rightOperand))) {
                    return false;
                }
            } else if (orIndex > 0) {
                leftOperand = condition.substring(0, orIndex).trim();
                rightOperand = condition.substring(orIndex + 2, condition.length()).trim();
                if (!(this.evaluateCondition(leftOperand) || this.evaluateCondition(rightOperand))) {
                    return false;
                }
            } else {
                return false;
            }
            return result;
        }

    }

    // Picks an index at random; weights are given out of 10000
    static int pickWeightedIndex(int[] weights) {
        if (weights == null) {
            return 0;
        }
        if (weights.length <= 1) {
            return 0;
        }

        int total = 0;
        int result = 0;
        // r falls in 0..9999 and is compared with running totals of the weights.
        int r = Math.abs(random.nextInt()) % 10000;

        if (r < weights[0]) {
            result = 0;
        } else {
            int[] ints = new int[weights.length];
            System.arraycopy(weights, 0, ints, 0, weights.length);

            // Running totals are built in a copy so the caller's array is left unchanged. With
            // {2000,3000,5000}, r=1500 gives 0, r=4000 gives 1 (total 5000), and r=9000 gives 2.
            for (int i = 1; i < ints.length; i++) {
                ints[i] += ints[i - 1];
                if (r < ints[i]) {
                    total = i;
                    break;
                }
            }

            // The search starts at 1, so total stays 0 only when no running total exceeded r, and
            // the last index is used.
            if (total != 0) {
                result = total;
            } else {
                result = weights.length - 1;
            }
        }
        return result;
    }

    static int enemySkillParam(int level, int level2) {
        return heroSkillParam(-1, level, level2);
    }

    /**
     * id is not read. pos below zero selects entry 0 and any other pos selects entry 1, so only
     * the first two values can be returned. For example, level 4 with pos 2 gives 10. A level
     * outside 0..6 leaves the array at zeros and gives 0.
     */
    static int heroSkillParam(int id, int level, int pos) {
        int[] values = new int[choiceCount];
        int index = 0;
        if (pos < 0) {
            index = 0;
        } else {
            index = 1;
        }
        switch (level) {
            case 0: {
                values[0] = 10;
                values[1] = 20;
                values[2] = 30;
                break;
            }
            case 1: {
                values[0] = 10;
                values[1] = 20;
                values[2] = 30;
                break;
            }
            case 2: {
                values[0] = 6;
                values[1] = 5;
                values[2] = 3;
                break;
            }
            case 3: {
                values[0] = 4;
                values[1] = 3;
                values[2] = 2;
                break;
            }
            case 4: {
                values[0] = 5;
                values[1] = 10;
                values[2] = 15;
                break;
            }
            case 5: {
                values[0] = 2;
                values[1] = 3;
                values[2] = 4;
                break;
            }
            case 6: {
                values[0] = 5;
                values[1] = 10;
                values[2] = 15;
                break;
            }
        }
        return values[index];
    }

    // Each entry is a 16-bit big-endian value; row 0 of every table is skipped
    public static int getLayer1Tile(int x, int y) {
        // x counts rows and y columns, with one extra cell skipped. For (1,2): 1*35*2 + 2*2 + 2 =
        // 76, and bytes 76 and 77 form the value. The high byte is not masked, so one of 0x80 or
        // more gives a negative result.
        int index = x * levelCols * bytesPerCell + y * bytesPerCell + bytesPerCell;
        return layer1Data[index] << 8 | layer1Data[index + 1] & 0xFF;
    }

    /**
     * This overload shares the name of the variable lookup but reads the layer 2 table, which has
     * 14 cells per row.
     */
    public static int valueOfKey(int x, int y) {
        int index = x * layer2Cols * bytesPerCell + y * bytesPerCell + 1 * bytesPerCell;
        return layer2Data[index] << 8 | layer2Data[index + 1] & 0xFF;
    }

    public static int getLayer3Tile(int x, int y) {
        int index = x * layer3Cols * bytesPerCell + y * bytesPerCell + 1 * bytesPerCell;
        return layer3Data[index] << 8 | layer3Data[index + 1] & 0xFF;
    }

    public static int getLayer4Tile(int x, int y) {
        int index = x * layer4Cols * bytesPerCell + y * bytesPerCell + bytesPerCell;
        return layer4Data[index] << 8 | layer4Data[index + 1] & 0xFF;
    }

    /**
     * Draws in black with the top-left anchor, 20 pixels per line. Exceptions while drawing are
     * swallowed, so later lines are skipped silently.
     */
    static void drawWrappedText(Graphics g, String text, int x, int y, int width) {
        String[] lines = wrapText(text, width);
        g.setColor(0);
        try {
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], x, y + 20 * i, 20);
            }
        } catch (Exception ignored) {
        }
    }

    // Returns true with a probability of chance out of 10000
    public static boolean rollChance(int chance) {
        // chance is clamped to 0..10000. A value of 2500 succeeds when the roll is below 2500,
        // about one call in four.
        if (chance < 0) {
            chance = 0;
        }
        if (chance > 10000) {
            chance = 10000;
        }
        if (chance > Math.abs(random.nextInt()) % 10000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * max is exclusive: (3,7) gives 3 to 6. When max is not above min, min is returned.
     */
    static int randomRange(int min, int max) {
        if (max - min <= 0) {
            return min;
        }
        return min + Math.abs(random.nextInt()) % (max - min);
    }

}
