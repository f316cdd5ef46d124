/*
 * Checks single Shot actors outside a match: the zone a keeper picks, when a keeper or a wall
 * stops the ball, how a teammate moves and spots the ball, and how the animation timer steps
 * frames. The screen size is fixed once for the whole class. Most tests cancel the actor's timer
 * once done.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShotTest {
    private static final int[] TOWARDS_GOAL = { 0, 0, -1000 };

    @BeforeClass
    public static void screen() {
        VectorMath.screenWidth = 176;
        VectorMath.screenHeight = 220;
    }

    private static int zoneOfBallAt(int x, int y) {
        Shot keeper = new Shot();
        // A type 10 actor at x 100, z 150, set for a long shot, gets one 33 ms update with the
        // ball at its depth moving along negative z; the zone it then targets is returned.
        keeper.start(10, 100, 0, 150);
        keeper.setLongShot(true);
        keeper.update(new int[] { x, y, 150 }, TOWARDS_GOAL, 33);
        keeper.shotTimer.timer.cancel();
        return keeper.targetZone;
    }

    @Test
    public void theKeeperPicksTheZoneWhereTheBallArrives() {
        assertEquals(1, zoneOfBallAt(-500, 100));
        assertEquals(5, zoneOfBallAt(0, 400));
        assertEquals(6, zoneOfBallAt(100, 600));
        assertEquals(8, zoneOfBallAt(500, 300));
        assertEquals(7, zoneOfBallAt(-150, 100));
    }

    @Test
    public void theKeeperStopsABallInsideHisBoxOnce() {
        Shot keeper = new Shot();
        keeper.start(10, 100, 0, 150);
        keeper.setLongShot(true);
        keeper.update(new int[] { 100, 300, 150 }, TOWARDS_GOAL, 33);
        assertEquals(5, keeper.targetZone);
        assertTrue(keeper.goal && keeper.inBox);
        keeper.goal = false;
        // Clearing goal and updating with the same ball leaves goal false, so the stop happens
        // once; a ball outside the box does not set it either.
        keeper.update(new int[] { 100, 300, 150 }, TOWARDS_GOAL, 33);
        assertFalse(keeper.goal);
        keeper.update(new int[] { 600, 150, 150 }, TOWARDS_GOAL, 33);
        keeper.shotTimer.timer.cancel();
        assertFalse(keeper.goal);
    }

    @Test
    public void aWallStopsOnlyABallThatPassesThroughIt() {
        Shot wall = new Shot();
        wall.start(20, -170, 0, 1000);
        wall.aim(3, 90, 0);
        assertEquals(340, wall.targetPos[0]);
        // A ball far to the side and then one too high pass; only the one at x 0, height 100 sets
        // goal.
        wall.update(new int[] { 1000, 100, 1000 }, TOWARDS_GOAL, 33);
        assertFalse(wall.goal);
        wall.update(new int[] { 0, 500, 1000 }, TOWARDS_GOAL, 33);
        assertFalse(wall.goal);
        wall.update(new int[] { 0, 100, 1000 }, TOWARDS_GOAL, 33);
        assertTrue(wall.goal);
    }

    @Test
    public void theTeammateRunsAlongHisAngleAndSeesTheBallComing() {
        Shot mate = new Shot();
        mate.start(40, -900, 0, 700);
        mate.setAngle(90);
        mate.update(new int[] { 0, 0, 2000 }, TOWARDS_GOAL, 100);
        // At angle 90 the teammate moves along x, 70 units in 100 ms, from -900 to -830.
        assertEquals(-830, mate.ballPos[0]);
        assertFalse(mate.inGoalArea);
        mate.update(new int[] { -500, 0, 700 }, TOWARDS_GOAL, 100);
        assertTrue(mate.inGoalArea && !mate.onTarget);
        mate.update(new int[] { -700, 0, 700 }, TOWARDS_GOAL, 100);
        mate.shotTimer.timer.cancel();
        assertTrue(mate.onTarget);
    }

    @Test
    public void anAnimationLoopsOrStopsAtItsLastFrameEvenWhenSetPastIt() {
        Shot shooter = new Shot();
        shooter.start(30, 0, 0, 0);
        shooter.shotTimer.timer.cancel();
        Shot.ShotTimer timer = shooter.shotTimer;
        timer.firstFrame = 31;
        timer.lastFrame = 32;
        timer.frame = 31;
        // Two ticks from 31 over the range 31 to 32 come back to 31.
        timer.tick();
        timer.tick();
        assertEquals(31, timer.frame);
        timer.running = true;
        timer.looping = false;
        // A frame already past the last stays at 33, and a timer that does not loop stops running.
        timer.frame = 33;
        timer.tick();
        assertEquals(33, timer.frame);
        assertFalse(timer.running);
    }
}
