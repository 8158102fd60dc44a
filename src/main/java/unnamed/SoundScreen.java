/*
 * Sound-choice scene. Key -7 turns sound off and sets MusicPlayer.volume to 0, key -6 turns it on,
 * and either key starts closing. update then waits for the soft keys to slide back out and
 * switches to screen 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Scene;

public final class SoundScreen implements Scene {
	private Image[] icons;
	/**
	 * A twelve-frame cycle that shifts the third icon right by 0 to 3 px and back, advancing one
	 * step per render.
	 */
	private int[] bobOffsets = { 0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1 };
	private int bobIndex = 0;
	private int slideOffset = 50;
	private boolean closing;
	
	public SoundScreen() {
		try {
			icons = new Image[3];
			this.icons[0] = Image.createImage("/sound0.png");
			this.icons[1] = Image.createImage("/sound1.png");
			this.icons[2] = Image.createImage("/sound2.png");
		} catch (Exception e) {
		}
		GameController.instance.gameData.showLoading = true;
	}
	
	public final void onKey(int k) {
		// After a choice, further keys are ignored, so the result cannot change during the
		// slide-out.
		if (!closing) {
			switch (k) {
			case -7:
				GameController.instance.soundOn = false;
				GameController.instance.music = MusicPlayer.getInstance();
				MusicPlayer.volume = 0;
				this.closing = true;
				break;
			case -6:
				GameController.instance.soundOn = true;
				GameController.instance.music = MusicPlayer.getInstance();
				this.closing = true;
				return;
			default:
				break;
			}
		}
	}
	
	public final void update() {
		// Closing starts from whatever offset render has reached, and each update adds 10 until it
		// reaches 50.
		if (this.closing && this.slideOffset < 50) {
			this.slideOffset += 10;
		} else if (this.closing) {
			GameController.instance.switchScreen(2);
		}
	}
	
	public final void render(Graphics g) {
		g.setColor(1315085);
		g.fillRect(0, 0, 176, 208);
		GameController.instance.gameData.drawLoadingScreen(g, 1);
		GameController.instance.gameData.drawMenu(g, 2);
		g.setClip(30, 0, 116, 208);
		g.setColor(16777215);
		g.setClip(0, 0, 176, 208);
		GameController.instance.gameData.drawSoftKeys(g, -1, 2, this.slideOffset);
		GameController.instance.gameData.drawSoftKeys(g, 6, -1, -this.slideOffset);
		if (!this.closing && this.slideOffset > 0) {
			this.slideOffset -= 10;
		}
		// Anchor 33 is HCENTER | BOTTOM and 3 is HCENTER | VCENTER.
		g.drawImage(this.icons[0], 88, 89, 33);
		g.drawImage(this.icons[1], 88, 104, 3);
		g.drawImage(this.icons[2], 88 + bobOffsets[bobIndex], 119, 3);
		bobIndex++;
		if (bobIndex >= bobOffsets.length) {
			bobIndex = 0;
		}
	}
}
