/*
 * Holds a list of text items and draws it over a shared backdrop or overlay, either as one centred
 * block or as a paged list with up and down arrows, and can move items toward their resting x over
 * several frames. setTitle clears the items and resets every layout flag, so callers set the title
 * first and then add items and flags. Keys come in through handleKey, or through onCommand, which
 * maps the OK and BACK soft commands to key codes -6 and -7; choices go to the listener as
 * menuAction(label, text). In infoMode the screen instead shows a score panel and a
 * seven-character code editor driven by handleCodeInput. The backdrop, the overlay, the fonts and
 * the translated flag are static, so every MenuScreen shares them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolling Menu.
 */
public class MenuScreen implements Drawable
{
    /**
     * Shared by every menu. paint draws overlay when overlayVisible is set and backdrop otherwise,
     * and backdrop is used without a null check.
     */
    public static Overlay backdrop;
    public static Overlay overlay;

    /**
     * colors holds a single entry, and colorIndex 0 picks it as the text colour of the highlighted
     * item.
     */
    public static final int[] colors = {0xDFBCA4};
    private int colorIndex = 0;
    private boolean visible = true;

    /**
     * Holds Strings: paintList and handleKey cast each element to String and index it by selected.
     */
    public Vector items = new Vector();
    public String label;
    public MatchPainter resources;
    /**
     * Column 0..6 of code being edited in info mode; LEFT and RIGHT move it through Globals.wrap
     * with 7.
     */
    public int cursor = 0;
    public int score = 0;
    /**
     * setTitle resets these to half the screen width, half the screen height and the full height;
     * height then sets how many lines fit.
     */
    public int centerX;
    public int centerY;
    public int height;
    /**
     * While set, paintList first paints the whole backdrop or overlay; setTitle sets it.
     */
    public boolean firstDraw;
    public boolean hasHeader;
    /**
     * When set, paintMenu draws the score panel and handleKey sends every key to handleCodeInput.
     */
    public boolean infoMode;
    /**
     * Seven characters edited in info mode; setTitle replaces them with a fresh all-'A' array from
     * createCode.
     */
    public char[] code;
    /**
     * Selected menu item index.
     */
    public int selected;
    /**
     * Last selected menu item index. Remember it when entering the sub-menu, so
     * the cursor gets back to the item that brought the player to that sub-menu
     * when the back key is pressed.
     */
    public int lastSelected = 0;
    /**
     * Current scroll offset.
     */
    public int scrollOffset;
    /**
     * Draw items in the plain font.
     */
    public boolean plainItems;
    /**
     * Compact browsing screen.
     */
    public boolean compact;
    /**
     * Title text is to be at top of the screen.
     */
    public boolean titleAtTop;
    /**
     * Small item text.
     */
    public boolean small;
    /**
     * Paint the overlay instead of the backdrop.
     */
    public boolean overlayVisible;
    /**
     * Animating menu items sliding in?
     */
    public boolean animating;
    /**
     * Menu item position offsets.
     */
    private int[] offsets;
    /**
     * Menu item positions speeds.
     */
    private int[] speeds;
    /**
     * Number of menu items which have reached their position.
     */
    private int doneCount;
    /**
     * Change these through setBackEnabled and setOkEnabled so the soft commands on the canvas
     * match the flags.
     */
    public boolean backEnabled;
    public boolean okEnabled;
    /**
     * Wrap around menu items and scroll when the cursor shifts out of screen.
     */
    public boolean wrapAround = false;

