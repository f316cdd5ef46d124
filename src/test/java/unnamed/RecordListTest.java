/*
 * Checks the ranked record list: order by goals and then shots, the limit of a full list, saving
 * and loading under a store name, the aptitude label for goals and shots, and the slot shown when
 * a new result is entered. Entries get a strikerIndex derived from their goals, so a reloaded
 * entry can be checked field by field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordListTest {
    private static Game game;

    @BeforeClass
    public static void boot() throws Exception {
        game = Game.atMainMenu();
    }

    private static RankedEntry entry(String name, int goals, int shots) {
        RankedEntry entry = new RankedEntry();
        entry.name = name;
        entry.goals = goals;
        entry.shots = shots;
        // goals % 3 gives a value to check after a reload, e.g. 5 goals gives 2.
        entry.strikerIndex = goals % 3;
        return entry;
    }

    private static String names(RecordList list) {
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < list.count; i++) {
            names.append(((RankedEntry) list.array[i]).name);
        }
        return names.toString();
    }

    @Test
    public void moreGoalsRankFirstThenFewerShots() {
        RecordList list = new RecordList(new RankedEntry(), 3);
        assertEquals(0, list.add(entry("A", 10, 20)));
        assertEquals(0, list.add(entry("B", 12, 30)));
        // add returns the slot taken: C ties A on 10 goals with fewer shots, so it lands at 1,
        // between B and A.
        assertEquals(1, list.add(entry("C", 10, 15)));
        assertEquals("BCA", names(list));
        // An entry equal in both goals and shots is not ranked above the other.
        assertFalse(entry("D", 10, 15).isRankedAbove(entry("E", 10, 15)));
    }

    @Test
    public void aFullListRefusesAWorseEntryAndDropsItsLastForABetterOne() {
        RecordList list = new RecordList(new RankedEntry(), 3);
        list.add(entry("A", 10, 20));
        list.add(entry("B", 9, 20));
        list.add(entry("C", 8, 20));
        // D has fewer goals than all three, so it is refused with -1; E ties A's goals with one
        // more shot, takes slot 1 and pushes C out.
        assertEquals(-1, list.add(entry("D", 7, 20)));
        assertEquals(1, list.add(entry("E", 10, 21)));
        assertEquals(3, list.count);
        assertEquals("AEB", names(list));
    }

    @Test
    public void aSavedListLoadsBackInItsOrder() {
        RecordList list = new RecordList(new RankedEntry(), 3);
        list.add(entry("SLOW   ", 4, 9));
        list.add(entry("FAST   ", 5, 6));
        list.save("ranking-test");
        RecordList loaded = new RecordList(new RankedEntry(), 3, "ranking-test");
        assertEquals(2, loaded.count);
        RankedEntry first = (RankedEntry) loaded.array[0];
        assertEquals("FAST   ", first.name);
        assertEquals(5, first.goals);
        assertEquals(6, first.shots);
        assertEquals(2, first.strikerIndex);
        assertEquals("SLOW   ", ((RankedEntry) loaded.array[1]).name);
    }

    @Test
    public void aptitudeFollowsTheShareOfGoalsInShots() {
        RankedEntry entry = new RankedEntry();
        // 3 of 20 is 15% and 22 of 30 about 73%; more goals than shots give an empty label.
        assertEquals(VectorMath.text(118), entry.percentLabel(0, 5));
        assertEquals(VectorMath.text(122), entry.percentLabel(3, 20));
        assertEquals(VectorMath.text(124), entry.percentLabel(22, 30));
        assertEquals(VectorMath.text(125), entry.percentLabel(7, 7));
        assertEquals("", entry.percentLabel(2, 1));
    }

    @Test
    public void theNameEntryShowsTheSlotTheResultTakes() throws Exception {
        RecordList stored = new RecordList(new RankedEntry(), 3);
        stored.add(entry("BEST   ", 22, 25));
        stored.add(entry("THIRD  ", 22, 40));
        // A result of 22 goals in 30 shots ranks between the two entries saved here, and the menu
        // must show score 2 with name entry on.
        stored.save("fulbito");
        game.canvas.progress.goals = 22;
        game.canvas.progress.shots = 30;
        game.canvas.checkHighscore();
        game.await(13);
        assertEquals(2, game.canvas.menu.score);
        assertTrue(game.canvas.menu.nameEntry);
    }
}
