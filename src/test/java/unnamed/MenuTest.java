/*
 * Tests Menu on its own, without a canvas, by calling onKey with either a game action or a raw key
 * code and then checking the selection, the sent rows and the drawn pixels. The class boots one
 * game, which sets the screen size in VectorMath, and pauses it; each test gets a new Menu whose
 * listener records the chosen text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    private static Game game;
    private final List<String> chosen = new ArrayList<String>();
    /**
     * Only the second argument is recorded, which under MenuListener is the chosen row's text.
     */
    private final Menu menu = new Menu((accept, reject) -> chosen.add(reject), null);

    @BeforeClass
    public static void boot() throws Exception {
        game = Game.boot(true);
        game.midlet.pauseApp();
    }

    private void rows(int count) {
        menu.begin("rows");
        for (int i = 0; i < count; i++) {
            menu.items.addElement("row " + i);
        }
    }

    @Test
    public void upAndDownJumpAPageAndStopAtTheEndsOutsideSingleStep() {
        rows(40);
        // Rows per page: a 320-pixel screen with a 16-pixel font gives 320 / 13 - 2 = 22, so DOWN
        // goes from 0 to 22, three more stop at 39, UP gives 17, and UP from 1 stops at 0.
        int pageSize = VectorMath.screenHeight / (Menu.titleFont.getHeight() - 3) - 2;
        menu.onKey(Canvas.DOWN, 0);
        assertEquals(pageSize, menu.selected);
        menu.onKey(Canvas.DOWN, 0);
        menu.onKey(Canvas.DOWN, 0);
        menu.onKey(Canvas.DOWN, 0);
        assertEquals(39, menu.selected);
        menu.onKey(Canvas.UP, 0);
        assertEquals(39 - pageSize, menu.selected);
        menu.selected = 1;
        menu.onKey(Canvas.UP, 0);
        assertEquals(0, menu.selected);
    }

    @Test
    public void singleStepWrapsAroundAndFireSendsTheRow() {
        // In single step UP from row 0 wraps to row 2 and DOWN wraps back; FIRE and the soft key
        // -6 each send row 0.
        rows(3);
        menu.singleStep = true;
        menu.onKey(Canvas.UP, 0);
        assertEquals(2, menu.selected);
        menu.onKey(Canvas.DOWN, 0);
        assertEquals(0, menu.selected);
        menu.onKey(Canvas.FIRE, 0);
        menu.onKey(0, -6);
        assertEquals("[row 0, row 0]", chosen.toString());
    }

    @Test
    public void softKeysAcceptAndGoBackOnlyWhenAllowed() {
        rows(3);
        // Without the flags the soft keys -6 and -7 send nothing; with them they send the texts Ok
        // and Back.
        menu.onKey(0, -6);
        menu.onKey(0, -7);
        assertTrue(chosen.isEmpty());
        menu.setCanAccept(true);
        menu.setCanGoBack(true);
        menu.onKey(0, -6);
        menu.onKey(0, -7);
        assertEquals("[Ok, Back]", chosen.toString());
    }

    @Test
    public void wrapTextBreaksAtNewlinesAtTheLastSpaceAndInsideAWordWiderThanTheScreen() {
        menu.begin("help");
        // Every row fits the width, every row but the one before End must end in the space where
        // it broke, and the newline starts the End row; a single word that is too wide is cut into
        // pieces that join back into it.
        menu.wrapText("One two three four five six seven eight nine ten eleven\nEnd", Menu.titleFont);
        assertEquals("End", menu.items.lastElement());
        assertTrue(menu.items.size() >= 3);
        for (int i = 0; i < menu.items.size() - 1; i++) {
            String row = (String) menu.items.elementAt(i);
            assertTrue(row, Menu.titleFont.stringWidth(row) < VectorMath.screenWidth);
            assertTrue(row, row.endsWith(" ") || i == menu.items.size() - 2);
        }

        menu.begin("help");
        String word = "Gooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooal";
        menu.wrapText(word, Menu.titleFont);
        assertTrue(menu.items.size() > 1);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < menu.items.size(); i++) {
            String row = (String) menu.items.elementAt(i);
            assertTrue(row, Menu.titleFont.stringWidth(row) < VectorMath.screenWidth);
            joined.append(row);
        }
        assertEquals(word, joined.toString());
    }

    @Test
    public void aPagedMenuDrawsItsHeaderOnScreenOnALaterPage() {
        rows(40);
        menu.hasHeader = true;
        // Selecting row 39 draws a later page; the mask drops the alpha byte before the header
        // colour is compared.
        menu.selected = 39;
        Image screen = Image.createImage(VectorMath.screenWidth, VectorMath.screenHeight);
        menu.paint(screen.getGraphics());
        int[] pixels = new int[VectorMath.screenWidth * VectorMath.screenHeight];
        screen.getRGB(pixels, 0, VectorMath.screenWidth, 0, 0, VectorMath.screenWidth, VectorMath.screenHeight);
        boolean header = false;
        for (int pixel : pixels) {
            header |= (pixel & 0xffffff) == 0xddff88;
        }
        assertTrue(header);
    }

    @Test
    public void nameEntryWrapsItsCursorAndCyclesLettersThroughSpace() {
        menu.begin("name");
        menu.nameEntry = true;
        // A name has seven characters: LEFT from 0 wraps to 6 and RIGHT wraps back; UP from A
        // gives a space and then Z, and DOWN undoes it, so the space sits between Z and A; one
        // DOWN on the second letter gives ABAAAAA.
        menu.onKey(Canvas.LEFT, 0);
        assertEquals(6, menu.charCursor);
        menu.onKey(Canvas.RIGHT, 0);
        assertEquals(0, menu.charCursor);
        menu.onKey(Canvas.UP, 0);
        assertEquals(' ', menu.nameChars[0]);
        menu.onKey(Canvas.UP, 0);
        assertEquals('Z', menu.nameChars[0]);
        menu.onKey(Canvas.DOWN, 0);
        assertEquals(' ', menu.nameChars[0]);
        menu.onKey(Canvas.DOWN, 0);
        assertEquals('A', menu.nameChars[0]);
        menu.onKey(Canvas.RIGHT, 0);
        menu.onKey(Canvas.DOWN, 0);
        menu.onKey(0, -6);
        assertEquals("[ABAAAAA]", chosen.toString());
    }
}
