/*
 * Paints every screen of the game onto a MIDP Graphics: the splash logo, the menu backdrop, a
 * three-option selection screen with typed names and filling star rows, a squad roster, the match
 * field with its athletes, ball and aim dots, a HUD dial, and banner transitions with wrapped or
 * scrolling messages. Most painting is incremental. Dirty flags say which part needs redrawing,
 * each paint method draws its part and clears its flag, and resetDirtyFlags or resetSelection set
 * them all again. A moving sprite is repainted by restoring the field image under its box,
 * redrawing overlapping neighbours, then drawing its new frame. loadSprites must run before
 * loadMatchSprites, which reads the UI sheet's frame 0 to place the HUD, and setMessage must run
 * before paintScreen animates a transition.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All drawing goes through the Graphics passed in; the sprite fields stay null until the load
 * methods fill them, and the paint methods that use a sprite expect it to be loaded.
 */
public class MatchPainter implements Drawable {

    /**
     * Text looked up from messageId by setMessage; paintTransition wraps this string, while
     * paintScreen re-reads messageId itself when messageDirty is set.
     */
    private String message;
    private int messageId = 0;

    /**
     * Height of the winner image, set by loadWinner, so paintScreen can place that image just
     * above the bottom message strip.
     */
    public int winnerHeight;

    /**
     * Counter that paintPlayerMarkers raises when it draws a lowered marker and lowers when it
     * draws a raised one; resetDirtyFlags sets it back to 0.
     */
    public int pendingCount;

    /**
     * Per-kind repaint requests. Each kind's paint method draws when its flag is set and clears
     * it: leftDirty serves kind 50, rightDirty kind 40, topDirty kind 60, alertDirty kind 30 and
     * centerDirty kind 10.
     */
    public boolean leftDirty;
    public boolean rightDirty;
    public boolean topDirty;
    public boolean alertDirty;
    public boolean centerDirty;
    /**
     * When set, paintHud draws the wind hint once and clears it.
     */
    public boolean overlayDirty;
    /**
     * While true during a set piece, paintMatch draws the aim dots each frame; it is then set to
     * whether matchState.overlayType is 0.
     */
    public boolean wasTimeout;
    /**
     * ballDirty forces one extra defender repaint with neighbour redraw, and arrowDirty does the
     * same for the midfielder.
     */
    public boolean ballDirty;
    public boolean arrowDirty;

    /**
     * Makes the next state-2 or state-5 paintScreen call reset the scroll, draw the winner image
     * and re-wrap the message text, once.
     */
    private boolean messageDirty;
    private boolean initialized;

    /**
     * Top y of the first line of the scrolling bottom message, recomputed by paintScrollingMessage
     * from scrollOffset.
     */
    private int textY = 0;
    /**
     * HUD dial geometry, filled by loadMatchSprites from uiSprite frame 0. halfSpriteSize is half
     * the dial width plus a 3-pixel margin, and offsetX/offsetY put the dial centre that far in
     * from the bottom-right corner. For example, a 42-pixel dial on a 176x208 screen gives 24, 152
     * and 184.
     */
    private int halfSpriteSize;
    private int offsetX;
    private int offsetY;
    private int spriteWidth;
    private int spriteHeight;
    private int cursorFrame;
    private int cursorFrameH;
    /**
     * Sizes of cell frames 0 and 1, passed to paintSprite as the old box size when paintMatch
     * redraws those two sprites.
     */
    private int ballW;
    private int ballH;
    private int arrowW;
    private int arrowH;

    /**
     * Scratch coordinate pairs reused across calls: spritePos by redrawOverlapping, focusPos and
     * cameraPos by paintHud.
     */
    private int[] unitPos = new int[2];
    private int[] spritePos = new int[2];
    private int[] focusPos = new int[2];
    private int[] cameraPos = new int[2];

    public boolean loading = false;

    public MenuScreen messageView;
    public MatchState matchState;
    public Commands gameConfig;

    /**
     * Starts as baseOffset rotated by 30 and is then reused as scratch output by paintAimDots and
     * paintHud.
     */
    private int[] viewOffset = new int[2];

    /**
     * Vector of length 14 that paintHud rotates to place each timer slot marker around the dial
     * centre.
     */
    private int[] baseOffset = new int[2];

    /**
     * Set by paintMatch for each athlete just before its paint method runs: unitScreenPos comes
     * from pos3 and is where the new frame is drawn; unitDrawPos comes from target3 and is where
     * the field is restored.
     */
    private int[] unitScreenPos;
    private int[] unitDrawPos;

    /**
     * Size of the last field area restored by paintClipped.
     */
    private int spriteH;
    private int spriteW;

    private boolean ballVisible = true;

    /**
     * One-shot flags that let the goalie, forward, defender and midfielder install their animation
     * ranges once; resetDirtyFlags sets them again.
     */
    public boolean stepPending;
    public boolean firstBodyFrame;
    public boolean firstHold;
    public boolean firstIdle;

    /**
     * When true, paintMatch repaints the whole field before any athlete; it is set again by
     * resetDirtyFlags and at the end of a non-goal transition.
     */
    public boolean needsFullRedraw = true;

    /**
     * Extra pixels added above kind-20 boxes and the state-4 goalie box when testing overlap or
     * restoring the field.
     */
    public int bodyPad = 3;

    public Overlay winnerSprite;
    public Overlay logoSprite;
    public Overlay caritasSprite;
    public Overlay fieldSprite;
    public Overlay cellSprite;
    public Overlay uiSprite;

    /**
     * Selection screen state. selectedOption (0 to 2) picks the 32-pixel portrait column, the name
     * text and the rating-table entries; typeIndex counts revealed characters; the ratingRow
     * fields count the lit stars minus one in each row.
     */
    public int selectedOption = 0;
    private int introPos;

    private int scrollStep = 0;

    private int typeIndex = 1;

    private int ratingRow1 = 0;
    private int ratingRow2 = 0;
    private int ratingRow3 = 0;

    /**
     * Setting either slider reset flag restarts the typed name and star fill on the next
     * paintSlider call; the other flags request one repaint of each selection-screen part.
     */
    public boolean sliderReset = false;
    public boolean sliderResetRight = false;
    public boolean titleDirty;
    public boolean sliderDirty;
    public boolean textDirty;
    public boolean ratingDirty;
    public boolean buttonsDirty;
    public boolean labelsDirty;

    /**
     * While true, paintSprite draws from uiSprite instead of cellSprite; paintAimDots sets it only
     * for the duration of its loop.
     */
    private boolean useUiSheet = false;

    /**
     * Static, so it is shared by all instances. While true, paintPlayerMarkers draws without
     * restoring the field first and skips its early return.
     */
    public static boolean firstPlayerDraw = true;

    public boolean firstPass;

    /**
     * Banner animation stage: 0 while 30-pixel blocks sweep right, 1 while the banner fills back
     * leftwards, 2 once it is complete and the text is shown.
     */
    public int transitionStep;

    public int transitionX;

    /**
     * MIDP constants: proportional face (64), bold plus italic style (1 | 2), large size (16).
     */
    public static Font bigFont = Font.getFont(64, 3, 16);

    /**
     * The top banner is exactly one bigFont line tall.
     */
    public static int barHeight = MatchPainter.bigFont.getHeight();

    public static int bottomBarHeight = 38;

    /**
     * Scroll distance in hundredths of a pixel; paintScrollingMessage adds 50 per call, so text
     * moves half a pixel per frame.
     */
    public int scrollOffset;

    /**
     * Screen positions of the four aim dots drawn last, so the next paintAimDots call can restore
     * the field under them.
     */
    private int[][] trailPos;

    private int trailStep;

    /**
     * Stores the collaborators, pre-rotates baseOffset and sets all dirty flags so the first frame
     * paints everything.
     */
    public MatchPainter(Commands config, MenuScreen view, MatchState state) {
        matchState = state;
        trailPos = new int[4][2];
        trailStep = 1;
        firstPass = true;
        messageView = view;
        gameConfig = config;
        baseOffset[0] = 0;
        baseOffset[1] = 14;
        viewOffset = Display.rotate(baseOffset, 30);
        resetDirtyFlags();
    }

    /**
     * Requests a full match repaint: every match part flag, the one-shot animation flags and the
     * static firstPlayerDraw are set, and pendingCount returns to 0. paintOptions calls this after
     * painting a menu panel.
     */
    public void resetDirtyFlags() {
        stepPending = true;
        firstBodyFrame = true;
        firstIdle = true;
        firstHold = true;
        leftDirty = true;
        messageDirty = true;
        pendingCount = 0;
        rightDirty = true;
        topDirty = true;
        alertDirty = true;
        centerDirty = true;
        needsFullRedraw = true;
        firstPlayerDraw = true;
        ballDirty = true;
        arrowDirty = true;
        initialized = true;
        overlayDirty = true;
    }

    /**
     * Loads the menu images only when missing, drops the winner image, and builds the UI sheet
     * once. Frame ids are the last argument of each addFrame call, not the call order: 0 and 4 are
     * 42x42, 1 and 2 are 8x8 slot markers, 3 is a 10x10 marker, 5 and 6 are lit and unlit stars,
     * and 7 is 4x3.
     */
    public void loadSprites() {
        if (winnerSprite != null) {
            winnerSprite = null;
        }

        // MenuScreen.backdrop and MenuScreen.overlay are static, so loading them here also affects
        // every MenuScreen user.
        if (MenuScreen.backdrop == null) {
            MenuScreen.backdrop = Overlay.load("background.png", 0);
        }

        if (MenuScreen.overlay == null) {
            MenuScreen.overlay = Overlay.load("background_dark.png", 0);
        }

        if (caritasSprite == null) {
            caritasSprite = Overlay.load("caritas.png", 0);
        }

        if (uiSprite == null) {
            uiSprite = Overlay.load("ui.png", 8);
            uiSprite.frameSet.addFrame(0, 0, 42, 42, 21, 21, 0);
            uiSprite.frameSet.addFrame(42, 0, 42, 42, 21, 17, 4);
            uiSprite.frameSet.addFrame(0, 42, 8, 8, 3, 4, 1);
            uiSprite.frameSet.addFrame(8, 42, 8, 8, 3, 4, 2);
            uiSprite.frameSet.addFrame(16, 42, 10, 10, 5, 5, 3);
            uiSprite.frameSet.addFrame(26, 42, 6, 6, 5);
            uiSprite.frameSet.addFrame(32, 42, 6, 6, 6);
            uiSprite.frameSet.addFrame(38, 42, 4, 3, 7);
        }
    }

