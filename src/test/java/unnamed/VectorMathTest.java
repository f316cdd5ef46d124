/*
 * Checks the integer math helpers: trigonometry in thousandths, rotation, screen projection of the
 * goal and start spots, vector length, dot and cross products, normalizing, random numbers,
 * wrapping and the language tables. Language is static, so the last test sets it back to 0.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VectorMathTest {

    @Test
    public void trigonometryIsInThousandthsAndRotateTurnsTheAimPoint() {
        assertEquals(1000, VectorMath.cosOf(0));
        assertEquals(0, VectorMath.cosOf(90));
        assertEquals(1000, VectorMath.sinOf(90));
        assertEquals(-500, VectorMath.sinOf(-30));
        int[] v = { 600, 0 };
        assertArrayEquals(new int[] { 0, -600 }, VectorMath.rotate(v, 90));
        // Matches 600 scaled by 500 and by 866 thousandths, 519.6 truncated to 519; the input
        // array stays unchanged.
        assertArrayEquals(new int[] { 300, -519 }, VectorMath.rotate(v, 60));
        assertArrayEquals(new int[] { 600, 0 }, v);
    }

    @Test
    public void projectionPutsTheGoalAtTheTopAndEveryStartOnTheField() {
        VectorMath.screenWidth = 176;
        VectorMath.screenHeight = 220;
        int[] post = VectorMath.project(-400, 0, 0);
        int[] bar = VectorMath.project(400, 440, 0);
        assertTrue(post[0] > 0 && bar[0] < 176 && post[0] < bar[0]);
        assertTrue(bar[1] > 0 && bar[1] < post[1] && post[1] < 60);
        int[][] starts = { { 1500, 1500 }, { -1600, 300 }, { 0, 2000 }, { -500, 800 }, { -1200, 1100 }, { 700, 2600 } };
        for (int[] start : starts) {
            int[] ball = VectorMath.project(start[0], 0, start[1]);
            assertTrue(ball[0] > 0 && ball[0] < 176 && ball[1] > post[1] && ball[1] < 208);
            // Moving a start 100 closer to the goal, to a smaller z, projects it higher on screen.
            assertTrue(VectorMath.project(start[0], 0, start[1] - 100)[1] < ball[1]);
        }
    }

    @Test
    public void vectorsUseIntegersWithoutOverflow() {
        // Three squares of 200000 sum to 1.2e11, past the int range, yet the length must be
        // 346410, the truncated 200000 times the root of 3.
        assertEquals(346410, VectorMath.magnitude(new int[] { 200000, 200000, 200000 }, 3));
        // The second argument is the count of components used, so 99 is ignored; sqrt truncates,
        // giving 9 for 99.
        assertEquals(5, VectorMath.magnitude(new int[] { 3, 4, 99 }, 2));
        assertEquals(9, VectorMath.sqrt(99));
        assertEquals(10, VectorMath.sqrt(100));
        assertEquals(-5, VectorMath.dot(new int[] { 1, 2, 3 }, new int[] { 3, -4, 7 }, 2));
        assertArrayEquals(new int[] { 0, 0, 64000 },
                VectorMath.planeNormal(new int[] { 0, 0, 0 }, new int[] { 320, 0, 0 }, new int[] { 0, 200, 0 }));
        int[] dots = { 90, -120 };
        VectorMath.normalize(dots, 2);
        // 90 and -120 have length 150; the result keeps their 3:4 ratio at a fifth of the size.
        assertArrayEquals(new int[] { 18, -24 }, dots);
    }

    @Test
    public void randomAndWrapStayInRange() {
        for (int i = 0; i < 200; i++) {
            int r = VectorMath.randomInt(3);
            assertTrue(r >= 0 && r < 3);
        }
        assertEquals(6, VectorMath.wrap(-1, 7));
        assertEquals(0, VectorMath.wrap(7, 7));
        assertEquals(3, VectorMath.wrap(3, 7));
    }

    @Test
    public void textsFollowTheLanguageAndEnglishUntilOneIsChosen() {
        // Language -1 falls back to English; the identity check shows text returns the table's own
        // string.
        VectorMath.language = -1;
        assertEquals("New Game", VectorMath.text(2));
        VectorMath.language = 1;
        assertEquals("Nuevo Juego", VectorMath.text(2));
        assertTrue(VectorMath.text(2) == Texts.strings[1][2]);
        VectorMath.language = 0;
    }
}
