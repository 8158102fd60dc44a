/*
 * Shows two logo images in turn on a white screen for about one second each, timed by adding
 * GameConfig.frameDelay per update. It then hands over to scene 1.
 */
package unnamed;

import J2ME.Scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen2 implements Scene {

	private Image[] frames;
	private int frameIndex = 0;
	private long elapsedTime;

	public SplashScreen2() {
		try {
			this.frames = new Image[2];
			this.frames[0] = Image.createImage("/logo/logo0.png");
			this.frames[1] = Image.createImage("/logo/logo1.png");
		} catch (Exception ex) {
		}
	}

	public final void onKey(int key) {

	}

	public final void update() {
		elapsedTime += GameConfig.frameDelay;
		// For example, a frameDelay of 40 reaches 1000 after 25 updates.
		if (elapsedTime >= 1000) {
			elapsedTime = 0;
			frameIndex++;
			if (frameIndex >= frames.length) {
				GameController.instance.switchScreen(1);
			}
		}
	}

	public final void render(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, 176, 208);
		// The index is clamped because frameIndex reaches frames.length in the update that
		// requests scene 1, and this scene may still render after that.
		g.drawImage(frames[frameIndex > frames.length - 1 ? frames.length - 1
				: frameIndex], 88,
				104, Graphics.VCENTER
						| Graphics.HCENTER);
	}
}
