/*
 * Runs a sound on/off toggle scene that slides its soft-key labels in over five frames and exits
 * on another key. It returns either to the menu or to a running game, depending on
 * GameController.mode.
 */
package unnamed;

import J2ME.Scene;

import javax.microedition.lcdui.Graphics;

public final class GateScreen implements Scene {

	private boolean closing;
	private int slideOffset = 50;

	public GateScreen() {
		GameController.instance.gameData.showLoading = true;
	}

	public final void onKey(int key) {
		// Key -6 toggles the volume between 0 and 60 and keeps soundOn and playback in step; key
		// -7 only requests closing, which update acts on.
		if (key == -6) {
			if (MusicPlayer.volume > 0) {
				MusicPlayer.volume = 0;
				GameController.instance.soundOn = false;
				GameController.instance.music.stop();
			} else {
				MusicPlayer.volume = 60;
				GameController.instance.soundOn = true;
				GameController.instance.music
						.play(MusicPlayer.currentTrack);
			}
		} else if (key == -7)
			closing = true;
	}

	public final void update() {
		if (closing) {
			if (GameController.instance.mode == 1) {
				// With mode 1 and no game scene built, the gate stays on screen even after closing
				// is set.
				if (GameController.instance.stageScreen != null) {
					GameController.instance.switchScreen(7);
				}
			} else if (GameController.instance.mode == 0) {
				GameController.instance.switchScreen(3);
			}
		}
	}

	public final void render(Graphics g) {
		g.setColor(0x14110D);
		g.fillRect(0, 0, 176, 208);
		g.setColor(0xFFFFFF);
		if (MusicPlayer.volume > 0) {
			g.drawString("Mở",
					88,
					104,
					Graphics.BOTTOM | Graphics.HCENTER);
			GameController.instance.gameData.drawSoftKeys(g, 2, -1, -slideOffset);
		} else {
			g.drawString("đóng",
					88,
					104,
					Graphics.BOTTOM | Graphics.HCENTER);
			GameController.instance.gameData.drawSoftKeys(g, 6, -1, -slideOffset);
		}
		GameController.instance.gameData.drawSoftKeys(g, -1,
				1, slideOffset);
		// slideOffset steps 50, 40, 30, 20, 10, 0 across renders and is frozen once closing
		// starts.
		if (!closing && slideOffset > 0) {
			slideOffset -= 10;
		}
	}
}
