/*
 * Full-screen canvas that runs the game loop on its own thread and passes input to the current
 * Scene. run calls scene.update and then repaint, sleeping so each frame takes about
 * GameConfig.frameDelay ms, and paint hands drawing to scene.render. hideNotify pauses the loop
 * and stops music; the next nonzero key press removes the pause overlay and restarts the current
 * track. hasScene gates every scene call, so nothing reaches a scene until setScene is given a
 * non-null one.
 */
package J2ME;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.GameConfig;
import unnamed.GameController;
import unnamed.MusicPlayer;

public final class GameCanvas extends Canvas implements Runnable {
	private boolean running = true;
    private boolean paused = false;
    private long frameStart = 0;
	private long frameEnd = 0;
	private long frameTime = 0;
	private long sleepTime = 0;
	private Scene scene;
    private boolean hasScene;
    private boolean waitingKey;

    public GameCanvas() {
		this.setFullScreenMode(true);
	}
    
    /**
     * A null scene only clears hasScene; the previous scene object stays referenced but is no
     * longer updated, painted or sent keys.
     */
    public final synchronized void setScene(Scene scene) {
        if (scene != null) {
            this.scene = scene;
            this.hasScene = true;
        } else {
            this.hasScene = false;
        }
    }
    
    protected final void paint(Graphics g) {
        if (this.hasScene) {
            g.setFont(GameConfig.font);
            this.scene.render(g);
            if (this.waitingKey) {
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                g.setColor(16777215);
                g.drawString("B\u1ea5m ph\u00edm b\u1ea5t k\u00ec \u0111\u1ec3 ti\u1ebfp t\u1ee5c", 88, 74, 17);
            }
            g.setFont(Font.getFont(0, 1, 16));
        }
    }
    
    protected final void keyPressed(int i) {
        if (this.hasScene) {
            if (this.waitingKey) {
                if (i == 0) {
                    return;
                }
                this.paused = false;
                this.waitingKey = false;
                if (GameController.instance.soundOn) {
                    GameController.instance.music = MusicPlayer.getInstance();
                    GameController.instance.music.play(GameController.instance.music.trackIndex);
                }
            } else {
                this.scene.onKey(i);
            }
        }
    }

    protected final void keyReleased(int i) {
        if (this.hasScene) {
            // Every release reaches the scene as the single code 1000, whatever key was released.
            this.scene.onKey(1000);
        }
    }

    public final void pointerPressed(int i, int _y) {
    }

    public final void pointerReleased(int i, int _y) {
    }
    
    public final void run() {
        while (this.running) {
            try {
                if (!this.paused) {
                	this.frameStart = System.currentTimeMillis();
                    // After showNotify clears paused, waitingKey is still set, so updates stay
                    // frozen until a key press dismisses the overlay.
                    if (this.hasScene && !this.waitingKey) {
                        this.scene.update();
                    }
                    if (running && this.isShown()) {
                        this.repaint();
                    }
                    this.frameEnd = System.currentTimeMillis();
                    this.frameTime = this.frameEnd - this.frameStart;
                    // Example: with frameDelay 60 and a 45 ms frame it sleeps 15 ms; a 58 ms frame
                    // would leave 2, which is raised to the 3 ms floor.
                    this.sleepTime = GameConfig.frameDelay - this.frameTime;
                    if (this.sleepTime < 3) {
                    	this.sleepTime = 3;
                    }
                    Thread.sleep(this.sleepTime);
                }
            } catch (Exception e) {
                System.out.println(this.getClass().getName());
                e.printStackTrace();
            }
        }
    }

    protected final void hideNotify() {
        // waitingKey is set before repaint so the pending paint already shows the resume overlay.
        this.waitingKey = true;
        this.repaint();
        this.paused = true;
        if (GameController.instance.music != null) {
            GameController.instance.music.stop();
        }
    }

	protected final void showNotify() {
		this.paused = false;
	}
}
