/*
 * MIDlet entry point. The first startApp fetches the Display and builds the GameController; later
 * calls show its canvas again. pauseApp routes to the canvas pause handling, and any exception in
 * startApp ends the MIDlet.
 */
package J2ME;

import javax.microedition.lcdui.Display;

import javax.microedition.midlet.MIDlet;

import unnamed.GameController;

public class MyMIDlet  extends MIDlet {
	public Display m_display;
    protected void startApp()	{
        try {
            if (m_display == null) {
                m_display = Display.getDisplay(this);
                new GameController(this);
            } else {
                m_display.setCurrent(GameController.instance.canvas);
            }
        } catch (Exception e) {
            this.destroyApp(false);
            this.notifyDestroyed();
        }
    }
	
    protected void pauseApp() {
        if (GameController.instance.canvas!=null) {
            GameController.instance.canvas.hideNotify();
        }
    }
    
	protected void destroyApp(boolean unconditional) {
        
    }
}
