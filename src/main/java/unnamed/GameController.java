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
	private SplashScreen2 splashScreen;
	private SoundScreen menuScreen;
	private SplashScreen helpScreen;
	private MenuScreen mapScreen;
	private GateScreen gateScreen;
	private HelpScreen optionsScreen;
	private CreditsScreen scoreScreen;
	public GameScreen stageScreen;
	public UnlockMenu settingsScreen;
	private AboutScreen aboutScreen;
	public GameCanvas canvas;
	private Display display;
	MyMIDlet midlet;
	public boolean paused;
	public MusicPlayer menu;
	public RecordStorage storage;
	public GameScreen2 gameData;
	public int mode;

	public GameController(MyMIDlet midlet) {
		this.midlet = midlet;
		instance = this;
		if (this.display == null) {
			this.display = midlet.m_display;
		}
		if (this.canvas == null) {
			this.canvas = new GameCanvas();
			this.display.setCurrent(this.canvas);
			new Thread(this.canvas).start();
		}
		if (hasRecordStore("NHJT")) {
			this.storage = new RecordStorage("NHJT");
		} else {
			String name = "NHJT";
			try {
				RecordStore.deleteRecordStore(name);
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
		byte[] dataSaveSound = this.storage.readRecord(1);
		boolean bSound = new String(dataSaveSound, 0, dataSaveSound.length)
				.equals("0") ? false : true;
		if (bSound)
			GameScreen2.musicPlaying = true;
		byte[] dataSaveSfx = this.storage.readRecord(2);
		boolean bSfx = new String(dataSaveSfx, 0, dataSaveSfx.length)
				.equals("0") ? false : true;
		if (bSfx)
			GameScreen2.sfxPlaying = true;
		this.gameData = new GameScreen2();
		try {
			dataSaveSound = this.storage.readRecord(4);
			bSound = new String(dataSaveSound, 0, dataSaveSound.length)
					.equals("0") ? false : true;
			if (bSound) {
				ByteArrayInputStream streamIn = new ByteArrayInputStream(
						dataSaveSound);
				DataInputStream dataInput = new DataInputStream(streamIn);
				instance.gameData.cursorX = dataInput.readInt();
				instance.gameData.scrollX = dataInput.readInt();
				instance.gameData.touchX = dataInput.readInt();
				dataInput.close();
				streamIn.close();
			}
			dataSaveSound = this.storage.readRecord(5);
			bSound = new String(dataSaveSound, 0, dataSaveSound.length)
					.equals("0") ? false : true;
			if (bSound) {
				ByteArrayInputStream streamIn = new ByteArrayInputStream(
						dataSaveSound);
				DataInputStream dataInput = new DataInputStream(streamIn);
				instance.gameData.cursorY = dataInput.readInt();
				instance.gameData.scrollY = dataInput.readInt();
				instance.gameData.timer = dataInput.readInt();
				dataInput.close();
				streamIn.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		switchScreen(0);
	}

	public final void switchScreen(int screen) {
		switch (screen) {
		case 0:
			this.splashScreen = new SplashScreen2();
			this.canvas.setScene(this.splashScreen);
			break;
		case 1:
			this.splashScreen = null;
			this.menuScreen = new SoundScreen();
			this.canvas.setScene(this.menuScreen);
			break;
		case 2:
			this.menuScreen = null;
			this.helpScreen = new SplashScreen();
			this.canvas.setScene(this.helpScreen);
			break;
		case 3:
			this.helpScreen = null;
			this.stageScreen = null;
			this.gateScreen = null;
			this.optionsScreen = null;
			this.scoreScreen = null;
			this.stageScreen = null;
			if (this.mapScreen == null) {
				this.mapScreen = new MenuScreen();
				this.menu.play(0);
			}
			this.canvas.setScene(this.mapScreen);
			break;
		case 4:
			if (this.optionsScreen == null)
				this.optionsScreen = new HelpScreen();
			this.canvas.setScene(this.optionsScreen);
			break;
		case 5:
			if (this.scoreScreen == null)
				this.scoreScreen = new CreditsScreen();
			this.canvas.setScene(this.scoreScreen);
			break;
		case 6:
			this.gateScreen = new GateScreen();
			this.canvas.setScene(this.gateScreen);
			break;
		case 7:
			this.mapScreen = null;
			this.gateScreen = null;
			this.optionsScreen = null;
			this.scoreScreen = null;
			this.gateScreen = null;
			if (this.stageScreen == null) {
				this.menu.stop();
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

	private static boolean hasRecordStore(String storeName) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, false);
		} catch (RecordStoreNotFoundException e) {
			return false;
		} catch (Exception e) {
			return true;
		} finally {
			try {
				rs.closeRecordStore();
				rs = null;
			} catch (Exception e) {
			}
		}
		return true;
	}
}
