/*
 * Plays championship rounds through the running MIDlet, each test booting its own emulator with
 * Game, most of them at the first shot of a saved round with hints off through Game.resume. The
 * asserts read the canvas, its PenaltyLevel and the VectorMath statics that the kicks update.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The jobs of the championship, each driven through the running MIDlet as a player does. */
public class MatchJobsTest {

    @Test
    public void aFreeKickIsAimedSpunPoweredAndEndsInAnOutcome() throws Exception {
        // The aim swings while the match waits, so two frames are enough to see it move.
        Game game = Game.resume(4, 0);
        PenaltyLevel match = game.canvas.match;
        int swing = match.aimSwing;
        game.frames(2);
        assertTrue(match.aimSwing != swing);
        game.press(Canvas.FIRE);
        assertEquals(1, match.phase);
        // After the first FIRE the x of the aim direction is the cosine of the swing angle scaled
        // by 1000, so 60 degrees gives 500.
        assertEquals(VectorMath.cosOf(match.aimSwing), match.aimDir[0]);
        int up = game.canvas.getKeyCode(Canvas.UP);
        int left = game.canvas.getKeyCode(Canvas.LEFT);
        // UP then LEFT, held four frames each, move the spin point up and to the left; the asserts
        // check only the signs.
        game.canvas.keyPressed(up);
        game.frames(4);
        game.canvas.keyReleased(up);
        game.canvas.keyPressed(left);
        game.frames(4);
        game.canvas.keyReleased(left);
        assertTrue(match.aimX < 1);
        assertTrue(match.aimY > 0);
        game.press(Canvas.FIRE);
        assertEquals(2, match.phase);
        game.frames(2);
        assertTrue(match.power > 0);
        game.press(Canvas.FIRE);
        assertFalse(match.ready);
        // The run-up timer stops at frame 33, so the loop polls every 5 ms to catch frame 32
        // before actor 0 comes to rest.
        Shot.ShotTimer runUp = match.actors[0].shotTimer;
        boolean stepped = false;
        while (!match.actors[0].atRest) {
            stepped |= runUp.frame == 32;
            Thread.sleep(5);
        }
        game.frames(4);
        assertTrue(stepped);
        assertEquals(33, runUp.frame);
        assertFalse(runUp.running);
        game.await(11);
        assertTrue(match.outcome >= 1 && match.outcome <= 8);
        assertEquals(1, VectorMath.shots);
        assertEquals(1, game.canvas.progress.shots);
    }

    @Test
    public void theResultKeyAdvancesTheRoundOnlyAfterAGoal() throws Exception {
        Game game = Game.resume(4, 0);
        // From the default start the angles 76 to 80 score; FIRE on the result then loads round 5.
        game.kickAt(76, 80);
        assertEquals(2, game.canvas.match.outcome);
        assertEquals(1, VectorMath.goals);
        game.press(Canvas.FIRE);
        game.skipHints();
        assertEquals(5, VectorMath.currentLevel);
        assertEquals(5, game.canvas.loadedLevel);

        // A kick before the meter moves gives outcome 7; with 1 goal in 2 shots the miss rate is
        // 50, and the round stays at 5.
        game.weakKick();
        assertEquals(7, game.canvas.match.outcome);
        assertEquals(50, VectorMath.missRate);
        game.press(Canvas.FIRE);
        game.skipHints();
        assertEquals(5, VectorMath.currentLevel);
    }

    @Test
    public void hintsAlwaysShowEachPhaseAndAStageOpensWithItsPageAndMinute() throws Exception {
        // A fresh boot keeps Hints Always, so the striker page leads to the hint page of the aim,
        // text 88, and aiming leads to the page of the next phase, text 92.
        Game game = Game.atMainMenu();
        game.choose(2);
        game.await(18);
        game.press(Canvas.FIRE);
        game.await(10);
        assertEquals(VectorMath.text(88), ((String[]) Game.field(game.canvas, "messageLines"))[0]);
        game.press(Canvas.FIRE);
        game.await(9);
        game.press(Canvas.FIRE);
        game.await(10);
        assertEquals(VectorMath.text(92), ((String[]) Game.field(game.canvas, "messageLines"))[0]);

        // Round 7 with Hints Never starts at state 9 with both flags set; the minute is counted
        // within its half, so minute 60 ends in " 15 Min.".
        game = Game.resume(7, 0);
        assertEquals(9, game.canvas.state);
        assertEquals(7, game.canvas.previousLevel);
        assertTrue(game.canvas.hintPagesShown);
        assertTrue(game.canvas.minuteShown);
        String minute = ((String[]) Game.field(game.canvas, "messageLines"))[0];
        int at = game.canvas.match.attemptMinutes[0];
        assertTrue(at >= 1 && at <= 90);
        assertTrue(minute, minute.endsWith(" " + (at > 45 ? at - 45 : at) + " Min."));
    }

