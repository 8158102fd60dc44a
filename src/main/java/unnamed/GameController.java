/*
 * Builds the game's runtime: it shows a GameCanvas, starts the canvas on its own thread, and
 * prepares the "NHJT" record store. It then loads two save-slot flags and slot dates into
 * GameScreen2 and opens the first scene. switchScreen is the single entry point that screens call
 * to move between scenes by number. It either reuses or recreates each scene object and drops
 * references to scenes that are left behind. The static instance is the shared handle every screen
 * uses to reach storage, music, game data and the canvas.
 */
package unnamed;

import J2ME.GameCanvas;
import J2ME.MyMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameController {

	public static GameController instance = null;
	private SplashScreen2 logoScreen;
	private SoundScreen soundScreen;
	private SplashScreen splashScreen;
	private MenuScreen menuScreen;
	private GateScreen gateScreen;
	private HelpScreen helpScreen;
	private CreditsScreen creditsScreen;
	public GameScreen stageScreen;
	public UnlockMenu settingsScreen;
	private AboutScreen aboutScreen;
	public GameCanvas canvas;
	private Display display;
	MyMIDlet midlet;
	public boolean soundOn;
	public MusicPlayer music;
	public RecordStorage storage;
	public GameScreen2 gameData;
	/**
	 * Read by GateScreen.update: 1 leads back to the game scene and 0 to the menu; any other value
	 * keeps the gate scene open.
	 */
	public int mode;

	public GameController(MyMIDlet midlet) {
		this.midlet = midlet;
		// Assigned before GameScreen2 and the first scene are constructed, because their
		// constructors reach back through GameController.instance.
		instance = this;
		if (this.display == null) {
			this.display = midlet.m_display;
		}
		if (this.canvas == null) {
			this.canvas = new GameCanvas();
			this.display.setCurrent(this.canvas);
			// The canvas drives its own loop on this thread, so it keeps calling into whatever
			// scene setCurrent-era calls to setScene install.
			new Thread(this.canvas).start();
		}
		// A missing store is created and seeded with five "0" entries, which the reads below treat
		// as empty slots.
		if (hasRecordStore("NHJT")) {
			this.storage = new RecordStorage("NHJT");
		} else {
			try {
				RecordStore.deleteRecordStore("NHJT");
			} catch (RecordStoreException re) {
			}
			this.storage = new RecordStorage("NHJT");
			byte[] data = "0".getBytes();
			this.storage.writeRecord(data, 0, data.length);
			data = "0".getBytes();
			this.storage.writeRecord(data, 0, data.length);
			data = "0".getBytes();
			this.storage.writeRecord(data, 0, data.length);
			data = "0".getBytes();
			this.storage.writeRecord(data, 0, data.length);
			data = "0".getBytes();
			this.storage.writeRecord(data, 0, data.length);
		}
		// An entry counts as saved only when its text differs from "0"; these flags are static on
		// GameScreen2, so they exist before gameData is built.
		byte[] record = this.storage.readRecord(1);
		boolean stored = !new String(record, 0, record.length)
				.equals("0");
		if (stored)
			GameScreen2.slot1Saved = true;
		record = this.storage.readRecord(2);
		stored = !new String(record, 0, record.length)
				.equals("0");
		if (stored)
			GameScreen2.slot2Saved = true;
		this.gameData = new GameScreen2();
		// Entries 4 and 5 are parsed in one try block, so a failure while reading entry 4 also
		// skips entry 5 and leaves both date triples at their defaults.
		try {
			record = this.storage.readRecord(4);
			stored = !new String(record, 0, record.length)
					.equals("0");
			if (stored) {
				ByteArrayInputStream streamIn = new ByteArrayInputStream(
						record);
				DataInputStream dataInput = new DataInputStream(streamIn);
				// A non-"0" date entry must hold three big-endian ints (year, month, day), 12
				// bytes in all; a shorter entry throws EOFException into the catch below.
				instance.gameData.slot1Year = dataInput.readInt();
				instance.gameData.slot1Month = dataInput.readInt();
				instance.gameData.slot1Day = dataInput.readInt();
				dataInput.close();
				streamIn.close();
			}
			record = this.storage.readRecord(5);
			stored = !new String(record, 0, record.length)
					.equals("0");
			if (stored) {
				ByteArrayInputStream streamIn = new ByteArrayInputStream(
						record);
				DataInputStream dataInput = new DataInputStream(streamIn);
				instance.gameData.slot2Year = dataInput.readInt();
				instance.gameData.slot2Month = dataInput.readInt();
				instance.gameData.slot2Day = dataInput.readInt();
				dataInput.close();
				streamIn.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		switchScreen(0);
	}

	/**
	 * Scene codes: 0 logo, 1 sound, 2 splash, 3 menu, 4 help, 5 credits, 6 gate, 7 game, 12 about,
	 * 13 unlock menu; any other value does nothing. The music field is never set in this class and
	 * must be assigned before code 3 or 7 is requested, since both dereference it.
	 */
	public final void switchScreen(int screen) {
		switch (screen) {
		case 0:
			this.logoScreen = new SplashScreen2();
			this.canvas.setScene(this.logoScreen);
			break;
		case 1:
			this.logoScreen = null;
			this.soundScreen = new SoundScreen();
			this.canvas.setScene(this.soundScreen);
			break;
		case 2:
			this.soundScreen = null;
			this.splashScreen = new SplashScreen();
			this.canvas.setScene(this.splashScreen);
			break;
		// Entering the menu discards the game scene, so a later code 7 builds a fresh GameScreen.
		// The menu track starts only when the menu itself is newly created.
		case 3:
			this.splashScreen = null;
			this.stageScreen = null;
			this.gateScreen = null;
			this.helpScreen = null;
			this.creditsScreen = null;
			this.stageScreen = null;
			if (this.menuScreen == null) {
				this.menuScreen = new MenuScreen();
				this.music.play(0);
			}
			this.canvas.setScene(this.menuScreen);
			break;
		case 4:
			if (this.helpScreen == null)
				this.helpScreen = new HelpScreen();
			this.canvas.setScene(this.helpScreen);
			break;
		case 5:
			if (this.creditsScreen == null)
				this.creditsScreen = new CreditsScreen();
			this.canvas.setScene(this.creditsScreen);
			break;
		case 6:
			this.gateScreen = new GateScreen();
			this.canvas.setScene(this.gateScreen);
			break;
		// Leaving for the game discards the menu, so the next code 3 rebuilds it and replays track
		// 0. Music stops only when a new GameScreen is made, not when an existing one is resumed.
		case 7:
			this.menuScreen = null;
			this.gateScreen = null;
			this.helpScreen = null;
			this.creditsScreen = null;
			this.gateScreen = null;
			if (this.stageScreen == null) {
				this.music.stop();
				this.stageScreen = new GameScreen();
			}
			this.canvas.setScene(this.stageScreen);
			break;
		case 12:
			this.aboutScreen = new AboutScreen();
			this.canvas.setScene(this.aboutScreen);
			break;
		case 13:
			this.settingsScreen = new UnlockMenu();
			this.canvas.setScene(this.settingsScreen);
			break;
		}
	}

	/**
	 * Returns false only on RecordStoreNotFoundException; any other failure to open is reported as
	 * the store existing.
	 */
	private static boolean hasRecordStore(String storeName) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, false);
		} catch (RecordStoreNotFoundException e) {
			return false;
		} catch (Exception e) {
			return true;
		} finally {
			// When the open failed, rs is still null and the close throws; that exception is
			// swallowed here and the return value chosen in the catch is kept.
			try {
				rs.closeRecordStore();
				rs = null;
			} catch (Exception e) {
			}
		}
		return true;
	}
}
