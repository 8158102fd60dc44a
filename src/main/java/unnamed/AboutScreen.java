package unnamed;

import javax.microedition.lcdui.Graphics;

import J2ME.Scene;

// Menu entry "Thoát game": stops the music and ends the MIDlet.
public final class AboutScreen implements Scene {

    /**
     * Building this screen ends the game: the music stops and the MIDlet asks to be destroyed.
     */
    public AboutScreen() {
        GameController.instance.music.stop();
        GameController.instance.midlet.notifyDestroyed();
    }

    public final void onKey(int k) {
    }

    public final void update() {
    }

    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
    }
}
