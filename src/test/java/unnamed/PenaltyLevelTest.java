/*
 * Drives the free-kick match of a resumed game frame by frame to check goals, rebounds, outs,
 * attempts, disqualification, the teammate pass and the layout of the file levels. One game and
 * its match are static and shared by every test, so each test starts by reloading level 4. A shot
 * is staged by writing ball position and velocity straight into the match and is then advanced
 * with fixed 33 ms updates. Results are read from the outcome code, the attempt count and the
 * static counters in VectorMath.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of a free kick, on the match of a resumed game whose frame loop is paused. */
public class PenaltyLevelTest {
    private static Game game;
    private static PenaltyLevel match;

    @BeforeClass
    public static void boot() throws Exception {
        game = Game.resume(4, 0);
        game.midlet.pauseApp();
        match = game.canvas.match;
    }

    @Before
    public void level() throws Exception {
        load(4);
    }

    private static void load(int level) throws Exception {
        // Reset comes before loading so nothing from the last test's shot carries over. The static
        // level is set to match because advanceDifficulty works from it, as the disqualification
        // test shows with 4 becoming 3.
        match.reset();
        match.loadLevel(level);
        VectorMath.currentLevel = level;
    }

    /** The ball in flight from the point with the velocity, with no actor but the kicker. */
    private static void fly(int x, int y, int z, int vx, int vy, int vz) {
        // Only actor 0 stays active, so no other actor can meet the ball; aimDir gets the same
        // vector as the velocity.
        match.actorCount = 1;
        match.ready = false;
        match.actors[0].atRest = true;
        match.ballPos[0] = x;
        match.ballPos[1] = y;
        match.ballPos[2] = z;
        match.ballVel[0] = vx;
        match.ballVel[1] = vy;
        match.ballVel[2] = vz;
        match.aimDir[0] = vx;
        match.aimDir[1] = vy;
        match.aimDir[2] = vz;
        match.shotPower = 3000;
    }

    /** One update with the ball lying the distance beside the teammate. */
    private static void besideTheTeammate(Shot mate, int distance) {
        match.ballPos[0] = mate.ballPos[0] + distance;
        match.ballPos[1] = 0;
        match.ballPos[2] = mate.ballPos[2];
        match.update(33);
    }

    private static void update(int times) {
        // Stops at the first nonzero outcome so later frames cannot change the result under test.
        for (int i = 0; i < times && match.outcome == 0; i++) {
            match.update(33);
        }
    }

    private static void restUntilTheResult() throws Exception {
        // Sets canvas state 9 and steps up to 40 frames waiting for state 11, failing if it never
        // comes; attempts, counters and disqualification are checked only after this.
        game.canvas.state = 9;
        for (int i = 0; i < 40 && game.canvas.state != 11; i++) {
            match.update(33);
        }
        assertEquals(11, game.canvas.state);
    }

    @Test
    public void aBallUnderTheBarBetweenThePostsScoresAndAfterAPassItCountsAsTeamwork() throws Exception {
        fly(-300, 200, 60, 0, 0, -3000);
        update(3);
        assertEquals(2, match.outcome);
        load(4);
        fly(-300, 200, 60, 0, 0, -3000);
        // The same shot with foul set, as the pass test shows the match doing once the teammate is
        // reached, must give outcome 3 instead of 2.
        match.foul = true;
        update(3);
        assertEquals(3, match.outcome);
    }

    @Test
    public void thePostSendsTheBallBackWithAFifthOfItsPower() {
        // A ball at x -410 moving at -3000 along z must come back at +600 after one frame, a fifth
        // of its speed with the sign reversed.
        fly(-410, 100, 100, 0, 0, -3000);
        update(1);
        assertEquals(5, match.outcome);
        assertEquals(600, match.ballVel[2]);
    }

    @Test
    public void aBallPastTheLineOrOffTheFieldIsOut() throws Exception {
        fly(600, 100, -150, 0, 0, -3000);
        update(2);
        assertEquals(4, match.outcome);
        load(4);
        fly(2100, 0, 500, 0, 0, 0);
        update(1);
        assertEquals(7, match.outcome);
    }

