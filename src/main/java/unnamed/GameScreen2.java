/*
 * Keeps the on-screen state of the game and draws its overlays onto a 176x208 Graphics: bitmap
 * numbers, wrapped message boxes, a loading screen with a random tip, energy pickups that fly to
 * the player, a hit animation, and two sliding panels for status and upgrades. Each draw method
 * checks its own show flag, loads or wraps what it needs on a first frame, and advances a timer
 * such as panelY, loadProgress or flyingDelay. For that reason the caller must invoke these
 * methods once per frame while the flag is set. Bars and numbers read Player2 fields, and loadGame
 * refills those fields from a storage record. Closing a panel or filling the charge bar hands
 * control back by writing stageScreen.gameState on GameController.instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2
{
	public boolean needsRedraw;

	public boolean musicOn = true;
	public boolean sfxOn = true;
	public boolean paused;
	public boolean gameOver;
	/**
	 * Field initializers run in textual order, so slotCount must stay above spawnCount; if it were
	 * declared later it would still be 0 when the array is sized, giving length 0.
	 */
	private int slotCount = 8;
	/**
	 * Split in two halves: index slot holds the current count for that slot, and index slot +
	 * slotCount holds its limit. The constructor sets every limit to 1.
	 */
	public int[] spawnCount = new int[slotCount << 1];
	public boolean levelPack1Unlocked;
	public boolean levelPack2Unlocked;
	public boolean levelPack3Unlocked;
	public boolean skillsMaxed;

	public static int mapWidth;

	public byte chapter = 0;
	public byte mapIndex = 0;

	public boolean canMove = false;
	/**
	 * addEnergy opens the energy tip only while this is false, so starting at true suppresses the
	 * tip until loadGame restores a saved false.
	 */
	public boolean energyTipShown = true;
	public boolean canUseItem = false;
	public int selectedIndex = -1;
	public int hoverIndex = -1;

	public int slot1Year;
	public int slot2Year;
	public int slot1Month;
	public int slot2Month;
	public int slot1Day;
	public int slot2Day;

	public Player2 player;

	Calendar calendar;
	private Random random;

	/**
	 * Indexed as [tipGroup][tipPage]. Each page is a text with [Color:r,g,b] markup plus two "-1"
	 * strings. Groups 1 to 5 are empty, and addEnergy sets tipGroup to 6 to reach the two
	 * charge-bar pages.
	 */
	String[][][] tipTable =
	{
		{
			{
				"[Color:255,255,0]\ufffd\ufffd\u026d[Color:255,255,255]\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd[Color:255,255,0]\u01ff\ufffd\ufffd[Color:255,255,255]\u033d\ufffd\ufffd\ufffd\u0263\ufffd",
				"-1", "-1"
			},
			{
				"[Color:255,255,0]\u01ff\ufffd\ufffd[Color:255,255,255]\ufffd\ufffd\ufffd\u01f5\u0123\ufffd\ufffd\u04be\ufffd\ufffd\u01e1\ufffd",
				"-1", "-1"
			},
			{
				"[Color:255,255,0]\ufffd\ufffd\u026d[Color:255,255,255]\ufffd\ufffd\ufffd\ufffd\ufffd\u01f0\ufffd\u022b\ufffd\u05b5\ufffd[Color:255,255,0]\ufffd\ufffd\u026d[Color:255,255,255]\ufffd\ufffd\u0423\ufffd\ufffd\u03e3\ufffd\ufffd\ufffd\ufffd\ufffd\u0736\ufffd\ufffd\ufffd\ufffd\ufffd\u05ae\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0338\ufffd\ufffd\ufffd\ufffd\ufffd\u0431\ufffd\ufffd\u0721\ufffd",
				"-1", "-1"
			}
		},
		{}, {}, {}, {}, {},
		{
			{
				"[Color:255,255,0]Thanh năng lượng[Color:255,255,255] đã đầy! Bạn có sức mạnh phi thường, lực tấn công được tăng lên.",
				"-1", "-1"
			},
			{
				"Khi thanh năng lượng cạn, sức mạnh trở lại bình thường. Hãy đánh trúng quân địch để nạp lại.",
				"-1", "-1"
			}
		}
	};

	public boolean tipShowing;
	public boolean tipClosing;
	public int tipGroup;
	public int tipPage;

	public int tipSlide = GameConfig.lineHeight;
	public int cursorSpeed;
	public int frame;

	Image shopIcon;

	/**
	 * drawMessage selects the text by messageIndex, so callers depend on this order; inserting an
	 * entry shifts every later index.
	 */
	private String[] messages =
	{
		"Bạn chỉ có thể chọn:",  "bạn chết", "tăng cấp", "mua thành công", "không đủ tiền",
		"Túi đã đầy",           "bán thành công", "rút lui thành công", "đặt cược thành công", "lặp lại vật phẩm",
		"không thể di chuyển", "đã được mặc", "đã sử dụng", "đầy đạn", "đầy trạng thái",
		"đã gỡ bỏ",        "đã làm rơi", "lấy chiếc chìa khóa cũ", "Được 1000 vàng",
		"cửa đã khóa, cần chìa khóa", "cứu con tin", "Cửa không khóa, lúc này khóa không có tác dụng", "Cứu con tin trước tiên", "mật khẩu đúng cửa đã mở", "mật khẩu sai", "không có chìa khóa xanh, không thể mở cửa", "Lấy mật khẩu: 0733",
		"mật khẩu 0733", "có được chìa khóa xanh", "Đây là thùng chứa đồ của bạn, bạn có thể chứa các vật phẩm ở đây","có được một thanh vàng", "Có được thuốc trị thương (bình to)",
		"có kiếm samurai", "có súng USP", "có giáp USP", "hãy trang bị vũ khí trước tiên",
		"Đã hết đạn", "thông báo này là vô dụng", "có được phiến đá",
		"đưa ảnh vào những khe trống, đặt mỗi ảnh vào cùng một cột và cùng một hàng là khác nhau. bấm phím 5 để chọn khe, ấn phím 2 và 8 để thay đổi ảnh. chúc may mắn.",
        "đưa ảnh vào những khe trống, đặt mỗi ảnh vào cùng một cột và cùng một hàng là khác nhau. bấm phím 5 để chọn khe, ấn phím 2 và 8 để thay đổi ảnh. chúc may mắn.",
        "Đặt mật khẩu ở ô trống, sử dụng phím 0-9, chúc may mắn.",
        "Giờ chúng ta đã biết phiến đá ở đâu, hãy đến trung tâm nghiên cứu để mang nó về, hãy giết tất cả những ai ở đó. Đầu trọc",
		"Cần chìa khóa để mở nó", "Đã có chìa", "cửa đã bị khóa, cần 1 bức tượng để mở", "cần một cái đĩa đá để mở", "Có được nửa bức tượng", "có được chiếc đĩa đá", "có nửa khác của bức tượng", "có được kim cương", "có được ngọc trai đen", "có được ngọc trai đen"
    };

    private String[] storyLines =
    {
		"Làm rơi nó rồi ư?"
    };

	public boolean showStory;
	public String inputText = "";
	public int inputCursor;
	public int inputMode;
	public int inputLength;
    public boolean showBattle;
	/**
	 * Selected by index in drawSoftKeys; the panels pass 0 for the left label and 1 for the right
	 * one.
	 */
	private String[] buttonLabels =
	{
		"Đồng ý", "quay lại", "đóng", "mua", "đặt cọc", "rút lại", "Mở"
	};

	public static boolean slot1Saved;
	public static boolean slot2Saved;

	/**
	 * drawMenu treats -3 and -4 as previous and next, and writes -100 back so each key press moves
	 * the cursor only once.
	 */
	int pendingKey;
	public int menuCursor;

	// 菜单字符串
	private String[] menuLabels =
	{
		// 故事模式
		"Chế độ Câu chuyện",
		// 继续
		"Tiếp tục",
		// 设置
		"Các thiết lập",
		// 帮助
		"Trợ giúp",
		// 简介
		"Thông tin về game",
		// 退出游戏
		"Thoát game"
	};

	/**
	 * Twelve glyphs loaded by loadImages: indices 0 to 9 are digits, 10 is drawn between a current
	 * and a maximum value, and 11 follows the loading percentage.
	 */
	public Image[] digitImages;
	public Image hpBarImage;
	private Layer dianSprite;
	private Layer enemySprite;

	Image[] arrowImages;
	Image shopBackground;

	/**
	 * True while the count for slot is below its limit in the upper half. Example: spawnCount[3] =
	 * 1 and spawnCount[11] = 1 gives false. slot must lie in 0..slotCount-1.
	 */
	public final boolean isUnlocked(int slot)
	{
		if (spawnCount[slot] >= spawnCount[slotCount + slot])
		{
			return false;
		}
		return true;
	}

	/**
	 * Edges are inclusive, so boxes that only touch count as overlapping: a at x 0 width 10 and b
	 * at x 10 pass the test because 10 <= 0 + 10.
	 */
	public static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh)
	{
		if (by + bh >= ay && by <= ay + ah && bx + bw >= ax && bx <= ax + aw)
		{
			return true;
		}
		return false;
	}

	/**
	 * Draws from the least significant digit leftward in 5px steps, anchored TOP|RIGHT, so x is
	 * the right edge of the last digit. The string length sets the digit count. Example: 305 draws
	 * 5 at x, 0 at x-5 and 3 at x-10. Negative values are drawn as a single 0.
	 */
	public final void drawNumberRight(Graphics graphics, int x, int y, int value)
	{
		if (value < 0)
			value = 0;
		int place = 1;
		String digits = value + "";
		for (int length = digits.length(); length > 0; length--)
		{
			graphics.drawImage(digitImages[value / place % 10], x, y, Graphics.TOP|Graphics.RIGHT);
			place *= 10;
			x -= 5;
		}
	}

	/**
	 * Draws left to right by parsing each character of the decimal string, advancing 5px per
	 * digit. Like drawNumberRight, it assumes digitImages was loaded.
	 */
	public final void drawNumberLeft(Graphics graphics, int x, int y, int value)
	{
		if (value < 0)
			value = 0;
		String digits = value + "";
		for (int idx = 0; idx < digits.length(); idx++)
		{
			graphics.drawImage(digitImages[Integer.parseInt(digits.substring(idx, idx + 1))], x, y, Graphics.TOP|Graphics.LEFT);
			x += 5;
		}
	}

	/**
	 * One cache shared by drawMessage and drawLoadingScreen; either method may replace or null it,
	 * which forces the other to rewrap on its next frame.
	 */
	Vector wrappedLines;

	public boolean showMessage;
	public int messageIndex;
	private int lastMessageIndex;
	private int messageHeight;

	/**
	 * The first frame after a new index or a cleared cache only wraps and measures, and drawing
	 * starts on the next call. The box is centered on y 104 with height lines * lineHeight + 50;
	 * with 3 lines and a lineHeight of 16 that is 98, so the top sits at 55. Because
	 * lastMessageIndex starts at 0, first showing index 0 relies on wrappedLines being null.
	 */
	public final void drawMessage(Graphics graphics)
	{
		if (!showMessage)
			return;

		if (lastMessageIndex != messageIndex)
		{
			lastMessageIndex = messageIndex;
			wrappedLines = null;
		}

		if (wrappedLines == null)
		{
			wrappedLines = TextWrapper.wrap(messages[messageIndex],
			                                GameConfig.font, 140, "~");
			messageHeight = wrappedLines.size() * GameConfig.lineHeight + 50;
			return;
		}
		drawPanel(graphics, 40 - this.xOffset, 104 - messageHeight / 2, 160, messageHeight, 0, 0);
		graphics.setColor(0xA08840);
		// A single line is centered on the screen at x 88, while wrapped text is left aligned
		// inside the panel so the lines share one margin.
		if (wrappedLines.size() == 1)
		{
			for (int idx = 0; idx < wrappedLines.size(); idx++)
			{
				graphics.drawString( (String) wrappedLines.elementAt(idx), 88,
				                    104 - messageHeight / 2 + 10 + idx * GameConfig.lineHeight,
				                    Graphics.TOP | Graphics.HCENTER);
			}
		}
		else
		{
			for (int idx = 0; idx < wrappedLines.size(); idx++)
			{
				graphics.drawString( (String) wrappedLines.elementAt(idx), 50 - xOffset,
						104 - messageHeight / 2 + 10 + idx * GameConfig.lineHeight, Graphics.TOP|Graphics.LEFT);
			}
		}
	}

	boolean isLoading;
	int loadSlot;
	public boolean showLoading;
	private int loadingTip;
	public int loadProgress;
	private int blinkTimer;
	private String[] tips =
	{
		"Chơi game điều độ rất tốt cho bạn, đừng chơi quá lâu, hãy bảo vệ mắt của bạn",
		"Khi thanh năng lượng đầy, bạn sẽ có sức mạnh phi thường, lực tấn công sẽ được tăng lên",
		"Giết quân địch để lấy vũ khí, bấm phím 8 để nhặt vũ khí",
		"Mỗi khi bạn tiêu diệt quân địch, bạn sẽ có điểm kinh nghiệm, hãy chọn RSK để mở menu và nâng cấp level cho nhân vật"
	};

	/**
	 * Only step 0 draws content; other steps just clear the screen. Each showing picks one random
	 * tip when the cache is null. Clearing showLoading resets the progress and the cache, so the
	 * next showing starts at 0 with a new tip.
	 */
	public final void drawLoadingScreen(Graphics graphics, int step)
	{
		if (showLoading)
		{
			if (wrappedLines == null)
			{
				try
				{
					loadingTip = nextRandom(tips.length);
					wrappedLines = TextWrapper.wrap(tips[loadingTip],
													GameConfig.font, 110, "~");
				}
				catch (Exception ex)
				{
				}
			}

			graphics.setColor(0x14110D);
			graphics.fillRect(0, 0, 176, 208);
			if (step == 0)
			{
				drawMenu(graphics, 2);
				graphics.setColor(0xffffff);
				graphics.drawString("Gợi ý", 88, 26, Graphics.BOTTOM | Graphics.HCENTER);
				if (loadProgress < 100)
				{
					graphics.drawString("Đang tải", 78, 205, Graphics.BOTTOM | Graphics.HCENTER);
					drawNumberRight(graphics, 113, 198, loadProgress);
					graphics.drawImage(digitImages[11], 113, 198, Graphics.TOP|Graphics.LEFT);
					// Progress grows by 2 per frame, so 100 is reached after 50 frames and the
					// prompt replaces the counter.
					loadProgress += 2;
				}
				else
				{
					// The prompt is visible for 7 of every 14 frames, which makes it blink.
					if (blinkTimer % 14 < 7)
						graphics.drawString("Bấm phím bất kì để tiếp tục", 88, 205,
											Graphics.BOTTOM | Graphics.HCENTER);
					blinkTimer++;
				}
				for (int j = 0; j < wrappedLines.size(); j++)
				{
					graphics.drawString((String) wrappedLines.elementAt(j), 67 - xOffset,
					                    30 + j * GameConfig.lineHeight, Graphics.TOP |Graphics.LEFT);
				}
			}
		}
		else
		{
			loadProgress = 0;
			loadingTip = 0;
			wrappedLines = null;
		}
	}

	public boolean flyingActive;
	private int flyingCount;
	private int[] flyingX;
	private int[] flyingY;
	private int flyingDelay;
	private int flyingReward;
	private int flyingDx;
	private int flyingDy;

	public boolean showHint;
	int menuX;
	int hintX2;
	int pulseState;
	int fadeTimer;
	int menuTimer;
	int panelY2;

	/**
	 * Items are stored in world coordinates and shifted by player.mapX and mapY, laid out three
	 * per row 10px apart. The first 15 item draws only animate; flyingDelay is shared across
	 * items. After that, each item steers toward a point 42px above the player sprite. Clearing
	 * flyingActive makes the next call reset all item state.
	 */
	public final void drawFlyingItems(Graphics graphics)
	{			
		if (flyingActive)
		{
			for (int idx = 0; idx < flyingCount; idx++)
			{
				dianSprite.setX(flyingX[idx] + (idx % 3 * 10) - player.mapX);
				dianSprite.setY(flyingY[idx] + (idx / 3 * 10) - player.mapY);

				dianSprite.draw(graphics);
				dianSprite.nextFrame();

				if (flyingDelay < 15)
				{
					flyingDelay++;
					continue;
				}
				// The horizontal speed changes by 1 per frame and stays within player.velX plus or
				// minus 5, so pickups can keep up with a moving player. The vertical speed stays
				// within plus or minus 5.
				if (flyingX[idx] + (idx % 3 * 10) - player.mapX < player.sprite.getX() &&
						flyingDx < player.velX + 5)
				{
					flyingDx++;
				}
				if (flyingX[idx] + (idx % 3 * 10) - player.mapX > player.sprite.getX() &&
						flyingDx > player.velX - 5)
				{
					flyingDx--;
				}
				if (flyingY[idx] + (idx / 3 * 10) - player.mapY < player.sprite.getY() - 42 &&
						flyingDy < 5)
				{
					flyingDy++;
				}
				if (flyingY[idx] + (idx / 3 * 10) - player.mapY > player.sprite.getY() - 42 &&
						flyingDy > -5)
				{
					flyingDy--;
				}
				// Moves one pixel per pass for max(|dx|, |dy|) passes. Example: flyingDx 3 and
				// flyingDy -1 gives three passes, with one step up and three steps right.
				int absDx = Math.abs(flyingDx);
				int absDy = Math.abs(flyingDy);
				while (absDx > 0 || absDy > 0)
				{
					if (flyingDy < 0 && absDy > 0)
					{
						if (absDy != 0)
							flyingY[idx]--;
					}
					else if (flyingDy > 0 && absDy > 0 && absDy != 0)
					{
						flyingY[idx]++;
					}
					// Zeroing the speed once the target row is hit exactly stops the one-pixel
					// steps from overshooting it; the column check below does the same
					// horizontally.
					if (flyingY[idx] + (idx / 3 * 10) - player.mapY == player.sprite.getY() - 42)
					{
						flyingDy = 0;
						absDy = 0;
					}
					if (flyingDx < 0 && absDx > 0)
					{
						if (absDx != 0)
							flyingX[idx]--;
					}
					else if (flyingDx > 0 && absDx > 0 && absDx != 0)
					{
						flyingX[idx]++;
					}
					if (flyingX[idx] + (idx % 3 * 10) - player.mapX == player.sprite.getX())
					{
						flyingDx = 0;
						absDx = 0;
					}
					// On reaching the target, every item pays out at once: flyingReward *
					// flyingCount energy, but only when energy was below 9999 before the add.
					if (flyingY[idx] + (idx / 3 * 10) - player.mapY == player.sprite.getY() - 42 &&
							flyingX[idx] + (idx % 3 * 10) - player.mapX == player.sprite.getX())
					{
						flyingActive = false;
						if (player.energy < 9999)
						{
							player.energy += flyingReward * flyingCount;
						}
					}
					if (absDx > 0)
						absDx--;
					if (absDy > 0)
						absDy--;
				}
			}
			return;
		}
		else
		{
			flyingCount = 0;
			flyingDelay = 0;
			flyingX = null;
			flyingY = null;
			flyingReward = 0;
		}
	}

	/**
	 * Sets up a single item at world position (x, y) worth 10 energy. It does not set
	 * flyingActive, so the caller must set it before drawFlyingItems moves anything.
	 */
	public final void spawnItem(int slotIndex, int x, int y, int z)
	{
		flyingCount = 1;
		flyingX = new int[1];
		flyingY = new int[1];
		for (int k = 0; k < flyingCount; k++)
		{
			flyingX[k] = x;
		    flyingY[k] = y;
		}
		flyingReward = 10;
	}

	/**
	 * Adds to charge and clamps it at chargeMax; example: 95 of 100 plus 10 gives 100. Nothing
	 * happens while the bar is already full. The first fill while energyTipShown is false opens
	 * tip group 6 and sets stageScreen.gameState to 2 when a stage screen exists.
	 */
	public final void addEnergy(int amount)
	{
		if (player.charge < player.chargeMax)
		{
			player.charge += amount;
			if (player.charge >= player.chargeMax)
			{
				player.charge = player.chargeMax;
				if (!energyTipShown)
				{
					energyTipShown = true;
					tipShowing = true;
					tipGroup = 6;
					if (GameController.instance.stageScreen != null)
					{
						GameController.instance.stageScreen.gameState = 2;
					}
				}
			}
		}
	}

	public boolean touchPending;
	int pendingStartX;
	int pendingStartY;
	int pendingStartZ;
	int pendingTimer;
	public boolean dragActive;
	int dragX;
	int dragY;
	int dragZ;
	int dragCounter;
	int critFrame;
	int shakeX;
	int shakeY;
	int shakeTimer;

	/**
	 * Mode 1 starts the drag state with its counter at 0, mode 0 arms the pending state with its
	 * timer at 0, and any other mode changes nothing.
	 */
	public final void spawnItem(int px, int py, int pz, int mode, int extra)
	{
		if (mode == 1)
		{
			dragActive = true;
			dragCounter = 0;
			dragX = px;
			dragY = py;
			dragZ = pz;
			return;
		}
		if (mode == 0)
		{
			touchPending = true;
			pendingTimer = 0;
			pendingStartX = px;
			pendingStartY = py;
			pendingStartZ = pz;
		}
	}

	/**
	 * tabOffset is the highlighted row within the visible window and scrollOffset is the first
	 * visible row. The highlight moves inside the window and scrolls only at its top edge.
	 * gedouImages must already be loaded by one of the panels.
	 */
	public final void moveSelectionUp()
	{
		if (player.upgradeSlot > 0)
		{
			if (tabOffset > 0)
				tabOffset--;
			else
				scrollOffset--;
			player.upgradeSlot--;
		}
	}

	public final void moveSelectionDown()
	{
		// The window holds six rows (tabOffset 0 to 5), matching the slot - scrollOffset < 6 test
		// in both panels.
		if (player.upgradeSlot < gedouImages.length - 1)
		{
			if (tabOffset < 5)
				tabOffset++;
			else
				scrollOffset++;
			player.upgradeSlot++;
		}
	}

	/**
	 * Per-row marquee state for labels wider than their clip: the pixel offset and direction, 0
	 * for left and 1 for right. They are sized to the three gedou images.
	 */
	private int[] slideOffsets = new int[3];
	private int[] slideDirs = new int[3];

	/**
	 * Slide offset of the panels: opening lowers it by 10 per frame to 0 (five frames), closing
	 * raises it back to 50. It is also passed as the soft-key x offset so the labels slide with
	 * the panel.
	 */
	int panelY = 50;
	public boolean panelClosing;
	public int[] skillLevels = {0};
	public int[] itemCounts = {};

	public boolean showDialog;
	int dialogY = -160;
	int hintX;
	int hintY;
	int saveProgress;
	public boolean showShop;
	public boolean showUpgrade;
	public boolean showSettings;
	/**
	 * Subtracted from most panel x coordinates to shift the layout left; example: a panel at 55 -
	 * 32 = 23 with width 130 ends at 153, inside the 176px screen.
	 */
	int xOffset = 32;
	public int selectedItem;

	/**
	 * Drawn while showShop is set. The images load once, keyed on zhuangtaiImages being null. Tab
	 * 0 shows hp and charge bars with current/max numbers, plus energy. Tab 1 lists upgrade rows
	 * 16px apart (<< 4). It requires maxHp and chargeMax to be non-zero because the bar widths
	 * divide by them.
	 */
	public final void drawUpgradePanel(Graphics graphics)
	{
		if (showShop)
		{
			int slot;
			if (zhuangtaiImages == null)
			{
				try
				{
					zhuangtaiImages = new Image[7];
					zImages = new Image[3];
					gedouImages = new Image[3];

					for (int i = 0; i < zhuangtaiImages.length; i++)
						zhuangtaiImages[i] = Image.createImage("/kuaijie/zhuangtai" + i + ".png");

					for (int i = 0; i < zImages.length; i++)
						zImages[i] = Image.createImage("/kuaijie/z" + i + ".png");

					for (int i = 0; i < gedouImages.length; i++)
						gedouImages[i] = Image.createImage("/kuaijie/gedou" + i + ".png");

					Image.createImage("/kuaijie/kuang.png");

					lvImage = Image.createImage("/kuaijie/lv.png");
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			drawMenu(graphics, 1);
			drawPanel(graphics, 55 - xOffset, 40, 130, 130, 0, 0);
			for (int i = 0; i < 2; i++)
			{
				// The active tab uses image shopTab + 4, and an inactive tab uses image i + 1.
				if (shopTab == i)
					graphics.drawImage(zhuangtaiImages[ (shopTab + 4)], 70 + i * 55 - xOffset, 25, Graphics.TOP|Graphics.LEFT);
				else
					graphics.drawImage(zhuangtaiImages[ (i + 1)], 70 + i * 55 - xOffset, 25, Graphics.TOP|Graphics.LEFT);
			}
			if (shopTab == 0)
			{
				for (int i = 0; i < zImages.length; i++)
				{
					graphics.drawImage(zImages[i], 65 - xOffset, 108 + ( (i << 4)) - 50, Graphics.TOP|Graphics.LEFT);
				}
				graphics.setColor(0x282818);
				graphics.fillRect(97 - xOffset, 59, 35, 9);
				graphics.fillRect(97 - xOffset, 75, 35, 9);
				graphics.setColor(0x404030);
				graphics.fillRect(98 - xOffset, 60, 33, 7);
				graphics.fillRect(98 - xOffset, 76, 33, 7);
				graphics.setColor(0x282818);
				graphics.fillRect(99 - xOffset, 61, 31, 5);
				graphics.fillRect(99 - xOffset, 77, 31, 5);
				graphics.setColor(0x14110D);
				graphics.fillRect(100 - xOffset, 62, 29, 3);
				graphics.fillRect(100 - xOffset, 78, 29, 3);
				graphics.setColor(0xff0000);
				// The bar is 29px at full; hp 50 of maxHp 100 gives 29 * 50 / 100 = 14px. Integer
				// math truncates the width.
				graphics.fillRect(100 - xOffset, 62, 29 * player.hp / player.maxHp, 3);
				drawNumberLeft(graphics, 160 - xOffset, 60, player.maxHp);
				graphics.drawImage(digitImages[10], 153 - xOffset, 60, Graphics.TOP|Graphics.LEFT);
				// The current value is right aligned to end at 153, the separator glyph starts
				// there, and the maximum begins at 160, reading as current, separator, maximum.
				drawNumberRight(graphics, 153 - xOffset, 60, player.hp);
				graphics.setColor(0x4EFF00);
				graphics.fillRect(100 - xOffset, 78, 29 * player.charge / player.chargeMax, 3);
				drawNumberLeft(graphics, 160 - xOffset, 76, player.chargeMax);
				graphics.drawImage(digitImages[10], 153 - xOffset, 76, Graphics.TOP|Graphics.LEFT);
				drawNumberRight(graphics, 153 - xOffset, 76, player.charge);

				drawNumberLeft(graphics, 148 - xOffset, 92, player.energy);
			}
			else if (shopTab == 1)
			{
				for (int i = 0; i < 7; i++)
				{
					graphics.setColor(0xffffff);
					graphics.fillRect(30, 66 + (i << 4), 116, 1);
				}
				graphics.setColor(0x443726);
				graphics.fillRect(63 - xOffset, 67 + ( (player.upgradeSlot - this.scrollOffset) << 4), 114, 13);

				drawNumberLeft(graphics, 168 - xOffset, 56, gedouImages.length);
				graphics.drawImage(digitImages[10], 161 - xOffset, 56, Graphics.TOP|Graphics.LEFT);
				drawNumberRight(graphics, 161 - xOffset, 56, player.upgradeSlot + 1);

				for (slot = this.scrollOffset; slot < gedouImages.length; slot++)
				{
					if (slot - this.scrollOffset < 6)
					{
						graphics.setClip( 72 - xOffset, 0, 44, 208);
						graphics.drawImage(gedouImages[slot], 72 - xOffset - slideOffsets[slot], 68 + ( (slot - this.scrollOffset) << 4), Graphics.TOP|Graphics.LEFT);
						if (slot == player.upgradeSlot)
						{
							// Only the selected row scrolls, 1px per frame, until its right edge
							// is visible in the 44px clip, then back to 0. Rows that are not
							// selected snap back to offset 0.
							if (gedouImages[slot].getWidth() > 44)
							{
								if (slideDirs[slot] == 0)
								{
									if (slideOffsets[slot] + 44 <
											gedouImages[slot].getWidth())
									{
										slideOffsets[slot]++;
									}
									else
									{
										slideDirs[slot] = 1;
									}
								}
								else if (slideDirs[slot] == 1)
								{
									if (slideOffsets[slot] > 0)
									{
										slideOffsets[slot]--;
									}
									else
									{
										slideDirs[slot] = 0;
									}
								}
							}
						}
						else
						{
							slideOffsets[slot] = 0;
							slideDirs[slot] = 0;
						}
						// The clip must be restored to the full screen, or every later draw this
						// frame would be cut to the 44px column.
						graphics.setClip( 0, 0, 176, 208);

						drawNumberLeft(graphics, 116 - xOffset, 73 + ( (slot - this.scrollOffset) << 4), player.upgradeIndex[slot]);
						graphics.setColor(0xffffff);
						// The level bar is upgradeIndex * 3 px wide inside a 15px frame with four
						// dividers, giving five 3px segments; level 5 fills it.
						graphics.fillRect(122 - xOffset, 74 + ( (slot - this.scrollOffset) << 4), player.upgradeIndex[slot] * 3, 4);
						graphics.setColor(0x282818);
						graphics.drawRect(121 - xOffset, 73 + ( (slot - this.scrollOffset) << 4), 15, 5);
						for (int i = 0; i < 4; i++)
						{
							graphics.fillRect(124 + i * 3 - xOffset, 74 + ( (slot - this.scrollOffset) << 4), 1, 4);
						}
						// Cost and progress are shown only below level 5, because upgradeCosts is
						// indexed by the current level.
						if (player.upgradeIndex[slot] < 5)
						{
							drawNumberLeft(graphics, 160 - xOffset, 73 + ( (slot - this.scrollOffset) << 4), player.upgradeCosts[slot][player.upgradeIndex[slot]]);
							graphics.drawImage(digitImages[10], 153 - xOffset, 73 + ( (slot - this.scrollOffset) << 4), Graphics.TOP|Graphics.LEFT);
							drawNumberRight(graphics, 153 - xOffset, 73 + ( (slot - this.scrollOffset) << 4), player.upgradeProgress[slot]);
						}

					}
				}
			}

			drawSoftKeys(graphics, -1, 1, panelY);

			// While opening, the method returns after moving panelY so the closing check waits
			// until the panel is fully in.
			if (!panelClosing && panelY > 0)
			{
				panelY -= 10;
				return;

			}
			if (panelClosing && panelY < 50)
			{
				panelY += 10;
				if (panelY >= 50)
				{
					// When fully closed, the selection is reset, the panel is hidden, and
					// gameState 3 hands control back to the stage screen if one exists.
					panelClosing = false;
					tabOffset = 0;
					scrollOffset = 0;
					player.upgradeSlot = 0;
					showShop = false;
					if (GameController.instance.stageScreen != null)
					{
						GameController.instance.stageScreen.gameState = 3;
					}
				}
			}
		}
	}

	private Image[] zhuangtaiImages;
	private Image[] zImages;
	private Image[] gedouImages;
	private Image lvImage;
	int shopTab;
	private int tabOffset;
	private int scrollOffset;

	/**
	 * Drawn while showUpgrade is set. It uses the same row, marquee and level-bar layout as shop
	 * tab 1, but with a 35px label clip, an lv image on each of three rows, and the energy total
	 * at (111, 114). The images load when either gedouImages or lvImage is still null.
	 */
	public final void drawSkillPanel(Graphics graphics)
	{
		if (showUpgrade)
		{
			if (gedouImages == null || lvImage == null)
			{
				try
				{
					gedouImages = new Image[3];
					for (int i = 0; i < gedouImages.length; i++)
						gedouImages[i] = Image.createImage("/kuaijie/gedou" + i + ".png");

					lvImage = Image.createImage("/kuaijie/lv.png");
				}
				catch (Exception ex)
				{
				}
			}
			drawMenu(graphics, 2);
			drawPanel(graphics, 55 - xOffset, 25, 130, 150, 0, 0);

			for (int i = 0; i < 4; i++)
			{
				graphics.setColor(0xffffff);
				graphics.fillRect(25, 50 + ( (i) << 4), 128, 1);
			}

			graphics.setColor(0x443726);
			graphics.fillRect(63 - xOffset, 52 + ( (player.upgradeSlot - this.scrollOffset) << 4), 114, 13);

			drawNumberLeft(graphics, 168 - xOffset, 41, gedouImages.length);
			graphics.drawImage(digitImages[10], 161 - xOffset, 41, Graphics.TOP|Graphics.LEFT);
			drawNumberRight(graphics, 161 - xOffset, 41, player.upgradeSlot + 1);

			for (int i = 0; i < 3; i++)
			{
				graphics.drawImage(lvImage, 107 - xOffset, 58 + ( (i) << 4), Graphics.TOP|Graphics.LEFT);
			}
			int slot;
			for (slot = this.scrollOffset; slot < gedouImages.length; slot++)
			{
				if (slot - this.scrollOffset < 6)
				{

					graphics.setClip( 72 - xOffset, 0, 35, 208);
					graphics.drawImage(gedouImages[slot], 72 - xOffset - slideOffsets[slot], 53 + ( (slot - this.scrollOffset) << 4), Graphics.TOP|Graphics.LEFT);
					if (slot == player.upgradeSlot)
					{

						if (gedouImages[slot].getWidth() > 35)
						{
							if (slideDirs[slot] == 0)
							{
								if (slideOffsets[slot] + 35 < gedouImages[slot].getWidth())
								{
									slideOffsets[slot]++;
								}
								else
								{
									slideDirs[slot] = 1;
								}
							}
							else if (slideDirs[slot] == 1)
							{
								if (slideOffsets[slot] > 0)
								{
									slideOffsets[slot]--;
								}
								else
								{
									slideDirs[slot] = 0;
								}
							}
						}
					}
					else
					{
						slideOffsets[slot] = 0;
						slideDirs[slot] = 0;
					}
					graphics.setClip( 0, 0, 176, 208);

					drawNumberLeft(graphics, 116 - xOffset, 58 + ( (slot - this.scrollOffset) << 4), player.upgradeIndex[slot]);
					graphics.setColor(0xffffff);
					graphics.fillRect(122 - xOffset, 59 + ( (slot - this.scrollOffset) << 4), player.upgradeIndex[slot] * 3, 4);
					graphics.setColor(0x282818);
					graphics.drawRect(121 - xOffset, 58 + ( (slot - this.scrollOffset) << 4), 15, 5);
					for (int i = 0; i < 4; i++)
					{
						graphics.fillRect(124 + i * 3 - xOffset, 59 + ( (slot - this.scrollOffset) << 4), 1, 4);
					}
					if (player.upgradeIndex[slot] < 5)
					{
						drawNumberLeft(graphics, 160 - xOffset, 58 + ( (slot - this.scrollOffset) << 4), player.upgradeCosts[slot][player.upgradeIndex[slot]]);
						graphics.drawImage(digitImages[10], 153 - xOffset, 58 + ( (slot - this.scrollOffset) << 4), Graphics.TOP|Graphics.LEFT);
						drawNumberRight(graphics, 153 - xOffset, 58 + ( (slot - this.scrollOffset) << 4), player.upgradeProgress[slot]);
					}
				}
			}
			drawNumberRight(graphics, 111, 114, player.energy);
			graphics.setColor(0xffffff);
			graphics.drawString("bấm số 5 để nâng cấp", 88, 163, Graphics.BOTTOM | Graphics.HCENTER);

			// The left label slides off to the left while the right one slides off to the right,
			// both driven by panelY.
			drawSoftKeys(graphics, 0, -1, -panelY);
			drawSoftKeys(graphics, -1, 1, panelY);

			if (!panelClosing && panelY > 0)
			{
				panelY -= 10;
				return;
			}
			if (panelClosing && panelY < 50)
			{
				panelY += 10;
				// Here the selection is reset on every closing frame rather than only at the end.
				// The final step writes gameState without a null check, so stageScreen must exist
				// whenever this panel closes.
				tabOffset = 0;
				scrollOffset = 0;
				player.upgradeSlot = 0;
				if (panelY >= 50)
				{
					panelClosing = false;
					showUpgrade = false;
					GameController.instance.stageScreen.gameState = 3;
				}
			}
		}
	}

	public int selectedSlot;

	public final void resetTextState()
	{
		inputCursor = 0;
		inputMode = 0;
		inputLength = 0;
		inputText = "";
	}

	/**
	 * The unsigned shift clears the sign bit, so the result lies in [0, bound); example: any
	 * negative nextInt becomes a large positive number before the modulo. bound must be positive.
	 */
	public final int nextRandom(int bound)
	{
		return (random.nextInt() >>> 1) % bound;
	}

	int lastKey = -100;

	public boolean menuOpen;

	/**
	 * Plays the enemySprite animation at (x, y), one frame per call, and clears showBattle once
	 * the last frame is reached. player.hitEnemy only decides whether the method returns right
	 * after clearing the flag.
	 */
	public final void drawEffect(Graphics graphics, int x, int y)
	{
		if(showBattle){
			if(!player.hitEnemy){
				enemySprite.setX(x);
				enemySprite.setY(y);
				enemySprite.draw(graphics);
				enemySprite.nextFrame();
				if(enemySprite.getFrame() >= enemySprite.getFrameCount() - 1){
					showBattle = false;
					return;
				}
			}else {
				enemySprite.setX(x);
				enemySprite.setY(y);
				enemySprite.draw(graphics);
				enemySprite.nextFrame();
				if(enemySprite.getFrame() >= enemySprite.getFrameCount() - 1) showBattle = false;
			}
		}
	}

	/**
	 * A negative index hides that label. x shifts both labels horizontally: the left one starts at
	 * x + 5 and the right one ends at 171 + x, both on baseline 206.
	 */
	public final void drawSoftKeys(Graphics graphics, int leftIndex, int rightIndex, int x)
	{
		graphics.setColor(0xffffff);

		if (leftIndex >= 0)
		{
			graphics.drawString(buttonLabels[leftIndex], x+5, 206, Graphics.BOTTOM | Graphics.LEFT);
		}

		if (rightIndex >= 0)
		{
			graphics.drawString(buttonLabels[rightIndex], 171 +x, 206,  Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Only mode 0 draws anything: the current label, then any pending left or right key, wrapping
	 * from first to last and back. The label drawn reflects the cursor before the key is applied.
	 * The panels call modes 1 and 2, which draw nothing here.
	 */
	public final void drawMenu(Graphics graphics, int mode)
	{
		if (mode == 0)
		{
			graphics.setColor(0xffffff);
			graphics.drawString(menuLabels[menuCursor], 88, 166,
			                    Graphics.BOTTOM | Graphics.HCENTER);
			if (pendingKey == -3)
			{
				if (menuCursor > 0)
					menuCursor--;
				else
					menuCursor = menuLabels.length - 1;

				pendingKey = -100;
				return;
			}
			if (pendingKey == -4)
			{
				if (menuCursor < menuLabels.length - 1)
					menuCursor++;
				else
					menuCursor = 0;

				pendingKey = -100;
			}
		}
	}

	/**
	 * Images are loaded before the player is created. Then each limit in the upper half of
	 * spawnCount is set to 1, so every slot allows one before isUnlocked turns false.
	 */
	public GameScreen2()
	{
		// never read
		String[] controlHints = {
			"Phím 4 & 6 để di chuyển trái và phải, phím 2 để nhảy, phím 8 để lấy đồ vật",
			"Bấm phím 5 để tấn công, sau khi chạm vào đối thủ, bạn có thể thực hiện các cú đánh liên hoàn",
			"Khi thanh năng lượng đầy, bạn sẽ có thể tấn công xa, lực đánh của bạn cũng tăng lên",
			"Mỗi khi bạn tiêu diệt quân địch, bạn sẽ có điểm kinh nghiệm, hãy chọn RSK để mở menu và nâng cấp level cho nhân vật"
		};
		calendar = Calendar.getInstance();
		random = new Random();
		loadImages();
		player = new Player2();
		for (int i = 0; i < slotCount; i++)
		{
			spawnCount[i + slotCount] = 1;
		}
	}

	/**
	 * Fills the box with 16777215 (0xFFFFFF), then the interior inset by 1px with 1315085
	 * (0x14110D), leaving a 1px white border. dx and dy offset the origin, and w and h should be
	 * at least 2.
	 */
	public static void drawPanel(Graphics graphics, int x, int y, int w, int h, int dx, int dy)
	{
		int i = x + dx;
		int j = y + dy;
		graphics.setColor(16777215);
		graphics.fillRect(i, j, w, h);
		graphics.setColor(1315085);
		graphics.fillRect(i + 1, j + 1, w - 2, h - 2);
	}

	/**
	 * Any failing resource stops the loading, leaving later fields such as digitImages or the
	 * sprites null. Methods that use them would then fail, so the printed error is the first sign
	 * of trouble.
	 */
	private void loadImages()
	{
		try
		{
			shopBackground = Image.createImage("/app/shangcheng.png");

			arrowImages = new Image[4];
			for (int i = 0; i < arrowImages.length; i++)
			{
				arrowImages[i] = Image.createImage("/menu/jiantou" + i + ".png");
			}

			digitImages = new Image[12];
			for (int i = 0; i < digitImages.length; i++)
			{
				digitImages[i] = Image.createImage("/num/shuzi" + i + ".png");
			}

			hpBarImage = Image.createImage("/app/xuetiao.png");

			dianSprite = new Layer("/spx/dian" + ".sprite", "/spx/dian" + ".png");
			enemySprite = new Layer("/spx/beijizhong" + ".sprite", "/spx/beijizhong" + ".png");


		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.out.println("MyApp loadImage Err");
		}
	}

	/**
	 * Reads record gameIndex + 1, so slot 0 is record 1. A record whose bytes read as the text "0"
	 * marks an empty slot and leaves the state untouched. A failed read is caught and printed,
	 * which can leave the player partly overwritten.
	 */
	public final void loadGame(int gameIndex)
	{
		try
		{
			byte[] data = GameController.instance.storage.readRecord(gameIndex + 1);
			if (!( new String(data, 0, data.length)).equals("0"))
			{
				ByteArrayInputStream stream = new ByteArrayInputStream(data);
				DataInputStream stream1 = new DataInputStream(stream);
				// The reads must match the writer exactly: 28 ints into player in this order, then
				// three length-prefixed int arrays, two bytes, two more length-prefixed arrays,
				// and three booleans. Reordering any one shifts every later field.
				player.screenX = stream1.readInt();
				player.screenY = stream1.readInt();
				player.jumpOffset = stream1.readInt();
				player.mapX = stream1.readInt();
				player.mapY = stream1.readInt();
				player.facing = stream1.readInt();
				player.counter = stream1.readInt();
				player.attackTimer = stream1.readInt();
				player.hurtTimer = stream1.readInt();
				player.invincibleTimer = stream1.readInt();
				player.deathTimer = stream1.readInt();
				player.comboTimer = stream1.readInt();
				player.blinkTimer = stream1.readInt();
				player.fallSpeed = stream1.readInt();
				player.critChance = stream1.readInt();
				player.dashTimer = stream1.readInt();
				player.hp = stream1.readInt();
				player.shieldTimer = stream1.readInt();
				player.healTarget = stream1.readInt();
				player.recoil = stream1.readInt();
				player.maxHp = stream1.readInt();
				player.weaponType = stream1.readInt();
				player.ammo = stream1.readInt();
				player.hunterMax = stream1.readInt();
				player.charge = stream1.readInt();
				player.chargeDuration = stream1.readInt();
				player.chargeMax = stream1.readInt();
				player.energy = stream1.readInt();
				// Each array is preceded by its length as an int and replaces the player's array,
				// so a save with a different number of upgrades restores that size.
				player.upgradeIndex = new int[stream1.readInt()];
				for (int j = 0; j < player.upgradeIndex.length; j++)
				{
					player.upgradeIndex[j] = stream1.readInt();
				}
				player.upgradeProgress = new int[stream1.readInt()];
				for (int j = 0; j < player.upgradeProgress.length; j++)
				{
					player.upgradeProgress[j] = stream1.readInt();
				}
				player.statValues = new int[stream1.readInt()];
				for (int j = 0; j < player.statValues.length; j++)
				{
					player.statValues[j] = stream1.readInt();
				}
				// chapter and mapIndex are stored as single bytes, so only values from -128 to 127
				// survive the round trip.
				this.chapter = stream1.readByte();
				this.mapIndex = stream1.readByte();
				skillLevels = new int[stream1.readInt()];
				for (int j = 0; j < skillLevels.length; j++)
				{
					skillLevels[j] = stream1.readInt();
				}
				itemCounts = new int[stream1.readInt()];
				for (int j = 0; j < itemCounts.length; j++)
				{
					itemCounts[j] = stream1.readInt();
				}
				canMove = stream1.readBoolean();
				energyTipShown = stream1.readBoolean();
				canUseItem = stream1.readBoolean();
				stream1.close();
				stream.close();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return;
	}
}
