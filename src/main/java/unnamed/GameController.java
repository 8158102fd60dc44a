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
	public boolean soundOn;
	public MusicPlayer music;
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
		byte[] record = this.storage.readRecord(1);
		boolean stored = !new String(record, 0, record.length)
				.equals("0");
		if (stored)
			GameScreen2.slot1Saved = true;
		byte[] slot2Record = this.storage.readRecord(2);
		boolean slot2Stored = !new String(slot2Record, 0, slot2Record.length)
				.equals("0");
		if (slot2Stored)
			GameScreen2.slot2Saved = true;
		this.gameData = new GameScreen2();
		try {
			record = this.storage.readRecord(4);
			stored = !new String(record, 0, record.length)
					.equals("0");
			if (stored) {
				ByteArrayInputStream streamIn = new ByteArrayInputStream(
						record);
				DataInputStream dataInput = new DataInputStream(streamIn);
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
				this.music.play(0);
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
