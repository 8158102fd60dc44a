/*
 * Shows the start image with a prompt and waits for a key before moving to screen 3. phase drives
 * it: -2 until the second frame, -1 while the prompt blinks, then rising by one per frame after a
 * key press, with a white flash and a switch once it reaches 20. update does nothing, so all
 * timing is per render call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Scene;

public final class SplashScreen implements Scene {
    private Image splashImage;
    private int frameCount;
    private int phase = -2;

    public SplashScreen() {
        GameController.instance.music.play(0);

        try {
            // If loading fails the exception is ignored and the image stays unset.
            this.splashImage = Image.createImage("/start.png");
        } catch (Exception e) {
        }

    }

    public final void onKey(int keyCode) {
        // Keys count only once render has set phase -1, and code 1000 never counts.
        if (keyCode != 1000) {
            if (this.phase == -1) {
                this.phase = 0;
            }
        }

    }

    public final void update() {
    }

    public final void render(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(this.splashImage, 0, 0, 20);
        if (this.frameCount == 1) {
            this.phase = -1;
        }

        ++this.frameCount;
        graphics.setColor(16777215);
        if (this.phase < 0) {
            // Blinks: the prompt shows on 5 frames out of every 10.
            if (this.frameCount % 10 < 5) {
                graphics.drawString("Bấm phím bất kì để tiếp tục", 88, 181, 17);
            }
        } else if (this.phase % 2 == 0) {
            // white flash on the first frames after a key press
            if (this.phase < 2) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 176, 208);
            }

            graphics.drawString("Bấm phím bất kì để tiếp tục", 88, 181, 17);
            if (this.phase >= 20) {
                GameController.instance.switchScreen(3);
            }
        }

        if (this.phase > -1) {
            ++this.phase;
        }

    }
}
