/*
 * Draws a vertical list of text rows and turns keys and commands into selection moves and
 * listener.handleMenuAction calls that carry the menu name and a row or fixed text. begin empties
 * items and resets the layout flags, so callers set flags and add rows after it. startSlideIn
 * comes only once rows exist, because it sizes its per-row arrays from them. paint draws all rows
 * centred on centerY, or one page with arrows when they don't fit, or, with nameEntry set, a
 * seven-letter name editor that onKey then feeds. Fonts, translated and both background sprites
 * are static, so all menus share them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu implements Listable {
    public static Sprite backgroundImage;
    public static Sprite overlayImage;
    /**
     * Rows as Strings. selected, slideX and slideSpeed all index into them.
     */
    public Vector items;
    /**
     * Its caritasSprite image is the sheet paintNameEntry cuts the 32-pixel portrait from.
     */
    public FreeKickScreen avatar;
    public String menuName;
    public int centerX;
    public int centerY;
    public int height;
    public boolean needsBackground;
    public boolean hasHeader;
    public boolean nameEntry;
    /**
     * Seven fill shades, darkest to lightest, that the selected row cycles through in singleStep
     * mode. pulseIndex must stay in 0..6 to index it.
     */
    public static final int[] highlightColors = { 0x9f7c64, 0xaf8c74, 0xbf9c84, 0xcfac94, 0xdfbca4, 0xefccb4, 0xffdcc4 };
    private int pulseIndex;
    private boolean pulseUp;
    public int selected;
    /**
     * Selection kept across begin calls. begin copies it back into selected only for the menu
     * whose name is the one-space literal.
     */
    public int lastSelected;
    public int topIndex;
    public boolean smallText;
    public boolean compact;
    public boolean titleOnly;
    public boolean largeText;
    public boolean showOverlay;
    public boolean sliding;
    /**
     * Per-row current x and speed during a slide-in. startSlideIn sizes them and begin nulls them.
     */
    private int[] slideX;
    private int[] slideSpeed;
    /**
     * Rows that have reached their target. The slide ends when this reaches the row count.
     */
    private int arrivedCount;
    public boolean canGoBack;
    public boolean canAccept;
    public boolean singleStep;
    public static Font hintFont;
    public static Font bodyFont;
    public static Font titleFont;
    public Canvas canvas;
    public int glyphWidth;
    public int slideWidth;
    public MenuListener listener;
    /**
     * Set by updatePageSize from height and hasHeader. pageSize is the row step for paged display
     * and for UP and DOWN outside singleStep.
     */
    private int visibleRows;
    private int pageSize;
    /**
     * Set while paintItems holds a 9-pixel downward translation on the Graphics, so the shift is
     * applied at most once and undone at the end of the same call.
     */
    private static boolean translated;
    /**
     * The seven characters being edited, each 'A' to 'Z' or a space.
     */
    public char[] nameChars;
    /**
     * Column of nameChars that UP and DOWN change, 0 to 6.
     */
    public int charCursor;
    public int score;
    public String playerName;

    public Menu(MenuListener listener, Canvas screen) {
        items = new Vector();
        topIndex = 0;
        pulseUp = true;
        selected = 0;
        lastSelected = 0;
        charCursor = 0;
        score = 0;
        slideWidth = 0;
        // Relies on the static fonts, which the static block sets when the class initialises.
        // glyphWidth sizes the name editor's columns and arrows.
        glyphWidth = titleFont.stringWidth("G");
        canvas = screen;
        this.listener = listener;
    }

    public void begin(String menuName) {
        this.menuName = menuName;

        items.removeAllElements();

        // restore the remembered selection for this menu
        if (this.menuName == " ") {
            selected = lastSelected;
        }
        else {
            selected = 0;
        }

        hasHeader = false;
        smallText = false;
        compact = false;
        titleOnly = false;
        showOverlay = false;
        largeText = false;
        sliding = false;
        slideX = null;
        slideSpeed = null;
        arrivedCount = 0;
        topIndex = 0;
        singleStep = false;
        // Layout defaults to the full screen; a caller can change these public fields after begin.
        centerX = VectorMath.screenWidth / 2;
        centerY = VectorMath.screenHeight / 2;
        height = VectorMath.screenHeight;
        needsBackground = true;
        nameEntry = false;
        nameChars = newNameChars();
    }

    public void startSlideIn() {
        sliding = true;

        // One entry per row. items must already be filled and non-empty, because row 0 seeds the
        // longest-length search.
        slideX = new int[items.size()];
        slideSpeed = new int[items.size()];

        int longest = ((String) items.elementAt(0)).length();

        for (int i = 1; i < items.size(); i++) {
            String item = (String) items.elementAt(i);

            if (item.length() > longest) {
                longest = item.length();
            }
        }

        // Longest row length times the width of 'W'. For 10 characters at 11 pixels that is 110.
        slideWidth = longest * titleFont.charWidth('W');

        for (int i = 0; i < items.size(); i++) {
            // Rows start left of the screen, each 10 pixels further back than the one before, so
            // row 2 starts at -slideWidth - 20 and arrives after row 1.
            slideX[i] = -slideWidth - (i * 10);
            slideSpeed[i] = 3;
        }
    }

    /**
     * Advances each moving row once by its speed. With target 88 and a start of -100 at speed 3,
     * the row first passes 82 at 83 after 61 steps. It then slows to 2 and 1, lands at 85, 86, 87
     * and 88, snaps there and counts as arrived.
     */
    public void stepSlide() {
        for (int i = 0; i < items.size(); i++) {
            int target = centerX;

            // Compact menus slide to the left margin of 12 that their static layout uses.
            if (compact) {
                target = 12;
            }

            if (slideX[i] < target) {
                slideX[i] += slideSpeed[i];

                if (slideX[i] > target - 6) {
                    slideSpeed[i]--;

                    if (slideSpeed[i] < 1) {
                        slideSpeed[i] = 1;
                    }
                }

                // The snap absorbs overshoot. A row at its target fails the < test afterwards, so
                // each row is counted once.
                if (slideX[i] >= target) {
                    slideX[i] = target;
                    arrivedCount++;
                }
            }
        }

        // Ends the slide once every row has arrived. paintItems then draws rows at their static x.
        if (arrivedCount >= items.size()) {
            sliding = false;
        }
    }

    public void paintOverlay(Graphics g) {
        if (overlayImage != null) {
            overlayImage.draw(g);
        }
    }

    /**
     * showOverlay swaps the background for overlayImage, which is drawn only if it was loaded.
     */
    public void paintBackground(Graphics g) {
        if (showOverlay) {
            paintOverlay(g);
        }
        else {
            backgroundImage.draw(g);
        }
    }

    /**
     * visibleRows uses a row pitch of font height minus 3, and a page lists two rows fewer than
     * that, one fewer again with a header. With height 208 and font height 16 that gives 16
     * visible rows and 14 per page, or 13 with a header.
     */
    private void updatePageSize() {
        visibleRows = height / (titleFont.getHeight() - 3);
        pageSize = visibleRows - 2;

        if (hasHeader) {
            pageSize--;
        }
    }

    /**
     * Draws rows from..to inclusive at rowHeight pitch. paged puts the block below an up arrow and
     * adds a down arrow near the screen bottom. Each arrow is green when hasUp or hasDown says
     * more rows lie that way, and grey otherwise.
     */
    public void paintItems(Graphics g, int from, int to, int rowHeight,
                           boolean paged, boolean hasUp, boolean hasDown) {
        if (needsBackground) {
            paintBackground(g);
        }

        g.setFont(titleFont);

        // Compact menus that aren't largeText are drawn 9 pixels lower. The static flag keeps the
        // shift from stacking, and the shift is undone at the end of this call.
        if (compact && !largeText && !translated) {
            g.translate(0, 9);
            translated = true;
        }

        // Centres the block of rows from..to on centerY. Five rows of 13 pixels around centerY 104
        // start at y 72.
        int y = centerY - (((to - from + 1) * rowHeight) / 2);

        if (hasHeader) {
            int headerY = y - rowHeight;

            // titleOnly pins the header to the top edge instead of one row above the block.
            if (titleOnly) {
                headerY = 4;
            }

            drawOutlinedText(g, menuName, centerX, headerY, 0xddff88, 0x000000, Graphics.HCENTER | Graphics.TOP);
        }

        int topArrowY;
        int arrowShadow;
        int arrowColor;

        // Paged rows aren't centred; they start at 2 * rowHeight + 3, which is y 29 for rowHeight
        // 13.
        if (paged) {
            topArrowY = rowHeight + 3;

            if (hasUp) {
                arrowColor = 0x99dd99;
                arrowShadow = 0x000000;
            }
            else {
                arrowColor = 0x999999;
                arrowShadow = 0x000000;
            }

            drawUpArrow(g, centerX, topArrowY + bodyFont.getHeight(), 8, 4, arrowColor, arrowShadow);
            y = topArrowY + rowHeight;
        }

        // Measured from the screen bottom, so the down arrow's place doesn't depend on how many
        // rows are drawn.
        int arrowY = VectorMath.screenHeight - titleFont.getHeight();

        // While sliding, the background is redrawn from the first row's y down, across the slide
        // width, to erase the rows' previous positions. The image is drawn 9 pixels above the
        // current translation. The clip stays in force for the rows drawn after it, and paint
        // restores the caller's clip.
        if (sliding) {
            g.translate(0, -9);
            g.setClip(0, y, slideWidth, VectorMath.screenHeight);
            backgroundImage.drawAt(g, 0, 0);
            g.translate(0, 9);
        }

        int i = from;

        while (i <= to) {
            int shadowColor;
            int fillColor;
            // Only singleStep menus pulse the selected row. In other menus every row gets the same
            // colours.
            boolean pulse = selected == i && singleStep;

            if (pulse) {
                shadowColor = 0xaf0000;
                fillColor = highlightColors[pulseIndex];

                // pulseIndex moves one step per paint and bounces at 0 and 6, so each end shade
                // shows twice: 5, 6, 6, 5 ... 1, 0, 0, 1.
                if (pulseUp) {
                    pulseIndex++;
                }
                else {
                    pulseIndex--;
                }

                if (pulseIndex > 6) {
                    pulseUp = false;
                    pulseIndex = 6;
                }
                else if (pulseIndex < 0) {
                    pulseUp = true;
                    pulseIndex = 0;
                }
            }
            else {
                shadowColor = 0x000020;
                fillColor = 0xffffdf;
            }

            if (smallText || largeText) {
                g.setFont(bodyFont);
            }

            if (!sliding) {
                int itemX = centerX;
                int anchor = Graphics.HCENTER | Graphics.TOP;

                if (compact) {
                    itemX = 12;
                    anchor = Graphics.LEFT | Graphics.TOP;
                }

                drawOutlinedText(g, (String) items.elementAt(i), itemX, y, fillColor, shadowColor, anchor);
            }
            else {
                // stepSlide moves all rows and runs once for each row drawn here, so a pass over n
                // rows advances the slide n steps.
                stepSlide();

                int anchor = Graphics.HCENTER | Graphics.TOP;

                if (compact) {
                    anchor = Graphics.LEFT | Graphics.TOP;
                }

                drawOutlinedText(g, (String) items.elementAt(i), slideX[i], y, fillColor, shadowColor, anchor);
            }

            y += rowHeight;
            i++;
        }

        if (paged) {
            if (hasDown) {
                arrowColor = 0x99dd99;
                arrowShadow = 0x000000;
            }
            else {
                arrowColor = 0x999999;
                arrowShadow = 0x000000;
            }

            drawDownArrow(g, centerX, arrowY + bodyFont.getHeight(), 8, 4, arrowColor, arrowShadow);
        }

        if (translated) {
            g.translate(0, -9);
            translated = false;
        }
    }

    /**
     * Saves the caller's clip, paints under a full-screen clip and restores the caller's clip at
     * the end, since paintItems and paintNameEntry set their own clips.
     */
    public void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        g.setClip(0, 0, VectorMath.screenWidth, VectorMath.screenHeight);

        if (!nameEntry) {
            // The fit test uses the full font height, not the row pitch, and counts the header as
            // a row. With height 208 and font height 16, 13 rows fit: 12 items plus a header draw
            // unpaged, while 13 items plus a header are paged.
            int perPage = height / titleFont.getHeight();
            int totalRows = items.size();

            if (hasHeader) {
                totalRows++;
            }

            if (perPage >= totalRows) {
                int rowHeight = titleFont.getHeight() - 3;
                paintItems(g, 0, items.size() - 1, rowHeight, false, false, false);
            }
            else {
                updatePageSize();

                int rowHeight = titleFont.getHeight() - 3;
                // With pageSize 13 and selected 20, page 1 shows rows 13 to 25, cut to the last
                // row if fewer exist. The down arrow is lit unless that last row is on the page.
                int currentPage = selected / pageSize;
                int from = currentPage * pageSize;
                int to = ((currentPage + 1) * pageSize) - 1;

                if (to >= items.size()) {
                    to = items.size() - 1;
                }

                paintItems(g, from, to, rowHeight, true, currentPage > 0, to != items.size() - 1);
            }
        }
        else {
            paintNameEntry(g);
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * OK and BACK, when canAccept or canGoBack allows, are replayed through onKey with key codes
     * -6 and -7. These reach onKey's select and back branches, or onNameKey's submit for -6 during
     * name entry. Any other command sends its label straight to the listener.
     */
    public void onCommand(Command c) {
        if (c.getCommandType() == Command.OK) {
            if (canAccept) {
                onKey(12, -6);
            }
        }
        else if (c.getCommandType() == Command.BACK) {
            if (canGoBack) {
                onKey(12, -7);
            }
        }
        else {
            listener.handleMenuAction(menuName, c.getLabel());
        }
    }

    /**
     * In name entry every key goes to onNameKey, with the arguments swapped to its keyCode-first
     * order. Otherwise pageSize is refreshed first, because UP and DOWN step by it outside
     * singleStep.
     */
    public void onKey(int action, int keyCode) {
        if (nameEntry) {
            onNameKey(keyCode, action);
            return;
        }

        updatePageSize();

        // singleStep moves one row and wraps at the ends: UP from 0 on five rows gives 4. Other
        // menus jump a page and stop at the ends: DOWN from 3 with pageSize 13 on ten rows gives
        // 9.
        if (action == Canvas.UP) {
            if (singleStep) {
                selected--;
            }
            else {
                selected -= pageSize;
            }

            if (selected < 0) {
                if (singleStep) {
                    selected = items.size() - 1;
                }
                else {
                    selected = 0;
                }
            }
        }
        else if (action == Canvas.DOWN) {
            if (singleStep) {
                selected++;
            }
            else {
                selected += pageSize;
            }

            if (selected >= items.size()) {
                if (singleStep) {
                    selected = 0;
                }
                else {
                    selected = items.size() - 1;
                }
            }
        }
        else if (action == Canvas.FIRE || keyCode == -6 || keyCode == Canvas.KEY_NUM5) {
            // singleStep menus send the chosen row's text, while other menus send a fixed accept
            // text only when canAccept is set. The selection is remembered for the same menu begin
            // restores it for, unless the chosen row is the string sent on back.
            if (singleStep) {
                if (menuName == " " && items.elementAt(selected) != VectorMath.text(57)) {
                    lastSelected = selected;
                }

                listener.handleMenuAction(menuName, (String) items.elementAt(selected));
            }
            else if (canAccept) {
                listener.handleMenuAction(menuName, VectorMath.text(56));

                if (menuName == " ") {
                    lastSelected = selected;
                }
            }
        }
        else if (keyCode == -7) {
            // Back sends a fixed text and remembers the selection for two menus: the one begin
            // restores, and the one named by VectorMath.text(58).
            if (canGoBack) {
                listener.handleMenuAction(menuName, VectorMath.text(57));

                if (menuName == " " || menuName == VectorMath.text(58)) {
                    lastSelected = selected;
                }
            }
        }
    }

    public void setCanGoBack(boolean enabled) {
        canGoBack = enabled;
    }

    public void setCanAccept(boolean enabled) {
        canAccept = enabled;
    }

    /**
     * Splits text into rows at each newline and wherever a row reaches the screen width. An
     * overlong row is cut back to the last space, newline, period, comma or colon. That character
     * stays at the end of the row, and scanning resumes on the character after it. With none in
     * the row, it is cut before its newest character, which starts the next row.
     */
    public void wrapText(String text, Font font) {
        StringBuffer line = new StringBuffer();

        int i = 0;

        while (i < text.length()) {
            char c = text.charAt(i);

            // A newline ends the row without being stored, so two newlines in a row add an empty
            // row.
            if (c == '\n') {
                items.addElement(line.toString());
                line.setLength(0);
            }
            else {
                line.append(c);

                // Width is checked after each added character, so a row breaks as soon as it
                // reaches the screen width.
                if (font.stringWidth(line.toString()) >= VectorMath.screenWidth) {
                    // back up to the last break character and continue from there on a new line
                    int trim = 0;
                    char ch;

                    do {
                        trim++;

                        if (trim == line.length()) {
                            trim = 1;
                            break;
                        }

                        ch = line.charAt((line.length() - 1) - trim);
                    }
                    while (ch != ' ' && ch != '\n' && ch != '.' && ch != ',' && ch != ':');

                    line.setLength(line.length() - trim);
                    items.addElement(line.toString());
                    line.setLength(0);
                    // For a row "ab cd" that overflows on 'd', trim is 2 and the row kept is "ab
                    // ". i moves back so that the loop's increment resumes at 'c'.
                    i -= trim;
                }
            }

            i++;
        }

        // Keeps the trailing partial row. Rows are appended to whatever items already holds.
        if (line.length() > 0) {
            items.addElement(line.toString());
        }
    }

    /**
     * The shadow is drawn one pixel down and right first, so the fill lands on top of it.
     */
    public static void drawOutlinedText(Graphics g, String text, int tx, int ty, int fillColor, int shadowColor, int anchor) {
        g.setColor(shadowColor);
        g.drawString(text, tx + 1, ty + 1, anchor);

        g.setColor(fillColor);
        g.drawString(text, tx, ty, anchor);
    }

    /**
     * Seven 'A's, matching the seven editor columns, the 7 that charCursor wraps over and the
     * length of the submitted string.
     */
    public static char[] newNameChars() {
        char[] chars = new char[7];

        for (int i = 0; i < 7; i++) {
            chars[i] = 'A';
        }

        return chars;
    }

    public void paintNameEntry(Graphics g) {
        g.setFont(titleFont);

        // Column pitch is one and a half glyph widths. With glyphWidth 10 the gap is 15 and the
        // seven columns span 90 pixels, so ox = centerX - 45 centres them.
        int gap = (glyphWidth * 3) / 2;
        paintBackground(g);
        drawOutlinedText(g, VectorMath.text(67), centerX, 4, 0xddff88, 0x000000, Graphics.HCENTER | Graphics.TOP);

        Image sheet = avatar.caritasSprite.image;
        int px = (VectorMath.screenWidth / 4) - 16 - 2;
        int py = (VectorMath.screenHeight / 3) - 16;
        int tx = px + 32 + 2;

        // The clip cuts one 32-pixel cell from the sheet, and shifting the sheet left by 32 per
        // strikerIndex picks which cell shows: index 2 draws the sheet at px - 64.
        g.setClip(px, py, 32, 32);
        g.drawImage(sheet, px - (32 * VectorMath.strikerIndex), py, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, VectorMath.screenWidth, VectorMath.screenHeight);

        g.setFont(bodyFont);
        drawOutlinedText(g, new StringBuffer().append(VectorMath.text(64)).append(String.valueOf(score)).append("!").toString(), tx, py, 0xddff88, 0x000000, Graphics.LEFT | Graphics.TOP);

        g.setFont(hintFont);
        drawOutlinedText(g, new StringBuffer().append(VectorMath.text(66)).append(String.valueOf(VectorMath.goals)).append(" / ").append(String.valueOf(VectorMath.shots)).toString(), tx, py + bodyFont.getHeight(), 0xddff88, 0x000000, Graphics.LEFT | Graphics.TOP);
        drawOutlinedText(g, new StringBuffer().append(playerName).append("!").toString(), tx, py + bodyFont.getHeight() + hintFont.getHeight(), 0xddff88, 0x000000, Graphics.LEFT | Graphics.TOP);

        g.setFont(bodyFont);
        drawOutlinedText(g, VectorMath.text(63), centerX, centerY, 0xddff88, 0x000000, Graphics.HCENTER | Graphics.TOP);

        int ox = centerX - (gap * 6) / 2;
        int oy = centerY + titleFont.getHeight() * 2;
        g.translate(ox, oy);

        for (int i = 0; i < 7; i++) {
            int textColor;
            int bg;

            if (charCursor == i) {
                textColor = 0xaf0000;
                bg = 0xffdcc4;
            }
            else {
                textColor = 0x000000;
                bg = 0xffffff;
            }

            int cx = i * gap;
            // Each column has an up arrow at its top, the letter ending one title-font height down
            // and a down arrow two heights down. The cursor column uses its own fill and outline
            // colours.
            drawUpArrow(g, cx, 0, glyphWidth, glyphWidth, bg, textColor);
            drawDownArrow(g, cx, titleFont.getHeight() * 2, glyphWidth, glyphWidth, bg, textColor);
            drawOutlinedText(g, String.valueOf(nameChars[i]), cx, titleFont.getHeight(), bg, textColor, Graphics.BOTTOM | Graphics.HCENTER);
        }

        // Clears all translation, including any the caller had set, rather than undoing only ox
        // and oy.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    /**
     * Key code -6 submits all seven characters, spaces included, as one string. LEFT and RIGHT
     * move the cursor through VectorMath.wrap over 7 columns.
     */
    public void onNameKey(int keyCode, int action) {
        if (keyCode == -6) {
            listener.handleMenuAction(menuName, String.valueOf(nameChars));
            return;
        }

        if (action == Canvas.LEFT) {
            charCursor = VectorMath.wrap(charCursor - 1, 7);
        }
        else if (action == Canvas.RIGHT) {
            charCursor = VectorMath.wrap(charCursor + 1, 7);
        }
        else if (action == Canvas.DOWN) {
            if (nameChars[charCursor] == 'Z') {
                nameChars[charCursor] = ' ';
            }
            else if (nameChars[charCursor] == ' ') {
                nameChars[charCursor] = 'A';
            }
            else {
                nameChars[charCursor]++;
            }
        }
        else if (action == Canvas.UP) {
            if (nameChars[charCursor] == 'A') {
                nameChars[charCursor] = ' ';
            }
            else if (nameChars[charCursor] == ' ') {
                nameChars[charCursor] = 'Z';
            }
            else {
                nameChars[charCursor]--;
            }
        }
    }

    /**
     * Draws two lines from an apex at cx down to points half the width either side, centred half a
     * title-font height above cy. A shadow copy one pixel down and right is drawn first. With cy
     * 40, font height 16 and arrow height 4, the apex is at y 30 and the ends are at 34.
     */
    public void drawUpArrow(Graphics g, int cx, int cy, int arrowWidth, int arrowHeight, int fillColor, int shadowColor) {
        int midY = cy - (titleFont.getHeight() / 2);

        g.setColor(shadowColor);
        g.drawLine(cx + 1, (midY + 1) - (arrowHeight / 2), (cx + 1) + (arrowWidth / 2), (midY + 1) + (arrowHeight / 2));
        g.drawLine(cx + 1, (midY + 1) - (arrowHeight / 2), (cx + 1) - (arrowWidth / 2), (midY + 1) + (arrowHeight / 2));

        g.setColor(fillColor);
        g.drawLine(cx, midY - (arrowHeight / 2), cx + (arrowWidth / 2), midY + (arrowHeight / 2));
        g.drawLine(cx, midY - (arrowHeight / 2), cx - (arrowWidth / 2), midY + (arrowHeight / 2));
    }

    /**
     * Mirror of drawUpArrow around the same midY: the ends are at the top and the point is at the
     * bottom.
     */
    public void drawDownArrow(Graphics g, int cx, int cy, int arrowWidth, int arrowHeight, int fillColor, int shadowColor) {
        int midY = cy - (titleFont.getHeight() / 2);

        g.setColor(shadowColor);
        g.drawLine((cx + (arrowWidth / 2)) + 1, (midY - (arrowHeight / 2)) + 1, cx + 1, (midY + (arrowHeight / 2)) + 1);
        g.drawLine((cx - (arrowWidth / 2)) + 1, (midY - (arrowHeight / 2)) + 1, cx + 1, (midY + (arrowHeight / 2)) + 1);

        g.setColor(fillColor);
        g.drawLine(cx + (arrowWidth / 2), midY - (arrowHeight / 2), cx, midY + (arrowHeight / 2));
        g.drawLine(cx - (arrowWidth / 2), midY - (arrowHeight / 2), cx, midY + (arrowHeight / 2));
    }

    static {
        // Set when the class initialises, before any constructor runs, since the constructor
        // measures titleFont.
        hintFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        translated = false;
    }
}
