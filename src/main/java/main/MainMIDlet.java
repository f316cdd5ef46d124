/*
 * Shows one FreekickCanvas and ties the MIDlet lifecycle to its thread. The first startApp shows
 * the canvas, initialises VectorMath and hands it the canvas before starting it. After pauseApp,
 * startApp only restarts the thread. destroyApp closes the canvas's intro track and stops the
 * thread.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.FreekickCanvas;
import unnamed.VectorMath;

public class MainMIDlet extends MIDlet {
    public boolean paused;
    private final FreekickCanvas canvas = new FreekickCanvas(this);

    public MainMIDlet() {
    }

    public void startApp() throws MIDletStateChangeException {
        if (paused) {
            canvas.start();
            paused = false;
        }
        else {
            show(canvas);
            VectorMath.init();
            VectorMath.setCanvas(canvas);
            canvas.start();
        }
    }

    public void show(Displayable screen) {
        Display.getDisplay(this).setCurrent(screen);
    }

    public void pauseApp() {
        paused = true;
        canvas.stopThread();
    }

    public void destroyApp(boolean unconditional) {
        canvas.introTrack.close();
        canvas.stopThread();
    }

    public void quit() {
        // destroyApp runs first because the platform doesn't call it after notifyDestroyed.
        destroyApp(false);
        notifyDestroyed();
    }
}
