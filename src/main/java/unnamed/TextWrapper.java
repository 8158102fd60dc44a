/*
 * Breaks a text into lines for a font and a pixel width. wrap() splits the text at each breaker
 * string, and wrapParagraph() packs the space-separated words of each piece greedily, cutting a
 * word that can't fit on any line. Every piece adds at least one line, possibly empty.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {

    // Splits text into lines no wider than width; the breaker string starts a new line.
    public static Vector wrap(String text, Font font, int width, String breaker) {
        Vector lines = new Vector();
        int start = 0;
        // The <= makes a trailing breaker yield a final empty line: "a~" gives "a" and "", and an
        // empty text gives one empty line.
        while (start <= text.length()) {
            int end = text.indexOf(breaker, start);
            if (end < 0) {
                end = text.length();
            }
            wrapParagraph(text.substring(start, end), font, width, lines);
            start = end + breaker.length();
        }
        return lines;
    }

    private static void wrapParagraph(String text, Font font, int width, Vector lines) {
        String line = "";
        int i = 0;
        while (i < text.length()) {
            int space = text.indexOf(' ', i);
            String word = space < 0 ? text.substring(i) : text.substring(i, space);
            // Words are rejoined with a single space, and the spaces never reach the lines.
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (font.stringWidth(candidate) <= width) {
                line = candidate;
            } else if (line.length() > 0) {
                // The line is full: it is emitted, and the same word is tried again on an empty
                // line without moving i.
                lines.addElement(line);
                line = "";
                continue;
            } else {
                // a single word wider than the line is cut where it no longer fits
                int cut = 1;
                // At least one character is taken, even when that first character is wider than
                // the line.
                while (cut < word.length() && font.stringWidth(word.substring(0, cut + 1)) <= width) {
                    cut++;
                }
                lines.addElement(word.substring(0, cut));
                i += cut;
                continue;
            }
            // Skips the word and the space after it.
            i += word.length() + 1;
        }
        // The last line is added even when empty.
        lines.addElement(line);
    }
}
