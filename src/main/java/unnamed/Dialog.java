/*
 * Shows one marked-up text at a time through static state. show() strips the colour marks into a
 * plain text and a colour for each character, wraps the text, and records where each line starts
 * in the plain text. paint() draws the typed part of the current two-line page and types speed
 * more characters each call. handleKey() finishes the page, turns it, or sets textDone. show()
 * must run before paint() or handleKey(), which read its lines.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The tip box: types a text marked with "[Color:r,g,b]" two lines at a time.
public final class Dialog {
    public static boolean open;
    public static boolean textDone;
    public static int layout;
    private static final String MARK = "[Color:";
    private static final int LINES = 2;
    private static String text;
    private static int[] colors;
    private static Vector lines;
    private static int[] lineStarts;
    private static int top;
    private static int speed;
    private static int firstLine;
    private static int typed;

    public static void show(int width, int y, int boxLayout, int charsPerFrame, String marked) {
        StringBuffer plain = new StringBuffer();
        // The plain text is never longer than the marked one, so this array is large enough.
        int[] charColors = new int[marked.length()];
        int color = 0xFFFFFF;
        int i = 0;
        while (i < marked.length()) {
            int end = marked.indexOf(']', i);
            // Example: "[Color:255,0,0]Hi" sets 255<<16 | 0<<8 | 0 = 0xFF0000, and "H" and "i" are
            // stored in red.
            if (marked.startsWith(MARK, i) && end > 0) {
                int comma1 = marked.indexOf(',', i);
                int comma2 = marked.indexOf(',', comma1 + 1);
                color = Integer.parseInt(marked.substring(i + MARK.length(), comma1)) << 16
                        | Integer.parseInt(marked.substring(comma1 + 1, comma2)) << 8
                        | Integer.parseInt(marked.substring(comma2 + 1, end));
                i = end + 1;
            } else {
                // Each kept character takes the current colour, which is white until a mark
                // changes it.
                charColors[plain.length()] = color;
                plain.append(marked.charAt(i++));
            }
        }
        text = plain.toString();
        colors = charColors;
        lines = TextWrapper.wrap(text, GameConfig.font, width, "~");
        lineStarts = new int[lines.size()];
        int from = 0;
        for (i = 0; i < lineStarts.length; i++) {
            String line = (String) lines.elementAt(i);
            // The wrapper drops the spaces and the "~" between lines, so each line is searched
            // from the end of the previous one to get its true offset. Example: "ab cd" wrapped as
            // "ab" and "cd" starts at 0 and 3.
            lineStarts[i] = text.indexOf(line, from);
            from = lineStarts[i] + line.length();
        }
        top = y;
        layout = boxLayout;
        speed = charsPerFrame;
        firstLine = 0;
        typed = 0;
        textDone = false;
    }

    public static void paint(Graphics g) {
        int left = typed;
        int last = Math.min(firstLine + LINES, lines.size());
        // left caps how many characters are drawn across the page's lines.
        for (int i = firstLine; i < last && left > 0; i++) {
            String line = (String) lines.elementAt(i);
            int x = 8;
            for (int c = 0; c < line.length() && left > 0; c++, left--) {
                g.setColor(colors[lineStarts[i] + c]);
                g.drawChar(line.charAt(c), x, top + (i - firstLine) * GameConfig.lineHeight, Graphics.TOP | Graphics.LEFT);
                x += GameConfig.font.charWidth(line.charAt(c));
            }
        }
        if (typed < pageLength()) {
            // typed may overshoot the page length, but the drawing loop is bounded by the line
            // lengths anyway.
            typed += speed;
        }
    }

    // A key finishes the typing, then turns to the next two lines, then marks the text as read.
    public static void handleKey(int k) {
        if (typed < pageLength()) {
            typed = pageLength();
        } else if (firstLine + LINES < lines.size()) {
            firstLine += LINES;
            typed = 0;
        } else {
            textDone = true;
        }
    }

    private static int pageLength() {
        int length = 0;
        for (int i = firstLine; i < Math.min(firstLine + LINES, lines.size()); i++) {
            length += ((String) lines.elementAt(i)).length();
        }
        return length;
    }
}
