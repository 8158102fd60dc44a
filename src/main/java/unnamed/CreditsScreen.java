/*
 * Shows a scrolling credits panel. The constructor wraps creditsText with TextWrapper (width 114,
 * marker "~"), onKey sets the scroll direction or requests exit, and update moves the text; once
 * exiting, update slides the panel out and then switches to screen 3. render draws the lines and
 * steps the panel and soft-key slide-ins, so those slides advance once per render call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import J2ME.Scene;

public final class CreditsScreen implements Scene {
    private Vector creditLines;
    private String creditsText = "Website: www.gamestudio.example~Hotline: 555 0100";
    private boolean exiting;
    private int scrollDirection;
    /**
     * Panel offset: -180 is fully hidden and 0 fully shown. render adds 20 per frame (nine frames
     * to show), and update subtracts 20 while exiting.
     */
    private int scrollOffset = -180;
    private int textX = 23;
    private int textY = 35;
    private int fadeOffset = 50;
    private int lineCount;
    /**
     * Vertical text offset: starts at 110 and wraps around at either end.
     */
    private int scrollPos = 110;
    private int scrollSpeed = 1;

    public CreditsScreen() {
        this.creditLines = TextWrapper.wrap(this.creditsText, GameConfig.font, 114, "~");
        this.lineCount = this.creditLines.size();
        GameController.instance.gameData.showLoading = true;
    }

    /**
     * Direction 1 moves the text up and 2 moves it down; code 1000 sets direction 0, which still
     * scrolls up at speed 1.
     */
    public final void onKey(int keyCode) {
        switch(keyCode) {
            case -7:
                this.exiting = true;
                return;
            case -2:
            case 56:
                this.scrollDirection = 1;
                return;
            case -1:
            case 50:
                this.scrollDirection = 2;
                return;
            case 1000:
                this.scrollDirection = 0;
                this.scrollSpeed = 1;
            default:
        }
    }

    public final void update() {
        // Directions 0 and 1 both move the text up, and only 1 speeds up, to at most 6 px per
        // tick. Once the last line has passed the top (lineHeight * lineCount + scrollPos <= 0),
        // the text restarts at 110.
        if (this.scrollDirection < 2) {
            if (this.scrollDirection == 1 && this.scrollSpeed < 6) {
                ++this.scrollSpeed;
            }

            if (GameConfig.lineHeight * this.lineCount + this.scrollPos > 0) {
                this.scrollPos -= this.scrollSpeed;
            } else {
                this.scrollPos = 110;
            }
        } else if (this.scrollDirection == 2) {
            if (this.scrollSpeed < 6) {
                ++this.scrollSpeed;
            }

            // Moving down wraps the other way: at 110 or more it jumps to -lineHeight * lineCount.
            if (this.scrollPos < 110) {
                this.scrollPos += this.scrollSpeed;
            } else {
                this.scrollPos = -GameConfig.lineHeight * this.lineCount;
            }
        }

        if (this.exiting) {
            // The screen switch waits until the panel is fully slid out at -180.
            if (this.scrollOffset > -180) {
                this.scrollOffset -= 20;
                if (this.fadeOffset < 50) {
                    this.fadeOffset += 10;
                }
            } else {
                GameController.instance.switchScreen(3);
            }
        }

    }

    public final void render(Graphics graphics) {
        graphics.setColor(1315085);
        graphics.fillRect(0, 0, 176, 208);
        GameController.instance.gameData.drawLoadingScreen(graphics, 1);
        graphics.setClip(0, 20, 176, 208);
        // text is drawn only once the panel has fully slid in
        if (this.scrollOffset == 0) {
            graphics.setColor(10520640);
            graphics.setClip(0, this.textY + 20 + this.scrollOffset, 176, 110);

            // The clip limits the text to a 110 px band under the panel top, so lines scrolled
            // outside it are hidden.
            for(int i = 0; i < this.lineCount; ++i) {
                graphics.drawString((String)this.creditLines.elementAt(i), this.textX + 8, this.textY + 20 + this.scrollOffset + GameConfig.lineHeight * i + this.scrollPos, 20);
            }

            graphics.setClip(0, 0, 176, 208);
        }

        if (!this.exiting && this.scrollOffset < 0) {
            this.scrollOffset += 20;
        }

        graphics.setClip(0, 0, 176, 208);
        GameController.instance.gameData.drawSoftKeys(graphics, -1, 1, this.fadeOffset);
        if (!this.exiting && this.fadeOffset > 0) {
            this.fadeOffset -= 10;
        }

    }
}
