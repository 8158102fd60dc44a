package J2ME;

import javax.microedition.lcdui.Graphics;

// One screen of the game: GameCanvas draws it, hands it the keys and steps it once a frame.
public interface Scene {
    void render(Graphics g);

    // k is the key code, or 1000 when a key is released.
    void onKey(int k);

    /**
     * Called once a frame, after the keys of that frame.
     */
    void update();
}
