/*
 * Title-menu scene whose shared state lives in GameController.instance.gameData. Confirm keys set
 * confirmed; update then waits for the title and soft keys to slide out and switches screen by
 * gameData.menuCursor. Cursor 1 first opens a two-slot load panel, where up and down move hintY
 * and loadSlot together and confirm proceeds only on a saved slot. render both draws the panel and
 * advances its slide animations, so panel state changes once per paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Scene;

public final class MenuScreen implements Scene {
	/**
	 * 50 means fully slid out. render lowers it by 10 per frame to 0 while not confirmed, and
	 * update raises it back to 50 after a confirm. The title sits at y = 40 - 2 * offset: -60 at
	 * the start, 40 once settled.
	 */
	private int slideOffset = 50;
	private boolean confirmed;
	private Image titleImage;

	public MenuScreen() {
		try {
			this.titleImage = Image.createImage("/menu/biaoti.png");
		} catch (Exception e) { 
			System.out.println("menu  Err");
		}
		GameController.instance.mode = 0;
		GameController.instance.gameData.showLoading = true;
	}

	public final void onKey(int k) {
		switch (k) {
		case -7:

			if (GameController.instance.gameData.showSettings) {
				GameController.instance.gameData.panelClosing = true;
				return;
			}
			break;
		case 53:
		case -6:
		case -5:
			if (GameController.instance.gameData.showSettings) {
				// loadGame runs with the current loadSlot before the check below. On an unsaved
				// slot the key then does nothing more.
				GameController.instance.gameData.loadGame(GameController.instance.gameData.loadSlot);
				if (GameController.instance.gameData.hintY == 0&& GameScreen2.slot1Saved) {
					GameController.instance.gameData.loadSlot = 0;
					GameController.instance.gameData.panelClosing = true;
					GameController.instance.gameData.isLoading = true;
				} else if (GameController.instance.gameData.hintY == 1&& GameScreen2.slot2Saved) {
					GameController.instance.gameData.loadSlot = 1;
					GameController.instance.gameData.panelClosing = true;
					GameController.instance.gameData.isLoading = true;
				} else {
					return;
				}
			} else if (GameController.instance.gameData.menuCursor == 1) {
				GameController.instance.gameData.showSettings = true;
				return;
			}
			confirmed = true;
			break;
		case 54:
		case -4:
			// Horizontal keys on a closed panel are left in pendingKey for gameData to act on. 54
			// and 52 are the Canvas KEY_NUM6 and KEY_NUM4 codes.
			if (!GameController.instance.gameData.showSettings) {
				GameController.instance.gameData.pendingKey = -4;
				return;
			}
			break;
		case 52:
		case -3:
			if (!GameController.instance.gameData.showSettings) {
				GameController.instance.gameData.pendingKey = -3;
				return;
			}
			break;
		case -2:
			// hintY and loadSlot move in step and stay within 0 to 1, matching the two slots.
			if (GameController.instance.gameData.showSettings && GameController.instance.gameData.hintY < 1) {
				GameController.instance.gameData.hintY++;
				GameController.instance.gameData.loadSlot++;
				return;
			}
			break;
		case -1:
			if (GameController.instance.gameData.showSettings && GameController.instance.gameData.hintY > 0) {
				GameController.instance.gameData.hintY--;
				GameController.instance.gameData.loadSlot--;
				return;
			}
			break;
		default:
			break;
		}
	}

	public final void update() {
		if (this.confirmed) {
			// Five updates at +10 bring the offset back to 50 before switching. While the panel is
			// still closing, confirmed stays set and the check repeats on the next frame.
			if (this.slideOffset < 50) {
				this.slideOffset += 10;
				return;
			}
			if (!GameController.instance.gameData.showSettings) {
				this.confirmed = false;
				// A cursor outside 0 to 5 only clears confirmed and stays on the menu.
				switch (GameController.instance.gameData.menuCursor) {
				case 0:
					GameController.instance.mode = 1;
					GameController.instance.gameData.chapter = 0;
					GameController.instance.gameData.mapIndex = 0;
					GameController.instance.switchScreen(7);
					return;
				case 1:
					GameController.instance.mode = 1;
					GameController.instance.gameData.hintX = 0;
					GameController.instance.switchScreen(7);
					return;
				case 2:
					GameController.instance.mode = 0;
					GameController.instance.switchScreen(6);
					return;
				case 3:
					GameController.instance.mode = 0;
					GameController.instance.switchScreen(4);
					return;
				case 4:
					GameController.instance.switchScreen(5);
					return;
				case 5:
					GameController.instance.switchScreen(12);
					return;
				}
			}
		}
	}

	public final void render(Graphics g) {
		g.setColor(1315085);
		g.fillRect(0, 0, 176, 208);
		GameController.instance.gameData.drawLoadingScreen(g, 1);
		// Anchor 17 is HCENTER | TOP, centring the title on x 88 of the 176 px screen.
		g.drawImage(this.titleImage, 88, 40 - (this.slideOffset << 1), 17);
		GameScreen2 game = GameController.instance.gameData;
		if (game.showSettings) {
			GameScreen2.drawPanel(g, 55 - game.xOffset, 35, 130, 100, 0, game.dialogY);
			// Slot rows are drawn only while hintX is 0, which closing the panel restores.
			if (game.hintX == 0) {
				g.setColor(10520640);
				g.fillRect(63 - game.xOffset, 87 + game.dialogY, 114, 1);
				if (!GameScreen2.slot1Saved) {
					if (game.hintY == 0) {
						g.setColor(16777215);
					} else {
						g.setColor(10520640);
					}
					g.drawString("1", 88, 77 + game.dialogY, 33);
				} else {
					if (game.hintY == 0) {
						g.setColor(16777215);
					} else {
						g.setColor(10520640);
					}
					game.drawNumberLeft(g, 92 - game.xOffset, 78 + game.dialogY, game.slot1Year);
					g.drawImage(game.digitImages[10], 112 - game.xOffset, 78 + game.dialogY, 20);
					// Month is stored one lower than shown. A stored 2 draws a padded 0 at 124 and
					// a 3 at 129; a stored 9 or more draws two digits from 119.
					if (game.slot1Month > 8) {
						game.drawNumberLeft(g, 119 - game.xOffset, 78 + game.dialogY, game.slot1Month + 1);
					} else {
						game.drawNumberRight(g, 124 - game.xOffset, 78 + game.dialogY, 0);
						game.drawNumberRight(g, 129 - game.xOffset, 78 + game.dialogY, game.slot1Month + 1);
					}
					g.drawImage(game.digitImages[10], 129 - game.xOffset, 78 + game.dialogY, 20);
					// Days 1 to 9 get the same zero padding; 10 and up draw from 136.
					if (game.slot1Day > 9) {
						game.drawNumberLeft(g, 136 - game.xOffset, 78 + game.dialogY, game.slot1Day);
					} else {
						game.drawNumberRight(g, 141 - game.xOffset, 78 + game.dialogY, 0);
						game.drawNumberRight(g, 146 - game.xOffset, 78 + game.dialogY, game.slot1Day);
					}
				}
				if (!GameScreen2.slot2Saved) {
					if (game.hintY == 1) {
						g.setColor(16777215);
					} else {
						g.setColor(10520640);
					}
					g.drawString("2", 88, 97 + game.dialogY, 17);
				} else {
					if (game.hintY == 1) {
						g.setColor(16777215);
					} else {
						g.setColor(10520640);
					}
					// Slot 2 reuses the slot 1 layout, shifted down by GameConfig.lineHeight.
					game.drawNumberLeft(g, 92 - game.xOffset, 98 + GameConfig.lineHeight + game.dialogY, game.slot2Year);
					g.drawImage(game.digitImages[10], 112 - game.xOffset, 98 + GameConfig.lineHeight + game.dialogY, 20);
					if (game.slot2Month > 8) {
						game.drawNumberLeft(g, 119 - game.xOffset, 98 + GameConfig.lineHeight + game.dialogY, game.slot2Month + 1);
					} else {
						game.drawNumberRight(g, 124 - game.xOffset, 98 + GameConfig.lineHeight + game.dialogY, 0);
						game.drawNumberRight(g, 129 - game.xOffset, 98 + GameConfig.lineHeight + game.dialogY, game.slot2Month + 1);
					}
					g.drawImage(game.digitImages[10], 129 - game.xOffset, 98 + GameConfig.lineHeight + game.dialogY, 20);
					if (game.slot2Day > 9) {
						game.drawNumberLeft(g, 136 - game.xOffset, 98 + GameConfig.lineHeight + game.dialogY, game.slot2Day);
					} else {
						game.drawNumberRight(g, 141 - game.xOffset, 98 + GameConfig.lineHeight + game.dialogY, 0);
						game.drawNumberRight(g, 146 - game.xOffset, 98 + GameConfig.lineHeight + game.dialogY, game.slot2Day);
					}
				}
			}
			game.drawSoftKeys(g, -1, 1, game.panelY);
			// Opening slides dialogY up by 20 to 0 and panelY down by 10 to 0. Closing pushes
			// panelY up to 50 and dialogY down by 40 to -160, then clears showSettings,
			// panelClosing and hintX.
			if (!game.panelClosing && game.dialogY < 0) {
				game.dialogY += 20;
			}
			if (!game.panelClosing && game.panelY > 0) {
				game.panelY -= 10;
			} else if (game.panelClosing && game.panelY < 50) {
				game.panelY += 10;
				if (game.dialogY > -160) {
					game.dialogY -= 40;
				}
				if (game.panelY >= 50) {
					game.hintX = 0;
					game.panelClosing = false;
					game.showSettings = false;
				}
			}
		}
		GameController.instance.gameData.drawMenu(g, 0);
		GameController.instance.gameData.drawSoftKeys(g, 0, -1, -this.slideOffset);
		if (!this.confirmed && this.slideOffset > 0) {
			this.slideOffset -= 10;
		}
	}
}
