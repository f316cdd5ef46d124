/*
 * Drives each menu job through the running MIDlet with Game: boot(true) drops the record stores
 * and starts at the logo, while boot(false) keeps them, so a second boot shows what the first one
 * saved. States are awaited by number and rows are picked by text id, so each choose call looks up
 * its row in the language in force.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs of the menus, each driven through the running MIDlet as a player does. */
public class MenuJobsTest {

    @Test
    public void logoShowsForAboutSixSecondsThenTheLanguageList() throws Exception {
        // The logo shows in state 0; the language list, state 4, comes within 10 s, and not before
        // 6 s of frame time.
        Game game = Game.boot(true);
        assertEquals(0, game.canvas.state);
        assertTrue(game.canvas.screens.gfLogo != null);
        game.await(4, 10000);
        assertTrue(game.canvas.elapsedMs >= 6000);
    }

    @Test
    public void firstBootAsksTheLanguageAndLaterBootsKeepIt() throws Exception {
        Game game = Game.boot(true);
        // DOWN picks the second row, which switches both the rows and the label of the pause
        // command to Spanish; on the second boot one FIRE leads past the logo straight to the
        // menu.
        game.press(Canvas.FIRE);
        game.await(4);
        assertEquals(Arrays.asList("English", "Español"), game.canvas.menu.items);
        game.press(Canvas.DOWN);
        game.press(Canvas.FIRE);
        game.await(2);
        assertEquals("Nuevo Juego", game.canvas.menu.items.elementAt(0));
        assertEquals("Pausar", FreekickCanvas.cmdPause.getLabel());

        game = Game.boot(false);
        game.press(Canvas.FIRE);
        game.await(2);
        assertEquals(1, VectorMath.language);
        assertEquals("Nuevo Juego", game.canvas.menu.items.elementAt(0));
    }

    @Test
    public void mainMenuSlidesInWithItsEntries() throws Exception {
        Game game = Game.boot(true);
        game.press(Canvas.FIRE);
        game.await(4);
        // The key is pressed without waiting for a frame, so the menu is caught while it slides
        // in; the main menu then moves one row per key.
        game.canvas.keyPressed(game.canvas.getKeyCode(Canvas.FIRE));
        assertTrue(game.canvas.menu.sliding);
        game.await(2);
        assertEquals(Arrays.asList("New Game", "Options", "Highscores", "Help", "About", "Quit"),
                game.canvas.menu.items);
        assertTrue(game.canvas.menu.singleStep);
    }

    @Test
    public void newGameStartsTheChampionshipWithTheBrowsedStriker() throws Exception {
        Game game = Game.atMainMenu();
        // On the striker pages three RIGHTs end on page 2 and one LEFT brings page 1, so FIRE
        // starts round 1 with striker 1 in both VectorMath and the progress.
        game.choose(2);
        game.await(18);
        game.press(Canvas.RIGHT);
        game.await(18);
        game.press(Canvas.RIGHT);
        game.await(18);
        game.press(Canvas.RIGHT);
        game.await(18);
        assertEquals(2, game.canvas.screens.pageIndex);
        game.press(Canvas.LEFT);
        game.await(18);
        game.press(Canvas.FIRE);
        game.skipHints();
        assertEquals(1, VectorMath.currentLevel);
        assertEquals(1, VectorMath.strikerIndex);
        assertEquals(1, game.canvas.progress.strikerIndex);
        assertEquals(30, game.canvas.match.actors[0].shotType);
    }

    @Test
    public void optionsSwitchSoundAndHintsAndSurviveARestart() throws Exception {
        Game game = Game.boot(true);
        game.press(Canvas.FIRE);
        game.await(4);
        // Choosing Spanish makes the later rows Spanish; text 60 turns the sound off, text 111
        // sets Hints Once, and the soft key -7 goes back to the main menu.
        game.press(Canvas.DOWN);
        game.press(Canvas.FIRE);
        game.await(2);
        game.choose(3);
        game.await(3);
        game.choose(60);
        assertFalse(VectorMath.soundOn);
        assertEquals("Sonido Desactivado", game.canvas.menu.items.elementAt(0));
        game.choose(111);
        assertEquals(1, VectorMath.hintSetting);
        game.key(-7);
        game.await(2);
        game.choose(6);

        // The restart keeps all three settings; text 62 opens the language list, and its first row
        // brings back English, which renames the sound row.
        game = Game.boot(false);
        game.press(Canvas.FIRE);
        game.await(2);
        assertEquals("Nuevo Juego", game.canvas.menu.items.elementAt(0));
        game.choose(3);
        game.await(3);
        assertEquals(Arrays.asList("Sonido Desactivado", "Pistas una vez", "Cambiar Idioma", "Volver"),
                game.canvas.menu.items);
        game.choose(62);
        game.await(4);
        game.press(Canvas.FIRE);
        game.await(3);
        assertEquals("Sound OFF", game.canvas.menu.items.elementAt(0));
    }