    @Test
    public void stagesFromThePreliminaryOnAreLoadedFromTheLevelFile() throws Exception {
        // The start position of round 13 and its 4 to 10 attempts come from the loaded level.
        Game game = Game.resume(13, 2);
        PenaltyLevel match = game.canvas.match;
        assertEquals(13, game.canvas.loadedLevel);
        assertEquals(700, match.startPos[0]);
        assertEquals(2600, match.startPos[2]);
        assertTrue(match.maxAttempts >= 4 && match.maxAttempts <= 10);
        assertEquals(2, VectorMath.strikerIndex);
    }

    @Test
    public void winningTheFinalLeadsToTheNameEntryAndTheHallOfFame() throws Exception {
        // Scoring in round 22 wins: round -1, a miss rate of 0 for 1 goal in 1 shot, and a name
        // entry scoring 1.
        Game game = Game.resume(22, 0);
        game.kickAt(76, 80);
        game.press(Canvas.FIRE);
        game.await(12);
        assertEquals(-1, VectorMath.currentLevel);
        assertEquals(0, VectorMath.missRate);
        game.press(Canvas.FIRE);
        game.await(13);
        assertEquals(1, game.canvas.menu.score);
        // RIGHT then DOWN turns the second letter from A into B, giving ABAAAAA in the hall of
        // fame.
        game.press(Canvas.RIGHT);
        game.press(Canvas.DOWN);
        game.press(Canvas.FIRE);
        game.await(16);
        RankedEntry first = (RankedEntry) game.canvas.highscoreList.array[0];
        assertEquals("ABAAAAA", first.name);
        assertEquals(1, first.goals);
        assertEquals(1, first.shots);
        game.press(Canvas.FIRE);
        game.await(2);
        assertEquals(VectorMath.text(2), game.canvas.menu.items.elementAt(0));
    }

    @Test
    public void usingUpTheAttemptsDisqualifiesAndSendsTheRoundBackToTheStage() throws Exception {
        // Misses before the last keep round 5; the last one uses up the attempts and sets round 3,
        // and four FIRE presses lead back to a menu that begins with text 1.
        Game game = Game.resume(5, 0);
        int attempts = game.canvas.match.maxAttempts;
        for (int shot = 1; shot < attempts; shot++) {
            game.weakKick();
            game.press(Canvas.FIRE);
            game.skipHints();
            assertEquals(5, VectorMath.currentLevel);
        }
        game.weakKick();
        assertEquals(3, VectorMath.currentLevel);
        game.press(Canvas.FIRE);
        game.await(19);
        game.press(Canvas.FIRE);
        game.await(13);
        game.press(Canvas.FIRE);
        game.await(16);
        game.press(Canvas.FIRE);
        game.await(2);
        assertEquals(VectorMath.text(1), game.canvas.menu.items.elementAt(0));
    }

    @Test
    public void pauseResumesOrExitsToTheMainMenuAndResumeGameGoesOnAfterARestart() throws Exception {
        // The pause command opens state 8; text 81 returns to the match, while text 82 drops it
        // for the main menu.
        Game game = Game.resume(4, 1);
        game.weakKick();
        game.press(Canvas.FIRE);
        game.skipHints();
        game.canvas.commandAction(FreekickCanvas.cmdPause, game.canvas);
        game.await(8);
        assertEquals(Arrays.asList("Resume game", "Exit to main menu"), game.canvas.menu.items);
        game.choose(81);
        game.await(9);
        game.canvas.commandAction(FreekickCanvas.cmdPause, game.canvas);
        game.await(8);
        game.choose(82);
        game.await(2);
        assertEquals(null, game.canvas.match);
        game.choose(6);

        // Booting on the kept store and picking text 1 reloads round 4 with striker 1 and the one
        // missed shot.
        game = Game.boot(false);
        game.press(Canvas.FIRE);
        game.await(2);
        assertEquals(VectorMath.text(1), game.canvas.menu.items.elementAt(0));
        game.choose(1);
        game.frames(3);
        game.skipHints();
        assertEquals(4, game.canvas.loadedLevel);
        assertEquals(1, VectorMath.strikerIndex);
        assertEquals(1, game.canvas.progress.strikerIndex);
        assertEquals(1, game.canvas.progress.shots);
        assertEquals(1, VectorMath.shots);
    }
}
