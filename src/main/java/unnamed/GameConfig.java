package unnamed;

import javax.microedition.lcdui.Font;

public final class GameConfig {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Line spacing of Dialog: the small system font's height.
     */
    public static int lineHeight = font.getHeight();
    // milliseconds a frame; Shooter slows the game with 150 while a boss dies
    public static int frameDelay = 40;
}
