package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import main.MainMIDlet;

/**
 * Runs main.MainMIDlet in MicroEmulator's Headless host and drives its canvas the way a player
 * does. The record stores live in a folder of this JVM's own, so a boot can keep or drop them.
 */
final class Game {
    private static final File HOME = home();

    final MainMIDlet midlet;
    final FreekickCanvas canvas;

    private Game(MainMIDlet midlet, FreekickCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    private static File home() {
        try {
            File home = Files.createTempDirectory("freekick").toFile();
            System.setProperty("user.home", home.getPath());
            return home;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Quits the running game, if any, and starts it again: from scratch, or on the saved stores. */
    static Game boot(boolean fresh) throws Exception {
        MIDlet running = MIDletBridge.getCurrentMIDlet();
        if (running instanceof MainMIDlet) {
            ((MainMIDlet) running).quit();
        }
        if (fresh) {
            delete(new File(HOME, ".microemulator"));
        }
        new Thread(() -> Headless.main(new String[] {
            "--rms", "file", "--appclassloader", "system", "main.MainMIDlet" })).start();
        for (int i = 0; i < 300; i++) {
            Thread.sleep(50);
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != running && midlet instanceof MainMIDlet
                    && Display.getDisplay(midlet).getCurrent() instanceof FreekickCanvas) {
                FreekickCanvas canvas = (FreekickCanvas) Display.getDisplay(midlet).getCurrent();
                if (canvas.state == 0 && canvas.screens.caritasSprite != null) {
                    return new Game((MainMIDlet) midlet, canvas);
                }
            }
        }
        throw new AssertionError("the game did not start");
    }

    /** Boots from scratch and goes past the logo and the language list to the main menu. */
    static Game atMainMenu() throws Exception {
        Game game = boot(true);
        game.press(Canvas.FIRE);
        game.await(4);
        game.press(Canvas.FIRE);
        game.await(2);
        return game;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Presses and releases the key of a game action. */
    void press(int action) throws Exception {
        key(canvas.getKeyCode(action));
    }

    void key(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        frames(2);
    }

    /** Waits until the canvas is in the state and has drawn a few frames of it. */
    void await(int state) throws Exception {
        await(state, 20000);
    }

    void await(int state, int millis) throws Exception {
        for (int waited = 0; canvas.state != state; waited += 20) {
            if (waited > millis) {
                throw new AssertionError("state " + canvas.state + ", expected " + state);
            }
            Thread.sleep(20);
        }
        frames(3);
        if (state == 2 || state == 18) {
            while (canvas.menu.sliding || canvas.screens.slideLeft || canvas.screens.slideRight) {
                Thread.sleep(20);
            }
            frames(2);
        }
    }

    /** Waits for the frame loop to go round the given number of times. */
    void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            long elapsed = canvas.elapsedMs;
            for (int waited = 0; canvas.elapsedMs == elapsed && waited < 1000; waited += 5) {
                Thread.sleep(5);
            }
        }
    }

    /** Moves the menu cursor down to the row with the text and picks it. */
    void choose(int textId) throws Exception {
        String row = VectorMath.text(textId);
        for (int i = 0; i < canvas.menu.items.size() && canvas.menu.items.elementAt(canvas.menu.selected) != row; i++) {
            press(Canvas.DOWN);
        }
        if (canvas.menu.items.elementAt(canvas.menu.selected) != row) {
            throw new AssertionError(row + " is not in " + canvas.menu.items);
        }
        press(Canvas.FIRE);
    }

    /** Leaves the hint pages until the match waits for the next key. */
    void skipHints() throws Exception {
        while (canvas.state == 10) {
            press(Canvas.FIRE);
            frames(2);
        }
        await(9);
    }

    /**
     * Boots on a saved championship in English with Hints Never, as the Exit to main menu of an
     * earlier game leaves it, and picks Resume Game.
     */
    static Game resume(int round, int striker) throws Exception {
        Game game = boot(true);
        game.quitToSave(round, striker);
        game = boot(false);
        game.press(Canvas.FIRE);
        game.await(2);
        game.choose(1);
        game.frames(3);
        game.skipHints();
        return game;
    }

    private void quitToSave(int round, int striker) throws Exception {
        midlet.pauseApp();
        VectorMath.language = 0;
        VectorMath.hintSetting = 2;
        VectorMath.currentLevel = round;
        VectorMath.strikerIndex = striker;
        VectorMath.saveSettings();
    }

    /** Aims, then leaves the spin and kicks before the power meter moves: the ball stays put. */
    void weakKick() throws Exception {
        press(Canvas.FIRE);
        int fire = canvas.getKeyCode(Canvas.FIRE);
        synchronized (canvas.match) {
            canvas.keyPressed(fire);
            canvas.keyReleased(fire);
            canvas.keyPressed(fire);
            canvas.keyReleased(fire);
        }
        await(11);
    }

    /**
     * Presses FIRE as the swinging aim passes through the given angles, keeps the spin and kicks
     * once the power meter reaches 1750: from the start (-500, 800) the angles 76 to 80 score.
     * The keys are pressed between two updates of the match, as the match's own lock allows.
     */
    void kickAt(int fromAngle, int toAngle) throws Exception {
        PenaltyLevel match = canvas.match;
        int fire = canvas.getKeyCode(Canvas.FIRE);
        while (true) {
            synchronized (match) {
                if (match.aimSwing >= fromAngle && match.aimSwing <= toAngle) {
                    canvas.keyPressed(fire);
                    break;
                }
            }
            Thread.sleep(2);
        }
        canvas.keyReleased(fire);
        press(Canvas.FIRE);
        while (true) {
            synchronized (match) {
                if (match.power >= 1750) {
                    canvas.keyPressed(fire);
                    break;
                }
            }
            Thread.sleep(2);
        }
        canvas.keyReleased(fire);
        await(11);
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