    public void releaseLogo() {
        logoSprite = null;
    }

    /**
     * Registers the whole logo as frame 0 with its pivot at the centre, so paintScreen state 0
     * centres it by drawing at the screen centre.
     */
    public void loadLogo() {
        logoSprite = Overlay.load("gflogo.png", 1);
        int w = logoSprite.image.getWidth();
        int h = logoSprite.image.getHeight();
        logoSprite.frameSet.addFrame(0, 0, w, h, w >> 1, h >> 1, 0);
    }

    /**
     * Reloads the dark overlay every time, whether or not it is already present, then records the
     * winner image height for placement.
     */
    public void loadWinner() {
        MenuScreen.overlay = Overlay.load("background_dark.png", 0);
        winnerSprite = Overlay.load("winner.png", 0);
        winnerHeight = winnerSprite.image.getHeight();
    }

    /**
     * Registers `count` frames of size w×h laid side by side in the cell sheet
     * from (x, y), with ids startFrame to startFrame+count-1. For example, (6, 19, 19, 10, 0, 0)
     * gives ids 10..15 at x = 0, 19, 38, 57, 76, 95.
     */
    public void addFrameRow(int count, int w, int h, int startFrame, int y, int x) {
        int pivotX = 0;
        int offset = 0;

        // Frames in the row starting at id 20 get pivot x 0; other rows are pivoted at their
        // horizontal centre, e.g. w 19 gives 9. Every frame's pivot y is h, so sprites are
        // anchored at their bottom edge.
        if (startFrame != 20) {
            pivotX = w >> 1;
        }

        for (int i = 0; i < count; i++) {
            cellSprite.frameSet.addFrame(offset + x, y, w, h, pivotX, h, startFrame + i);
            offset += w;
        }
    }

    public void loadMatchSprites() {
        // loading is true only while this method runs; unloadSprites frees the menu images (logo,
        // backdrops, portraits, winner) before the match images are loaded, while uiSprite is
        // kept.
        loading = true;
        unloadSprites();
        fieldSprite = Overlay.load("field.png", 0);
        cellSprite = Overlay.load("freekick-graficos-CELL.png", 91);

        // Ids 0 and 1 are the two 4x4 sprites that paintMatch draws with ballW and arrowW.
        cellSprite.frameSet.addFrame(0, 52, 4, 4, 2, 2, 0);
        cellSprite.frameSet.addFrame(0, 55, 4, 4, 2, 2, 1);

        // Ids 10 to 17 and 70 to 77 form two goalie sets with the same layout, so paintGoalie can
        // add the same offsets 0 to 7 to either base frame.
        addFrameRow(6, 19, 19, 10, 0, 0);
        cellSprite.frameSet.addFrame(115, 1, 8, 18, 4, 18, 16);
        cellSprite.frameSet.addFrame(102, 36, 10, 14, 5, 14, 17);

        // Ids 30 to 39, the three three-frame groups used by paintForward.
        addFrameRow(10, 12, 16, 30, 19, 0);
        // Ids 20 to 25 are the marker frames used by paintPlayerMarkers; 22 to 25 get explicit
        // pivots instead of the row rule.
        addFrameRow(2, 6, 17, 20, 35, 0);

        cellSprite.frameSet.addFrame(12, 35, 6, 17, 6, 13, 22);
        cellSprite.frameSet.addFrame(18, 35, 6, 17, 6, 13, 23);
        cellSprite.frameSet.addFrame(24, 35, 6, 17, 0, 17, 24);
        cellSprite.frameSet.addFrame(30, 35, 6, 17, 0, 17, 25);

        // Ids 60 to 65 are the still frames chosen by paintSubstitute.
        addFrameRow(6, 7, 18, 60, 59, 0);
        // Ids 40 to 45 are the midfielder frames; 43 is registered separately and 44 and 45 start
        // at x 48 in the sheet.
        addFrameRow(3, 16, 17, 40, 77, 0);

        cellSprite.frameSet.addFrame(16, 77, 16, 17, 8, 17, 43);

        addFrameRow(2, 16, 17, 44, 77, 48);
        // Ids 50 to 54 are the defender frames; 53 and 54 sit at other sheet positions.
        addFrameRow(3, 16, 17, 50, 60, 41);

        cellSprite.frameSet.addFrame(57, 60, 16, 17, 8, 17, 53);
        cellSprite.frameSet.addFrame(90, 60, 16, 17, 8, 17, 54);

        addFrameRow(6, 19, 19, 70, 94, 0);

        cellSprite.frameSet.addFrame(115, 95, 8, 18, 4, 18, 76);
        cellSprite.frameSet.addFrame(113, 63, 10, 14, 5, 14, 77);

        // Ids 80 to 87 are the eight direction arrows drawn by paintWindHint.
        addFrameRow(4, 12, 11, 80, 37, 46);
        addFrameRow(4, 12, 11, 84, 49, 46);

        ballW = cellSprite.frameSet.getFrame(0).width;
        ballH = cellSprite.frameSet.getFrame(0).height;
        arrowW = cellSprite.frameSet.getFrame(1).width;
        arrowH = cellSprite.frameSet.getFrame(1).height;

        // Reads uiSprite, so loadSprites must have run before this method.
        cursorFrame = uiSprite.frameSet.getFrame(0).pivotX;
        cursorFrameH = uiSprite.frameSet.getFrame(0).pivotY;
        spriteWidth = uiSprite.frameSet.getFrame(0).width;
        spriteHeight = uiSprite.frameSet.getFrame(0).height;
        halfSpriteSize = (spriteWidth / 2) + 3;

        offsetX = Display.width - halfSpriteSize;
        offsetY = Display.height - halfSpriteSize;
        loading = false;
    }

    /**
     * Frees every image except uiSprite, which loadMatchSprites still needs right after calling
     * this.
     */
    public void unloadSprites() {
        logoSprite = null;
        MenuScreen.backdrop = null;
        MenuScreen.overlay = null;
        caritasSprite = null;
        fieldSprite = null;
        cellSprite = null;
        winnerSprite = null;
    }

    /**
     * Frees only the match images; the menu backdrops and portraits stay loaded.
     */
    public void unloadMatchSprites() {
        fieldSprite = null;
        cellSprite = null;
        winnerSprite = null;
    }

