package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainMIDlet;

/**
 * Main canvas of the game: runs the frame loop, draws the current state
 * and drives the menus, the team browser, the match and the result screens
 * through a single state machine (see {@link #setState}).
 */
public class FreekickCanvas extends Canvas
    implements Texts, Runnable, MenuListener, CommandListener {

    /** State before the last {@link #setState} call, used to back out of menus. */
    public int previousState;
    /** Current state. */
    public int state;
    /** State to return to once the pending check in {@link #paint} fails or is dismissed. */
    public int returnState;
    /** Set until the first tick enters the logo state. */
    public boolean firstFrame = true;
    /** The main menu background has been drawn. */
    public boolean menuBackgroundDrawn;
    /** Latched from the hint setting Once; the first shot of a match clears it. */
    public boolean hintsOnce;
    /** Show the first hint pages the next time the match state is entered. */
    public boolean firstHintPending = false;
    /** The message panel shows a round's hint page, not a control hint. */
    public boolean roundHintPage = false;
    /** Hint pages for the current round have already been shown. */
    public boolean hintPagesShown = false;
    /** The minute of the next attempt has been shown for this round. */
    public boolean minuteShown = false;
    /** Raised while the menu wraps its long text. */
    public boolean wrappingText = false;
    /** Current round, used to pick the hint pages. */
    public int loadedLevel;
    /** Round whose hint pages were shown last. */
    public int previousLevel;

    private final MainMIDlet midlet;
    private Thread gameThread = null;
    private boolean running = false;
    /** The main menu still has to finish sliding in. */
    private boolean showPending = false;

    public MidiPlayer introTrack = new MidiPlayer();
    public MidiPlayer winTrack = new MidiPlayer();
    public MidiPlayer disqTrack = new MidiPlayer();
    public MidiPlayer logoTrack = new MidiPlayer();

    /** Screen renderer. */
    public FreeKickScreen screens;
    /** The running match, {@code null} outside of it. */
    public PenaltyLevel match;
    /** The popup/command system - see {@link Menu}. */
    public Menu menu;
    private int fps, frameCount, rankIndex;
    /** Start of the current fps measuring window. */
    private long lastFpsTime;
    /** When set, the frame loop does not wait out the frame budget. */
    private boolean skipSleep;
    /** While true key presses are ignored. */
    private boolean inputLocked;
    /** Frames drawn since the current screen was opened. */
    private int transitionTicks;
    /** Lines for the message panel (max 10). */
    private String[] messageLines = new String[10];
    /** Active line count inside {@link #messageLines}. */
    private int messageLineCount = 1;
    /** All rounds were played. */
    public boolean championshipWon = false;
    public boolean disqualified = false;
    /** Record list shown in the highscore list state. */
    public RecordList highscoreList;

    public Display display;
    /** Entry stored in the "fulbito" record list. */
    public RankedEntry progress = new RankedEntry();

    private boolean offscreen = false;
    /** Offscreen render target. */
    private Image offscreenImage;
    private Graphics offscreenGraphics;

    /** Length of the last frame. */
    public long frameTimeMs;
    /**
     * Frame time summed since the logo state was entered; state 0 resets it.
     */
    public long elapsedMs;
    /** Lock for the hand-off between paint() and run(). */
    public Integer frameLock = new Integer(0);
    /** Raised by paint() so run() can go on with the next frame. */
    public int frameReady;

    public static Command cmdBack;
    public static Command cmdOk;
    public static Command cmdShoot;
    public static Command cmdPause;
    // Deferred command, handled on the next tick of run()
    private static boolean commandPending = false;
    private static Command pendingCommand = null;

    /** Recreate the commands, e.g. after the language changed. */
    public void initCommands() {
        // removeCommand works on the instance, so the old commands are taken off before new ones
        // replace the references.
        if (cmdBack != null) removeCommand(cmdBack);
        if (cmdOk != null) removeCommand(cmdOk);
        if (cmdPause != null) removeCommand(cmdPause);
        if (cmdShoot != null) removeCommand(cmdShoot);

        // The labels come from VectorMath.text, hence the rebuild after a language change.
        cmdBack = new Command(VectorMath.text(57), Command.BACK, 1);
        cmdOk = new Command(VectorMath.text(56), Command.OK, 1);
        cmdShoot = new Command(VectorMath.text(18), Command.OK, 1);
        cmdPause = new Command(VectorMath.text(79), Command.BACK, 1);
    }

    /**
     * Wire the canvas to the display, the menu and the screen renderer.
     */
    public FreekickCanvas(MainMIDlet midlet) {
        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
        this.menu = new Menu(this, this);
        // match is still null here.
        this.screens = new FreeKickScreen(this, menu, match);

        menu.avatar = this.screens;

        // Always render through the offscreen buffer
        offscreen = true;

        setCommandListener(this);
    }

    /**
     * Start the render thread; on the first start also set up the screen and commands.
     */
    public void start() {
        // On resume only the thread is recreated; the screen mode and commands from the first
        // start are kept.
        if (midlet.paused) {
            // Returning from pause. Canvas already exists so just restart the render loop.
            gameThread = new Thread(this);
            gameThread.start();
            return;
        }

        setFullScreenMode(true);
        initCommands();
        hintsOnce = VectorMath.hintSetting == 1;

        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Frame loop - repaints, runs the match logic and keeps roughly 33 ms per frame.
     */
    public void run() {
        try {
            Thread thisThread = Thread.currentThread();
            long frameStart = System.currentTimeMillis();
            long frameDelay = System.currentTimeMillis();
            frameCount = 0;
            // The loop ends once gameThread no longer refers to this thread. stopThread() clears
            // it and a later start() replaces it, so an older loop stops at its next check.
            while (thisThread == gameThread) {
                // Done on the first tick of the loop. After a pause firstFrame stays false, so the
                // logo is not replayed.
                if (firstFrame) {
                    // First tick: enter the logo state.
                    firstFrame = false;
                    setState(0, 0);
                }
                long tickStart = System.currentTimeMillis();
                repaint();
                // Measured from one repaint request to the next, so it includes the previous
                // tick's wait and sleep; the match advances by this real time rather than by a
                // fixed step.
                frameTimeMs = System.currentTimeMillis() - frameStart;
                frameStart = System.currentTimeMillis();
                elapsedMs += frameTimeMs;
                // Process deferred command
                if (commandPending) {
                    commandPending = false;
                    handleCommand(pendingCommand);
                }
                // Run match logic while playing. The state is read under the canvas's monitor,
                // which Exit to main menu holds while it passes through state 9 and disposes of
                // the match.
                synchronized (this) {
                    if (state == 9) {
                        // The update holds the match's monitor, so any code locking the same
                        // object sees the match only between whole updates. State 9 relies on
                        // match having been built by the loading state with arg 7.
                        synchronized (match) {
                            long matchStart = System.currentTimeMillis();
                            match.update((int) frameTimeMs);
                            long matchTime = System.currentTimeMillis() - matchStart;
                        }
                    } else if (state == 0) {
                        // elapsedMs was reset when state 0 was entered, so the logo stays for
                        // about 6 seconds of summed frame time; any key leaves earlier.
                        if (elapsedMs >= 6000) {
                            setState(255, 0);
                        }
                        long menuStart = System.currentTimeMillis();
                    }
                }

                serviceRepaints();

                // Ties the loop to real drawing: run() neither sleeps nor starts the next tick
                // until paint() has finished a frame and called signalFrame().
                waitFrame();

                // The budget is 33 ms per tick, about 30 frames per second. Example: a tick that
                // took 20 ms sleeps 13 ms; one that took 40 ms gives -7, which is raised to 5
                // below.
                int sleepTime = (int) (33 - (System.currentTimeMillis() - tickStart));
                if (skipSleep) {
                    sleepTime = 0;
                }
                // The floor is applied after skipSleep, so even with skipSleep set every tick
                // still sleeps 5 ms.
                if (sleepTime < 5) {
                    sleepTime = 5;
                }
                Thread.sleep(sleepTime);
                if (System.currentTimeMillis() - lastFpsTime > 2000) {
                    // Frames per second over a window of more than 2000 ms; for example, 62 frames
                    // in 2050 ms gives 30. On the first pass lastFpsTime is still 0, so the result
                    // is 0 and this only opens the first window.
                    fps = (int) (frameCount * 1000 / (System.currentTimeMillis() - lastFpsTime));
                    lastFpsTime = System.currentTimeMillis();
                    frameCount = 0;
                }
                frameCount++;
                frameDelay = System.currentTimeMillis();

            }
        } catch (Throwable t) {}
    }

    /**
     * Draw the current state, through the offscreen buffer when needed.
     */
    public void paint(Graphics g) {
        try {
            Graphics screenGraphics = g;
            // offscreen is always true, so every frame is drawn into the buffer and copied to the
            // screen at the end.
            if (!isDoubleBuffered() || offscreen) {
                // The buffer is created once, on the first paint, with the stored screen size;
                // sizeChanged() afterwards updates only the stored numbers.
                if (offscreenImage == null) {
                    offscreenImage = Image.createImage(VectorMath.screenWidth, VectorMath.screenHeight);
                    offscreenGraphics = offscreenImage.getGraphics();
                }
                g = offscreenGraphics;
            }

            switch (state) {
                case 0:
                    screens.drawScreen(g, 0);
                    break;
                case 2:
                    // showMainMenu() clears menuBackgroundDrawn, so the background is drawn once per visit
                    // and the menu paints over it afterwards.
                    if (!menuBackgroundDrawn) {
                        // Draw the menu background once.
                        screens.drawScreen(g, 1);
                        menuBackgroundDrawn = true;
                    }
                    menu.paint(g);
                    // With the slide-in animation, the menu takes input only once the slide has
                    // finished.
                    if (showPending && !menu.sliding) {
                        menu.singleStep = true;
                        menu.setCanAccept(true);
                        menu.setCanGoBack(false);
                    }
                    break;
                case 3:
                case 4:
                case 5:
                case 13:
                case 14:
                case 15:
                    menu.paint(g);
                    // Post-increment: the old value is compared. With inputLocked set and the
                    // counter reset to 0 in handleMenuAction, keys come back on the sixth frame
                    // drawn: paints 1 to 5 see 0 to 4, and paint 6 sees 5 and unlocks.
                    if (transitionTicks++ == 5 && inputLocked) {
                        inputLocked = false;
                    }
                    break;
                case 6:
                    menu.paint(g);
                    if (transitionTicks++ == 5 && inputLocked) {
                        inputLocked = false;
                    }
                    break;
                case 8:
                    screens.drawMatch(g);
                    menu.paint(g);
                    break;
                case 9:
                    if (match != null) {
                        screens.drawMatch(g);
                    }
                    break;
                case 10:
                    screens.paintDialog(g, messageLines, messageLineCount);
                    break;
                case 11:
                    screens.paintResultBanner(g, false, false);
                    break;
                case 12:
                    screens.drawScreen(g, 2);
                    break;
                case 16:
                    menu.paint(g);
                    screens.paintRanking(g, highscoreList);
                    break;
                case 18:
                    screens.paintCharacterSelect(g);
                    break;
                case 19:
                    screens.drawScreen(g, 5);
                    break;
                case 254:
                    screens.drawScreen(g, 4);
                    break;
            }
            // The check is drawn over whatever the state painted; once drawCheck reports false,
            // the canvas falls back to returnState.
            if (VectorMath.checkPending) {
                if (!VectorMath.drawCheck(g, this, Menu.backgroundImage)) {
                    setState(returnState, 0);
                }
            }
            if (!isDoubleBuffered() || offscreen) {
                screenGraphics.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            // Releases run() from waitFrame(). It is reached only when the drawing above didn't
            // throw.
            signalFrame();
        } catch (Throwable e) {
        }
    }

    public void stopThread() {
        gameThread = null;
    }

    /** Write the hiscore slot to RMS. */
    public void saveHighscore() {
        // The name typed in the entry menu is put into progress before it is added and saved.
        RecordList record = new RecordList(progress, 3, "fulbito");
        progress.name = String.valueOf(menu.nameChars);
        record.add(progress);
        record.save("fulbito");
        screens.loadSprites();
        setState(16, 0);
        display.setCurrent(this);
    }

    /**
     * Handle a command; what it does depends on its type, label and the current state.
     */
    public void handleCommand(Command command) {
        String label = command.getLabel();
        // During the match BACK switches to state 8 instead of passing to the menu.
        if (command.getCommandType() == Command.BACK) {
            // BACK - cancel/rewind
            if (state == 9) {
                setState(8, 0);
            } else {
                menu.onCommand(command);
            }
        } else if (label.equals(VectorMath.text(7))) {
            // Turned into key code -7, which the team browser treats as back.
            keyPressed(-7);
        } else if (label.equals(VectorMath.text(108))) {
            if (state == 9) {
                setState(8, 0);
            } else {
                menu.onCommand(command);
            }
        } else if (label.equals(VectorMath.text(18)) && state == 9) {
            // text(18) is the label of cmdShoot; in the match it is passed on as FIRE (game
            // action 8) with key code 0.
            match.onKey(FIRE, 0);
        } else if (label.equals(VectorMath.text(56))) {
            // Resolved per state.
            if (state == 9) {
                // cmdOk (text(56)) also acts as FIRE inside the match.
                match.onKey(FIRE, 0);
            } else if (state == 10) {
                setState(9, 0);
            } else if (state == 12 || state == 19) {
                // getKeyCode(FIRE) is the FIRE key, so keyPressed() takes its state 12/19 branch
                // and calls checkHighscore().
                keyPressed(getKeyCode(FIRE));
            } else if (state == 13) {
                saveHighscore();
            } else if (state == 16) {
                // Return to the menu the highscore list was opened from.
                if (previousState != 14) {
                    setState(2, 0);
                    menu.selected = 0;
                } else {
                    setState(14, 0);
                }
            } else if (state == 4) {
                // Language picker.
                handleMenuAction(menu.menuName, "");
            } else {
                menu.onCommand(command);
            }
        } else {
            menu.onCommand(command);
        }
    }

    /** J2ME listener callback - delegate into {@link #handleCommand}. */
    public void commandAction(Command command, Displayable displayable) {
        handleCommand(command);
    }

    /**
     * Show the top-level menu.
     *
     * @param animate when {@code true} the menu slides in instead of showing at once.
     */
    public void showMainMenu(boolean animate) {
        menu.singleStep = false;
        menu.setCanAccept(false);
        menu.setCanGoBack(false);
        menu.begin(" ");
        // Because this entry is optional, row positions shift; handleMenuAction matches entries by
        // text, not by row.
        if (VectorMath.currentLevel > 0) {
            menu.items.addElement(VectorMath.text(1));
        }
        menu.items.addElement(VectorMath.text(2));
        menu.items.addElement(VectorMath.text(3));
        menu.items.addElement(VectorMath.text(101));
        menu.items.addElement(VectorMath.text(4));
        menu.items.addElement(VectorMath.text(5));
        menu.items.addElement(VectorMath.text(6));
        menu.hasHeader = false;
        menu.needsBackground = false;
        menuBackgroundDrawn = false;
        menu.compact = true;
        if (animate) {
            menu.singleStep = false;
            menu.setCanAccept(false);
            menu.setCanGoBack(false);
            menu.startSlideIn();
            showPending = true;
            repaint();
        } else {
            repaint();
            serviceRepaints();
            // The menu is drawn once before it accepts input.
            menu.singleStep = true;
            menu.setCanAccept(true);
            menu.setCanGoBack(false);
        }
    }

    private void showNameEntry() {
        menu.begin("name");
        menu.hasHeader = true;
        menu.nameEntry = true;
        // rankIndex is zero-based, and the menu shows it plus one. Only called when rankIndex
        // isn't -1.
        menu.score = rankIndex + 1;
        menu.playerName = progress.percentLabel(progress.goals, progress.shots);
        removeCommand(cmdShoot);
        menu.showOverlay = true;
        repaint();
        serviceRepaints();
        menu.singleStep = false;
        menu.setCanAccept(true);
        menu.setCanGoBack(false);
        addCommand(cmdPause);
    }

    public void showPauseMenu() {
        removeCommand(cmdPause);
        removeCommand(cmdShoot);
        menu.begin(VectorMath.text(80));
        menu.items.addElement(VectorMath.text(81));
        menu.items.addElement(VectorMath.text(82));
        menu.hasHeader = true;
        menu.needsBackground = false;
        menu.compact = false;
        menu.showOverlay = true;
        menu.centerY = getHeight() / 2;
        menu.height = Menu.titleFont.getHeight() * 4;
        menu.singleStep = true;
        menu.setCanAccept(true);
        menu.setCanGoBack(true);
    }

    public void showDeleteHighscores() {
        menu.begin(VectorMath.text(107));
        menu.items.addElement(VectorMath.text(109));
        menu.items.addElement(VectorMath.text(110));
        menu.hasHeader = true;
        menu.compact = false;
        menu.showOverlay = true;
        repaint();
        serviceRepaints();
        menu.singleStep = true;
        menu.setCanAccept(true);
        menu.setCanGoBack(true);
    }

    public void showHighscoresMenu() {
        highscoreList = null;
        menu.begin(VectorMath.text(101));
        menu.items.addElement(VectorMath.text(102));
        menu.items.addElement(VectorMath.text(103));
        menu.items.addElement(VectorMath.text(57));
        removeCommand(cmdShoot);
        removeCommand(cmdPause);
        menu.hasHeader = false;
        menu.compact = false;
        menu.showOverlay = true;
        repaint();
        serviceRepaints();
        menu.singleStep = true;
        menu.setCanAccept(true);
        menu.setCanGoBack(true);
    }

    public void showLanguageMenu() {
        menu.begin("lang");
        menu.items.addElement("English");
        menu.items.addElement("Español");
        menu.compact = false;
        if (VectorMath.language == -1) {
            // First boot: no language chosen yet, so there is nothing to go back to.
            menu.showOverlay = false;
            menu.setCanGoBack(false);
            addCommand(cmdPause);
        } else {
            menu.showOverlay = true;
            menu.setCanGoBack(true);
        }
        menu.singleStep = true;
        menu.setCanAccept(true);
        repaint();
        serviceRepaints();
    }

    public void showOptions() {
        menu.begin(VectorMath.text(58));
        if (VectorMath.soundOn) {
            menu.items.addElement(VectorMath.text(60));
        } else {
            menu.items.addElement(VectorMath.text(61));
        }
        if (VectorMath.hintSetting == 2) {
            menu.items.addElement(VectorMath.text(113));
        } else if (VectorMath.hintSetting == 1) {
            menu.items.addElement(VectorMath.text(112));
        } else {
            menu.items.addElement(VectorMath.text(111));
        }
        menu.items.addElement(VectorMath.text(62));
        menu.items.addElement(VectorMath.text(57));
        menu.hasHeader = false;
        menu.compact = false;
        menu.showOverlay = true;
        repaint();
        serviceRepaints();
        removeCommand(cmdPause);
        menu.singleStep = true;
        menu.setCanAccept(true);
        menu.setCanGoBack(true);
    }

    public void showAbout() {
        menu.begin("about");
        menu.items.addElement("Publisher Co");
        menu.items.addElement("publisher.example");
        menu.items.addElement("");
        menu.items.addElement("Developer Co");
        menu.items.addElement("developer.example");
        menu.items.addElement("");
        menu.items.addElement("(c) 2004 Publisher Co");
        menu.items.addElement("Freekick v1.0.0");
        menu.singleStep = false;
        menu.compact = false;
        menu.showOverlay = true;
        repaint();
        serviceRepaints();
        menu.singleStep = false;
        menu.setCanAccept(true);
        menu.setCanGoBack(true);
    }

    /**
     * Only loads; playback starts in the setup of states 2, 13 and 16, or when sound is turned on.
     */
    public void loadIntro() {
        introTrack.load("/intro");
    }

    /**
     * Switch to another state and run its setup. {@code arg} is the state to
     * enter after the loading state 254.
     */
    public void setState(int newState, int arg) {
        // previousState is overwritten on every call, nested ones included, so a state entered
        // through 254, 255 or 7 sees that passing state as its previous one, not the screen the
        // user came from.
        previousState = state;
        state = newState;
        if (state == 0) {
            // Logo screen.
            screens.loadLogo();
            elapsedMs = 0;
            logoTrack.load("/gflogo");
            logoTrack.play(false);
            repaint();
            serviceRepaints();
            loadIntro();
            screens.loadSprites();
        } else if (state == 2) {
            // Main menu - reset commands and match flags.
            boolean slideIn = false;
            removeCommand(cmdPause);
            // From the logo (via 255) or the language picker, the menu slides in and the logo
            // track is released.
            if (previousState == 255 || previousState == 4) {
                introTrack.play(true);
                screens.releaseLogo();
                logoTrack.stop();
                logoTrack.close();
                slideIn = true;
                if (previousState == 4) {
                    removeCommand(cmdPause);
                }
            } else if (previousState == 254) {
                introTrack.play(true);
            }
            highscoreList = null;
            championshipWon = false;
            disqualified = false;
            hintPagesShown = false;
            screens.loadSprites();
            showMainMenu(slideIn);
            // Arriving from state 8, loading or the highscore list puts the cursor on the first row.
            if (previousState == 8 || previousState == 254 || previousState == 16) {
                menu.selected = 0;
            }
        } else if (state == 3) {
            showOptions();
        } else if (state == 4) {
            showLanguageMenu();
        } else if (state == 5) {
            showAbout();
        } else if (state == 14) {
            showHighscoresMenu();
        } else if (state == 15) {
            showDeleteHighscores();
        } else if (state == 16) {
            if (previousState == 254) {
                introTrack.play(true);
            }
            highscoreList = new RecordList(progress, 3, "fulbito");
            highscoreList.load("fulbito");
            menu.begin(highscoreList.prototype.getLabel());
            menu.hasHeader = true;
            menu.singleStep = false;
            menu.showOverlay = true;
            menu.needsBackground = true;
            menu.titleOnly = true;
            menu.setCanAccept(true);
            menu.setCanGoBack(true);
            menu.smallText = true;
            removeCommand(cmdPause);
            removeCommand(cmdShoot);
            // An empty stored list gets a single text(104) row.
            if (highscoreList.count == 0) {
                menu.items.addElement(VectorMath.text(104));
            }
        } else if (state == 6) {
            menu.begin(VectorMath.text(4));
            menu.hasHeader = true;
            menu.showOverlay = true;
            menu.compact = true;
            menu.titleOnly = true;
            menu.largeText = true;
            repaint();
            serviceRepaints();
            // wrappingText is raised only for the duration of wrapText().
            wrappingText = true;
            menu.wrapText(VectorMath.text(87), Menu.titleFont);
            wrappingText = false;
            menu.singleStep = false;
            menu.setCanAccept(true);
            menu.setCanGoBack(true);
        } else if (state == 18) {
            // Team browser.
            menu.begin(VectorMath.text(8));
            menu.hasHeader = false;
            menu.needsBackground = false;
            menu.showOverlay = true;
            menu.titleOnly = true;
            repaint();
            serviceRepaints();
            menu.singleStep = false;
            menu.setCanAccept(true);
            menu.setCanGoBack(true);
            screens.resetCharacterSelect();
        } else if (state == 255) {
            // Leaving the logo: ask for the language first if none is set.
            if (previousState == 0) {
                if (VectorMath.language == -1) {
                    setState(4, 0);
                } else {
                    setState(2, 0);
                }
            }
            if (previousState == 0) {
                if (VectorMath.language == -1) {
                    returnState = 4;
                } else {
                    returnState = 2;
                }
            }
        } else if (state == 9) {
            repaint();
            serviceRepaints();
            // Only rounds 3, 7, 13, 18 and 22 have hint pages (10 to 14). Once one is shown,
            // hintPagesShown blocks the rest until the main menu clears it.
            boolean roundHasHints = loadedLevel == 3 || loadedLevel == 7 || loadedLevel == 13
                || loadedLevel == 18 || loadedLevel == 22;
            if (roundHasHints && (previousState == 7 || loadedLevel != 0 && loadedLevel != 1 && loadedLevel != 2 && loadedLevel != previousLevel) && !hintPagesShown) {
                if (loadedLevel == 3) {
                    showMessagePage(10);
                } else if (loadedLevel == 7) {
                    showMessagePage(11);
                } else if (loadedLevel == 13) {
                    showMessagePage(12);
                } else if (loadedLevel == 18) {
                    showMessagePage(13);
                } else if (loadedLevel == 22) {
                    showMessagePage(14);
                }
                // showMessagePage() has already moved to state 10; these flags are set after that
                // nested call returns.
                roundHintPage = true;
                hintPagesShown = true;
                minuteShown = false;
                previousLevel = loadedLevel;
            } else if (firstHintPending) {
                roundHintPage = false;
                showMessagePage(0);
                firstHintPending = false;
            } else if (previousState == 8 || loadedLevel == 0 || loadedLevel == 1 || loadedLevel == 2 || minuteShown) {
                menu.begin("nolisten");
                menu.hasHeader = false;
                menu.singleStep = false;
                menu.setCanGoBack(false);
                // In phase 2 the continue command takes the place of menu accept.
                if (match.phase == 2) {
                    menu.setCanAccept(false);
                    addCommand(cmdShoot);
                } else {
                    menu.setCanAccept(true);
                    removeCommand(cmdShoot);
                }
                addCommand(cmdPause);
            } else {
                // Shows the minute of the next attempt once; minuteShown then sends the next entry
                // into state 9 to the "nolisten" branch.
                showMessagePage(255);
                minuteShown = true;
            }
        } else if (state == 8) {
            showPauseMenu();
        } else if (state == 10) {
            menu.begin("nolisten");
            menu.singleStep = false;
            removeCommand(cmdShoot);
            removeCommand(cmdPause);
            menu.setCanAccept(true);
            menu.setCanGoBack(false);
            addCommand(cmdPause);
        } else if (state == 13) {
            introTrack.play(true);
            if (rankIndex != -1) {
                showNameEntry();
            }
        } else if (state == 11) {
            screens.setMessage(false, false);
            menu.begin("shot_ended");
            menu.hasHeader = false;
            menu.needsBackground = false;
            removeCommand(cmdShoot);
            menu.singleStep = false;
            menu.setCanAccept(true);
            menu.setCanGoBack(false);
            addCommand(cmdPause);
        } else if (state == 254) {
            // Loading state: set up or tear down the match, then enter state arg.
            menu.singleStep = false;
            menu.canAccept = false;
            menu.canGoBack = false;
            repaint();
            serviceRepaints();
            removeCommand(cmdPause);
            menu.setCanAccept(false);
            menu.setCanGoBack(false);
            repaint();
            serviceRepaints();
            // Coming from the shot-ended screen, the match is not torn down here; states 12 and 19
            // dispose of it themselves.
            if (previousState == 11) {
                setState(arg, 0);
                return;
            }
            // Args 2, 13 and 16 free the match, if any, and bring back the menu sprites and intro.
            // Arg 7 stops the intro and builds a match only if none exists.
            switch (arg) {
                case 2:
                case 13:
                case 16:
                    if (match != null) {
                        match.dispose();
                        match.releaseActors();
                        match = null;
                        screens.releaseMatchResources();
                    }
                    VectorMath.saveSettings();
                    loadIntro();
                    screens.loadSprites();
                    break;
                case 7:
                    // The intro is closed for the match and loaded again by loadIntro() when the
                    // match is torn down.
                    introTrack.stop();
                    introTrack.close();
                    screens.unloadSprites();
                    screens.loadField();
                    if (match == null) {
                        match = new PenaltyLevel(this);
                        // The screen renderer was given the still-null match in the constructor,
                        // so it gets the new one here.
                        screens.match = match;
                    }
                    break;
            }
            setState(arg, 0);
        } else if (state == 7) {
            // Start the next round.
            screens.resetFlags();
            // Outcome 1 loads level 0. Otherwise the level follows VectorMath.currentLevel, and the
            // old level is kept in previousLevel.
            if (match.outcome == 1) {
                loadedLevel = 0;
            } else {
                previousLevel = loadedLevel;
                loadedLevel = VectorMath.currentLevel;
                if (previousLevel != VectorMath.currentLevel || previousState == 254) {
                    match.rescheduleAttempts = true;
                    minuteShown = false;
                } else {
                    minuteShown = false;
                }
            }
            match.reset();
            try {
                match.loadLevel(loadedLevel);
            } catch (Exception e) {
            }
            // firstHintPending makes the next entry into state 9 show hint page 0 once.
            if (VectorMath.hintSetting == 0 || hintsOnce) {
                firstHintPending = true;
            }
            setState(9, 0);
        } else if (state == 19) {
            match.dispose();
            match.releaseActors();
            match = null;
            screens.unloadSprites();
            screens.setMessage(false, true);
            menu.begin("winner");
            menu.singleStep = false;
            menu.setCanAccept(false);
            menu.setCanGoBack(false);
            addCommand(cmdPause);
            disqTrack.load("/disq");
            disqTrack.play(false);
        } else if (state == 12) {
            match.dispose();
            match.releaseActors();
            match = null;
            screens.unloadSprites();
            screens.loadWinnerResources();
            screens.setMessage(true, false);
            menu.begin("winner");
            menu.singleStep = false;
            menu.setCanAccept(false);
            menu.setCanGoBack(false);
            addCommand(cmdPause);
            winTrack.load("/win");
            winTrack.play(false);
        }
    }

    /**
     * After the result screen: go to name entry if the entry makes it into the
     * stored list, else to the highscore list.
     */
    public void checkHighscore() {
        // A shot count below 1 skips the stored-list lookup and goes straight to the highscore list.
        if (progress.shots < 1) {
            setState(254, 16);
        } else {
            RecordList current = new RecordList(progress, 3, "fulbito");
            current.load("fulbito");
            rankIndex = current.indexOf(progress);
            if (rankIndex >= 0) {
                setState(254, 13);
            } else {
                setState(254, 16);
            }
        }
    }

    public void handleMenuAction(String menuName, String choice) {
        // A pending check is dismissed first, whatever was chosen.
        if (VectorMath.checkPending) {
            VectorMath.checkPending = false;
            setState(returnState, 0);
        } else if (menuName == "winner") {
            checkHighscore();
        } else if (menuName == "shot_ended") {
            menu.singleStep = false;
            menu.setCanAccept(false);
            // The round advances only for outcomes 2 and 3; any other outcome plays the same round
            // again.
            menu.setCanGoBack(false);
            if (match.outcome == 2 || match.outcome == 3) {
                VectorMath.currentLevel++;
            }
            if (disqualified) {
                setState(254, 19);
            } else {
                if (VectorMath.currentLevel > VectorMath.maxRounds) {
                    // -1 also hides the continue entry of the main menu, which needs round > 0.
                    VectorMath.currentLevel = -1;
                    championshipWon = true;
                    setState(254, 12);
                } else {
                    setState(7, 0);
                }
            }
        } else if (choice == VectorMath.text(1)) {
            setState(254, 7);
        } else if (choice == VectorMath.text(2)) {
            setState(18, 0);
        } else if (choice == VectorMath.text(3)) {
            setState(3, 0);
        } else if (choice == VectorMath.text(5)) {
            setState(5, 0);
        } else if (choice == VectorMath.text(4)) {
            inputLocked = true;
            transitionTicks = 0;
            setState(6, 0);
        } else if (choice == VectorMath.text(101)) {
            setState(14, 0);
        } else if (choice == VectorMath.text(102)) {
            setState(16, 0);
        } else if (choice == VectorMath.text(103)) {
            setState(15, 0);
        } else if (choice == VectorMath.text(109)) {
            if (state == 15) {
                // Overwrites the stored "fulbito" list with one built from a new RankedEntry.
                RecordList temp = new RecordList(new RankedEntry(), 3);
                temp.save("fulbito");
                setState(14, 0);
            }
        } else if (choice == VectorMath.text(110)) {
            if (state == 15) {
                setState(14, 0);
            }
        } else if (choice == VectorMath.text(6)) {
            midlet.quit();
        } else if (choice == VectorMath.text(81)) {
            screens.resetFlags();
            setState(9, 0);
        } else if (choice == VectorMath.text(82)) {
            // Holds the canvas's monitor, so the frame loop doesn't update the match while this
            // passes through state 9 and disposes of it.
            synchronized (this) {
                screens.resetFlags();
                setState(9, 0);
                removeCommand(cmdShoot);
                removeCommand(cmdPause);
                repaint();
                serviceRepaints();
                setState(254, 2);
            }
        } else if (choice == VectorMath.text(56)) {
            // From the highscore list, confirm goes to the main menu only after a finished game
            // (championshipWon).
            if (state == 5 || state == 6 || (championshipWon && state == 16)) {
                setState(2, 0);
            } else if (state == 10) {
                menu.singleStep = false;
                menu.setCanAccept(false);
                menu.setCanGoBack(false);
                setState(9, 0);
            } else if (state == 18) {
                // New game from the team browser: round 1, cleared score fields, and the shown
                // page as the team, also kept in progress.strikerIndex.
                VectorMath.currentLevel = 1;
                VectorMath.strikerIndex = screens.pageIndex;
                progress.goals = 0;
                progress.shots = 0;
                VectorMath.goals = 0;
                VectorMath.shots = 0;
                progress.strikerIndex = VectorMath.strikerIndex;
                screens.resetFlags();
                setState(254, 7);
            }
        } else if (choice == VectorMath.text(57)) {
            if (state == 8) {
                screens.resetFlags();
                setState(9, 0);
            } else if (state == 5 || state == 6 || state == 14 || state == 18) {
                setState(2, 0);
            } else if (state == 15) {
                setState(14, 0);
            } else if (state == 16) {
                if (championshipWon) {
                    setState(2, 0);
                } else {
                    setState(14, 0);
                }
            } else if (state == 3) {
                menu.singleStep = false;
                menu.setCanAccept(false);
                menu.setCanGoBack(false);
                // hintsOnce is latched only here and in start(), so a change of the hint setting affects
                // firstHintPending once the options are left.
                hintsOnce = VectorMath.hintSetting == 1;
                VectorMath.saveSettings();
                setState(2, 0);
            } else {
                setState(state - 1, 0);
            }
        } else if (choice == VectorMath.text(62)) {
            setState(4, 0);
        } else if (choice == VectorMath.text(113)) {
            VectorMath.hintSetting = 0;
            int temp = menu.selected;
            setState(3, 0);
            menu.selected = temp;
        } else if (choice == VectorMath.text(112)) {
            VectorMath.hintSetting = 2;
            int temp = menu.selected;
            setState(3, 0);
            menu.selected = temp;
        } else if (choice == VectorMath.text(111)) {
            VectorMath.hintSetting = 1;
            int temp = menu.selected;
            setState(3, 0);
            menu.selected = temp;
        } else if (choice == VectorMath.text(60)) {
            // Music stops at once, and the options menu is rebuilt so the row shows the new
            // setting.
            VectorMath.soundOn = false;
            introTrack.stop();
            setState(3, 0);
        } else if (choice == VectorMath.text(61)) {
            VectorMath.soundOn = true;
            introTrack.play(true);
            setState(3, 0);
        } else if (menuName == "lang") {
            menu.setCanGoBack(false);
            menu.setCanAccept(false);
            // The language index is the picked row. On first boot this goes to the main menu,
            // otherwise back to state 3.
            int previous = VectorMath.language;
            VectorMath.language = menu.selected;
            VectorMath.saveSettings();
            // Recreated so the command labels use the new language.
            initCommands();
            if (previous == -1) {
                setState(2, 0);
            } else {
                setState(state - 1, 0);
            }
        }
    }

    /**
     * Map a raw key to the action of the current state.
     */
    public void keyPressed(int keyCode) {
        // While locked, both presses and releases are dropped.
        if (inputLocked) {
            return;
        }
        // Key code -6 is accepted as confirm next to FIRE, and -7 as back in the team browser.
        int action = getGameAction(keyCode);
        if (state == 9) {
            match.onKey(action, keyCode);
        } else if (state == 5) {
            setState(2, 0);
        } else if (state == 13 && (action == FIRE || keyCode == -6)) {
            saveHighscore();
        } else if (state == 18) {
            if (action == FIRE || keyCode == -6) {
                handleMenuAction(menu.menuName, VectorMath.text(56));
            } else if (keyCode == -7) {
                handleMenuAction(menu.menuName, VectorMath.text(57));
            } else if (action == LEFT) {
                // Only one slide runs at a time, and pageIndex stays within 0 to 2.
                if (!screens.slideLeft && !screens.slideRight && screens.pageIndex > 0) {
                    screens.pageIndex--;
                    screens.slideLeft = true;
                    screens.drawSlide = true;
                    screens.drawTextLine = true;
                    screens.drawRatings = true;
                    screens.drawArrows = true;
                }
            } else if (action == RIGHT) {
                if (!screens.slideLeft && !screens.slideRight && screens.pageIndex < 2) {
                    screens.pageIndex++;
                    screens.slideRight = true;
                    screens.drawSlide = true;
                    screens.drawTextLine = true;
                    screens.drawRatings = true;
                    screens.drawArrows = true;
                }
            }
        } else if (state == 16) {
            if (previousState != 14) {
                setState(2, 0);
            } else {
                setState(14, 0);
            }
        } else if (state == 3) {
            // -6 is kept from the menu in the options state.
            if (keyCode != -6) {
                menu.onKey(action, keyCode);
            }
        } else if (state >= 2 && state < 9 || state == 14 || state == 15 || state == 13) {
            if (keyCode != -6) {
                menu.onKey(action, keyCode);
            }
        } else if (state == 11) {
            handleMenuAction("shot_ended", "");
        } else if (state == 12 || state == 19) {
            if (action == FIRE || keyCode == -6) {
                checkHighscore();
            }
        } else if (state == 10) {
            if (action == FIRE || keyCode == -6) {
                setState(9, 0);
            }
        } else if (state == 0) {
            // Any key cuts the logo short.
            setState(255, 0);
        }
    }

    /**
     * Releases are passed on only to the match.
     */
    public void keyReleased(int keyCode) {
        if (inputLocked) {
            return;
        }
        int action = getGameAction(keyCode);
        if (state == 9) {
            match.onKeyReleased(action, keyCode);
        }
    }

    /** Fill the message panel lines for the given page and show them. */
    public void showMessagePage(int mode) {
        switch (mode) {
            case 0:
                messageLines[0] = VectorMath.text(88);
                messageLines[1] = VectorMath.text(89);
                messageLines[2] = VectorMath.text(90);
                if (VectorMath.text(91) != "") {
                    messageLines[3] = VectorMath.text(91);
                    messageLineCount = 4;
                } else {
                    messageLineCount = 3;
                }
                break;
            case 1:
                messageLineCount = 4;
                messageLines[0] = VectorMath.text(92);
                messageLines[1] = VectorMath.text(93);
                messageLines[2] = VectorMath.text(94);
                messageLines[3] = VectorMath.text(95);
                break;
            case 2:
                messageLineCount = 3;
                messageLines[0] = VectorMath.text(96);
                messageLines[1] = VectorMath.text(97);
                messageLines[2] = VectorMath.text(98);
                break;
            case 10:
                messageLineCount = 6;
                messageLines[0] = VectorMath.text(27);
                messageLines[1] = VectorMath.text(28);
                messageLines[2] = VectorMath.text(29);
                messageLines[3] = VectorMath.text(30);
                messageLines[4] = VectorMath.text(31);
                messageLines[5] = VectorMath.text(32);
                break;
            case 11:
                messageLineCount = 6;
                messageLines[0] = VectorMath.text(33);
                messageLines[1] = VectorMath.text(34);
                messageLines[2] = VectorMath.text(35);
                messageLines[3] = VectorMath.text(36);
                messageLines[4] = VectorMath.text(37);
                messageLines[5] = VectorMath.text(38);
                break;
            case 12:
                messageLineCount = 5;
                messageLines[0] = VectorMath.text(39);
                messageLines[1] = VectorMath.text(40);
                messageLines[2] = VectorMath.text(41);
                messageLines[3] = VectorMath.text(42);
                messageLines[4] = VectorMath.text(43);
                break;
            case 13:
                messageLineCount = 6;
                messageLines[0] = VectorMath.text(44);
                messageLines[1] = VectorMath.text(45);
                messageLines[2] = VectorMath.text(46);
                messageLines[3] = VectorMath.text(47);
                messageLines[4] = VectorMath.text(48);
                messageLines[5] = VectorMath.text(49);
                break;
            case 14:
                messageLineCount = 6;
                messageLines[0] = VectorMath.text(50);
                messageLines[1] = VectorMath.text(51);
                messageLines[2] = VectorMath.text(52);
                messageLines[3] = VectorMath.text(53);
                messageLines[4] = VectorMath.text(54);
                messageLines[5] = VectorMath.text(55);
                break;
            case 255:
                messageLineCount = 1;
                // Values up to 45 use text(12); larger ones use text(13) and count from 45.
                // Example: 30 shows 30, and 52 shows 7.
                int minute = match.attemptMinutes[match.attempts];
                String prefix = minute <= 45 ? VectorMath.text(12) : VectorMath.text(13);
                if (minute > 45) minute -= 45;
                messageLines[0] = prefix + " - " + minute + " " + VectorMath.text(14);
                break;
        }
        // Every page ends in state 10, which draws messageLines up to messageLineCount.
        setState(10, 0);
    }

    /**
     * MIDP callback - store the new screen size.
     */
    public void sizeChanged(int width, int height) {
        VectorMath.screenWidth = (short) width;
        VectorMath.screenHeight = (short) height;
    }

    /**
     * Release the render thread after {@code paint()} has drawn a frame.
     */
    public void signalFrame() {
        synchronized (frameLock) {
            // Set to 1, not incremented, so several paints between two waits release run() only
            // once.
            frameReady = 1;
            frameLock.notifyAll();
        }
    }

    /** Pause the producer thread until {@code paint()} has notified. */
    public void waitFrame() {
        // Each wait consumes one signal. frameReady is cleared here, so run() goes on only after a
        // paint that happened since the last wait; the loop guards against wakeups that arrive
        // without a signal.
        synchronized (frameLock) {
            while (frameReady <= 0) {
                try {
                    frameLock.wait();
                } catch (InterruptedException x) {
                }
            }
            frameReady = 0;
        }
    }
}
