/*
 * Paints every screen of a free-kick game through MIDP Graphics: the logo splash, the menu
 * backdrop, the striker picker, the ranking list, dialogs, result banners and the match view.
 * State comes from a PenaltyLevel in match, a FreekickCanvas in gameState and the static
 * VectorMath helpers. loadSprites must run before loadField, which builds the frame tables that
 * every match paint reads. drawMatch walks match.actors and projects each actor's current and
 * previous 3D positions into the shared screenPlayer and screenPlayerAlt arrays. It then
 * dispatches on shotType to a paint method, and draws the shadow, ball, aim dots and HUD last.
 * Result screens advance a three-state wipe held in transitionState, which setMessage resets and
 * paintResultBanner moves on once per paint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints every screen of the game. The match view is redrawn piece by piece: one-shot redraw flags
 * mark which actor needs repainting, and each actor move restores the field only under its old
 * spot. resetFlags raises all the flags at once.
 */
public class FreeKickScreen implements Texts {
  /**
   * Text id picked by setMessage; drawScreen wraps VectorMath.text(messageId) into textPanel once
   * each time messagePending is raised.
   */
  private int messageId;
  /**
   * Text of messageId, stored by setMessage and wrapped again by paintResultBanner on every paint
   * in wipe state 2.
   */
  private String message;
  /**
   * Top y of the first scrolling hint line; setMessage puts it at the screen bottom for winner and
   * disqualified messages, and paintScrollingMessage then moves it up.
   */
  private int messageY = 0;

  /**
   * hudOffsetX is half the dial width plus 3, so with the 42-pixel dial frame it is 24; hudX and
   * hudY then put the dial centre 24 pixels in from the right and bottom edges.
   */
  private int hudOffsetX;
  private int hudX;
  private int hudY;
  private int iconWidth;
  private int iconHeight;
  /**
   * Copied in loadField from uiSprite frame 0's image offsets.
   */
  private int iconAnchorX;
  private int iconAnchorY;
  /**
   * Sizes of cell frames 0 (ball) and 1 (shadow), cached in loadField and passed to drawActorFrame
   * for the box restored under their old spots.
   */
  private int ballWidth;
  private int ballHeight;
  private int shadowWidth;
  private int shadowHeight;
  private int[] screenPos = new int[2];
  /**
   * Scratch point that redrawIfOverlapping fills with the tested actor's anchor before shifting it
   * to a top-left corner.
   */
  private int[] pixelPos = new int[2];
  /**
   * Projected position of the actor at match.defenderIndex, used only to pick the HUD corner; it
   * stays (0, 0) when no actor has shotType 40.
   */
  private int[] defenderScreen = new int[2];
  private int[] screenBall = new int[2];
  /**
   * True only while loadField runs.
   */
  public boolean inMatchSetup = false;

  /**
   * Holds wrapped text lines in its items vector and paints the dimmed overlay; several methods
   * empty and refill items, so the lines it holds belong to whichever method wrapped text last.
   */
  public Menu textPanel;
  /**
   * The constructor does not assign this, so callers must set it before drawMatch, setMessage,
   * paintResultBanner or paintHud run.
   */
  public PenaltyLevel match;
  public FreekickCanvas gameState;

  /**
   * Scratch for projected and rotated points; the rotated vector the constructor stores here is
   * replaced on first use.
   */
  private int tmpPos[] = new int[2];
  /**
   * Vector (0, 14) that paintHud rotates to place each power tick 14 pixels from the dial centre.
   */
  private int meterVector[] = new int[2];
  /**
   * Projected current and previous positions of the actor drawMatch is painting; both are replaced
   * with fresh arrays for each actor, and the per-actor paint methods read them, so those methods
   * only work when called from drawMatch.
   */
  private int screenPlayer[];
  private int screenPlayerAlt[];
  /**
   * Size of the last box drawFieldClip restored, including the 4 extra pixels it adds for frame
   * 10.
   */
  private int frameHeight;
  private int frameWidth;
  private boolean shadowVisible = true;

  /**
   * One-shot setup gates: animStarted for the keeper's looping range, stateChanged for the
   * shooter's run-up, initialState for the player and startFlag for the defender; each is lowered
   * after its setup and raised again only by resetFlags.
   */
  public boolean animStarted;
  public boolean stateChanged;
  public boolean initialState;
  public boolean startFlag;

  /**
   * When raised, drawMatch paints the whole field before any actor; paintResultBanner raises it in
   * wipe state 2 so the next match paint starts from a clean field.
   */
  public boolean needsFullRedraw = true;

  /**
   * Extra pixels of height restored above wall members and the keeper's zone 4 pose.
   */
  public int heightOffset = 3;

  public Sprite winnerImage;
  public Sprite gfLogo;
  public Sprite caritasSprite;
  public Sprite fieldSprite;
  public Sprite cellSprite;
  /**
   * Frame ids read from this sheet: 0 the HUD dial, 1 and 2 unlit and lit power ticks, 3 the aim
   * marker, 5 and 6 filled and empty rating blocks.
   */
  public Sprite uiSprite;

  /**
   * Striker shown in the picker, from 0 to 2; it picks the portrait offset 32 × pageIndex, the
   * name text 9 + pageIndex and the rating entries.
   */
  public int pageIndex = 0;
  /**
   * 0 means no slide is under way; the first paint of a slide loads it with the strip offset of
   * the page being left.
   */
  private int slideOffset;
  /**
   * Grows by 2 on every slide paint, so the portrait strip speeds up as it moves.
   */
  private int slideSpeed = 0;
  /**
   * Number of name characters typed out so far.
   */
  private int charsShown = 1;
  /**
   * Rating bar counters that rise by one per paint up to rating − 1.
   */
  private int powerFill = 0;
  private int accuracyFill = 0;
  private int spinFill = 0;
  /**
   * Raised by callers to start a portrait slide; paintCharacterCard lowers each one when the strip
   * reaches its target.
   */
  public boolean slideLeft = false;
  public boolean slideRight = false;
  public boolean introPending;

  /**
   * One-shot sections of the picker, all raised by resetCharacterSelect; each is lowered once its
   * section has finished animating or has been drawn.
   */
  public boolean drawSlide;
  public boolean drawTextLine;
  public boolean drawRatings;
  public boolean drawArrows;
  public boolean drawLabels;

  /**
   * Makes drawActorFrame take its frame from uiSprite instead of cellSprite; only paintAimLine
   * raises it, and it lowers it again before returning.
   */
  private boolean useUiSheet = false;
  /**
   * While true, paintWall draws members without first restoring the field under them; resetFlags
   * raises it together with needsFullRedraw, so that pass lands on a freshly painted field.
   */
  public static boolean firstFieldDraw = true;
  public boolean firstDraw = true;

  /**
   * Wipe state: 0 sweeps the banners in from the left 30 pixels per paint, 1 sweeps the open edge
   * back to the left, 2 shows the texts.
   */
  public int transitionState;
  /**
   * Left edge of the sweeping banner block in states 0 and 1.
   */
  public int transitionX;