    public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font plainFont = Font.getFont(Font.FACE_PROPORTIONAL,
            Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL,
            Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /**
     * The canvas that setBackEnabled and setOkEnabled add commands to or remove them from.
     */
    public Canvas canvas;

    /**
     * Width of one char in the bold font.
     */
    public int charWidth = boldFont.stringWidth("G");

    /**
     * Width of the backdrop clip while animating menu appearance.
     */
    public int clipWidth = 0;

    public MenuListener listener;

    /**
     * The number of lines that this menu is capable of displaying onscreen.
     */
    private int linesPerPage;

    /**
     * The number of selectable lines shown at one time when the list scrolls.
     */
    private int itemsPerPage;

    /**
     * Whether the graphics are currently translated down for the compact layout.
     */
    private static boolean translated = false;

    /**
     * Update menu items on next paint?
     */
    public boolean needsUpdate = true;

    /**
     * Drawn with "!" after it in paintScore; if it is null, StringBuffer.append writes the text
     * "null".
     */
    public String playerName;


    /**
     * centerX, centerY and height stay 0 until setTitle fills them from the screen size.
     */
    public MenuScreen(MenuListener listener, Canvas canvas)
    {
        this.canvas = canvas;
        this.listener = listener;
    }



    public void setTitle(String s)
    {
        label = s;
        items.removeAllElements();
        // label is compared by reference with the literal " ". On a match the cursor returns to
        // lastSelected, the item that opened the sub-menu; otherwise it starts at 0.
        if(label == " ")
            selected = lastSelected;
        else
            selected = 0;
        hasHeader = false;
        plainItems = false;
        compact = false;
        titleAtTop = false;
        overlayVisible = false;
        small = false;
        animating = false;
        offsets = null;
        speeds = null;
        doneCount = 0;
        scrollOffset = 0;
        wrapAround = false;
        // Halving by shift: a 176 px wide screen gives centerX 88.
        centerX = Globals.screenWidth >> 1;
        centerY = Globals.screenHeight >> 1;
        height = Globals.screenHeight;
        firstDraw = true;
        infoMode = false;

        // Each new title starts a new code of 'A's, so any earlier entry is dropped.
        code = createCode();

    }



    /**
     * Moves each item's x offset toward its resting x, which is centerX, or 12 when compact.
     * Within 6 px of the target, speed drops by 1 per call, but never below 1. Example: target 88,
     * offset 80, speed 5 gives 85 and speed 4, then 89, which snaps to 88 and counts as done.
     * offsets and speeds must hold an entry per item before animating is set, because setTitle
     * leaves them null.
     */
    public void animate()
    {
        // Animate menu appearance.
        for(int i = items.size() - 1; i >= 0; i--)
        {
            int offsetX = centerX;
            if(compact)
                offsetX = 12;
            // An item at its target fails this test from then on, so doneCount grows once per
            // item.
            if(offsets[i] < offsetX)
            {
                offsets[i] += speeds[i];
                if(offsets[i] > offsetX - 6)
                {
                    speeds[i]--;
                    if(speeds[i] < 1)
                        speeds[i] = 1;
                }
                if(offsets[i] >= offsetX)
                {
                    offsets[i] = offsetX;
                    doneCount++;
                }
            }
        }
        // Once every item has arrived, paintList goes back to drawing items at their fixed x.
        if(doneCount >= items.size())
            animating = false;
    }



    public void paintOverlay(Graphics g)
    {
        if(overlay != null)
            overlay.paint(g);
    }



    public void paint(Graphics g)
    {
        if(overlayVisible)
            paintOverlay(g);
        else
        {
            backdrop.paint(g);
        }
    }



    /**
     * Compute layout while leaving room for the up and down scroll arrows.
     */
    private void computeLayout()
    {
        // A line is 3 px shorter than the bold font, the same as itemHeight. Example: height 208
        // with a 16 px font gives 13 px lines and 16 lines, of which two are kept for the arrows,
        // so 14 items show, or 13 with a header.
        linesPerPage = height / (boldFont.getHeight() - 3);
        itemsPerPage = linesPerPage - 2;
        if(hasHeader)
            itemsPerPage--;
    }



    /**
     * Draws items first..last inclusive, one itemHeight apart. With scroller set it adds arrows,
     * green when hasPrev or hasNext is set and grey otherwise.
     */
    public void paintList(Graphics g,
                          int first, int last, int itemHeight, boolean scroller,
                          boolean hasPrev, boolean hasNext)
    {
        if(firstDraw)
        {
            paint(g);
        }

        g.setFont(boldFont);

        // The compact layout moves everything down 9 px. The static flag stops the shift from
        // being applied twice, and the end of this method takes it off again.
        if(compact && !small && !translated)
        {
            g.translate(0, 9);
            translated = true;
        }

        // Print header.
        int currentY = centerY - (((last - first + 1) * itemHeight) >> 1);
        // currentY starts half the block's height above centerY: 5 items of 13 px around 104 gives
        // 104 - 32 = 72. The header goes one line above that, or at y 4 when titleAtTop is set.
        if(hasHeader)
        {
            int titleY = currentY - itemHeight;
            if(titleAtTop)
                titleY = 4;
            drawShadowText(g, label, centerX, titleY, 0xDDFF88,
                           0x000000, Graphics.TOP | Graphics.HCENTER);
        }

        // Scroll up indicator.
        if(scroller)
        {
            // In the scrolling layout, items restart below the up arrow rather than at the centred
            // start: with itemHeight 13 the first item is at y 29.
            int arrowY = itemHeight + 3;
            int color, aa;
            if(hasPrev)
            {
                color = 0x99DD99;
                aa = 0x000000;
            }
            else
            {
                color = 0x999999;
                aa = 0x000000;
            }
            drawUpArrow(g, centerX, arrowY + plainFont.getHeight(), 8, 4, color, aa);
            currentY = arrowY + itemHeight;
        }

        // Print items.
        int currentItemIndex = first;
        // Fixed near the bottom of the screen. The arrow methods then raise the y they are given
        // by half a bold line.
        int downArrowY = Globals.screenHeight - boldFont.getHeight();
        // Repaints the backdrop, shifted up 9 px, inside a clip that is clipWidth wide from
        // currentY down. This clears where items were before they are drawn at their new offsets.
        // The clip stays in force for the items, so text past clipWidth is cut off until paintMenu
        // restores the clip.
        if(animating)
        {
            g.translate(0, -9);
            g.setClip(0, currentY, clipWidth, Globals.screenHeight);
            backdrop.paintAt(g, 0, 0);
            g.translate(0, 9);
        }
        // Loop through items printing them one by one.
        while(currentItemIndex <= last)
        {
            int textCol = 0xFFFFDF,
                aa = 0x000020;
            // Only the wrap-around mode highlights; in paged mode selected only picks the page.
            boolean highlight = selected == currentItemIndex && wrapAround;
            if(highlight)
            {
                textCol = colors[colorIndex];
                aa = 0xAF0000;
            }

            if(plainItems || small)
            {
                g.setFont(plainFont);
            }

            if(!animating)
            {
                // Compact items are left-aligned at x 12; the others are centred on centerX.
                int offsetX = centerX;
                byte anchor = Graphics.TOP | Graphics.HCENTER;
                if(compact)
                {
                    offsetX = 12;
                    anchor = Graphics.TOP | Graphics.LEFT;
                }
                drawShadowText(g, (String)items.elementAt(currentItemIndex), offsetX, currentY, textCol, aa,anchor);
            }
            else
            {
                // Called once per drawn item, so each frame moves the items as many steps as there
                // are rows on screen.
                animate();
                byte anchor = Graphics.TOP | Graphics.HCENTER;
                if(compact)
                    anchor = Graphics.TOP | Graphics.LEFT;
                drawShadowText(g, (String)items.elementAt(currentItemIndex), offsets[currentItemIndex], currentY, textCol, aa, anchor);
            }

            currentY += itemHeight;
            currentItemIndex++;
        }

        // Scroll down indicator.
        if(scroller)
        {
            int color, aa;
            if(hasNext)
            {
                color = 0x99DD99;
                aa = 0x000000;
            }
            else
            {
                color = 0x999999;
                aa = 0x000000;
            }
            drawDownArrow(g, centerX,
                          downArrowY + plainFont.getHeight(), 8, 4, color, aa);
        }

        // Takes off the compact shift so the next call starts from an untranslated context.
        if(translated)
        {
            g.translate(0, -9);
            translated = false;
        }
    }



    /**
     * Saves the caller's clip, draws with a full-screen clip, and restores the caller's clip at
     * the end. Here capacity uses the full bold height and counts the header as an item: height
     * 208 with a 16 px font fits 13.
     */
    public void paintMenu(Graphics g)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);