    /**
     * State 0 draws the logo on black, 1 the menu backdrop, 2 and 5 the goal and halftime banners,
     * and 4 the title or a centred message over the overlay. Any other state only resets the clip.
     */
    public void paintScreen(Graphics g, int state) {
        g.setClip(0, 0, Display.width, Display.height);

        switch (state) {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, Display.width, Display.height);
                logoSprite.draw(g, Display.width >> 1, Display.height >> 1, 0);
                break;

            case 1:
                MenuScreen.backdrop.draw(g);
                break;

            case 2:
            case 5:
                // Runs once per message: it resets the scroll, draws the winner image if
                // configured and wraps text messageId into messageView.items, which
                // paintScrollingMessage then draws.
                if (messageDirty) {
                    scrollOffset = 0;

                    if (gameConfig.showWinner) {
                        winnerSprite.draw(g, 0, Display.height - (bottomBarHeight + winnerHeight));
                    }

                    String msg = Display.text(messageId);
                    messageView.items.removeAllElements();

                    messageView.wrapText(msg, MenuScreen.smallFont);

                    messageDirty = false;
                }

                // transitionStep only reaches 2, so the bottom strip is filled once the banner is
                // complete; the second colour is left set for the border lines below.
                if (transitionStep > 1) {
                    g.setColor(346502);
                    g.fillRect(0, Display.height - bottomBarHeight, Display.width, bottomBarHeight);
                    g.setColor(1322306);
                }

                g.setFont(MenuScreen.smallFont);

                // The border lines are drawn after the scrolling text so text passing through the
                // strip edges never covers them.
                if (transitionStep == 2) {
                    paintScrollingMessage(g);

                    int hi = Display.height - bottomBarHeight;
                    int hi_ = Display.height;

                    g.drawLine(0, hi, Display.width, hi);
                    g.drawLine(0, hi + 1, Display.width, hi + 1);
                    g.drawLine(0, hi_ - 2, Display.width, hi_ - 2);
                    g.drawLine(0, hi_ - 3, Display.width, hi_ - 3);
                }

                // Called on every frame of these states, because paintTransition both draws and
                // advances the banner animation.
                paintTransition(g, state == 2, state == 5);
                break;

            case 4:
                // With anchor 17 (TOP | HCENTER), the single line is vertically centred. In the
                // title branch the second line is centred and the first sits one bigFont line
                // above it.
                if (!gameConfig.titleScreen) {
                    messageView.paintOverlay(g);

                    g.setFont(MenuScreen.boldFont);
                    MenuScreen.drawShadowText(g, Display.text(59), Display.width >> 1, (Display.height >> 1) - (MenuScreen.boldFont.getHeight() >> 1), 16777215, 0, 17);
                } else if (gameConfig.titleScreen) {
                    g.setFont(bigFont);
                    MenuScreen.drawShadowText(g, Display.text(25), Display.width >> 1, (Display.height >> 1) - (bigFont.getHeight() + (bigFont.getHeight() >> 1)), 16777215, 0, 17);
                    MenuScreen.drawShadowText(g, Display.text(26), Display.width >> 1, (Display.height >> 1) - (bigFont.getHeight() >> 1), 16777215, 0, 17);
                }
                break;
        }
    }

    /**
     * Returns the selection screen to option 0 with the name and stars restarting, and flags every
     * part for repaint. typeIndex 1 makes the first paint show two characters.
     */
    public void resetSelection() {
        selectedOption = 0;
        scrollStep = 0;
        typeIndex = 1;
        ratingRow1 = 0;
        ratingRow2 = 0;
        ratingRow3 = 0;
        sliderReset = false;
        sliderResetRight = false;
        titleDirty = true;
        sliderDirty = true;
        textDirty = true;
        ratingDirty = true;
        buttonsDirty = true;
        labelsDirty = true;
    }

    /**
     * Drives three small animations, one step per call: the portrait, the typed name and the star
     * rows. Each part clears its own flag when its animation is complete.
     */
    private void paintSlider(Graphics g) {
        if (sliderDirty) {
            // 32x32 box centred horizontally with its centre at one third of the screen height;
            // e.g. 176x208 gives x 72 and y 53.
            int x = (Display.width >> 1) - 16;
            int y = Display.height / 3 - 16;
            g.setClip(x, y, 32, 32);
            // The portrait sheet holds 32-pixel-wide faces side by side; drawing the sheet shifted
            // left by frameX under a 32x32 clip shows just one of them, e.g. option 2 gives frameX
            // 64.
            int frameX = selectedOption * 32;

            // Both reset branches do the same thing: zero the stars and set typeIndex to 0 so the
            // name and ratings animate again from the start.
            if (sliderReset) {
                scrollStep = introPos = 0;
                frameX = selectedOption * 32;
                sliderReset = false;
                ratingRow1 = ratingRow2 = ratingRow3 = 0;
                typeIndex = 0;
            } else if (sliderResetRight) {
                scrollStep = introPos = 0;
                frameX = selectedOption * 32;
                sliderResetRight = false;
                ratingRow1 = ratingRow2 = ratingRow3 = 0;
                typeIndex = 0;
            }

            g.drawImage(caritasSprite.image, x - frameX, y, 20);
            g.setClip(0, 0, Display.width, Display.height);

            // frameX is always selectedOption * 32 at this point, so the portrait is drawn once
            // per sliderDirty request.
            if (frameX == selectedOption * 32) {
                sliderDirty = false;
            }
        }

        // Typewriter effect: each call reveals one more character, and the overlay is repainted
        // under a one-line clip so the shorter previous text is covered. With typeIndex 0 and a
        // five-letter name, calls show 1 to 5 characters, then the flag clears.
        if (textDirty) {
            g.setFont(MenuScreen.boldFont);
            String str = "";

            if (selectedOption == 0) {
                str = Display.text(9);
            } else if (selectedOption == 1) {
                str = Display.text(10);
            } else if (selectedOption == 2) {
                str = Display.text(11);
            }

            // Only options 0 to 2 have a name; selectedOption also indexes the Display rating
            // tables below.
            int len = str.length();
            if (typeIndex < len) {
                typeIndex++;

                if (typeIndex > len) {
                    typeIndex = len;
                }
            }

            str = str.substring(0, typeIndex);
            int ty = Display.height / 3 + 16;
            g.setClip(0, ty, Display.width, MenuScreen.boldFont.getHeight());
            messageView.paintOverlay(g);
            MenuScreen.drawShadowText(g, str, Display.width >> 1, ty, 16777215, 0, 17);
            g.setClip(0, 0, Display.width, Display.height);

            if (typeIndex == len) {
                textDirty = false;
            }
        }

        // Star rows start at width * 100 / 175 (100 on a 176-pixel screen), one plainFont line
        // apart, on the same rows paintLabels uses for its labels. Five stars start at mid-width,
        // spaced 1.5 star widths apart.
        if (ratingDirty) {
            int sx = Display.width * 100 / 175;
            int fh = MenuScreen.plainFont.getHeight();
            int sy0 = sx;
            int sy1 = sx + fh;
            int sy2 = sx + (fh << 1);
            int starW = uiSprite.frameSet.frames[5].width;
            int spacing = starW >> 1;

            for (int i = 0; i < 5; i++) {
                int frame1 = 6;

                // While a row is still filling it lights stars 0 to ratingRow; once it reaches max
                // - 1 it lights all max of them. Frame 5 is lit and 6 unlit; with max 3 the calls
                // light 1, 2 and then 3 stars.
                if (ratingRow1 < Display.maxRating1[selectedOption] - 1) {
                    if (i <= ratingRow1) {
                        frame1 = 5;
                    }
                } else if (i <= Display.maxRating1[selectedOption] - 1) {
                    frame1 = 5;
                }

                uiSprite.draw(g, (Display.width >> 1) + i * (starW + spacing), sy0 + fh / 3, frame1);

                int frame2 = 6;

                if (ratingRow2 < Display.maxRating2[selectedOption] - 1) {
                    if (i <= ratingRow2) {
                        frame2 = 5;
                    }
                } else if (i <= Display.maxRating2[selectedOption] - 1) {
                    frame2 = 5;
                }

                uiSprite.draw(g, (Display.width >> 1) + i * (starW + spacing), sy1 + fh / 3, frame2);

                int frame3 = 6;

                if (ratingRow3 < Display.maxRating3[selectedOption] - 1) {
                    if (i <= ratingRow3) {
                        frame3 = 5;
                    }
                } else if (i <= Display.maxRating3[selectedOption] - 1) {
                    frame3 = 5;
                }

                uiSprite.draw(g, (Display.width >> 1) + i * (starW + spacing), sy2 + fh / 3, frame3);
            }

            // The completion test runs before the increments, so the call that first draws all
            // rows full is also the one that clears the flag: max 3 takes exactly three calls.
            if (ratingRow1 == Display.maxRating1[selectedOption] - 1 && ratingRow2 == Display.maxRating2[selectedOption] - 1 && ratingRow3 == Display.maxRating3[selectedOption] - 1) {
                ratingDirty = false;
            }

            if (ratingRow1 < Display.maxRating1[selectedOption] - 1) {
                ratingRow1++;
            }

            if (ratingRow2 < Display.maxRating2[selectedOption] - 1) {
                ratingRow2++;
            }

            if (ratingRow3 < Display.maxRating3[selectedOption] - 1) {
                ratingRow3++;
            }
        }
    }

    /**
     * Paints the selection screen in layers: the title, then paintSlider, then the arrow buttons
     * and row labels, each only while its flag is set.
     */
    public void paintLabels(Graphics g) {
        g.setClip(0, 0, Display.width, Display.height);

        if (titleDirty) {
            messageView.paintOverlay(g);
            MenuScreen.drawShadowText(g, messageView.label, Display.width >> 1, 4, 14548872, 0, 17);
            titleDirty = false;
        }

        paintSlider(g);

        // Arrows sit 32 pixels either side of centre; "<" takes the alternate colour when option 0
        // is selected and ">" when option 2 is selected.
        if (buttonsDirty) {
            int y = Display.height / 3 - 8;
            g.setFont(MenuScreen.boldFont);
            int color = 8388479;

            if (selectedOption == 0) {
                color = 32512;
            }

            MenuScreen.drawShadowText(g, "<", (Display.width >> 1) - 32, y, color, 0, 17);
            color = 8388479;

            if (selectedOption == 2) {
                color = 32512;
            }

            MenuScreen.drawShadowText(g, ">", (Display.width >> 1) + 32, y, color, 0, 17);
            buttonsDirty = false;
        }

        // Labels 15 to 17 are drawn at quarter width on the same y values as the three star rows
        // in paintSlider.
        if (labelsDirty) {
            g.setFont(MenuScreen.plainFont);
            int y = Display.width * 100 / 175;
            int fh = MenuScreen.plainFont.getHeight();
            int y0 = y;
            int y1 = y + fh;
            int y2 = y + (fh << 1);
            int color0 = 16777215;
            int color1 = 16777215;
            int color2 = 16777215;

            MenuScreen.drawShadowText(g, Display.text(15), Display.width >> 2, y, color0, 0, 17);
            MenuScreen.drawShadowText(g, Display.text(16), Display.width >> 2, y1, color1, 0, 17);
            MenuScreen.drawShadowText(g, Display.text(17), Display.width >> 2, y2, color2, 0, 17);
            labelsDirty = false;
        }
    }

    /**
     * Lists each squad member with a 32x32 portrait picked by spriteIndex, a 1-based number and
     * name, text 65 followed by done/total, and the string from Teammate.rating. Rows are 45
     * pixels apart when the screen is taller than 160, otherwise 35.
     */
    public void paintRoster(Graphics g, Squad s) {
        Image img = caritasSprite.image;
        g.setClip(0, 0, Display.width, Display.height);
        int tx = Display.width / 18;
        int ty = MenuScreen.boldFont.getHeight() + 4 + 3;

        if (Display.height > 160) {
            ty += 10;
        }

        // All row drawing happens in translated coordinates with the origin at the left margin
        // below the title.
        g.translate(tx, ty);

        for (int i = 0; i < s.count; i++) {
            Teammate p = (Teammate) s.players[i];
            String name = p.name;
            int rating = p.done;
            int total = p.total;
            int faceIdx = p.spriteIndex;
            int cellX = 0;
            int drawH = 0;
            int frameY;

            if (Display.height > 160) {
                frameY = 45 * i;
            } else {
                frameY = 35 * i;
            }

            int frameX = faceIdx * 32;
            g.setClip(cellX, frameY, 32, 32);
            g.drawImage(img, cellX - frameX, frameY, 20);
            // The full-screen clip must be set in untranslated coordinates, so the translation is
            // removed, the clip set and the translation restored.
            g.translate(-tx, -ty);
            g.setClip(0, 0, Display.width, Display.height);
            g.translate(tx, ty);
            // Text is drawn 3 pixels higher than the portrait; the matching translate at the end
            // of the loop leaves each iteration with the same offset.
            g.translate(0, -3);
            // fh is the plain font height minus 3, so the next line starts exactly one plain font
            // height below the name, e.g. 14 - 3 + 3 = 14.
            int fh = MenuScreen.plainFont.getHeight() - 3;
            g.setFont(MenuScreen.plainFont);
            String line = String.valueOf(i + 1) + ". " + name;
            MenuScreen.drawShadowText(g, line, 34, frameY, 16777215, 0, 20);
            g.setFont(MenuScreen.smallFont);
            int fh2 = MenuScreen.smallFont.getHeight();
            line = Display.text(65) + String.valueOf(rating) + "/" + String.valueOf(total);
            MenuScreen.drawShadowText(g, line, 34, frameY + fh + 3, 16777215, 0, 20);
            line = p.rating(rating, total);
            MenuScreen.drawShadowText(g, line, 34, frameY + fh + 3 + fh2, 16777215, 0, 20);
            g.translate(0, 3);
        }

        g.translate(-tx, -ty);
    }

    // Repaints another athlete's sprite if any corner of the given box lies inside it
    private void redrawOverlapping(Graphics g, Athlete other, int index, int x, int y, int frame, int w, int h) {
        // Kind 20 athletes have several positions, so the caller passes which one to test; other
        // kinds use their single screenPos.
        if (other.kind == 20) {
            spritePos[0] = other.positions[index][0];
            spritePos[1] = other.positions[index][1];
        } else {
            spritePos[0] = other.screenPos[0];
            spritePos[1] = other.screenPos[1];
        }

        int[] topLeft = new int[2];
        topLeft[0] = spritePos[0] - cellSprite.frameSet.getFrame(other.anim.frame).offsetX;
        topLeft[1] = spritePos[1] - cellSprite.frameSet.getFrame(other.anim.frame).offsetY;
        int otherW = cellSprite.frameSet.getFrame(other.anim.frame).width;
        int otherH = cellSprite.frameSet.getFrame(other.anim.frame).height;

        // Kind 20 boxes are extended by bodyPad, matching the taller area paintPlayerMarkers
        // restores.
        if (other.kind == 20) {
            otherH += bodyPad;
        }

        int left = x - cellSprite.frameSet.getFrame(frame).offsetX;
        int top = y - cellSprite.frameSet.getFrame(frame).offsetY;
        // Each corner of the moving box is tested with strict inequalities against the other box.
        // For example, the other box at (100, 50) sized 16x17 and a moving box at (110, 60) give
        // leftIn and topIn, so the other sprite is drawn again.
        boolean leftIn = left > topLeft[0] && left < topLeft[0] + otherW;
        boolean topIn = top > topLeft[1] && top < topLeft[1] + otherH;
        boolean rightIn = left + w > topLeft[0] && left + w < topLeft[0] + otherW;
        boolean bottomIn = top + h > topLeft[1] && top + h < topLeft[1] + otherH;

        if (leftIn && topIn || rightIn && topIn || leftIn && bottomIn || rightIn && bottomIn) {
            cellSprite.draw(g, spritePos[0], spritePos[1], other.anim.frame);
        }
    }

    /**
     * Order matters: the field is restored first, then overlapping athletes are redrawn on the
     * clean background, and this sprite is drawn last so it sits on top. The restored box is sized
     * by the new frame, so callers that switch to a frame of another size first restore the old
     * frame's box with paintClipped.
     */
    private void paintSprite(Graphics g, int x, int y, int eraseX, int eraseY, int w, int h, int frame, boolean redrawOthers, boolean erase, int kind) {
        if (erase) {
            paintClipped(g, frame, new int[]{eraseX, eraseY});
        }

        // paintMatch passes kinds -1 and -2 for the ball and arrow; they match no athlete kind and
        // are neither 40 nor 50, so they redraw every overlapping athlete.
        if (redrawOthers) {
            for (int i = 0; i < matchState.athleteCount; i++) {
                Athlete other = matchState.athletes[i];

                // kinds 40 and 50 only repaint overlapping kind-10 athletes
                if (kind != other.kind && (kind != 40 && kind != 50 || other.kind == 10)) {
                    if (other.kind != 20) {
                        redrawOverlapping(g, other, 0, eraseX, eraseY, frame, w, h);
                    } else {
                        for (int j = 0; j < other.count; j++) {
                            redrawOverlapping(g, other, j, eraseX, eraseY, frame, w, h);
                        }
                    }
                }
            }
        }

        if (useUiSheet) {
            uiSprite.draw(g, x, y, frame);
        } else {
            cellSprite.draw(g, x, y, frame);
        }
    }

    /**
     * Restores the field under one frame's box: the clip is narrowed to the box around drawPos,
     * offset by the frame pivot, the whole field image is drawn through it, and the caller's clip
     * is restored.
     */
    private void paintClipped(Graphics g, int frame, int[] drawPos) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int clipX = drawPos[0] - cellSprite.frameSet.getFrame(frame).offsetX;
        int clipY = drawPos[1] - cellSprite.frameSet.getFrame(frame).offsetY;
        spriteW = cellSprite.frameSet.getFrame(frame).width;
        spriteH = cellSprite.frameSet.getFrame(frame).height;

        // Frame 10's restored area reaches 4 pixels higher than the frame itself.
        if (frame == 10) {
            clipY -= 4;
            spriteH += 4;
        }

        g.setClip(clipX, clipY, spriteW, spriteH);
        fieldSprite.draw(g);
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Kind 50. During a set piece it shows frame 51 once. In open play it animates 50 to 53,
     * freezes on 51 once the ball is passed, and switches to 54 when tackled, repainting only when
     * leftDirty or ballDirty is set.
     */
    public void paintDefender(Graphics g, Athlete athlete) {
        int frame = athlete.anim.frame;
        int spriteW = cellSprite.frameSet.getFrame(frame).width;
        int spriteH = cellSprite.frameSet.getFrame(frame).height;

        // This draw passes erase false, so the field under the previous frame is not restored
        // first.
        if (matchState.setPiece && leftDirty) {
            athlete.anim.frame = 51;
            frame = athlete.anim.frame;
            paintSprite(g, unitScreenPos[0], unitScreenPos[1], unitDrawPos[0], unitDrawPos[1], spriteW, spriteH, frame, false, false, athlete.kind);
            leftDirty = false;
        }

        if (!matchState.setPiece) {
            // Installing the range also sets leftDirty, so the first open-play frame is painted.
            if (firstHold) {
                athlete.anim.startFrame = 50;
                athlete.anim.endFrame = 53;
                athlete.anim.frame = 50;
                frame = athlete.anim.frame;
                firstHold = false;
                athlete.anim.restart = true;
                leftDirty = true;
            }

            if (matchState.passed) {
                athlete.anim.restart = false;
                athlete.anim.frame = 51;
                frame = athlete.anim.frame;
                leftDirty = false;
            }

            // The tackle frame can differ in size, so the old frame's box is restored before
            // drawing, and ballDirty is cleared so the repaint below does not run again this call.
            if (matchState.tackled) {
                int wasFrame = frame;
                athlete.anim.restart = false;
                athlete.anim.frame = 54;
                frame = athlete.anim.frame;

                if (leftDirty) {
                    paintClipped(g, wasFrame, unitDrawPos);
                    paintSprite(g, unitScreenPos[0], unitScreenPos[1], unitDrawPos[0], unitDrawPos[1], spriteW, spriteH, frame, false, true, athlete.kind);
                    leftDirty = false;
                    ballDirty = false;
                }
            }

            // The general repaint restores the field, redraws overlapping kind-10 athletes and
            // draws the current frame.
            if (leftDirty || ballDirty) {
                paintSprite(g, unitScreenPos[0], unitScreenPos[1], unitDrawPos[0], unitDrawPos[1], spriteW, spriteH, frame, true, true, athlete.kind);

                if (ballDirty) {
                    ballDirty = false;
                }
            }
        }
    }

    /**
     * Kind 40. A set piece shows frame 43, drawn straight over the field; open play animates 40 to
     * 43, then shows 45 after a pass or 44 after a tackle. When both are set the tackle frame is
     * drawn last.
     */
    public void paintMidfielder(Graphics g, Athlete athlete) {
        int frame = athlete.anim.frame;
        int spriteW = cellSprite.frameSet.getFrame(frame).width;
        int spriteH = cellSprite.frameSet.getFrame(frame).height;

        if (matchState.setPiece) {
            frame = 43;
            athlete.anim.frame = frame;

            if (rightDirty) {
                cellSprite.draw(g, unitScreenPos[0], unitScreenPos[1], frame);
                rightDirty = false;
            }
        } else {
            if (firstIdle) {
                athlete.anim.startFrame = 40;
                athlete.anim.endFrame = 43;
                athlete.anim.frame = 40;
                frame = athlete.anim.frame;
                athlete.anim.restart = true;
                firstIdle = false;
            }

            // Each frame switch restores the old frame's box first, since the new frame may have
            // another size.
            if (matchState.passed) {
                int wasFrame = frame;
                athlete.anim.restart = false;
                athlete.anim.frame = 45;
                frame = athlete.anim.frame;

                if (rightDirty) {
                    paintClipped(g, wasFrame, unitDrawPos);
                    paintSprite(g, unitScreenPos[0], unitScreenPos[1], unitDrawPos[0], unitDrawPos[1], spriteW, spriteH, frame, false, true, athlete.kind);
                    rightDirty = false;
                }
            }

            if (matchState.tackled) {
                int wasFrame = frame;
                athlete.anim.restart = false;
                athlete.anim.frame = 44;
                frame = athlete.anim.frame;

                if (rightDirty) {
                    paintClipped(g, wasFrame, unitDrawPos);
                    paintSprite(g, unitScreenPos[0], unitScreenPos[1], unitDrawPos[0], unitDrawPos[1], spriteW, spriteH, frame, false, true, athlete.kind);
                    rightDirty = false;
                }
            }
        }

        // The final repaint also runs once for arrowDirty, which other code can set to force a
        // redraw with neighbours.
        if (rightDirty || arrowDirty) {
            paintSprite(g, unitScreenPos[0], unitScreenPos[1], unitDrawPos[0], unitDrawPos[1], spriteW, spriteH, frame, true, true, athlete.kind);

            if (arrowDirty) {
                arrowDirty = false;
            }
        }
    }

    /**
     * Kind 60 shows one still frame from the set piece flag, formation and side: side 0 uses 60 to
     * 62 and the other side 63 to 65; a set piece takes the last of its three, formation 0 the
     * first, any other formation the middle one.
     */
    public void paintSubstitute(Graphics g, Athlete athlete) {
        int frame = athlete.anim.frame;
        int spriteW = cellSprite.frameSet.getFrame(frame).width;
        int spriteH = cellSprite.frameSet.getFrame(frame).height;

        if (matchState.setPiece) {
            if (athlete.side == 0) {
                frame = 62;
            } else {
                frame = 65;
            }

            athlete.anim.frame = frame;
        } else if (matchState.formation == 0) {
            if (athlete.side == 0) {
                frame = 60;
            } else {
                frame = 63;
            }

            athlete.anim.frame = frame;
        } else if (athlete.side == 0) {
            frame = 61;
            athlete.anim.frame = frame;
        } else {
            frame = 64;
            athlete.anim.frame = frame;
        }

        if (topDirty) {
            paintSprite(g, unitScreenPos[0], unitScreenPos[1], unitDrawPos[0], unitDrawPos[1], spriteW, spriteH, frame, false, true, athlete.kind);
            topDirty = false;
        }
    }

    /**
     * Kind 30 picks one of three frame groups from the meters: meter[0] >= 1000 uses 34 to 36;
     * otherwise meter[2] >= 800 uses 30 to 33 and a lower meter[2] uses 37 to 39. Exactly one
     * condition holds, e.g. meter[0] 500 and meter[2] 900 pick the 30 group.
     */
    public void paintForward(Graphics g, Athlete athlete) {
        int frame = athlete.anim.frame;
        int spriteW = cellSprite.frameSet.getFrame(frame).width;
        int spriteH = cellSprite.frameSet.getFrame(frame).height;

        // During a set piece the group's first frame is drawn once per alertDirty request.
        if (matchState.setPiece) {
            if (alertDirty) {
                if (matchState.meter[0] < 1000 && matchState.meter[2] >= 800) {
                    athlete.anim.frame = 30;
                    frame = athlete.anim.frame;
                    paintSprite(g, unitScreenPos[0], unitScreenPos[1], unitDrawPos[0], unitDrawPos[1], spriteW, spriteH, frame, false, true, athlete.kind);
                    alertDirty = false;
                } else if (matchState.meter[0] >= 1000) {
                    athlete.anim.frame = 34;
                    frame = athlete.anim.frame;
                    paintSprite(g, unitScreenPos[0], unitScreenPos[1], unitDrawPos[0], unitDrawPos[1], spriteW, spriteH, frame, false, true, athlete.kind);
                    alertDirty = false;
                } else if (matchState.meter[0] < 1000 && matchState.meter[2] < 800) {
                    athlete.anim.frame = 37;
                    frame = athlete.anim.frame;
                    paintSprite(g, unitScreenPos[0], unitScreenPos[1], unitDrawPos[0], unitDrawPos[1], spriteW, spriteH, frame, false, true, athlete.kind);
                    alertDirty = false;
                }
            }
        } else {
            // The first open-play call installs a non-looping two-frame run (31-32, 34-35 or
            // 37-38) and restarts it.
            if (firstBodyFrame) {
                if (matchState.meter[0] < 1000 && matchState.meter[2] >= 800) {
                    athlete.anim.startFrame = 31;
                    athlete.anim.endFrame = 32;
                    athlete.anim.frame = 31;
                    athlete.anim.looping = false;
                }

                if (matchState.meter[0] >= 1000) {
                    athlete.anim.startFrame = 34;
                    athlete.anim.endFrame = 35;
                    athlete.anim.frame = 34;
                    athlete.anim.looping = false;
                }

                if (matchState.meter[0] < 1000 && matchState.meter[2] < 800) {
                    athlete.anim.startFrame = 37;
                    athlete.anim.endFrame = 38;
                    athlete.anim.frame = 37;
                    athlete.anim.looping = false;
                }

                athlete.anim.restart = true;
                firstBodyFrame = false;
                frame = athlete.anim.frame;
            }

            // An inactive forward is repainted on every call; an active one draws the group's last
            // frame (33, 36 or 39) once per alertDirty and stops its animation.
            if (!athlete.active) {
                paintSprite(g, unitScreenPos[0], unitScreenPos[1], unitDrawPos[0], unitDrawPos[1], spriteW, spriteH, frame, false, true, athlete.kind);
            } else if (alertDirty) {
                if (matchState.meter[0] < 1000 && matchState.meter[2] >= 800) {
                    athlete.anim.frame = 33;
                } else if (matchState.meter[0] >= 1000) {
                    athlete.anim.frame = 36;
                } else if (matchState.meter[0] < 1000 && matchState.meter[2] < 800) {
                    athlete.anim.frame = 39;
                }

                frame = athlete.anim.frame;
                paintSprite(g, unitScreenPos[0], unitScreenPos[1], unitDrawPos[0], unitDrawPos[1], spriteW, spriteH, frame, false, true, athlete.kind);
                alertDirty = false;
                athlete.anim.restart = false;
            }
        }
    }

    /**
     * Kind 10. baseFrame 10 or 70, chosen by whether this athlete has the ball, selects one of the
     * two frame sets registered by loadMatchSprites. The state then adds an offset: 0 stands, 1 to
     * 3 animate +1..+2, 7 to 9 animate +3..+4, 6 uses +5 while pos3[1] > 0, 5 uses +6 and 4 uses
     * +7.
     */
    public void paintGoalie(Graphics g, Athlete athlete) {
        int frame = athlete.anim.frame;
        int spriteW = cellSprite.frameSet.getFrame(frame).width;
        int spriteH = cellSprite.frameSet.getFrame(frame).height;
        unitPos = Display.toScreen(athlete.pos3[0], athlete.pos3[1], athlete.pos3[2]);

        int baseFrame;

        if (athlete.hasBall) {
            baseFrame = 70;
        } else {
            baseFrame = 10;
        }

        // Tests athlete 0 of the match, not necessarily this one; while it is inactive only the
        // standing frame is drawn, once per centerDirty.
        if (!matchState.athletes[0].active) {
            if (centerDirty) {
                athlete.anim.frame = baseFrame;
                frame = athlete.anim.frame;
                paintSprite(g, unitScreenPos[0], unitScreenPos[1], unitDrawPos[0], unitDrawPos[1], spriteW, spriteH, frame, false, true, athlete.kind);
                centerDirty = false;
            }
        } else {
            switch (athlete.state) {
                case 0:
                    athlete.anim.frame = baseFrame;
                    athlete.anim.endFrame = baseFrame;
                    break;

                case 1:
                case 2:
                case 3:
                    // stepPending is shared by both animated state groups, so after
                    // resetDirtyFlags only the first group reached installs its range.
                    if (stepPending) {
                        athlete.anim.startFrame = baseFrame + 1;
                        athlete.anim.endFrame = baseFrame + 2;
                        athlete.anim.frame = baseFrame + 1;
                        stepPending = false;
                    }
                    break;

                case 4:
                    athlete.anim.frame = baseFrame + 7;
                    break;

                case 5:
                    athlete.anim.frame = baseFrame + 6;
                    break;

                case 6:
                    if (athlete.pos3[1] > 0) {
                        athlete.anim.frame = baseFrame + 5;
                    } else {
                        athlete.anim.frame = baseFrame;
                    }
                    break;

                case 7:
                case 8:
                case 9:
                    if (stepPending) {
                        athlete.anim.startFrame = baseFrame + 3;
                        athlete.anim.endFrame = baseFrame + 4;
                        athlete.anim.frame = baseFrame + 3;
                        stepPending = false;
                    }
                    break;
            }

            if (athlete.state == 0 && centerDirty) {
                paintSprite(g, unitScreenPos[0], unitScreenPos[1], unitDrawPos[0], unitDrawPos[1], spriteW, spriteH, athlete.anim.frame, false, true, athlete.kind);
                centerDirty = false;
                athlete.anim.looping = false;
            }

            // Any non-zero state repaints on every call. States 4, 5 and 6 show a single frame, so
            // their animation is not restarted.
            if (athlete.state > 0) {
                athlete.anim.looping = false;
                athlete.anim.restart = true;

                if (athlete.state == 6 || athlete.state == 4 || athlete.state == 5) {
                    athlete.anim.restart = false;
                }

                // State 4 restores a box bodyPad pixels taller upward, by moving the erase y up
                // and growing the height.
                if (athlete.state == 4) {
                    unitDrawPos[1] -= bodyPad;
                    spriteH += bodyPad;
                }

                paintSprite(g, unitScreenPos[0], unitScreenPos[1], unitDrawPos[0], unitDrawPos[1], spriteW, spriteH, athlete.anim.frame, false, true, athlete.kind);
            }
        }
    }

    /**
     * Kind 20 draws one marker per position, switching between a raised frame (20, 24 or 22 for
     * modes 0, 1 and 2) and a lowered one (21, 25 or 23). With count 3, pos3[1] 0 and pendingCount
     * 0, three lowered markers are drawn and pendingCount rises to 3; later, with pos3[1] > 0,
     * each raised marker lowers the count again.
     */
    private void paintPlayerMarkers(Graphics g, Athlete athlete) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();

        // After the first draw, a group whose pos3[1] is at or below 0 is not repainted at all.
        if (!firstPlayerDraw && athlete.pos3[1] <= 0) {
            return;
        }

        // Sizes and pivots come from the frame current on entry, before the loop changes it, and
        // the restored area uses rowY rather than the draw y, extended upward by bodyPad.
        int spriteW = cellSprite.frameSet.getFrame(athlete.anim.frame).width;
        int spriteH = cellSprite.frameSet.getFrame(athlete.anim.frame).height;

        for (int i = 0; i < athlete.count; i++) {
            int clipX = athlete.positions[i][0] - cellSprite.frameSet.getFrame(athlete.anim.frame).offsetX;
            int clipY = athlete.rowY[i] - cellSprite.frameSet.getFrame(athlete.anim.frame).offsetY - bodyPad;

            if (athlete.mode == 0) {
                if (athlete.pos3[1] > 0 && pendingCount > 0) {
                    athlete.anim.frame = 20;
                    if (!firstPlayerDraw) {
						g.setClip(clipX, clipY, spriteW, spriteH + bodyPad);
						fieldSprite.draw(g);
					}
					cellSprite.draw(g, athlete.positions[i][0], athlete.positions[i][1], athlete.anim.frame);
                    pendingCount--;
                } else if (pendingCount < athlete.count) {
                    athlete.anim.frame = 21;
                    if (!firstPlayerDraw) {
						g.setClip(clipX, clipY, spriteW, spriteH + bodyPad);
						fieldSprite.draw(g);
					}
					cellSprite.draw(g, athlete.positions[i][0], athlete.positions[i][1], athlete.anim.frame);
                    pendingCount++;
                }
            } else if (athlete.mode == 1) {
                if (athlete.pos3[1] > 0 && pendingCount > 0) {
                    athlete.anim.frame = 24;
                    if (!firstPlayerDraw) {
						g.setClip(clipX, clipY, spriteW, spriteH + bodyPad);
						fieldSprite.draw(g);
					}
					cellSprite.draw(g, athlete.positions[i][0], athlete.positions[i][1], athlete.anim.frame);
                    pendingCount--;
                } else if (pendingCount < athlete.count) {
                    athlete.anim.frame = 25;
                    if (!firstPlayerDraw) {
						g.setClip(clipX, clipY, spriteW, spriteH + bodyPad);
						fieldSprite.draw(g);
					}
					cellSprite.draw(g, athlete.positions[i][0], athlete.positions[i][1], athlete.anim.frame);
                    pendingCount++;
                }
            } else if (athlete.mode == 2) {
                // Mode 2 switches frames on the same conditions but does not change pendingCount.
                if (athlete.pos3[1] > 0 && pendingCount > 0) {
                    athlete.anim.frame = 22;
                    if (!firstPlayerDraw) {
						g.setClip(clipX, clipY, spriteW, spriteH + bodyPad);
						fieldSprite.draw(g);
					}
					cellSprite.draw(g, athlete.positions[i][0], athlete.positions[i][1], athlete.anim.frame);
                } else if (pendingCount < athlete.count) {
                    athlete.anim.frame = 23;
                    if (!firstPlayerDraw) {
						g.setClip(clipX, clipY, spriteW, spriteH + bodyPad);
						fieldSprite.draw(g);
					}
					cellSprite.draw(g, athlete.positions[i][0], athlete.positions[i][1], athlete.anim.frame);
                }
            }
        }

        firstPlayerDraw = false;
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Repaints the entire field image while keeping the caller's clip.
     */
    public void paintField(Graphics g) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.setClip(0, 0, Display.width, Display.height);
        fieldSprite.draw(g);
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Per frame: an optional full field repaint, then each athlete dispatched by kind after its
     * two screen positions are computed, then the aim dots, then the two small sprites, then the
     * HUD during a set piece. Kinds other than the six listed are not drawn.
     */
    public void paintMatch(Graphics g) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();

        if (needsFullRedraw) {
            paintField(g);
            needsFullRedraw = false;
        }

        for (int i = 0; i < matchState.athleteCount; i++) {
            Athlete athlete = matchState.athletes[i];
            unitScreenPos = Display.toScreen(athlete.pos3[0], athlete.pos3[1], athlete.pos3[2]);
            unitDrawPos = Display.toScreen(athlete.target3[0], athlete.target3[1], athlete.target3[2]);

            switch (matchState.athletes[i].kind) {
                case 10:
                    paintGoalie(g, matchState.athletes[i]);
                    break;

                case 20:
                    paintPlayerMarkers(g, matchState.athletes[i]);
                    break;

                case 30:
                    paintForward(g, matchState.athletes[i]);
                    break;

                case 40:
                    paintMidfielder(g, matchState.athletes[i]);
                    break;

                case 50:
                    paintDefender(g, matchState.athletes[i]);
                    break;

                case 60:
                    paintSubstitute(g, matchState.athletes[i]);
                    break;
            }
        }

        firstPass = false;

        // While overlayType is 0 the dots are redrawn with the old ones erased on every frame. The
        // first frame with a non-zero overlayType draws them once more without erasing and sets
        // wasTimeout false, which stops further dot painting.
        if (matchState.setPiece && wasTimeout) {
            boolean erase = matchState.overlayType == 0;
            paintAimDots(g, erase);
            wasTimeout = erase;
        }

        // The clip is the field image bounds, and the two sprites are drawn only while the ball's
        // screen x is less than the screen width plus 5.
        g.setClip(0, 0, fieldSprite.image.getWidth(), fieldSprite.image.getHeight());
        int[] screen = Display.toScreen(matchState.ballPos[0], matchState.ballPos[1], matchState.ballPos[2]);

        if (screen[0] < Display.width + 5) {
            int[] left = Display.toScreen(matchState.goalPos[0], 0, matchState.goalPos[2]);
            // The arrow sprite is drawn 2 pixels lower, and its restored box uses the goal
            // position projected at height 0; the other sprite's box uses the full goal position.
            paintSprite(g, matchState.leftX, matchState.leftY + 2, left[0], left[1] + 2, arrowW, arrowH, 1, true, true, -2);
            int[] right = Display.toScreen(matchState.goalPos[0], matchState.goalPos[1], matchState.goalPos[2]);
            paintSprite(g, matchState.rightX, matchState.rightY, right[0], right[1], ballW, ballH, 0, true, true, -1);
        }

        g.setClip(cx, cy, cw, ch);

        if (matchState.setPiece) {
            paintHud(g);
        }
    }

    /**
     * Places messageView over the bottom strip and picks a text id. A goal uses Display.roll bands
     * (>75: 127, >50: 128, else 129); halftime uses a random pick of 154 to 156; otherwise the
     * formation selects a group of three ids and the pick selects one, e.g. formation 2 with pick
     * 1 gives 131. It then restarts the banner transition.
     */
    public void setMessage(boolean goal, boolean halftime) {
        messageView.centerY = Display.height - (bottomBarHeight >> 1);
        messageView.height = bottomBarHeight;
        int pick = Display.random(3);

        if (goal) {
            if (Display.roll > 75) {
                messageId = 127;
            } else if (Display.roll > 50) {
                messageId = 128;
            } else {
                messageId = 129;
            }

            // Goal and halftime messages start scrolling from the bottom edge of the screen.
            textY = Display.height;
        } else if (halftime) {
            if (pick == 0) {
                messageId = 154;
            } else if (pick == 1) {
                messageId = 155;
            } else if (pick == 2) {
                messageId = 156;
            }

            textY = Display.height;
        } else {
            // Formations 0, 7 and any unlisted value share ids 148 to 150.
            switch (matchState.formation) {
                case 0:
                case 7:
                default:
                    if (pick == 0) {
                        messageId = 148;
                    } else if (pick == 1) {
                        messageId = 149;
                    } else if (pick == 2) {
                        messageId = 150;
                    }
                    break;

                case 1:
                    if (pick == 0) {
                        messageId = 151;
                    } else if (pick == 1) {
                        messageId = 152;
                    } else if (pick == 2) {
                        messageId = 153;
                    }
                    break;

                case 2:
                    if (pick == 0) {
                        messageId = 130;
                    } else if (pick == 1) {
                        messageId = 131;
                    } else if (pick == 2) {
                        messageId = 132;
                    }
                    break;

                case 3:
                    if (pick == 0) {
                        messageId = 133;
                    } else if (pick == 1) {
                        messageId = 134;
                    } else if (pick == 2) {
                        messageId = 135;
                    }
                    break;

                case 4:
                    if (pick == 0) {
                        messageId = 145;
                    } else if (pick == 1) {
                        messageId = 146;
                    } else if (pick == 2) {
                        messageId = 147;
                    }
                    break;

                case 5:
                    if (pick == 0) {
                        messageId = 139;
                    } else if (pick == 1) {
                        messageId = 140;
                    } else if (pick == 2) {
                        messageId = 141;
                    }
                    break;

                case 6:
                    if (pick == 0) {
                        messageId = 136;
                    } else if (pick == 1) {
                        messageId = 137;
                    } else if (pick == 2) {
                        messageId = 138;
                    }
                    break;

                case 8:
                    if (pick == 0) {
                        messageId = 142;
                    } else if (pick == 1) {
                        messageId = 143;
                    } else if (pick == 2) {
                        messageId = 144;
                    }
                    break;
            }
        }

        // Clearing the items here means the wrapped lines are rebuilt by paintScreen or
        // paintTransition on their next call.
        messageView.items.removeAllElements();

        message = Display.text(messageId);

        transitionStep = 0;
        transitionX = 0;
    }

    /**
     * Draws the wrapped lines from textY under a clip 5 pixels inside the strip's top and bottom,
     * so lines outside the strip are hidden.
     */
    public void paintScrollingMessage(Graphics g) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.setClip(0, Display.height - bottomBarHeight + 5, Display.width, bottomBarHeight - 10);

        for (int i = 0; i < messageView.items.size(); i++) {
            MenuScreen.drawShadowText(g, (String) messageView.items.elementAt(i), Display.width >> 1, textY + MenuScreen.smallFont.getHeight() * i, 16777215, 0, 17);
        }

        // textY is updated after drawing, so the new position shows on the next call; scrollOffset
        // 150 gives textY = height - 1.
        scrollOffset += 50;
        textY = Display.height - scrollOffset / 100;

        // Once the last line has scrolled above y 0, the offset resets and the text restarts from
        // the bottom.
        if (textY + MenuScreen.smallFont.getHeight() * messageView.items.size() < 0) {
            scrollOffset = 0;
        }

        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Draws and advances the banner animation by one step per call. The title id comes from goal,
     * halftime or the formation, and formations 2 and 3 share title 72.
     */
    public void paintTransition(Graphics g, boolean goal, boolean halftime) {
        g.setClip(0, 0, Display.width, Display.height);
        int titleId = 0;
        Display.random(3);

        if (goal) {
            titleId = 126;
        } else if (halftime) {
            titleId = 78;
        } else {
            switch (matchState.formation) {
                case 0:
                case 7:
                default:
                    titleId = 77;
                    break;

                case 1:
                    titleId = 71;
                    break;

                case 2:
                    titleId = 72;
                    break;

                case 3:
                    titleId = 72;
                    break;

                case 4:
                    titleId = 75;
                    break;

                case 5:
                    titleId = 73;
                    break;

                case 6:
                    titleId = 74;
                    break;

                case 8:
                    titleId = 76;
                    break;
            }
        }

        String title = Display.text(titleId);

        // Step 0 draws one 30-pixel block of the top banner and of the bottom strip at transitionX
        // and moves right; on a 176-pixel screen six calls reach 180 and move to step 1.
        if (transitionStep == 0) {
            g.setColor(346502);
            g.fillRect(transitionX, 0, 30, barHeight);
            g.setColor(1322306);
            g.drawLine(transitionX, barHeight - 1, Display.width, barHeight - 1);
            g.drawLine(transitionX, barHeight, Display.width, barHeight);
            g.setColor(346502);
            g.fillRect(transitionX, Display.height - bottomBarHeight, 30, bottomBarHeight);
            g.setColor(1322306);
            int hi = Display.height - bottomBarHeight;
            int hi_ = Display.height;

            g.drawLine(transitionX, hi, transitionX + 30, hi);
            g.drawLine(transitionX, hi + 1, transitionX + 30, hi + 1);
            g.drawLine(transitionX, hi_ - 2, transitionX + 30, hi_ - 2);
            g.drawLine(transitionX, hi_ - 3, transitionX + 30, hi_ - 3);
            transitionX += 30;

            if (transitionX >= Display.width) {
                transitionStep++;
            }
        }

        // Step 1 fills the banner from transitionX to the right edge and moves transitionX 30
        // pixels left per call, clamping at 0 and entering step 2, so the bar grows right to left;
        // the fill extends past the screen edge and is cut by the clip.
        if (transitionStep > 0) {
            g.setColor(346502);
            g.fillRect(transitionX, 0, Display.width, barHeight);
            g.setColor(4160431);
            g.drawLine(transitionX, 1, Display.width, 1);
            g.setColor(1322306);
            g.drawLine(transitionX, barHeight - 1, Display.width, barHeight - 1);
            g.drawLine(transitionX, barHeight, Display.width, barHeight);
            g.setColor(1322306);
            int hi = Display.height - bottomBarHeight;
            int hi_ = Display.height;

            g.drawLine(transitionX, hi, Display.width, hi);
            g.drawLine(transitionX, hi + 1, Display.width, hi + 1);
            g.drawLine(transitionX, hi_ - 2, Display.width, hi_ - 2);
            g.drawLine(transitionX, hi_ - 3, Display.width, hi_ - 3);
            g.setColor(4160431);
            g.drawLine(transitionX, hi + 4, Display.width, hi + 4);

            if (transitionStep == 1) {
                transitionX -= 30;

                if (transitionX <= 0) {
                    transitionX = 0;
                    transitionStep++;
                }
            }
        }

        g.setClip(0, 0, Display.width, Display.height);
        g.setColor(16777215);
        g.setFont(bigFont);
        int fh = bigFont.getHeight();
        int h = 38;
        // The title is drawn at transitionX + 5, vertically centred in the banner, so it slides in
        // with the bar.
        g.drawString(title, transitionX + 5, (barHeight >> 1) - (fh >> 1), 20);

        // For a normal message the text is re-wrapped on every call and centred in the 38-pixel
        // strip. Two or three lines shift up; with a 12-pixel font two lines start at height - 33
        // and height - 21.
        if (!(goal || halftime) && transitionStep == 2) {
            messageView.items.removeAllElements();

            messageView.wrapText(message, MenuScreen.smallFont);
            g.setFont(MenuScreen.smallFont);

            for (int i = 0; i < messageView.items.size(); i++) {
                int tx = 0;
                int ty = Display.height - (h >> 1) - (MenuScreen.smallFont.getHeight() >> 1) + 1;

                if (messageView.items.size() == 2) {
                    ty -= ((MenuScreen.smallFont.getHeight() >> 1) << 1) - 3;
                } else if (messageView.items.size() == 3) {
                    ty -= (MenuScreen.smallFont.getHeight() >> 1) * 3 - 2;
                }

                MenuScreen.drawShadowText(g, (String) messageView.items.elementAt(i), (Display.width >> 1) + 2, ty + i * MenuScreen.smallFont.getHeight(), 16777215, 0, 17);
            }
        }

        // Once a normal transition is complete the next match paint redraws the full field.
        // Formations 2 and 3 also show the minutes left until the next boundary at 6, 12, 17, 20
        // or 22.
        if (transitionStep == 2 && !(goal || halftime)) {
            needsFullRedraw = true;
            messageView.items.removeAllElements();
            boolean show = false;

            if (matchState.formation == 2 || matchState.formation == 3) {
                show = true;
                int mins;

                if (Display.minute < 7) {
                    mins = 6 - Display.minute;
                } else if (Display.minute < 13) {
                    mins = 12 - Display.minute;
                } else if (Display.minute < 18) {
                    mins = 17 - Display.minute;
                } else if (Display.minute < 21) {
                    mins = 20 - Display.minute;
                } else {
                    mins = 22 - Display.minute;
                }

                // E.g. minute 9 gives mins 3, plural text 115 and period text 22; minute 12 gives
                // 0, so only text 117 is shown; 1 minute uses text 114.
                if (mins == 0) {
                    MenuScreen.drawShadowText(g, Display.text(117), Display.width >> 1, (Display.height >> 1) - MenuScreen.smallFont.getHeight() - (MenuScreen.smallFont.getHeight() >> 1), 16777215, 0, 17);
                } else {
                    String txt = String.valueOf(mins) + " ";

                    if (mins == 1) {
                        txt += Display.text(114) + " ";
                    } else {
                        txt += Display.text(115) + " ";
                    }

                    txt += Display.text(116);
                    MenuScreen.drawShadowText(g, txt, Display.width >> 1, (Display.height >> 1) - MenuScreen.smallFont.getHeight() - (MenuScreen.smallFont.getHeight() >> 1), 16777215, 0, 17);

                    if (Display.minute < 7) {
                        txt = Display.text(21);
                    } else if (Display.minute < 13) {
                        txt = Display.text(22);
                    } else if (Display.minute < 18) {
                        txt = Display.text(23);
                    } else {
                        txt = Display.text(24);
                    }

                    MenuScreen.drawShadowText(g, txt, Display.width >> 1, (Display.height >> 1) - (MenuScreen.smallFont.getHeight() >> 1), 16777215, 0, 17);
                }
            }
        }
    }

    /**
     * Fills a panel inset 8 pixels from each side and outlines it with two rectangles one pixel
     * apart in size; the colours depend on gameConfig.highlighted. The clip is left set to the
     * panel, so callers restore their own.
     */
    private void paintPanel(Graphics g, int y, int h) {
        if (gameConfig.highlighted) {
            g.setColor(346502);
        } else {
            g.setColor(20480);
        }

        g.setClip(8, y, Display.width - 16, h);
        g.fillRect(8, y, Display.width - 16, h);

        if (gameConfig.highlighted) {
            g.setColor(1322306);
        } else {
            g.setColor(4096);
        }

        g.drawRect(8, y, Display.width - 18, h - 2);

        if (gameConfig.highlighted) {
            g.setColor(4160431);
        } else {
            g.setColor(8192);
        }

        g.drawRect(8, y, Display.width - 17, h - 1);
    }

    /**
     * Draws count labels centred on one panel in the middle of the screen; labels must hold at
     * least count entries. With font height 14, three labels and a 208-pixel screen, the panel top
     * is 87 and its height 50.
     */
    public void paintOptions(Graphics g, String[] labels, int count) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int fh = MenuScreen.plainFont.getHeight();
        g.setColor(0);
        g.setFont(MenuScreen.plainFont);
        int top = (Display.height >> 1) - ((fh * count) >> 1) + 4;
        paintPanel(g, top, fh * count + 8);

        for (int i = 0; i < count; i++) {
            MenuScreen.drawShadowText(g, labels[i], Display.width >> 1, top + i * fh + 2, 16777088, 0, 17);
        }

        // The panel covers part of the match, so every match part is flagged for repaint
        // afterwards.
        resetDirtyFlags();
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Draws four aim dots from the ball's screen position toward the point 600 units away along
     * matchState.angle, projected at height 0. Translation is removed so the dots use screen
     * coordinates; both translation and clip are restored at the end.
     */
    public void paintAimDots(Graphics g, boolean erase) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        g.translate(-tx, -ty);
        viewOffset = Display.toScreen(matchState.ballPos[0], matchState.ballPos[1], matchState.ballPos[2]);
        int x0 = viewOffset[0];
        int y0 = viewOffset[1];
        viewOffset = Display.rotate(new int[]{600, 0}, matchState.angle);
        viewOffset = Display.toScreen(matchState.ballPos[0] + viewOffset[0], 0, matchState.ballPos[2] + viewOffset[1]);
        int x1 = viewOffset[0];
        int y1 = viewOffset[1];
        int[] delta = {x0 - x1, y0 - y1};
        Display.scale(delta, 2);
        // Steps are kept in hundredths of a pixel and divided only after multiplying by i; a delta
        // of 40 gives stepX 1000 and dot offsets 0, 10, 20 and 30.
        int stepX = delta[0] * 100 / 4;
        int stepY = delta[1] * 100 / 4;
        useUiSheet = true;

        for (int i = 0; i < 4; i++) {
            int px = x0 - stepX * i / 100;
            int py = y0 - stepY * i / 100;

            // With erase set, the field is restored under each dot's previous 4x3 box and the clip
            // narrowed to the new one; without it, dots are drawn under the caller's clip and old
            // ones stay.
            if (erase) {
                g.setClip(trailPos[i][0], trailPos[i][1], 4, 3);
                fieldSprite.draw(g);
                g.setClip(px, py, 4, 3);
            }

            // Four short lines form a small 4x3 ring of pixels around the dot position.
            g.setColor(16775833);
            g.drawLine(px + 1, py, px + 2, py);
            g.drawLine(px, py + 1, px, py + 1);
            g.drawLine(px + 1, py + 2, px + 2, py + 2);
            g.drawLine(px + 3, py + 1, px + 3, py + 1);
            trailPos[i][0] = px;
            trailPos[i][1] = py;
        }

        useUiSheet = false;
        g.translate(tx, ty);
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Draws the wind direction arrow and label text 99. When the ball is in the top-left quarter
     * of the screen, the hint is moved into a 50x20 box at the bottom-left; otherwise it stays at
     * the top-left.
     */
    public void paintWindHint(Graphics g) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int[] pt = new int[2];
        int[] p2 = Display.toScreen(matchState.ballPos[0], matchState.ballPos[1], matchState.ballPos[2]);

        if (p2[0] < Display.width >> 1 && p2[1] < Display.height >> 1) {
            g.translate(0, Display.height - 20);
            g.setClip(0, 0, 50, 20);
        } else {
            g.setClip(0, 0, Display.width, Display.height);
        }

        // dir[0] and dir[2] each in -1..1 select one of eight arrows, from (0, -1) as 80 going
        // round to (-1, -1) as 87; (0, 0) draws no arrow.
        if (matchState.dir[0] == 0 && matchState.dir[2] == -1) {
            cellSprite.draw(g, 10, 15, 80);
        } else if (matchState.dir[0] == 1 && matchState.dir[2] == -1) {
            cellSprite.draw(g, 10, 15, 81);
        } else if (matchState.dir[0] == 1 && matchState.dir[2] == 0) {
            cellSprite.draw(g, 10, 15, 82);
        } else if (matchState.dir[0] == 1 && matchState.dir[2] == 1) {
            cellSprite.draw(g, 10, 15, 83);
        } else if (matchState.dir[0] == 0 && matchState.dir[2] == 1) {
            cellSprite.draw(g, 10, 15, 84);
        } else if (matchState.dir[0] == -1 && matchState.dir[2] == 1) {
            cellSprite.draw(g, 10, 15, 85);
        } else if (matchState.dir[0] == -1 && matchState.dir[2] == 0) {
            cellSprite.draw(g, 10, 15, 86);
        } else if (matchState.dir[0] == -1 && matchState.dir[2] == -1) {
            cellSprite.draw(g, 10, 15, 87);
        }

        g.setFont(MenuScreen.smallFont);
        g.setClip(0, 0, Display.width, Display.height);
        MenuScreen.drawShadowText(g, Display.text(99), 18, 5, 16777088, 8192, 20);

        // Undoes the translation under the same condition that applied it.
        if (p2[0] < Display.width >> 1 && p2[1] < Display.height >> 1) {
            g.translate(0, -(Display.height - 20));
        }

        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Draws the wind hint once per overlayDirty, then the dial in a bottom corner, and finally the
     * period text at the top-right. Matchstate reads happen while holding matchState's monitor.
     */
    public void paintHud(Graphics g) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int ch = g.getClipHeight();
        int cw = g.getClipWidth();
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();

        synchronized (matchState) {
            if (overlayDirty) {
                paintWindHint(g);
                overlayDirty = false;
            }

            // Outside gameConfig states 0 to 2 the corner depends on the ball's screen quarter.
            // Bottom-right, or top-left with the focused athlete in the right half, puts the dial
            // bottom-left; every other case keeps it bottom-right.
            if (gameConfig.state != 0 && gameConfig.state != 1 && gameConfig.state != 2) {
                cameraPos = Display.toScreen(matchState.ballPos[0], matchState.ballPos[1], matchState.ballPos[2]);
                focusPos[0] = focusPos[1] = 0;

                for (int i = 0; i < matchState.athleteCount; i++) {
                    // The focused position is read only when some athlete has kind 40; otherwise
                    // focusPos stays (0, 0), which counts as the left half.
                    if (matchState.athletes[i].kind == 40) {
                        focusPos = Display.toScreen(matchState.athletes[matchState.selectedIndex].pos3[0], matchState.athletes[matchState.selectedIndex].pos3[1], matchState.athletes[matchState.selectedIndex].pos3[2]);
                        break;
                    }
                }

                if (cameraPos[1] < Display.height >> 1) {
                    if (cameraPos[0] < Display.width >> 1) {
                        if (focusPos[0] < Display.width >> 1) {
                            g.translate(offsetX, offsetY);
                            g.setClip(-(spriteWidth >> 1), -(spriteHeight >> 1), Display.width, Display.height);
                        } else {
                            g.translate(halfSpriteSize, offsetY);
                            g.setClip(-halfSpriteSize, -(spriteHeight >> 1), spriteWidth, spriteHeight);
                        }
                    } else {
                        g.translate(offsetX, offsetY);
                        g.setClip(-(spriteWidth >> 1), -(spriteHeight >> 1), Display.width, Display.height);
                    }
                } else if (cameraPos[0] < Display.width >> 1) {
                    g.translate(offsetX, offsetY);
                    g.setClip(-(spriteWidth >> 1), -(spriteHeight >> 1), Display.width, Display.height);
                } else {
                    g.translate(halfSpriteSize, offsetY);
                    g.setClip(-halfSpriteSize, -(spriteHeight >> 1), spriteWidth, spriteHeight);
                }
            } else {
                g.translate(offsetX, offsetY);
                g.setClip(-(spriteWidth >> 1), -(spriteHeight >> 1), Display.width, Display.height);
            }

            // overlayType 1 draws the dial with marker frame 3 at (-camX, camY); type 2 draws the
            // dial with eight slot markers around it.
            if (matchState.overlayType != 0) {
                if (matchState.overlayType == 1) {
                    uiSprite.draw(g, 0, 0, 0);
                    uiSprite.draw(g, -matchState.camX, matchState.camY, 3);
                } else if (matchState.overlayType == 2) {
                    ballVisible = false;
                    int ballX = matchState.ballPos[0];
                    uiSprite.draw(g, 0, 0, 0);
                    int slots = 8;
                    // Timer 1000 maps to 0 filled slots and 3000 to all 8, e.g. timer 2000 fills
                    // 4. Slot i sits at baseOffset rotated by -(41 * (i + 1)), since 330 / 8 is
                    // 41.
                    int filled = (matchState.timer - 1000) * slots / 2000;
                    int angle = 330 / slots;
                    int step = angle;

                    for (int i = 0; i < slots; i++) {
                        viewOffset = Display.rotate(baseOffset, -angle);

                        if (i < filled) {
                            uiSprite.draw(g, viewOffset[0], viewOffset[1], 2);
                        } else {
                            uiSprite.draw(g, viewOffset[0], viewOffset[1], 1);
                        }

                        angle += step;
                    }
                }
            }

            g.setClip(cx, cy, cw, ch);
        }

        // Translating by the difference returns the net translation to the saved values, whichever
        // branch above moved it.
        g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
        g.setClip(0, 0, Display.width, Display.height);
        g.setFont(MenuScreen.smallFont);
        String txt = "";

        // Period text by minute band (<3, <7, <13, <18, <21, otherwise), drawn with anchor 24 (TOP
        // | RIGHT) against the right screen edge.
        if (Display.minute < 3) {
            txt = Display.text(19);
        } else if (Display.minute < 7) {
            txt = Display.text(20);
        } else if (Display.minute < 13) {
            txt = Display.text(21);
        } else if (Display.minute < 18) {
            txt = Display.text(22);
        } else if (Display.minute < 21) {
            txt = Display.text(23);
        } else {
            txt = Display.text(24);
        }

        MenuScreen.drawShadowText(g, txt, Display.width, 2, 16777088, 8192, 24);
    }
}