    @Test
    public void helpWrapsItsTextToTheScreenAndPagesWithUpAndDown() throws Exception {
        // Every help row fits the screen width; DOWN jumps a page past row 10 rather than one row,
        // and UP from there returns to row 0.
        Game game = Game.atMainMenu();
        game.choose(4);
        game.await(6);
        game.frames(6);
        Menu menu = game.canvas.menu;
        assertTrue(menu.items.size() > 20);
        for (int i = 0; i < menu.items.size(); i++) {
            assertTrue(Menu.titleFont.stringWidth((String) menu.items.elementAt(i)) < VectorMath.screenWidth);
        }
        game.press(Canvas.DOWN);
        assertTrue(menu.selected > 10);
        game.press(Canvas.UP);
        assertEquals(0, menu.selected);
        game.key(-7);
        game.await(2);
    }

    @Test
    public void aboutShowsTheCreditsUntilAnyKey() throws Exception {
        Game game = Game.atMainMenu();
        // About lists the credits, and LEFT returns to the main menu.
        game.choose(5);
        game.await(5);
        assertTrue(game.canvas.menu.items.contains("Freekick v1.0.0"));
        game.press(Canvas.LEFT);
        game.await(2);
    }

    @Test
    public void highscoresListTheHallOfFameAndDeleteClearsIt() throws Exception {
        Game game = Game.atMainMenu();
        // Saves a one-entry list to the store "fulbito" before the highscores are opened, so they
        // show that entry; deleting through texts 103 and 109 empties the list, leaving the text
        // 104 row first.
        RankedEntry entry = new RankedEntry();
        entry.name = "KEEPER ";
        entry.goals = 22;
        entry.shots = 30;
        RecordList stored = new RecordList(entry, 3);
        stored.add(entry);
        stored.save("fulbito");

        game.choose(101);
        game.await(14);
        game.choose(102);
        game.await(16);
        assertEquals(1, game.canvas.highscoreList.count);
        assertEquals("KEEPER ", ((RankedEntry) game.canvas.highscoreList.array[0]).name);
        game.press(Canvas.FIRE);
        game.await(14);
        game.choose(103);
        game.await(15);
        game.choose(109);
        game.await(14);
        game.choose(102);
        game.await(16);
        assertEquals(0, game.canvas.highscoreList.count);
        assertEquals(VectorMath.text(104), game.canvas.menu.items.elementAt(0));
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        Game game = Game.atMainMenu();
        // After Quit the MIDlet is no longer current and the frame clock stops advancing.
        game.choose(6);
        Thread.sleep(300);
        assertFalse(MIDletBridge.getCurrentMIDlet() == game.midlet);
        long elapsed = game.canvas.elapsedMs;
        Thread.sleep(300);
        assertEquals(elapsed, game.canvas.elapsedMs);
    }

    @Test
    public void hostPauseStopsTheFrameLoopAndResumeStartsIt() throws Exception {
        Game game = Game.atMainMenu();
        // A host pause freezes the frame clock; the host restart moves it on again and keeps the
        // same MIDlet at the main menu, state 2.
        MIDletBridge.getMIDletAccess(game.midlet).pauseApp();
        Thread.sleep(200);
        long elapsed = game.canvas.elapsedMs;
        Thread.sleep(300);
        assertEquals(elapsed, game.canvas.elapsedMs);
        MIDletBridge.getMIDletAccess(game.midlet).startApp();
        game.frames(3);
        assertTrue(game.canvas.elapsedMs > elapsed);
        assertSame(game.midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals(2, game.canvas.state);
    }
}