        if(infoMode)
            paintScore(g);
        else
        {
            int capacity = height / boldFont.getHeight();
            int itemCount = items.size();
            if(hasHeader)
                itemCount++;

            // All items fit on screen.
            if(capacity >= itemCount)
            {
                int itemHeight = boldFont.getHeight() - 3;
                // A list that fits is redrawn only after a key press sets needsUpdate, or while
                // animating; the scrolling list is redrawn on every call.
                if(needsUpdate || animating)
                {
                    paintList(g, 0, items.size() - 1, itemHeight, false, false, false);
                }
                needsUpdate = false;
            }

            // Scrolling list.
            else
            {
                computeLayout();

                int itemHeight = boldFont.getHeight() - 3;
                // Pages come from integer division: with 14 items per page, selected 20 is on page
                // 1 and shows items 14..27. The end index is clamped to the last item, and the
                // down arrow is grey when that last item is shown.
                int page = selected / itemsPerPage;
                int startIndex = page * itemsPerPage;
                int endIndex = ((page + 1) * itemsPerPage) - 1;
                if(endIndex >= items.size())
                    endIndex = items.size() - 1;
                paintList(g, startIndex, endIndex,
                          itemHeight, true, page > 0,
                          !(endIndex == items.size() - 1));
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Inform menu item listener.
     */
    public void onCommand(Command command)
    {
        // keyID 12 matches none of the UP, DOWN or FIRE tests, so the key code decides. -6 counts
        // as OK and -7 as back, and in info mode -6 submits the code. Other commands go straight
        // to the listener with the command's label.
        if(command.getCommandType() == Command.OK)
        {
            if(okEnabled)
                handleKey(12, -6);
        }
        else if(command.getCommandType() == Command.BACK)
        {
            if(backEnabled)
                handleKey(12, -7);
        }
        else
            listener.menuAction(label, command.getLabel());
    }



    public void handleKey(int keyID, int keyCode)
    {
        // Makes the next paintMenu redraw a list that fits on screen.
        needsUpdate = true;

        if(infoMode)
        {
            handleCodeInput(keyCode, keyID);
            return;
        }

        // Needed for itemsPerPage, which paged mode uses as the step for UP and DOWN.
        computeLayout();
        boolean okKey = (keyID == Canvas.FIRE  ||
                         keyCode == -6 || keyCode == Canvas.KEY_NUM5),
                backKey = (keyCode == -7 ||
                           keyCode == -11);

        // UP
        if(keyID == Canvas.UP)
        {
            // Wrap-around moves one item and jumps to the other end. Otherwise UP moves a page and
            // stops at 0: with 30 items and 14 per page, 20 goes to 6 and then to 0.
            if(wrapAround)
                selected--;
            else
                selected -= itemsPerPage;
            if(selected < 0)
            {
                if(wrapAround)
                    selected = items.size() - 1;
                else
                {
                    selected = 0;
                }
            }
        }

        // DOWN
        else if(keyID == Canvas.DOWN)
        {
            if(wrapAround)
                selected++;
            else
                selected += itemsPerPage;
            // Paged DOWN stops at the last item: 20 + 14 = 34 becomes 29 with 30 items.
            if(selected >= items.size())
            {
                if(wrapAround)
                    selected = 0;
                else
                {
                    selected = items.size() - 1;
                }
            }
        }

        // FIRE, soft key or '5' - select this entry.
        else if(okKey)
        {
            // Wrap-around sends the highlighted item's text. Otherwise, with OK enabled, it sends
            // Globals.getString(56). On the " " menu the position is kept in lastSelected, except
            // for the item that is the same object as the back text.
            if(wrapAround || okEnabled)
            {
                if(wrapAround)
                {
                    if( label == " " && items.elementAt(selected) != Globals.getString(57) )
                        lastSelected = selected;
                    listener.menuAction(label, (String) items.elementAt(selected));
                }
                else
                {
                    listener.menuAction(label, Globals.getString(56));
                    if(label == " ")
                        lastSelected = selected;
                }
            }
        }

        // BACK - go back to previous menu.
        else if(backKey)
        {
            // Sends the back text, Globals.getString(57). On the " " menu, or the one whose label
            // is Globals.getString(58), it keeps the cursor in lastSelected.
            if(backEnabled)
            {
                listener.menuAction(label, Globals.getString(57));
                if(label == " " ||
                        label == Globals.getString(58))
                    lastSelected = selected;
            }
        }
    }



    /**
     * Keeps the flag and the canvas's back command in step.
     */
    public void setBackEnabled(boolean b)
    {
        backEnabled = b;
        if(backEnabled)
            canvas.addCommand(Commands.backCommand);
        else
            canvas.removeCommand(Commands.backCommand);
    }

    /**
     * Keeps the flag and the canvas's OK command in step.
     */
    public void setOkEnabled(boolean b)
    {
        okEnabled = b;
        if(okEnabled)
            canvas.addCommand(Commands.okCommand);
        else
            canvas.removeCommand(Commands.okCommand);
    }



    /**
     * Splits text into lines appended to items. A line ends at '\n' or once it reaches the screen
     * width. On overflow it backs up to the last space, '\n', '.', ',' or ':' before the newest
     * char, keeps that char at the end of the emitted line, and rewinds i so the dropped chars
     * start the next line. Example: "abc defg" overflowing at 'g' emits "abc " and resumes at 'd'.
     * If no such char comes before it, the line ends before the newest char, which starts the next.
     */
    public void wrapText(String text, Font font)
    {
        StringBuffer line = new StringBuffer();
        for(int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            if(ch == '\n')
            {
                items.addElement(line.toString());
                // Each '\n' emits the current line even when it is empty, so blank lines become
                // empty items.
                line.setLength(0);
            }
            else
            {
                line.append(ch);
                // The test is >=, so each emitted line must be narrower than the screen.
                if(font.stringWidth(line.toString()) >= Globals.screenWidth)
                {
                    int amount = 0;
                    char ch2;
                    do
                    {
                        amount++;
                        // If the scan reaches the start of the line without finding a break char,
                        // amount goes back to 1 and only the newest char is moved on.
                        if(amount == line.length())
                        {
                            amount = 1;
                            break;
                        }
                        ch2 = line.charAt(line.length() - 1 - amount);
                    }
                    while(ch2 != ' ' && ch2 != '\n' && ch2 != '.' && ch2 != ',' && ch2 != ':');
                    line.setLength(line.length() - amount);
                    items.addElement(line.toString());
                    line.setLength(0);
                    // The loop's i++ then lands on the first dropped char: "abc defg" overflowing
                    // at i 7 drops 4 chars, and the next line resumes at i 4, 'd'.
                    i -= amount;
                }
            }
        }
        // Emits any text left after the last break.
        if(line.length() > 0)
            items.addElement(line.toString());
    }



    /**
     * Draws the shadow 1 px down and right, then the text on top. The graphics colour is left set
     * to color.
     */
    public static void drawShadowText(Graphics g, String text,
                                      int x, int y,
                                      int color, int aa, int anchor)
    {
        g.setColor(aa);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }



    /**
     * Seven 'A's, the starting point of the cycle in handleCodeInput.
     */
    public static char[] createCode()
    {
        char[] code = new char[7];
        for(int i = 0; i < 7; i++)
            code[i] = 'A';
        return code;
    }



    /**
     * Paints the background, a title, a 32 px face frame, the score lines and the code editor. The
     * face sits at a quarter of the screen width minus 18, so 26 on a 176 px screen, with text at
     * 60; textY is a third of the height minus 16. spaceX is 1.5 char widths.
     */
    public void paintScore(Graphics g)
    {
        g.setFont(boldFont);

        int spaceX = (int) (charWidth * 1.5),
            textX = centerX,
            textY;
        int textColor = 0xDDFF88, aa = 0x000000;

        paint(g);

        drawShadowText(g, Globals.getString(67), textX, 4, textColor, aa,
                       Graphics.TOP | Graphics.HCENTER);

        Image face = resources.faceSprite.image;
        int faceX = (Globals.screenWidth >> 2) - 16 - 2;
        textX = faceX + 32 + 2;

        textY = Globals.screenHeight / 3 - 16;

        // The face image is a strip of 32 px frames. The clip shows one frame, and the image is
        // shifted left by Globals.faceFrame * 32 to line that frame up with the clip.
        g.setClip(faceX, textY, 32, 32);
        g.drawImage(face, faceX - Globals.faceFrame * 32, textY, Graphics.TOP | Graphics.LEFT);
        // This resets to the full screen rather than the caller's clip; paintMenu restores the
        // caller's clip when it returns.
        g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);

        g.setFont(plainFont);
        StringBuffer score = new StringBuffer();
        score.append(Globals.getString(64));
        score.append(String.valueOf(this.score));
        score.append("!");

        drawShadowText(g, score.toString(), textX, textY, textColor, aa,
                       Graphics.TOP | Graphics.LEFT);

        g.setFont(smallFont);
        score.delete(0, score.length());
        score.append(Globals.getString(66));
        score.append(String.valueOf(Globals.completed));
        score.append(" / ");
        score.append(String.valueOf(Globals.total));

        drawShadowText(g, score.toString(), textX, textY + plainFont.getHeight(),
                       textColor, aa,
                       Graphics.TOP | Graphics.LEFT);

        score.delete(0, score.length());
        score.append(this.playerName);
        score.append("!");

        drawShadowText(g, score.toString(), textX, textY + plainFont.getHeight() + smallFont.getHeight(), textColor, aa,
                       Graphics.TOP | Graphics.LEFT);

        g.setFont(plainFont);

        drawShadowText(g, Globals.getString(63), centerX, centerY, textColor, aa,
                       Graphics.TOP | Graphics.HCENTER);

        // Centres seven columns: with charWidth 10, spaceX is 15 and the row starts at centerX -
        // 52.
        textX = centerX - ((spaceX * 7 - 1) >> 1);
        textY = centerY + (boldFont.getHeight() << 1);
        g.translate(textX, textY);
        // Each column has an arrow above it, its character, and an arrow four bold lines lower.
        // The column under cursor uses the red shadow.
        for(int i = 6; i >= 0; i--)
        {
            boolean selected = cursor == i;
            int arrowAA = 0x000000,
                    arrowColor = 0xFFFFFF;
            if(selected)
            {
                arrowAA = 0xAF0000;
                arrowColor = 0xFFDCC4;
            }

            drawUpArrow(g, i * spaceX, 0,
                        charWidth, charWidth, arrowColor, arrowAA);
            drawDownArrow(g, i * spaceX, boldFont.getHeight() << 2,
                          charWidth, charWidth, arrowColor, arrowAA);

            drawShadowText(g, String.valueOf(code[i]), i * spaceX,
                           boldFont.getHeight(), arrowColor, arrowAA,
                           Graphics.BOTTOM | Graphics.HCENTER);
        }
        // Subtracts the current translation, so the origin goes back to 0,0 rather than to any
        // translation that was in place before this method.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }



    /**
     * -6 submits the code as a String. LEFT and RIGHT move the cursor. DOWN cycles a character
     * A→…→Z→space→A, and UP runs the same cycle backwards, so characters stay in A–Z or space.
     */
    public void handleCodeInput(int keyCode, int keyID)
    {
        if(keyCode == -6)
            listener.menuAction(label, String.valueOf(code));

        else if(keyID == Canvas.LEFT)
            cursor = Globals.wrap(cursor - 1, 7);
        else if(keyID == Canvas.RIGHT)
            cursor = Globals.wrap(cursor + 1, 7);
        else if(keyID == Canvas.DOWN)
        {
            if(code[cursor] == 'Z')
                code[cursor] = ' ';
            else if(code[cursor] == ' ')
                code[cursor] = 'A';
            else
                code[cursor]++;
        }
        else if(keyID == Canvas.UP)
        {
            if(code[cursor] == 'A')
                code[cursor] = ' ';
            else if(code[cursor] == ' ')
                code[cursor] = 'Z';
            else
                code[cursor]--;
        }
    }



    /**
     * Draw an up arrow with the given dimensions at the given location,
     * with a one pixel shadow in the aa color.
     */
    public void drawUpArrow(Graphics g, int x, int y, int width, int height,
                            int color, int aa)
    {
        // The given y is raised by half a bold line before use. Example: y 40, font 16 gives 32.
        y -= boldFont.getHeight() >> 1;
        // Shadow first at +1,+1, then two lines from the apex at (x, y - height/2) to the base
        // corners at x ± width/2, y + height/2. Width 8 and height 4 put the apex 2 px up and the
        // corners 4 px either side, 2 px down.
        g.setColor(aa);
        g.drawLine(x + 1, y + 1 - (height >> 1), x + 1 + (width >> 1), y + 1 + (height >> 1));
        g.drawLine(x + 1, y + 1 - (height >> 1), x + 1 - (width >> 1), y + 1 + (height >> 1));
        g.setColor(color);
        g.drawLine(x, y - (height >> 1), x + (width >> 1), y + (height >> 1));
        g.drawLine(x, y - (height >> 1), x - (width >> 1), y + (height >> 1));
    }



    /**
     * Draw a down arrow with the given dimensions at the given location,
     * with a one pixel shadow in the aa color.
     */
    public void drawDownArrow(Graphics g, int x, int y, int width, int height,
                              int color, int aa)
    {
        // Same y shift as drawUpArrow.
        y -= boldFont.getHeight() >> 1;
        // Mirrors the up arrow: two lines run from the top corners at x ± width/2 down to the
        // point at (x, y + height/2), with the shadow drawn first.
        g.setColor(aa);
        g.drawLine(x + (width >> 1) + 1, y - (height >> 1)  + 1, x + 1, y + (height >> 1)  + 1);
        g.drawLine(x - (width >> 1) + 1, y - (height >> 1) + 1, x + 1, y + (height >> 1) + 1);
        g.setColor(color);
        g.drawLine(x + (width >> 1), y - (height >> 1), x, y + (height >> 1));
        g.drawLine(x - (width >> 1), y - (height >> 1), x, y + (height >> 1));
    }

}