  /** fontHeight is fixed when the class loads. */
  public static Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_LARGE);
  public static int fontHeight = titleFont.getHeight();
  /**
   * Height of the bottom message bar on result screens.
   */
  public static int bottomBarHeight = 38;
  /**
   * Rises by 50 per scroll paint; messageY takes scrollTimer / 100, so the text climbs one pixel
   * every two paints.
   */
  public int scrollTimer;
  /**
   * Top-left corners of the four aim dots from the last paint, so their field can be restored
   * before they are drawn again.
   */
  private int[][] aimDotPositions = new int[4][2];
  private int stepSize = 1;
  /**
   * Raises every one-shot redraw and setup flag, so the next drawMatch repaints the whole field
   * and every actor and re-arms each actor's animation setup. It also raises messagePending so the
   * next result screen wraps its hint again; the constructor and paintDialog both call it.
   */
  public void resetFlags() {
    animStarted = true;
    stateChanged = true;
    startFlag = true;
    initialState = true;
    redrawPlayer = true;
    messagePending = true;
    cardCount = 0;
    redrawDefender = true;
    showResult = true;
    redrawShooter = true;
    redrawKeeper = true;
    needsFullRedraw = true;
    firstFieldDraw = true;
    redrawBall = true;
    redrawAll = true;
    introShown = true;
    redrawWind = true;
  }

  public FreeKickScreen(FreekickCanvas gameState, Menu textPanel, PenaltyLevel level) {
    messageId = 0;
    this.textPanel = textPanel;
    this.gameState = gameState;
    // The meter vector starts as a point 14 pixels straight down the y axis from the dial centre.
    meterVector[0] = 0;
    meterVector[1] = 14;
    tmpPos = VectorMath.rotate(meterVector, 30);
    resetFlags();
  }

  /**
   * Loads only what is missing. uiSprite is loaded only here and unloadSprites leaves it alone, yet
   * loadField reads its frame 0, so this must run first.
   */
  public void loadSprites() {
    // Dropped on every load, so the winner art exists only after loadWinnerResources.
    winnerImage = null;

    // Menu images are static fields shared with Menu; each is loaded only when null, so images
    // still held are kept.
    if(Menu.backgroundImage == null) {
      Menu.backgroundImage = Sprite.load("background.png", 0);
    }
    if(Menu.overlayImage == null) {
      Menu.overlayImage = Sprite.load("background_dark.png", 0);
    }

    if(caritasSprite == null) {
      caritasSprite = Sprite.load("caritas.png", 0);
    }

    if(uiSprite == null) {
      uiSprite = Sprite.load("ui.png", 8);
      // Frame 0 is the 42×42 dial pivoted at its centre, which paintHud draws at its translated
      // origin; loadField also reads its size and offsets for HUD placement.
      uiSprite.frames.addFrame(0, 0, 42, 42, 21, 21, 0);
      uiSprite.frames.addFrame(42, 0, 42, 42, 21, 17, 4);
      uiSprite.frames.addFrame(0, 42, 8, 8, 3, 4, 1);
      uiSprite.frames.addFrame(8, 42, 8, 8, 3, 4, 2);
      uiSprite.frames.addFrame(16, 42, 10, 10, 5, 5, 3);
      uiSprite.frames.addCell(26, 42, 6, 6, 5);
      uiSprite.frames.addCell(32, 42, 6, 6, 6);
      uiSprite.frames.addCell(38, 42, 4, 3, 7);
    }
  }

  public void releaseLogo() {
    gfLogo = null;
  }

  /**
   * The pivot is at the image centre, so drawScreen can draw the logo at the screen centre.
   */
  public void loadLogo() {
    gfLogo = Sprite.load("gflogo.png", 1);
    int width = gfLogo.image.getWidth();
    int height = gfLogo.image.getHeight();
    gfLogo.frames.addFrame(0, 0, width, height, width / 2, height / 2, 0);
  }

  public void loadWinnerResources() {
    // Unlike loadSprites, this replaces the dark overlay even when one is already loaded.
    Menu.overlayImage = Sprite.load("background_dark.png", 0);
    winnerImage = Sprite.load("winner.png", 0);
    // winnerHeight lets drawScreen place the image directly above the bottom bar.
    winnerHeight = winnerImage.image.getHeight();
  }

  /**
   * Adds count frames laid side by side from (x, y) under ids firstId to firstId + count − 1, each
   * pivoted at bottom centre; firstId 20 alone is pivoted at its bottom-left corner. Note that y
   * comes before x. addFrameRow(6, 19, 19, 10, 0, 0) gives ids 10–15 at x = 0, 19, …, 95, each pivoted at (9,
   * 19).
   */
  public void addFrameRow(int count, int width, int height, int firstId, int y, int x) {
    // A zero pivotX gives firstId 20 its bottom-left pivot, while every other row is centred.
    int pivotX = 0;
    int offset = 0;
    if(firstId != 20) {
      pivotX = width / 2;
    }
    for(int index = 0; index < count; index++) {
      cellSprite.frames.addFrame(offset + x, y, width, height, pivotX, height, firstId + index);
      // Frames sit edge to edge, so each one starts width pixels right of the one before.
      offset += width;
    }
  }

  /**
   * unloadSprites runs first, so menu images are dropped before the match sheets load. The ids used
   * by the paint methods are: 0 ball, 1 its shadow, 10–17 and 70–77 keeper, 20–25 wall, 30–39
   * shooter, 40–45 defender, 50–54 player, 60–65 facing actor, and 80–87 wind arrows.
   */
  public void loadField() {
    // Raised for the whole load and lowered at the end.
    inMatchSetup = true;
    unloadSprites();
    fieldSprite = Sprite.load("field.png", 0);
    cellSprite = Sprite.load("freekick-graficos-CELL.png" , 91);
    cellSprite.frames.addFrame(0, 52, 4, 4, 2, 2, 0);
    cellSprite.frames.addFrame(0, 55, 4, 4, 2, 2, 1);

    // Keeper poses 10–15 come from the top row; 16 and 17 have their own sizes and are added by
    // hand.
    addFrameRow(6, 19, 19, 10, 0, 0);

    cellSprite.frames.addFrame(115, 1, 8, 18, 4, 18, 16);
    cellSprite.frames.addFrame(102, 36, 10, 14, 5, 14, 17);

    // Shooter frames 30–39 are 12×16 cells in the row at y 19.
    addFrameRow(10, 12, 16, 30, 19, 0);
    // Wall poses 20 and 21 come from this row; 22–25 are added below with their own pivots, (6,
    // 13) for 22 and 23 and (0, 17) for 24 and 25.
    addFrameRow(2, 6, 17, 20, 35, 0);

    cellSprite.frames.addFrame(12, 35, 6, 17, 6, 13, 22);
    cellSprite.frames.addFrame(18, 35, 6, 17, 6, 13, 23);
    cellSprite.frames.addFrame(24, 35, 6, 17, 0, 17, 24);
    cellSprite.frames.addFrame(30, 35, 6, 17, 0, 17, 25);

    // Facing actor frames 60–65 are 7×18 cells at y 59.
    addFrameRow(6, 7, 18, 60, 59, 0);

    // Defender frames 40–42 start at x 0, 43 is the next cell, and 44–45 continue from x 48 in the
    // same row.
    addFrameRow(3, 16, 17, 40, 77, 0);

    cellSprite.frames.addFrame(16, 77, 16, 17, 8, 17, 43);

    addFrameRow(2, 16, 17, 44, 77, 48);
    // Player frames 50–52 start at x 41; 53 and 54 are separate cells in the same row.
    addFrameRow(3, 16, 17, 50, 60, 41);

    cellSprite.frames.addFrame(57, 60, 16, 17, 8, 17, 53);
    cellSprite.frames.addFrame(90, 60, 16, 17, 8, 17, 54);

    // Keeper set 70–77 repeats the 10–17 layout from the row at y 94; paintKeeper uses it when
    // longShot is set.
    addFrameRow(6, 19, 19, 70, 94, 0);
    cellSprite.frames.addFrame(115, 95, 8, 18, 4, 18, 76);
    cellSprite.frames.addFrame(113, 63, 10, 14, 5, 14, 77);
    // Wind arrows 80–83 and 84–87 are two rows of four 12×11 cells.
    addFrameRow(4, 12, 11, 80, 37, 46);
    addFrameRow(4, 12, 11, 84, 49, 46);

    ballWidth = cellSprite.frames.frameAt(0).width;
    ballHeight = cellSprite.frames.frameAt(0).height;

    shadowWidth = cellSprite.frames.frameAt(1).width;
    shadowHeight = cellSprite.frames.frameAt(1).height;

    // These reads are why uiSprite must already be loaded by loadSprites.
    iconAnchorX = uiSprite.frames.frameAt(0).imageX;
    iconAnchorY = uiSprite.frames.frameAt(0).imageY;
    iconWidth = uiSprite.frames.frameAt(0).width;
    iconHeight = uiSprite.frames.frameAt(0).height;
    // With the 42-pixel dial, 42 / 2 + 3 = 24, so on a 176×208 screen hudX is 152 and hudY is 184.
    hudOffsetX = iconWidth / 2 + 3;

    hudX = VectorMath.screenWidth - hudOffsetX;
    hudY = VectorMath.screenHeight - hudOffsetX;
    inMatchSetup = false;
  }

  /**
   * uiSprite is kept, so the HUD and rating frames stay valid across menu and match loads.
   */
  public void unloadSprites() {
    gfLogo = null;
    Menu.backgroundImage = null;
    Menu.overlayImage = null;
    caritasSprite = null;
    fieldSprite = null;
    cellSprite = null;
    winnerImage = null;
  }

  /**
   * Drops only the match sheets and winner art; menu backgrounds and the portrait strip stay
   * loaded.
   */
  public void releaseMatchResources() {
    fieldSprite = null;
    cellSprite = null;
    winnerImage = null;
  }

  /**
   * Paints a whole non-match screen picked by screen: 0 the centred logo on black, 1 the menu
   * backdrop, 2 and 5 the result banner as winner and as disqualified, 4 the pause or disqualified
   * text. Any other value only resets the clip.
   */
  public void drawScreen(Graphics graphics, int screen) {
    int y = 0;
    // Full-screen clip first, because earlier paints may leave a smaller clip behind.
    graphics.setClip(0, 0, VectorMath.screenWidth, VectorMath.screenHeight);
    switch(screen) {
      case 0:
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, VectorMath.screenWidth, VectorMath.screenHeight);
        gfLogo.drawFrame(graphics, VectorMath.screenWidth / 2, VectorMath.screenHeight / 2, 0); break;
      case 1:
        Menu.backgroundImage.draw(graphics); break;
      case 2:
      case 5:
        // Runs once after resetFlags: it restarts the banner wipe and re-wraps the hint for
        // messageId.
        if(messagePending) {
          // Restarting the wipe here makes the banners sweep in again on every new result screen.
          transitionState = 0;
          // Drawn inside the one-shot block, so the winner art is painted only on the first paint
          // of the screen.
          if(gameState.championshipWon) {
            winnerImage.drawAt(graphics, 0, VectorMath.screenHeight - (bottomBarHeight + winnerHeight));
          }
          String hint = VectorMath.text(messageId);
          // Emptying items first leaves textPanel holding only this hint's lines, which
          // paintScrollingMessage reads.
          textPanel.items.removeAllElements();
          textPanel.wrapText(hint, Menu.hintFont);
          messagePending = false;
        }
        // Once the wipe is done the bar is refilled every paint, erasing the scroll text's
        // previous position.
        if(transitionState > 1) {
          graphics.setColor(0x054986);
          graphics.fillRect(0, VectorMath.screenHeight - bottomBarHeight, VectorMath.screenWidth, bottomBarHeight);
          // The dark colour stays set for the border lines drawn below in state 2.
          graphics.setColor(0x142d42);
        }
        graphics.setFont(Menu.hintFont);
        if(transitionState == 2) {
          paintScrollingMessage(graphics);
          int first = VectorMath.screenHeight - bottomBarHeight;
          int last = VectorMath.screenHeight;
          // Two-pixel rules along the top and bottom edges of the bar frame the scrolling text.
          graphics.drawLine(0, first, VectorMath.screenWidth, first);
          graphics.drawLine(0, first + 1, VectorMath.screenWidth, first + 1);
          graphics.drawLine(0, last - 2, VectorMath.screenWidth, last - 2);
          graphics.drawLine(0, last - 3, VectorMath.screenWidth, last - 3);
        }
        paintResultBanner(graphics, screen == 2, screen == 5); break;
      case 4:
        // Anchor 17 is HCENTER | TOP, so y is the text's top edge and the text is centred on
        // screen width / 2.
        if(!gameState.disqualified) {
          textPanel.paintOverlay(graphics);
          graphics.setFont(Menu.titleFont);
          y = VectorMath.screenHeight / 2 - Menu.titleFont.getHeight() / 2;
          Menu.drawOutlinedText(graphics, VectorMath.text(59), VectorMath.screenWidth / 2, y, 0xffffff, 0x000000, 17);
        } else {
          // The first line's top sits 1.5 font heights above the middle and the second's half a
          // height above, so the second line is centred and the first sits directly above it.
          if(gameState.disqualified) {
            graphics.setFont(titleFont);
            Menu.drawOutlinedText(graphics, VectorMath.text(25), VectorMath.screenWidth / 2, VectorMath.screenHeight / 2 - (titleFont.getHeight()+titleFont.getHeight()/2), 0xffffff, 0x000000, 17);
            Menu.drawOutlinedText(graphics, VectorMath.text(26), VectorMath.screenWidth / 2, VectorMath.screenHeight / 2 - titleFont.getHeight() / 2, 0xffffff, 0x000000, 17);
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Call on entering the picker: it zeroes the counters, starts typing from one character and
   * raises every section flag so the next paint draws everything.
   */
  public void resetCharacterSelect() {
    pageIndex = 0;
    slideSpeed = 0;
    charsShown = 1;
    powerFill = 0;
    accuracyFill = 0;
    spinFill = 0;
    slideLeft = false;
    slideRight = false;
    introPending = true;
    drawSlide = true;
    drawTextLine = true;
    drawRatings = true;
    drawArrows = true;
    drawLabels = true;
  }

  /**
   * Each section is drawn only while its flag is up, so repeated paints animate it and then leave
   * it alone.
   */
  private void paintCharacterCard(Graphics graphics) {
    if(drawSlide) {
      Image caritas = caritasSprite.image;
      // A 32×32 window centred horizontally, with its centre at one third of the screen height.
      int clipX = VectorMath.screenWidth / 2 - 16;
      int clipY = VectorMath.screenHeight / 3 - 16;
      int clipW = 32;
      int clipH = 32;
      graphics.setClip(clipX, clipY, clipW, clipH);
      // Portraits sit side by side 32 pixels apart, so drawing the strip shiftX pixels to the left
      // shows the one at that offset in the window.
      int shiftX = pageIndex * 32;
      if(slideLeft) {
        // Leftward slide to page 0: offset starts at 32 and, with speeds 0, 2, 4, …, goes 32, 30,
        // 26, 20, 12, 2, −10; the seventh paint passes 0 and snaps to the page.
        if(slideOffset == 0) {
          slideOffset = (pageIndex+1) * 32;
          // Zeroing the typing and rating counters makes the new page's name and bars animate from
          // the start.
          charsShown = 0;
          powerFill = 0;
          accuracyFill = 0;
          spinFill = 0;
        }
        slideOffset -= slideSpeed;
        slideSpeed += 2;
        shiftX = slideOffset;
        if(slideOffset <= pageIndex * 32) {
          slideOffset = 0;
          slideSpeed = 0;
          shiftX = pageIndex * 32;
          slideLeft = false;
        }
      } else if(slideRight) {
        if(slideOffset == 0) {
          slideOffset = (pageIndex-1) * 32;
          charsShown = 0;
          powerFill = 0;
          accuracyFill = 0;
          spinFill = 0;
        }
        slideOffset += slideSpeed;
        slideSpeed += 2;
        shiftX = slideOffset;
        if(slideOffset >= pageIndex * 32) {
          slideOffset = 0;
          slideSpeed = 0;
          shiftX = pageIndex * 32;
          slideRight = false;
        }
      }
      // Anchor 20 is TOP | LEFT.
      graphics.drawImage(caritas, clipX - shiftX, clipY, 20);
      graphics.setClip(0, 0, VectorMath.screenWidth, VectorMath.screenHeight);

      // The flag drops only when the strip is at rest on the page, so each paint of a slide draws
      // another step.
      if(shiftX == pageIndex * 32) {
        drawSlide = false;
      }
    }

    if(drawTextLine) {
      graphics.setFont(Menu.titleFont);
      String text = "";
      if(pageIndex == 0) {
        text = VectorMath.text(9);
      } else if(pageIndex == 1) {
        text = VectorMath.text(10);
      } else if(pageIndex == 2) {
        text = VectorMath.text(11);
      }

      // One more character per paint; from resetCharacterSelect's start of 1, a four-letter name
      // shows 2, 3 and then 4 characters, and the flag drops on that third paint.
      int fillLen = text.length();
      if(charsShown < fillLen) {
        charsShown += 1;
        if(charsShown > fillLen) {
          charsShown = fillLen;
        }
      }

      text = text.substring(0, charsShown);

      int y = VectorMath.screenHeight / 3 + 16;
      // Clip to the name row, where the overlay is painted first to erase the shorter text from
      // the last paint.
      graphics.setClip(0, y, VectorMath.screenWidth, Menu.titleFont.getHeight());
      textPanel.paintOverlay(graphics);
      Menu.drawOutlinedText(graphics, text, VectorMath.screenWidth / 2, y, 0xffffff, 0x000000, 17);
      graphics.setClip(0, 0, VectorMath.screenWidth, VectorMath.screenHeight);

      if(charsShown == fillLen) {
        drawTextLine = false;
      }
    }

    if(drawRatings) {
      // Rows start at a fixed share of the screen width; on a 176-wide screen 176 × 120 / 175
      // gives y 120, with the other rows one body-font height apart.
      int y = (VectorMath.screenWidth * 120) / 175;
      int vspace = Menu.bodyFont.getHeight();
      int y1 = y;
      int y2 = y + vspace;
      int y3 = y + vspace * 2;

      int blockWidth = uiSprite.frames.frameList[5].width;
      // The gap is half a block, so blocks are spaced 1.5 block widths apart from screen centre
      // rightwards.
      int blockGap = blockWidth / 2;

      // powerFill, accuracyFill and spinFill count up by one per paint to rating − 1. Blocks up to
      // the counter are filled and the rest drawn empty, with ratings expected from 1 to 5.
      for(int index = 0; index < 5; index++) {
        int frame1 = 6;
        if(powerFill < VectorMath.powerRatings[pageIndex] - 1) {
          if(index <= powerFill) {
            frame1 = 5;
          }
        } else if(index <= VectorMath.powerRatings[pageIndex] - 1) {
          frame1 = 5;
        }

        uiSprite.drawFrame(graphics, VectorMath.screenWidth / 2 + index * (blockWidth + blockGap), y1 + vspace / 3, frame1);

        int frame2 = 6;
        if(accuracyFill < VectorMath.accuracyRatings[pageIndex] - 1) {
          if(index <= accuracyFill) {
            frame2 = 5;
          }
        } else if(index <= VectorMath.accuracyRatings[pageIndex] - 1) {
          frame2 = 5;
        }

        uiSprite.drawFrame(graphics, VectorMath.screenWidth / 2 + index * (blockWidth + blockGap), y2 + vspace / 3, frame2);

        int frame3 = 6;
        if(spinFill < VectorMath.spinRatings[pageIndex] - 1) {
          if(index <= spinFill) {
            frame3 = 5;
          }
        } else if(index <= VectorMath.spinRatings[pageIndex] - 1) {
          frame3 = 5;
        }

        uiSprite.drawFrame(graphics, VectorMath.screenWidth / 2 + index * (blockWidth + blockGap), y3 + vspace / 3, frame3);
      }
      // Checked before the counters rise, so the last paint draws full bars; a rating of 3 takes
      // three paints showing 1, 2 and 3 filled blocks.
      if(powerFill == VectorMath.powerRatings[pageIndex] - 1 && accuracyFill == VectorMath.accuracyRatings[pageIndex] - 1 && spinFill == VectorMath.spinRatings[pageIndex] - 1) {
        drawRatings = false;
      }
      if(powerFill < VectorMath.powerRatings[pageIndex] - 1) {
        powerFill += 1;
      }
      if(accuracyFill < VectorMath.accuracyRatings[pageIndex] - 1) {
        accuracyFill += 1;
      }
      if(spinFill  < VectorMath.spinRatings[pageIndex] - 1) {
        spinFill += 1;
      }
    }
  }

  /**
   * Draws the title once per intro, then the card sections, then the arrows and the stat labels
   * once each until their flags are raised again.
   */
  public void paintCharacterSelect(Graphics graphics) {
    int y = 0;
    int vspace = 3;

    graphics.setClip(0, 0, VectorMath.screenWidth, VectorMath.screenHeight);

    if(introPending) {
      textPanel.paintOverlay(graphics);
      Menu.drawOutlinedText(graphics, textPanel.menuName, VectorMath.screenWidth / 2, 4, 0xddff88, 0x000000, 17);
      introPending = false;
    }

    paintCharacterCard(graphics);

    if(drawArrows) {
      y = VectorMath.screenHeight / 3 - 8;
      graphics.setFont(Menu.titleFont);
      int color = 0x7fff7f;
      // An arrow is dimmed at the end it cannot go past: "<" on page 0 and ">" on page 2.
      if(pageIndex == 0) {
        color = 0x007f00;
      }
      Menu.drawOutlinedText(graphics, "<", VectorMath.screenWidth / 2 - 32, y, color, 0x000000, 17);

      color = 0x7fff7f;
      if(pageIndex == 2) {
        color = 0x007f00;
      }
      Menu.drawOutlinedText(graphics, ">", VectorMath.screenWidth / 2 + 32, y, color, 0x000000, 17);
      drawArrows = false;
    }

    if(drawLabels) {
      graphics.setFont(Menu.bodyFont);
      // Same rows as the rating bars, so each label at a quarter of the width lines up with its
      // bar.
      y = (VectorMath.screenWidth * 120) / 175;
      vspace = Menu.bodyFont.getHeight();
      int y1 = y;
      int y2 = y + vspace;
      int y3 = y + vspace * 2;
      int color1 = 0xffffff;
      int color2 = 0xffffff;
      int color3 = 0xffffff;

      Menu.drawOutlinedText(graphics, VectorMath.text(15), VectorMath.screenWidth / 4, y1, color1, 0x000000, 17);
      Menu.drawOutlinedText(graphics, VectorMath.text(16), VectorMath.screenWidth / 4, y2, color2, 0x000000, 17);
      Menu.drawOutlinedText(graphics, VectorMath.text(17), VectorMath.screenWidth / 4, y3, color3, 0x000000, 17);
      drawLabels = false;
    }
  }

  /**
   * Lists names.array as RankedEntry rows below the title, 45 pixels apart on screens taller
   * than 160 and 35 apart otherwise.
   */
  public void paintRanking(Graphics graphics, RecordList names) {
    // Rows are drawn in a coordinate space moved right by width / 18 and down below the title, 10
    // more pixels on screens taller than 160.
    Image caritas = caritasSprite.image;
    graphics.setClip(0, 0, VectorMath.screenWidth, VectorMath.screenHeight);
    int x = VectorMath.screenWidth / 18;
    int y = Menu.titleFont.getHeight() + 4 + 3;
    if(VectorMath.screenHeight > 160) {
      y += 10;
    }
    graphics.translate(x, y);
    for(int i = 0; i < names.count; i++) {
      RankedEntry rangeEntry = (RankedEntry)names.array[i];
      String name = rangeEntry.name;
      int value = rangeEntry.goals;
      int total = rangeEntry.shots;
      int index = rangeEntry.strikerIndex;
      int coordX = 0;
      int coordY = 0;
      if(VectorMath.screenHeight > 160) {
        coordY = i * 45;
      } else {
        coordY = i * 35;
      }
      // strikerIndex selects the portrait from the 32-wide strip.
      int offsetCaritas = index * 32;

      graphics.setClip(coordX, coordY, 32, 32);
      graphics.drawImage(caritas, coordX - offsetCaritas, coordY, 20);
      // Undoing the translation before resetting the clip makes the full-screen clip cover the
      // real screen rather than one shifted by (x, y).
      graphics.translate(-x, -y);
      graphics.setClip(0, 0, VectorMath.screenWidth, VectorMath.screenHeight);
      graphics.translate(x, y);

      // Each row's texts are lifted 3 pixels, and the shift is undone after the row.
      graphics.translate(0, -3);
      // Three pixels less than the body font height, and 3 are added back below, so the score line
      // starts exactly one body-font height under the name.
      int vspace = Menu.bodyFont.getHeight() - 3;
      graphics.setFont(Menu.bodyFont);

      // Anchor 20 is TOP | LEFT, at x 34 just right of the 32-pixel portrait.
      Menu.drawOutlinedText(graphics, (i + 1) + ". " + name, 34, coordY, 0xffffff, 0x000000, 20);

      graphics.setFont(Menu.hintFont);
      int vspaceHint = Menu.hintFont.getHeight();


      Menu.drawOutlinedText(graphics, VectorMath.text(65) + value + "/" + total, 34, coordY + vspace + 3, 0xffffff, 0x000000, 20);
      Menu.drawOutlinedText(graphics, rangeEntry.percentLabel(value, total), 34, coordY + vspace + 3 + vspaceHint, 0xffffff, 0x000000, 20);
      graphics.translate(0, 3);
    }

    // Removes the row translation so later paints use screen coordinates again.
    graphics.translate(-x, -y);
  }

  // Redraws the actor's current frame when any corner of the given sprite rectangle falls inside it.
  private void redrawIfOverlapping(Graphics graphics, Shot shot, int targetIndex, int otherX, int otherY, int spriteIndexOpponent, int spriteWidthOpponent, int spriteHeightOpponent) {
    // Wall actors (type 20) are tested at one trajectory point, picked by targetIndex; every other
    // actor is tested at its screen position. otherX and otherY carry the other sprite's anchor
    // point, which is shifted by that frame's pivot to its top-left corner.
    if(shot.shotType == 20) {
      pixelPos[0] = shot.screenTrajectory[targetIndex][0];
      pixelPos[1] = shot.screenTrajectory[targetIndex][1];
    } else {
      pixelPos[0] = shot.screenPos[0];
      pixelPos[1] = shot.screenPos[1];
    }
    // A new origin array is allocated on every call, which happens once per actor, or per wall
    // member, for each moved sprite.
    int[] origin = new int[2];
    origin[0] = pixelPos[0] - cellSprite.frames.frameAt(shot.shotTimer.frame).anchorX;
    origin[1] = pixelPos[1] - cellSprite.frames.frameAt(shot.shotTimer.frame).anchorY;

    int spriteWidthMine = cellSprite.frames.frameAt(shot.shotTimer.frame).width;
    int spriteHeightMine = cellSprite.frames.frameAt(shot.shotTimer.frame).height;
    if(shot.shotType == 20) {
      // The wall box is heightOffset taller, in line with the taller box paintWall restores for
      // each member.
      spriteHeightMine += heightOffset;
    }

    int topLeft[] = new int[2];
    int topRight[] = new int[2];
    int bottomLeft[] = new int[2];
    int bottomRight[] = new int[2];

    int opponentX = otherX - cellSprite.frames.frameAt(spriteIndexOpponent).anchorX;
    int opponentY = otherY - cellSprite.frames.frameAt(spriteIndexOpponent).anchorY;
    // A corner counts only when strictly inside on both axes; a corner lying exactly on an edge of
    // this actor's box does not.
    topLeft[0] = (opponentX >  origin[0] && opponentX < origin[0] + spriteWidthMine   ? 1 : 0);
    topLeft[1] = (opponentY > origin[1] && opponentY < origin[1] + spriteHeightMine ? 1 : 0);

    topRight[0] = (opponentX + spriteWidthOpponent >  origin[0] && opponentX + spriteWidthOpponent < origin[0] + spriteWidthMine   ? 1 : 0);
    topRight[1] = (opponentY > origin[1] && opponentY < origin[1] + spriteHeightMine ? 1 : 0);

    bottomLeft[0] = (opponentX >  origin[0] && opponentX < origin[0] + spriteWidthMine   ? 1 : 0);
    bottomLeft[1] = (opponentY + spriteHeightOpponent > origin[1] && opponentY + spriteHeightOpponent < origin[1] + spriteHeightMine ? 1 : 0);

    bottomRight[0] = (opponentX + spriteWidthOpponent >  origin[0] && opponentX + spriteWidthOpponent < origin[0] + spriteWidthMine   ? 1 : 0);
    bottomRight[1] = (opponentY + spriteHeightOpponent > origin[1] && opponentY + spriteHeightOpponent < origin[1] + spriteHeightMine ? 1 : 0);


    if((topLeft[0] == 1 && topLeft[1] == 1) || (topRight[0] == 1 && topRight[1] == 1) || (bottomLeft[0] == 1 && bottomLeft[1] == 1) || (bottomRight[0] == 1 && bottomRight[1] == 1)) {
      cellSprite.drawFrame(graphics, pixelPos[0], pixelPos[1], shot.shotTimer.frame);
    }
  }

  /**
   * Moves one sprite: restores the field under its previous spot, redraws other actors whose boxes
   * reach into that spot, then draws the frame at the new spot. Without the first two steps the
   * old image would stay behind or other actors would be left with holes. The restored box uses
   * the new frame's size and pivot.
   */
  private void drawActorFrame(Graphics graphics, int x, int y, int prevX, int prevY, int width, int height, int frame, boolean redrawOverlaps, boolean clearBackground, int skipType) {
    if(clearBackground) {
      drawFieldClip(graphics, frame, new int[]{prevX, prevY});
    }

    if(redrawOverlaps) {
      for(int i = 0; i < match.actorCount; i++) {
        Shot actor = match.actors[i];
        // skipType is the caller's own shotType, so an actor never redraws itself; defenders (40)
        // and players (50) redraw only keepers (type 10). The ball passes −1 and the shadow −2,
        // which match none of the types drawMatch handles.
        if(skipType != actor.shotType && (skipType != 40 && skipType != 50 || actor.shotType == 10)) {
          if(actor.shotType != 20) {
            redrawIfOverlapping(graphics, actor, 0, prevX, prevY, frame, width, height);
          } else {
            // Wall actors are tested once per member, at each of their steps trajectory points.
            for(int j = 0; j < actor.steps; j++) {
              redrawIfOverlapping(graphics, actor, j, prevX, prevY, frame, width, height);
            }
          }
        }
      }
    }
    if(useUiSheet) {
      uiSprite.drawFrame(graphics, x, y, frame);
    } else {
      cellSprite.drawFrame(graphics, x, y, frame);
    }
  }

  /**
   * Restores only the field under a frame's box anchored at point, saving and restoring the
   * caller's clip around the draw.
   */
  private void drawFieldClip(Graphics graphics, int frameNum, int point[]) {
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipW = graphics.getClipWidth();
    int clipH = graphics.getClipHeight();

    int x = point[0] - cellSprite.frames.frameAt(frameNum).anchorX;
    int y = point[1] - cellSprite.frames.frameAt(frameNum).anchorY;

    frameWidth = cellSprite.frames.frameAt(frameNum).width;
    frameHeight = cellSprite.frames.frameAt(frameNum).height;

    // The keeper's base pose 10 gets a box 4 pixels taller, reaching higher above the frame.
    if(frameNum == 10) {
      y -= 4;
      frameHeight += 4;
    }
    graphics.setClip(x, y, frameWidth, frameHeight);
    fieldSprite.draw(graphics);
    graphics.setClip(clipX, clipY, clipW, clipH);
  }

  /**
   * Player frames: 51 drawn once while match.ready; otherwise a 50–53 loop set up once, frozen at
   * 51 on a foul and switched to 54 when caught.
   */
  public void paintPlayer(Graphics graphics, Shot shot) {
    int spriteWidth = cellSprite.frames.frameAt(shot.shotTimer.frame).width;
    int spriteHeight = cellSprite.frames.frameAt(shot.shotTimer.frame).height;
    // Drawn without restoring the field or redrawing overlaps, and only once until the flag is
    // raised again.
    if(match.ready && redrawPlayer) {
      shot.shotTimer.frame = 51;
      drawActorFrame(graphics, screenPlayer[0], screenPlayer[1], screenPlayerAlt[0], screenPlayerAlt[1], spriteWidth, spriteHeight, shot.shotTimer.frame, false, false, shot.shotType);
      redrawPlayer = false;
    }

    if(!match.ready) {
      if(initialState) {
        shot.shotTimer.firstFrame = 50;
        shot.shotTimer.lastFrame = 53;
        shot.shotTimer.frame = 50;
        initialState = false;
        shot.shotTimer.looping = true;
        redrawPlayer = true;
      }

      // A foul freezes the pose and lowers the flag, so the player is drawn again only if
      // redrawBall is still up.
      if(match.foul) {
        shot.shotTimer.looping = false;
        shot.shotTimer.frame = 51;
        redrawPlayer = false;
      }

      if(match.caught) {
        int frameNum = shot.shotTimer.frame;
        shot.shotTimer.looping = false;
        shot.shotTimer.frame = 54;
        if(redrawPlayer) {
          // The old frame's box is cleared first because drawActorFrame restores a box sized by
          // the new frame 54, which may not cover the previous pose.
          drawFieldClip(graphics, frameNum, screenPlayerAlt);
          drawActorFrame(graphics, screenPlayer[0], screenPlayer[1], screenPlayerAlt[0], screenPlayerAlt[1], spriteWidth, spriteHeight, shot.shotTimer.frame, false, true, shot.shotType);
          redrawPlayer = false;
          redrawBall = false;
        }
      }

      // redrawPlayer stays up through the loop, so the player is moved every paint until a foul or
      // catch lowers it; redrawBall lasts only one paint.
      if(redrawPlayer || redrawBall) {
        drawActorFrame(graphics, screenPlayer[0], screenPlayer[1], screenPlayerAlt[0], screenPlayerAlt[1], spriteWidth, spriteHeight, shot.shotTimer.frame, true, true, shot.shotType);
        if(redrawBall) {
          redrawBall = false;
        }
      }
    }
  }

  /**
   * Defender frames: 43 while match.ready, otherwise a 40–43 loop set up once, frozen at 45 on a
   * foul and at 44 when caught; foul and catch clear the old frame's box first for the same reason
   * as in paintPlayer.
   */
  public void paintDefender(Graphics graphics, Shot shot) {
    int spriteWidth = cellSprite.frames.frameAt(shot.shotTimer.frame).width;
    int spriteHeight = cellSprite.frames.frameAt(shot.shotTimer.frame).height;
    if(match.ready) {
      shot.shotTimer.frame = 43;
      if(redrawDefender) {
        // Drawn straight onto the screen with no field restore or overlap redraw.
        cellSprite.drawFrame(graphics, screenPlayer[0], screenPlayer[1], shot.shotTimer.frame);
        redrawDefender = false;
      }
    } else {
      if(startFlag) {
        shot.shotTimer.firstFrame = 40;
        shot.shotTimer.lastFrame = 43;
        shot.shotTimer.frame = 40;
        shot.shotTimer.looping = true;
        startFlag = false;
      }
      if(match.foul) {
        int frameNum = shot.shotTimer.frame;
        shot.shotTimer.looping = false;
        shot.shotTimer.frame = 45;
        if(redrawDefender) {
          drawFieldClip(graphics, frameNum, screenPlayerAlt);
          drawActorFrame(graphics, screenPlayer[0], screenPlayer[1], screenPlayerAlt[0], screenPlayerAlt[1], spriteWidth, spriteHeight, shot.shotTimer.frame, false, true, shot.shotType);
          redrawDefender = false;
        }
      }

      if(match.caught) {
        int frameNum = shot.shotTimer.frame;
        shot.shotTimer.looping = false;
        shot.shotTimer.frame = 44;
        if(redrawDefender) {
          drawFieldClip(graphics, frameNum, screenPlayerAlt);
          drawActorFrame(graphics, screenPlayer[0], screenPlayer[1], screenPlayerAlt[0], screenPlayerAlt[1], spriteWidth, spriteHeight, shot.shotTimer.frame, false, true, shot.shotType);
          redrawDefender = false;
        }
      }
    }
    // redrawDefender stays up from resetFlags until a ready, foul or catch branch lowers it, so
    // the loop animates every paint; redrawAll adds one more full move with overlap redraw.
    if(redrawDefender || redrawAll) {
      drawActorFrame(graphics, screenPlayer[0], screenPlayer[1], screenPlayerAlt[0], screenPlayerAlt[1], spriteWidth, spriteHeight, shot.shotTimer.frame, true, true, shot.shotType);
      if(redrawAll) {
        redrawAll = false;
      }
    }
  }

  public void paintFacingActor(Graphics graphics, Shot shot) {
    int spriteWidth = cellSprite.frames.frameAt(shot.shotTimer.frame).width;
    int spriteHeight = cellSprite.frames.frameAt(shot.shotTimer.frame).height;

    // Frame is 62/65 during the shooter's turn; otherwise it is 60/63 when outcome is 0 and 61/64
    // for any other outcome. The second of each pair is used when facing is not 0. The actor is
    // drawn only when showResult is raised.
    if(match.ready) {
      if(shot.facing == 0) {
        shot.shotTimer.frame = 62;
      } else {
        shot.shotTimer.frame = 65;
      }
    } else {
      if(match.outcome == 0) {
        if(shot.facing == 0) {
          shot.shotTimer.frame = 60;
        } else {
          shot.shotTimer.frame = 63;
        }
      } else {
        if(shot.facing == 0) {
          shot.shotTimer.frame = 61;
        } else {
          shot.shotTimer.frame = 64;
        }
      }
    }
    if(showResult) {
      drawActorFrame(graphics, screenPlayer[0], screenPlayer[1], screenPlayerAlt[0], screenPlayerAlt[1], spriteWidth, spriteHeight, shot.shotTimer.frame, false, true, shot.shotType);
      showResult = false;
    }
  }

  /**
   * Run-up direction comes from startPos: x below 1000 with z at 800 or more uses frames 30–33, x
   * of 1000 or more uses 34–36, and x below 1000 with z below 800 uses 37–39; the three cases
   * cover every position with no overlap. For example startPos x 1200 shows 34, loops 34–35 and
   * ends on 36.
   */
  public void paintShooter(Graphics graphics, Shot shot) {
    int spriteWidth = cellSprite.frames.frameAt(shot.shotTimer.frame).width;
    int spriteHeight = cellSprite.frames.frameAt(shot.shotTimer.frame).height;
    if(match.ready) {
      if(redrawShooter) {
        // While ready, the standing frame of the matching column is drawn once.
        if(match.startPos[0] < 1000 && match.startPos[2] >= 800) {
          shot.shotTimer.frame = 30;
          drawActorFrame(graphics, screenPlayer[0], screenPlayer[1], screenPlayerAlt[0], screenPlayerAlt[1], spriteWidth, spriteHeight, shot.shotTimer.frame, false, true, shot.shotType);
          redrawShooter = false;
        } else if(match.startPos[0] >= 1000) {
          shot.shotTimer.frame = 34;
          drawActorFrame(graphics, screenPlayer[0], screenPlayer[1], screenPlayerAlt[0], screenPlayerAlt[1], spriteWidth, spriteHeight, shot.shotTimer.frame, false, true, shot.shotType);
          redrawShooter = false;
        } else if(match.startPos[0] < 1000 && match.startPos[2] < 800) {
          shot.shotTimer.frame = 37;
          drawActorFrame(graphics, screenPlayer[0], screenPlayer[1], screenPlayerAlt[0], screenPlayerAlt[1], spriteWidth, spriteHeight, shot.shotTimer.frame, false, true, shot.shotType);
          redrawShooter = false;
        }
      }
    } else {
      // The two-frame run-up loop is set up only on the first paint after resetFlags.
      if(stateChanged) {
        if(match.startPos[0] < 1000 && match.startPos[2] >= 800) {
          shot.shotTimer.firstFrame = 31;
          shot.shotTimer.lastFrame = 32;
          shot.shotTimer.frame = 31;
          shot.shotTimer.running = true;
        }
        if(match.startPos[0] >= 1000) {
          shot.shotTimer.firstFrame = 34;
          shot.shotTimer.lastFrame = 35;
          shot.shotTimer.frame = 34;
          shot.shotTimer.running = true;
        }
        if(match.startPos[0] < 1000 && match.startPos[2] < 800) {
          shot.shotTimer.firstFrame = 37;
          shot.shotTimer.lastFrame = 38;
          shot.shotTimer.frame = 37;
          shot.shotTimer.running = true;
        }
        shot.shotTimer.looping = true;
        stateChanged = false;
      }
      // The shooter is moved every paint while in motion; once at rest the final frame is drawn
      // once and looping stops.
      if(!shot.atRest) {
        drawActorFrame(graphics, screenPlayer[0], screenPlayer[1], screenPlayerAlt[0], screenPlayerAlt[1], spriteWidth, spriteHeight, shot.shotTimer.frame, false, true, shot.shotType);
      } else if(redrawShooter) {
        if(match.startPos[0] < 1000 && match.startPos[2] >= 800) {
          shot.shotTimer.frame = 33;
        } else if(match.startPos[0] >= 1000) {
          shot.shotTimer.frame = 36;
        } else if(match.startPos[0] < 1000 && match.startPos[2] < 800) {
          shot.shotTimer.frame = 39;
        }
        drawActorFrame(graphics, screenPlayer[0], screenPlayer[1], screenPlayerAlt[0], screenPlayerAlt[1], spriteWidth, spriteHeight, shot.shotTimer.frame, false, true, shot.shotType);
        redrawShooter = false;
        shot.shotTimer.looping = false;
      }
    }
  }

  /**
   * Keeper frames are offsets from base 10, or 70 for long shots: zone 0 stays on the base, zones
   * 1–3 loop base+1 and +2, 7–9 loop +3 and +4, zone 4 is +7, zone 5 is +6 and zone 6 is +5 only
   * while ballPos[1] > 0. A short-shot zone 5 therefore shows frame 16.
   */
  public void paintKeeper(Graphics graphics, Shot shot) {
    int spriteWidth = cellSprite.frames.frameAt(shot.shotTimer.frame).width;
    int spriteHeight = cellSprite.frames.frameAt(shot.shotTimer.frame).height;
    screenPos = VectorMath.project(shot.ballPos[0], shot.ballPos[1], shot.ballPos[2]);
    int animFrameNum;
    if(shot.longShot) {
      animFrameNum = 70;
    } else {
      animFrameNum = 10;
    }
    // The keeper reacts only once actor 0 is at rest; before that its base pose is drawn once.
    if(match.actors[0].atRest) {
      switch(shot.targetZone) {
        case 0:
          shot.shotTimer.frame = animFrameNum;
          shot.shotTimer.lastFrame = animFrameNum;
          break;

        case 1:
        case 2:
        case 3:
          // The looping range is set only once, because animStarted is raised again only by
          // resetFlags.
          if(animStarted) {
            shot.shotTimer.firstFrame = animFrameNum + 1;
            shot.shotTimer.lastFrame = animFrameNum + 2;
            shot.shotTimer.frame = animFrameNum + 1;
            animStarted = false;
          }
          break;

        case 4:
          shot.shotTimer.frame = animFrameNum + 7;
          break;

        case 5:
          shot.shotTimer.frame = animFrameNum + 6;
          break;

        case 6:
          if(shot.ballPos[1] > 0) {
            shot.shotTimer.frame = animFrameNum + 5;
          } else {
            shot.shotTimer.frame = animFrameNum;
          }
          break;

        case 7:
        case 8:
        case 9:
          if(animStarted) {
            shot.shotTimer.firstFrame = animFrameNum + 3;
            shot.shotTimer.lastFrame = animFrameNum + 4;
            shot.shotTimer.frame = animFrameNum + 3;
            animStarted = false;
          }
          break;
      }
      // Zone 0 is drawn once per redrawKeeper; other zones are moved on every paint.
      if(shot.targetZone == 0 && redrawKeeper) {
        drawActorFrame(graphics, screenPlayer[0], screenPlayer[1], screenPlayerAlt[0], screenPlayerAlt[1], spriteWidth, spriteHeight, shot.shotTimer.frame, false, true, shot.shotType);
        redrawKeeper = false;
        shot.shotTimer.running = true;
      }
      
      if(shot.targetZone > 0) {
        shot.shotTimer.running = true;
        shot.shotTimer.looping = true;
        // Zones 4, 5 and 6 are single poses, so their timer does not loop.
        if(shot.targetZone == 6 || shot.targetZone == 4 || shot.targetZone == 5) {
          shot.shotTimer.looping = false;
        }
        if(shot.targetZone == 4) {
          // screenPlayerAlt is projected afresh for each actor in drawMatch, so this lift of the
          // clear area does not build up across paints.
          screenPlayerAlt[1] -= heightOffset;
          spriteHeight += heightOffset;
        }
        drawActorFrame(graphics, screenPlayer[0], screenPlayer[1], screenPlayerAlt[0], screenPlayerAlt[1], spriteWidth, spriteHeight, shot.shotTimer.frame, false, true, shot.shotType);
      }
    } else if(redrawKeeper) {
      shot.shotTimer.frame = animFrameNum;
      drawActorFrame(graphics, screenPlayer[0], screenPlayer[1], screenPlayerAlt[0], screenPlayerAlt[1], spriteWidth, spriteHeight, shot.shotTimer.frame, false, true, shot.shotType);
      redrawKeeper = false;
    }
  }

  /**
   * Draws every wall member at its trajectory point, and only on the first pass or while
   * ballPos[1] > 0. cardCount drops by one for each raised pose (frames 20, 24) and rises by one
   * for each standing pose (21, 25) while below steps. The raised pose is chosen only while
   * cardCount is above 0. It starts at 0 from resetFlags, so the first pass draws every
   * member standing. Spin 2 (frames 22, 23) reads the count but never changes it.
   */
  private void paintWall(Graphics graphics, Shot shot) {
    // The caller's clip is saved because each member restore below narrows it.
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipW = graphics.getClipWidth();
    int clipH = graphics.getClipHeight();

    if(firstFieldDraw || shot.ballPos[1] > 0) {

      int spriteWidth = cellSprite.frames.frameAt(shot.shotTimer.frame).width;
      int spriteHeight = cellSprite.frames.frameAt(shot.shotTimer.frame).height;

      for(int index = 0; index < shot.steps; index++) {
        // The restore box starts heightOffset above the frame's top, and its size comes from the
        // frame that was current before the loop, so each member is cleared with the previous
        // pose's size.
        int x = shot.screenTrajectory[index][0] - cellSprite.frames.frameAt(shot.shotTimer.frame).anchorX;
        int y = shot.trajectoryY[index] - cellSprite.frames.frameAt(shot.shotTimer.frame).anchorY - heightOffset;

        if(shot.spin == 0) {
          if(shot.ballPos[1] > 0 && cardCount > 0) {
            shot.shotTimer.frame = 20;
            // On the first pass the field was just painted whole, so no restore is needed.
            if(!firstFieldDraw) {
              graphics.setClip(x, y, spriteWidth, spriteHeight + heightOffset);
              fieldSprite.draw(graphics);
            }
            cellSprite.drawFrame(graphics, shot.screenTrajectory[index][0], shot.screenTrajectory[index][1], shot.shotTimer.frame);
            cardCount -= 1;
          } else if(cardCount < shot.steps) {
            shot.shotTimer.frame = 21;
            if(!firstFieldDraw) {
              graphics.setClip(x, y, spriteWidth, spriteHeight + heightOffset);
              fieldSprite.draw(graphics);
            }
            cellSprite.drawFrame(graphics, shot.screenTrajectory[index][0], shot.screenTrajectory[index][1], shot.shotTimer.frame);
            cardCount += 1;
          }
        } else if(shot.spin == 1) {
          if(shot.ballPos[1] > 0 && cardCount > 0) {
            shot.shotTimer.frame = 24;
            if(!firstFieldDraw) {
              graphics.setClip(x, y, spriteWidth, spriteHeight + heightOffset);
              fieldSprite.draw(graphics);
            }
            cellSprite.drawFrame(graphics, shot.screenTrajectory[index][0], shot.screenTrajectory[index][1], shot.shotTimer.frame);
            cardCount -= 1;
          } else if(cardCount < shot.steps) {
            shot.shotTimer.frame = 25;
            if(!firstFieldDraw) {
              graphics.setClip(x, y, spriteWidth, spriteHeight + heightOffset);
              fieldSprite.draw(graphics);
            }
            cellSprite.drawFrame(graphics, shot.screenTrajectory[index][0], shot.screenTrajectory[index][1], shot.shotTimer.frame);
            cardCount += 1;
          }
        } else if(shot.spin == 2) {
          if(shot.ballPos[1] > 0 && cardCount > 0) {
            shot.shotTimer.frame = 22;
            if(!firstFieldDraw) {
              graphics.setClip(x, y, spriteWidth, spriteHeight + heightOffset);
              fieldSprite.draw(graphics);
            }
            cellSprite.drawFrame(graphics, shot.screenTrajectory[index][0], shot.screenTrajectory[index][1], shot.shotTimer.frame);
          } else if(cardCount < shot.steps) {
            shot.shotTimer.frame = 23;
            if(!firstFieldDraw) {
              graphics.setClip(x, y, spriteWidth, spriteHeight + heightOffset);
              fieldSprite.draw(graphics);
            }
            cellSprite.drawFrame(graphics, shot.screenTrajectory[index][0], shot.screenTrajectory[index][1], shot.shotTimer.frame);
          }
        }
      }
    }
    // Lowered after every call, even when the ball height kept the wall from being drawn.
    firstFieldDraw = false;
    graphics.setClip(clipX, clipY, clipW, clipH);
  }

  /**
   * Repaints the whole field image and puts the caller's clip back.
   */
  public void paintField(Graphics graphics) {
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipW = graphics.getClipWidth();
    int clipH = graphics.getClipHeight();

    graphics.setClip(0, 0, VectorMath.screenWidth, VectorMath.screenHeight);
    fieldSprite.draw(graphics);
    graphics.setClip(clipX, clipY, clipW, clipH);
  }

  public void drawMatch(Graphics graphics) {
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipW = graphics.getClipWidth();
    int clipH = graphics.getClipHeight();

    // The field must go down before the actors, or they would be painted over.
    if(needsFullRedraw) {
      paintField(graphics); //clear
      needsFullRedraw = false;
    }
    // The actor array is locked for the whole pass, so any other code that locks the same array
    // cannot change it while actors are being painted.
    synchronized(match.actors) {
      int index = 0;
  
      while(index < match.actorCount) {
        Shot actor = match.actors[index];
        // Both positions are projected for each actor, so the paint methods see the spot to draw
        // at and the spot to restore.
        screenPlayer = VectorMath.project(actor.ballPos[0], actor.ballPos[1], actor.ballPos[2]);
        screenPlayerAlt = VectorMath.project(actor.prevBallPos[0], actor.prevBallPos[1], actor.prevBallPos[2]);
        switch(match.actors[index].shotType) {
          case 30:
            paintShooter(graphics, match.actors[index]);
            break;
  
          case 20:
            paintWall(graphics, match.actors[index]);
            break;
  
          case 40:
            paintDefender(graphics, match.actors[index]);
            break;
  
          case 10:
            paintKeeper(graphics, match.actors[index]);
            break;
  
          case 60:
            paintFacingActor(graphics, match.actors[index]);
            break;
  
          case 50:
            paintPlayer(graphics, match.actors[index]);
            break;
  
          default:
            break;
        }
        index++;
      }
      firstDraw = false;
    }
    // The aim dots are erased and redrawn only while phase is 0. The first paint after phase
    // leaves 0 draws them once without erasing and clears aimLinePending, which stops aim-line
    // paints until the flag is raised again.
    if(match.ready && aimLinePending) {
      boolean aiming = match.phase == 0;
      paintAimLine(graphics, aiming);
      aimLinePending = aiming;
    }

    // Ball and shadow are clipped to the field image.
    graphics.setClip(0, 0, fieldSprite.image.getWidth(), fieldSprite.image.getHeight());

    // Ball and shadow are skipped once the ball projects more than 5 pixels past the right edge.
    if(VectorMath.project(match.ballPos[0], match.ballPos[1], match.ballPos[2])[0] < VectorMath.screenWidth + 5) {
      int[] current = VectorMath.project(match.prevPos[0], 0, match.prevPos[2]);
      // Shadow first, at ground height and 2 pixels lower, so the ball is drawn on top of it.
      drawActorFrame(graphics, match.shadowX, match.shadowY + 2, current[0], current[1] + 2, shadowWidth, shadowHeight, 1, true, true, -2);
      int[] prev = VectorMath.project(match.prevPos[0], match.prevPos[1], match.prevPos[2]);
      drawActorFrame(graphics, match.screenX, match.screenY, prev[0], prev[1], ballWidth, ballHeight, 0, true, true, -1);
    }

    graphics.setClip(clipX, clipY, clipW, clipH);
    if(match.ready) {
      paintHud(graphics);
    }
  }

  /**
   * Chooses the bottom-bar message: by missRate when isWinner is set, a line of its own when
   * isDisqualified is set, and by match.outcome otherwise. Each case offers three ids picked by pitch. A pitch
   * outside 0–2 leaves messageId unchanged, and outcome 7 or unknown values use the default set.
   */
  public void setMessage(boolean isWinner, boolean isDisqualified) {
    // Centres textPanel on the bottom bar, where the wrapped message is drawn.
    textPanel.centerY = VectorMath.screenHeight - bottomBarHeight / 2;
    textPanel.height = bottomBarHeight;

    int pitch = VectorMath.randomInt(3);
    if(isWinner) {
      // A winner with missRate 60 gets id 128; above 75 gets 127 and 50 or below gets 129.
      if(VectorMath.missRate > 75) {
        messageId = 127;
      } else if(VectorMath.missRate > 50) {
        messageId = 128;
      } else {
        messageId = 129;
      }
      // Winner and disqualified texts scroll, so they start at the bottom edge.
      messageY = VectorMath.screenHeight;
    } else if(isDisqualified) {
      if(pitch == 0) {
        messageId = 154;
      } else if(pitch == 1) {
        messageId = 155;
      } else if(pitch == 2) {
        messageId = 156;
      }
      messageY = VectorMath.screenHeight;
    } else {
      switch(match.outcome) {
        case 1:
          if(pitch == 0) {
            messageId = 151;
          } else if(pitch == 1) {
            messageId = 152;
          } else if(pitch == 2) {
            messageId = 153;
          }
          break;

        case 2:
          if(pitch == 0) {
            messageId = 130;
          } else if(pitch == 1) {
            messageId = 131;
          } else if(pitch == 2) {
            messageId = 132;
          }
          break;

        case 3:
          if(pitch == 0) {
            messageId = 133;
          } else if(pitch == 1) {
            messageId = 134;
          } else if(pitch == 2) {
            messageId = 135;
          }
          break;

        case 4:
          if(pitch == 0) {
            messageId = 145;
          } else if(pitch == 1) {
            messageId = 146;
          } else if(pitch == 2) {
            messageId = 147;
          }
          break;

        case 5:
          if(pitch == 0) {
            messageId = 139;
          } else if(pitch == 1) {
            messageId = 140;
          } else if(pitch == 2) {
            messageId = 141;
          }
          break;

        case 6:
          if(pitch == 0) {
            messageId = 136;
          } else if(pitch == 1) {
            messageId = 137;
          } else if(pitch == 2) {
            messageId = 138;
          }
          break;

        case 8:
          if(pitch == 0) {
            messageId = 142;
          } else if(pitch == 1) {
            messageId = 143;
          } else if(pitch == 2) {
            messageId = 144;
          }
          break;

        default:
          if(pitch == 0) {
            messageId = 148;
          } else if(pitch == 1) {
            messageId = 149;
          } else if(pitch == 2) {
            messageId = 150;
          }
          break;
      }
    }
    // Emptying items makes the next wrap start afresh; the wipe restarts from the left edge.
    textPanel.items.removeAllElements();
    message = VectorMath.text(messageId);
    
    transitionState = 0;
    transitionX = 0;
  }

  /**
   * Draws the wrapped lines inside the bar, inset 5 pixels at top and bottom, then moves them up
   * for the next paint.
   */
  public void paintScrollingMessage(Graphics graphics) {
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipW = graphics.getClipWidth();
    int clipH = graphics.getClipHeight();
    graphics.setClip(0, VectorMath.screenHeight - bottomBarHeight + 5, VectorMath.screenWidth, bottomBarHeight - 10);
    for(int i = 0; i < textPanel.items.size(); i++) {
      Menu.drawOutlinedText(graphics, (String)textPanel.items.elementAt(i), VectorMath.screenWidth / 2, messageY + Menu.hintFont.getHeight() * i, 0xffffff, 0x000000, 17);
    }
    scrollTimer += 50;
    // On a 208-high screen, after 200 paints scrollTimer is 10000 and the first line's top sits at
    // 108.
    messageY = VectorMath.screenHeight - scrollTimer / 100;
    // When the last line has passed the top edge, the timer restarts and the text comes back in
    // from the bottom; two 14-pixel lines restart once messageY drops below −28.
    if(messageY + Menu.hintFont.getHeight() * textPanel.items.size() < 0) {
      scrollTimer = 0;
    }
    graphics.setClip(clipX, clipY, clipW, clipH);
  }

  /**
   * Draws the top title banner and bottom bar through the wipe, then the title text, and in state
   * 2 for ordinary outcomes the wrapped message and any matches-left note. Winner and disqualified
   * screens skip the texts below the title.
   */
  public void paintResultBanner(Graphics graphics, boolean isWinner, boolean isDisqualified) {
    graphics.setClip(0, 0, VectorMath.screenWidth, VectorMath.screenHeight);

    int pitch = VectorMath.randomInt(3);
    int title = 126;
    if(isWinner) {
      title = 126;
    } else if(isDisqualified) {
      title = 78;
    } else {
      // Outcomes 2 and 3 share title 72, and any outcome not listed, including 7, uses 77.
      switch(match.outcome) {
        case 1:
          title = 71;
          break;

        case 2:
          title = 72;
          break;

        case 3:
          title = 72;
          break;

        case 4:
          title = 75;
          break;

        case 5:
          title = 73;
          break;

        case 6:
          title = 74;
          break;

        case 8:
          title = 76;
          break;

        default:
          title = 77;
          break;
      }
    }
    String text = VectorMath.text(title);

    // State 0 draws one 30-pixel block of each banner per paint; on a 176-wide screen it takes six
    // paints (x 0 to 150) before x reaches 180 and the state moves to 1.
    if(transitionState == 0) {
      graphics.setColor(0x054986);
      graphics.fillRect(transitionX, 0, 30, fontHeight);
      graphics.setColor(0x142d42);
      graphics.drawLine(transitionX, fontHeight - 1, VectorMath.screenWidth, fontHeight - 1);
      graphics.drawLine(transitionX, fontHeight, VectorMath.screenWidth, fontHeight);

      graphics.setColor(0x054986);
      graphics.fillRect(transitionX, VectorMath.screenHeight - bottomBarHeight, 30, bottomBarHeight);
      graphics.setColor(0x142d42);
      int topLine = VectorMath.screenHeight - bottomBarHeight;
      int bottomLine = VectorMath.screenHeight;
      graphics.drawLine(transitionX, topLine, transitionX + 30, topLine);
      graphics.drawLine(transitionX, topLine + 1, transitionX + 30, topLine + 1);
      graphics.drawLine(transitionX, bottomLine - 2, transitionX + 30, bottomLine - 2);
      graphics.drawLine(transitionX, bottomLine - 3, transitionX + 30, bottomLine - 3);
      transitionX += 30;
      if(transitionX >= VectorMath.screenWidth) {
        transitionState += 1;
      }
    }

    // The banner is filled from transitionX to the right edge, so as state 1 moves the edge left
    // the filled part grows to the full width.
    if(transitionState > 0) {
      graphics.setColor(0x054986);
      graphics.fillRect(transitionX, 0, VectorMath.screenWidth, fontHeight);
      graphics.setColor(0x3f7baf);
      graphics.drawLine(transitionX, 1, VectorMath.screenWidth, 1);
      graphics.setColor(0x142d42);
      graphics.drawLine(transitionX, fontHeight - 1, VectorMath.screenWidth, fontHeight - 1);
      graphics.drawLine(transitionX, fontHeight, VectorMath.screenWidth, fontHeight);

      graphics.setColor(0x142d42);
      int topLine = VectorMath.screenHeight - bottomBarHeight;
      int bottomLine = VectorMath.screenHeight;
      graphics.drawLine(transitionX, topLine, VectorMath.screenWidth, topLine);
      graphics.drawLine(transitionX, topLine + 1, VectorMath.screenWidth, topLine + 1);
      graphics.drawLine(transitionX, bottomLine - 2, VectorMath.screenWidth, bottomLine - 2);
      graphics.drawLine(transitionX, bottomLine - 3, VectorMath.screenWidth, bottomLine - 3);
      graphics.setColor(0x3f7baf);
      graphics.drawLine(transitionX, topLine + 4, VectorMath.screenWidth, topLine + 4);

      // After state 1 ends at x 0, state 2 draws the full banner on every paint.
      if(transitionState == 1) {
        transitionX -= 30;
        if(transitionX <= 0) {
          transitionX = 0;
          transitionState += 1;
        }
      }
    }

    graphics.setClip(0, 0, VectorMath.screenWidth, VectorMath.screenHeight);
    graphics.setColor(0xffffff);
    graphics.setFont(titleFont);
    int vspace = titleFont.getHeight();
    int y;
    // vspace and fontHeight both come from titleFont, so the title sits at y 0 and slides in with
    // the wipe edge.
    graphics.drawString(text, 5 + transitionX, fontHeight / 2 - vspace / 2, 20);
    if(!isWinner && !isDisqualified && transitionState == 2) {
      textPanel.items.removeAllElements();
      textPanel.wrapText(message, Menu.hintFont);
      graphics.setFont(Menu.hintFont);
      for(int i = 0; i < textPanel.items.size(); i++) {
        // Lines are centred on the bar. With a 14-pixel hint font, one line starts at H − 25; two
        // lines start 11 pixels higher and three lines 19 pixels higher.
        y = VectorMath.screenHeight - bottomBarHeight / 2 - Menu.hintFont.getHeight() / 2 + 1;
        if(textPanel.items.size() == 2) {
          y -= Menu.hintFont.getHeight() / 2 * 2 - 3;
        } else if(textPanel.items.size() == 3) {
          y -= Menu.hintFont.getHeight() / 2 * 3 - 2;
        }
        String slice = (String)textPanel.items.elementAt(i);
        Menu.drawOutlinedText(graphics, slice, VectorMath.screenWidth / 2 + 2, y + i * Menu.hintFont.getHeight(), 0xffffff, 0x000000, 17);
      }
    }
    // State 2 requests a full field repaint and empties textPanel, so the lines wrapped above are
    // not kept.
    if(transitionState == 2 && !isWinner && !isDisqualified) {
      needsFullRedraw = true;
      textPanel.items.removeAllElements();

      if(match.outcome == 2 || match.outcome == 3) {
        int matchesLeft = 1;

        // Matches left are counted to the end of the current level band, which ends at 6, 12, 17,
        // 20 or 22; level 4 gives 2, and level 6 gives 0, which shows text 117 instead.
        if(VectorMath.currentLevel < 7) {
          matchesLeft = 6 - VectorMath.currentLevel;
        } else if(VectorMath.currentLevel < 13) {
          matchesLeft = 12 - VectorMath.currentLevel;
        } else if(VectorMath.currentLevel < 18) {
          matchesLeft = 17 - VectorMath.currentLevel;
        } else if(VectorMath.currentLevel < 21) {
          matchesLeft = 20 - VectorMath.currentLevel;
        } else {
          matchesLeft = 22 - VectorMath.currentLevel;
        }
        if(matchesLeft == 0 ) {
          Menu.drawOutlinedText(graphics, VectorMath.text(117), VectorMath.screenWidth / 2, VectorMath.screenHeight / 2 - Menu.hintFont.getHeight() - Menu.hintFont.getHeight() / 2, 0xffffff, 0x000000, 17);
        } else {
          // The count is joined with the singular text 114 or plural text 115, then text 116.
          text = String.valueOf(matchesLeft) + " ";
          if(matchesLeft == 1) {
            text += VectorMath.text(114) + " ";
          } else {
            text += VectorMath.text(115) + " ";
          }
          text += VectorMath.text(116);
          Menu.drawOutlinedText(graphics, text, VectorMath.screenWidth / 2, VectorMath.screenHeight / 2 - Menu.hintFont.getHeight() - Menu.hintFont.getHeight() / 2, 0xffffff, 0x000000, 17);

          // The band name uses the same boundaries, with every level from 18 up sharing text 24.
          if(VectorMath.currentLevel < 7) {
            text = VectorMath.text(21);
          } else if(VectorMath.currentLevel < 13) {
            text = VectorMath.text(22);
          } else if(VectorMath.currentLevel < 18) {
            text = VectorMath.text(23);
          } else {
            text = VectorMath.text(24);
          }
          Menu.drawOutlinedText(graphics, text, VectorMath.screenWidth / 2, VectorMath.screenHeight / 2 - Menu.hintFont.getHeight() / 2, 0xffffff, 0x000000, 17);
        }
      }
    }
  }

  /**
   * Colours follow gameState.roundHintPage. Two outlines differing by one pixel in width and height
   * give a two-tone border.
   */
  private void paintDialogBox(Graphics graphics, int y, int height) {
    if(gameState.roundHintPage) {
      graphics.setColor(0x054986);
    } else {
      graphics.setColor(0x005000);
    }
    graphics.setClip(8, y, VectorMath.screenWidth - 16, height);
    graphics.fillRect(8, y, VectorMath.screenWidth - 16, height);
    if(gameState.roundHintPage) {
      graphics.setColor(0x142d42);
    } else {
      graphics.setColor(0x001000);
    }
    graphics.drawRect(8, y, VectorMath.screenWidth - 18, height - 2);
    if(gameState.roundHintPage) {
      graphics.setColor(0x3f7baf);
    } else {
      graphics.setColor(0x002000);
    }
    graphics.drawRect(8, y, VectorMath.screenWidth - 17, height - 1);
  }

  /**
   * lineCount is used as the number of options drawn, starting from options[0]. The box is vspace
   * × lineCount + 8 high and sits 4 pixels below centre.
   */
  public void paintDialog(Graphics graphics, String options[], int lineCount) {
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipW = graphics.getClipWidth();
    int clipH = graphics.getClipHeight();
    int vspace = Menu.bodyFont.getHeight();
    graphics.setColor(0);
    graphics.setFont(Menu.bodyFont);
    // With a 12-pixel body font and three lines the box top is screen height / 2 − 14 and the box
    // is 44 pixels high.
    int y = VectorMath.screenHeight / 2 - (vspace * lineCount) / 2 + 4;
    paintDialogBox(graphics, y, vspace * lineCount + 8);
    // Only the first lineCount options are read, so options must hold at least that many.
    for(int index = 0; index < lineCount; index++) {
      Menu.drawOutlinedText(graphics, options[index], VectorMath.screenWidth / 2, y + index * vspace + 2, 0xffff80, 0, 17);
    }
    // Raising every redraw flag makes the next drawMatch repaint the field and all actors over the
    // box.
    resetFlags();
    graphics.setClip(clipX, clipY, clipW, clipH);
  }

  public void paintAimLine(Graphics graphics, boolean clear) {
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipW = graphics.getClipWidth();
    int clipH = graphics.getClipHeight();
    int translateX = graphics.getTranslateX();
    int translateY = graphics.getTranslateY();
    // The translation is cancelled so the dots use screen coordinates; it is put back at the end.
    graphics.translate(-translateX, -translateY);

    tmpPos = VectorMath.project(match.ballPos[0], match.ballPos[1], match.ballPos[2]);
    int coordsBall1x = tmpPos[0];
    int coordsBall1y = tmpPos[1];

    // The aim target is a point 600 units from the ball, turned by aimSwing and placed on the
    // ground; the normalised difference gives the screen direction from the ball towards it.
    tmpPos = VectorMath.rotate(new int[]{600, 0}, match.aimSwing);
    tmpPos = VectorMath.project(match.ballPos[0] + tmpPos[0], 0, match.ballPos[2] + tmpPos[1]);
    int coordsBall2x = tmpPos[0];
    int coordsBall2y = tmpPos[1];
    int coordsBalls[] = {coordsBall1x - coordsBall2x, coordsBall1y - coordsBall2y};
    VectorMath.normalize(coordsBalls, 2);

    int frames = 4;
    int rateX = 100 / frames * coordsBalls[0];
    int rateY = 100 / frames * coordsBalls[1];
    useUiSheet = true;
    for(int frame = 0; frame < frames; frame++) {
      // Dot i sits i / 4 of the normalised direction from the ball towards the target (100 / 4 =
      // 25 per step), so dot 0 is on the ball.
      int x = coordsBall1x - rateX * frame / 100;
      int y = coordsBall1y - rateY * frame / 100;
      // With clear set, the field is restored under last paint's dot at this index before the new
      // one is clipped in. aimDotPositions starts at (0, 0) for all four dots.
      if(clear) {
        graphics.setClip(aimDotPositions[frame][0], aimDotPositions[frame][1], 4, 3);
        fieldSprite.draw(graphics);
        graphics.setClip(x, y, 4, 3);
      }
      graphics.setColor(0xfffa99);
      // Four short lines make a small 4×3 ring: two pixels on top and bottom, one at each side.
      graphics.drawLine(x + 1, y, x + 2, y);
      graphics.drawLine(x, y + 1, x, y + 1);
      graphics.drawLine(x + 1, y + 2, x + 2, y + 2);
      graphics.drawLine(x + 3, y + 1, x + 3, y + 1);
      aimDotPositions[frame][0] = x;
      aimDotPositions[frame][1] = y;
    }
    useUiSheet = false;

    graphics.translate(translateX, translateY);
    graphics.setClip(clipX, clipY, clipW, clipH);
  }

  public void paintWind(Graphics graphics) {
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipW = graphics.getClipWidth();
    int clipH = graphics.getClipHeight();
    int coordsBalls[] = new int[2];
    coordsBalls = VectorMath.project(match.ballPos[0], match.ballPos[1], match.ballPos[2]);
    // When the ball is in the top-left quarter, the indicator moves into a 50×20 strip at the
    // bottom-left so it does not cover the ball.
    if(coordsBalls[0] < VectorMath.screenWidth / 2 && coordsBalls[1] < VectorMath.screenHeight / 2) {
      graphics.translate(0, VectorMath.screenHeight - 20);
      graphics.setClip(0, 0, 50, 20);
    } else {
      graphics.setClip(0, 0, VectorMath.screenWidth, VectorMath.screenHeight);
    }

    // one arrow frame per wind direction
    if(match.curWind[0] == 0 && match.curWind[2] == -1) {
      // The eight sign combinations of curWind[0] and curWind[2] pick frames 80–87 going round the
      // compass; calm (0, 0) or any other values draw no arrow.
      cellSprite.drawFrame(graphics, 10, 15, 80);
    } else if(match.curWind[0] == 1 && match.curWind[2] == -1) {
      cellSprite.drawFrame(graphics, 10, 15, 81);
    } else if(match.curWind[0] == 1 && match.curWind[2] == 0) {
      cellSprite.drawFrame(graphics, 10, 15, 82);
    } else if(match.curWind[0] == 1 && match.curWind[2] == 1) {
      cellSprite.drawFrame(graphics, 10, 15, 83);
    } else if(match.curWind[0] == 0 && match.curWind[2] == 1) {
      cellSprite.drawFrame(graphics, 10, 15, 84);
    } else if(match.curWind[0] == -1 && match.curWind[2] == 1) {
      cellSprite.drawFrame(graphics, 10, 15, 85);
    } else if(match.curWind[0] == -1 && match.curWind[2] == 0) {
      cellSprite.drawFrame(graphics, 10, 15, 86);
    } else if(match.curWind[0] == -1 && match.curWind[2] == -1) {
      cellSprite.drawFrame(graphics, 10, 15, 87);
    }

    graphics.setFont(Menu.hintFont);
    // Anchor 20 puts the wind label's top-left at (18, 5), beside the arrow.
    Menu.drawOutlinedText(graphics, VectorMath.text(99), 18, 5, 0xffff80, 0x002000, 20);

    if(coordsBalls[0] < VectorMath.screenWidth / 2 && coordsBalls[1] < VectorMath.screenHeight / 2) {
      graphics.translate(0, -(VectorMath.screenHeight - 20));
    }
    graphics.setClip(clipX, clipY, clipW, clipH);
  }

  public void paintHud(Graphics graphics) {
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipH = graphics.getClipHeight();
    int clipW = graphics.getClipWidth();
    int translateX = graphics.getTranslateX();
    int translateY = graphics.getTranslateY();
    synchronized(match) {
      // The wind indicator is drawn once per redrawWind.
      if(redrawWind) {
        paintWind(graphics);
        redrawWind = false;
      }
      // On loaded levels 0 to 2 the dial always sits bottom-right.
      if(gameState.loadedLevel == 0 || gameState.loadedLevel == 1 || gameState.loadedLevel == 2) {
        graphics.translate(hudX, hudY);
        graphics.setClip(-iconWidth / 2, -iconHeight / 2, VectorMath.screenWidth, VectorMath.screenHeight);
      } else {
        screenBall = VectorMath.project(match.ballPos[0], match.ballPos[1], match.ballPos[2]);
        defenderScreen[0] = 0;
        defenderScreen[1] = 0;
        for(int index = 0; index < match.actorCount; index++) {
          if(match.actors[index].shotType == 40) {
            // Once any actor has type 40, the actor at match.defenderIndex is projected and the
            // search stops.
            defenderScreen = VectorMath.project(match.actors[match.defenderIndex].ballPos[0], match.actors[match.defenderIndex].ballPos[1], match.actors[match.defenderIndex].ballPos[2]);
            break;
          }
        }

        // place the HUD in the corner away from the ball
        if(screenBall[1] < VectorMath.screenHeight / 2) {
          if(screenBall[0] < VectorMath.screenWidth / 2) {
            // With the ball top-left, the dial goes bottom-right unless the defender is on the
            // right half, which sends it bottom-left.
            if(defenderScreen[0] < VectorMath.screenWidth / 2) {
              graphics.translate(hudX, hudY);
              graphics.setClip(-iconWidth / 2, -iconHeight / 2, VectorMath.screenWidth, VectorMath.screenHeight);
            } else {
              graphics.translate(hudOffsetX, hudY);
              graphics.setClip(-hudOffsetX, -iconHeight / 2, iconWidth, iconHeight);
            }
          } else {
            graphics.translate(hudX, hudY);
            graphics.setClip(-iconWidth / 2, -iconHeight / 2, VectorMath.screenWidth, VectorMath.screenHeight);
          }
        } else {
          if(screenBall[0] < VectorMath.screenWidth / 2) {
            graphics.translate(hudX, hudY);
            graphics.setClip(-iconWidth / 2, -iconHeight / 2, VectorMath.screenWidth, VectorMath.screenHeight);
          } else {
            graphics.translate(hudOffsetX, hudY);
            graphics.setClip(-hudOffsetX, -iconHeight / 2, iconWidth, iconHeight);
          }
        }
      }

      // Phase 0 draws no dial; phase 1 shows the aim marker and phase 2 the power ticks.
      if(match.phase != 0) {
        if(match.phase == 1) {
          uiSprite.drawFrame(graphics, 0, 0, 0);
          // The marker is drawn at (−aimY, aimX), so the aim axes are swapped and one is negated
          // on screen.
          uiSprite.drawFrame(graphics, -match.aimY, match.aimX, 3);
        } else if(match.phase == 2) {
          shadowVisible = false;
          uiSprite.drawFrame(graphics, 0, 0, 0);
          int ticsStart = 8;
          // Lit ticks map power 1000..3000 onto 0..8, so 2000 lights 4 and values below 1000
          // light none.
          int tics = (match.power - 1000) * ticsStart / 2000;
          // The tick angle step is 330 / 8 = 41, so the ticks are placed at −41, −82, … down to
          // −328.
          int dist = 330 / ticsStart;
          int displace = dist;
          for(int index = 0; index < ticsStart; index++) {
            tmpPos = VectorMath.rotate(meterVector, -dist);
            if(index < tics) {
              uiSprite.drawFrame(graphics, tmpPos[0], tmpPos[1], 2);
            } else {
              uiSprite.drawFrame(graphics, tmpPos[0], tmpPos[1], 1);
            }
            dist += displace;
          }
        }
      }
      graphics.setClip(clipX, clipY, clipW, clipH);
    }
    // The corner branches translate by different amounts, so the difference from the saved
    // translation is undone.
    graphics.translate(translateX - graphics.getTranslateX(), translateY - graphics.getTranslateY());

    graphics.setClip(0, 0, VectorMath.screenWidth, VectorMath.screenHeight);
    graphics.setFont(Menu.hintFont);
    String text = "";
    // The stage label uses level bands ending at 2, 6, 12, 17 and 20, with everything above
    // sharing text 24.
    if(VectorMath.currentLevel < 3) {
      text = VectorMath.text(19);
    } else if(VectorMath.currentLevel < 7) {
      text = VectorMath.text(20);
    } else if(VectorMath.currentLevel < 13) {
      text = VectorMath.text(21);
    } else if(VectorMath.currentLevel < 18) {
      text = VectorMath.text(22);
    } else if(VectorMath.currentLevel < 21) {
      text = VectorMath.text(23);
    } else {
      text = VectorMath.text(24);
    }
    // Anchor 24 is TOP | RIGHT, so the label's right edge sits on the screen edge, 2 pixels down.
    Menu.drawOutlinedText(graphics, text, VectorMath.screenWidth, 2, 0xffff80, 0x002000, 24);
  }

  /**
   * Pose counter shared by every wall actor and reset to 0 by resetFlags.
   */
  public int cardCount;
  public boolean redrawPlayer;
  public boolean redrawDefender;
  public boolean showResult;
  public boolean redrawShooter;
  public boolean redrawKeeper;
  public boolean redrawWind;
  /**
   * Height of the winner image, stored by loadWinnerResources and used to place it above the
   * bottom bar.
   */
  public int winnerHeight;
  /**
   * resetFlags does not raise this; drawMatch lowers it once phase has left 0.
   */
  public boolean aimLinePending;
  public boolean redrawBall;
  public boolean redrawAll;
  /**
   * Raised by resetFlags and lowered by drawScreen after the hint for messageId is wrapped.
   */
  private boolean messagePending;
  private boolean introShown;
}