    @Test
    public void missesUseAttemptsAndTheLastOneDisqualifies() throws Exception {
        int shots = VectorMath.shots;
        fly(600, 100, -150, 0, 0, -3000);
        match.attempts = 0;
        update(2);
        restUntilTheResult();
        assertEquals(1, match.attempts);
        assertEquals(shots + 1, VectorMath.shots);
        assertFalse(game.canvas.disqualified);

        load(4);
        fly(600, 100, -150, 0, 0, -3000);
        // With one attempt left the miss disqualifies and level 4 drops to 3; disqualified is
        // cleared because the shared game outlives this test.
        match.attempts = match.maxAttempts - 1;
        update(2);
        restUntilTheResult();
        assertTrue(game.canvas.disqualified);
        assertEquals(3, VectorMath.currentLevel);
        game.canvas.disqualified = false;
    }

    @Test
    public void aGoalCountsForTheStrikerAndUsesNoAttempt() throws Exception {
        int goals = VectorMath.goals;
        int rank = game.canvas.progress.goals;
        match.attempts = 0;
        fly(-300, 200, 60, 0, 0, -3000);
        update(3);
        restUntilTheResult();
        assertEquals(0, match.attempts);
        assertEquals(goals + 1, VectorMath.goals);
        assertEquals(rank + 1, game.canvas.progress.goals);
    }

    @Test
    public void aDisqualificationSendsTheRoundBackToTheStartOfItsStage() {
        // Each pair is the level before and after advanceDifficulty, e.g. 16 goes back to 13 and
        // 22 to 21.
        int[][] rounds = { { 5, 3 }, { 10, 7 }, { 16, 13 }, { 20, 18 }, { 22, 21 } };
        for (int[] round : rounds) {
            VectorMath.currentLevel = round[0];
            match.advanceDifficulty();
            assertEquals(round[1], VectorMath.currentLevel);
        }
    }

    @Test
    public void aPassReachingTheTeammateIsPlayedOnTowardsTheGoal() throws Exception {
        load(5);
        Shot mate = match.actors[match.defenderIndex];
        assertEquals(40, mate.shotType);
        match.ready = false;
        match.actors[0].atRest = true;
        besideTheTeammate(mate, 50);
        assertTrue(match.foul);
        assertTrue(mate.reached);
        assertTrue(match.ballVel[2] < 0);
    }

    @Test
    public void theMarkerFoulingTheTeammateGivesAPenaltyFromLevelZero() throws Exception {
        load(5);
        Shot mate = match.actors[match.defenderIndex];
        // Plays up to 3000 frames with the ball 300 beside the teammate, reloading level 5 every
        // 60 frames, until some outcome appears; it must then be 1 with caught set.
        for (int i = 0; i < 3000 && match.outcome == 0; i++) {
            if (i % 60 == 0) {
                load(5);
                match.ready = false;
                match.actors[0].atRest = true;
            }
            besideTheTeammate(mate, 300);
        }
        assertEquals(1, match.outcome);
        assertTrue(match.caught);
        restUntilTheResult();
        // After the result, shot_ended must load level 0 while VectorMath.currentLevel stays 5 and
        // the ball starts at x -500.
        game.canvas.handleMenuAction("shot_ended", "");
        assertEquals(0, game.canvas.loadedLevel);
        assertEquals(5, VectorMath.currentLevel);
        assertEquals(-500, match.startPos[0]);
    }

    @Test
    public void everyFileLevelStartsWithTheBallAtAKnownSpotAndHasAKeeperAndAWall() throws Exception {
        // The six spots are x,z pairs of startPos, the same six that VectorMathTest projects onto
        // the screen.
        List<String> starts = Arrays.asList("1500,1500", "-1600,300", "0,2000", "-500,800", "-1200,1100", "700,2600");
        for (int level = 3; level <= 22; level++) {
            load(level);
            assertTrue(match.actorCount <= 6);
            assertEquals(30, match.actors[0].shotType);
            assertTrue(starts.contains(match.startPos[0] + "," + match.startPos[2]));
            boolean keeper = false;
            boolean wall = false;
            for (int i = 0; i < match.actorCount; i++) {
                keeper |= match.actors[i].shotType == 10;
                wall |= match.actors[i].shotType == 20;
            }
            assertTrue("level " + level, keeper && wall);
        }
    }
}
