/*
 * Plays one set-piece shot at a goal and reports the result as an outcome code. The constructor
 * loads sounds, sets the goal-plane vectors, creates six Shot actors and calls reset(); loadLevel
 * then places the actors and the ball. While ready is true, each update() call swings a meter, and
 * three FIRE presses in onKey fix direction, then lift and spin, then power and launch. After
 * launch, the actor at startActor runs until atRest; then each tick runs updatePhysics,
 * checkCollisions and updateActors on the shared ballPos, ballVel, aimDir and shotPower. Once
 * outcome is nonzero, the class waits out restTimer, updates the tallies and calls
 * screen.setState(11, 0).
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;

/**
 * Positions, velocities and angles are all integers, and every division truncates, so small values
 * often round to zero.
 */
public class PenaltyLevel implements GameLevel {

	// ── Constantes de estado ──
	private static final int AIMING      = 0;
	/**
	 * POWERING is where the arrow keys set lift (aimX) and spin (aimY), and IN_PLAY is where the
	 * power meter swings; the ball is launched only by FIRE during IN_PLAY.
	 */
	private static final int POWERING    = 1;
	private static final int IN_PLAY     = 2;

	public Shot[] actors;
	public FreekickCanvas screen;
	public boolean caught;
	public boolean ready;
	/**
	 * Wind direction per axis: x and z come from randomInt(3) - 1 and are never both 0 after
	 * reset(); y is always 0.
	 */
	public int[] curWind = new int[3];
	/**
	 * Outcome codes: 0 undecided, 1 caught, 2 goal, 3 goal after foul, 4 behind the line without
	 * scoring, 5 post or crossbar, 6 hit the keeper, 7 out of field or timed out, 8 hit the wall.
	 */
	public int outcome;
	public boolean skipActorDelays;
	public int actorCount;
	public int maxAttempts;
	/**
	 * Counts shots that end neither in a goal nor in a catch; reaching maxAttempts steps the
	 * difficulty down and sets screen.disqualified.
	 */
	public int attempts;
	public boolean rescheduleAttempts = false;
	/**
	 * Holds the maxAttempts thresholds filled by loadLevel; its 20 entries mean maxAttempts must
	 * stay at or below 20.
	 */
	public int[] attemptMinutes = new int[20];
	/**
	 * Lift selector, kept within -8..10 by updateMeters; reset() puts it at 1, which gives
	 * liftAngle 17.
	 */
	public int aimX = 1;
	/**
	 * Horizontal aim angle fed to sinOf/cosOf on the first FIRE; it swings between about aimMin
	 * and aimMax.
	 */
	public int aimSwing;
	/**
	 * Power meter value, swinging between about 1000 and 3000 during IN_PLAY; the third FIRE turns
	 * it into shotPower.
	 */
	public int power;
	/**
	 * Spin selector, kept within -12..12; the second FIRE maps it to spinTarget -500..500.
	 */
	public int aimY = 0;
	public int phase = 0;

	// ── Planos de la portería ──
	private int[] targetGoal = new int[3];
	/**
	 * Together with targetGoal (0, 0, -87) and topBar (0, 15, 0), this vector acts as a plane
	 * normal. targetGoal points along -z for the goal line and nets, this one along -x for the
	 * posts and side nets, and topBar along +y for the bar height. All three serve both the goal
	 * test and reflect.
	 */
	private int[] targetOnGoal = new int[3];
	private int[] topBar = new int[3];

	/**
	 * Last arrow pressed in POWERING: 1 up, 2 down, 3 left, 4 right; 0 before any press.
	 */
	private int aimKey = 0;
	private boolean keyHeld;
	private boolean keyReady = true;
	private boolean introPending = true;
	private boolean kickSoundPending = true;
	private boolean hintPending = true;
	private boolean whistlePending = true;
	public boolean showBall = true;
	public boolean showShadow = true;
	public boolean showMeters = true;
	private boolean firstShot = true;
	/**
	 * Set only by the training layout; the keeper picks one random zone on its first onTarget
	 * tick, and the flag then clears.
	 */
	private boolean spawnRandom = false;
	/**
	 * Set when a defender kicks the ball; a goal then scores as outcome 3, and the marker's catch
	 * check stops.
	 */
	public boolean foul;

	// ── Choques con postes, larguero y red ──
	private boolean hitLeftPost;
	/**
	 * While one of these flags stays true, its collision cannot fire again, so a ball lingering
	 * inside a box is reflected once.
	 */
	private boolean hitRightPost;
	private boolean hitCrossbar;
	private boolean nearPost;
	private boolean hitBackboard;
	private boolean hitNet;
	private boolean hitSideNet;
	private boolean hitBarrier;
	private boolean hitGround;

	/**
	 * Scratch vectors holding the ball position relative to goal-frame corners for the dot-product
	 * tests in checkCollisions.
	 */
	private int[] offsetA = new int[3];
	private int[] offsetB = new int[3];
	private int[] offsetC = new int[3];
	public int[] startPos = new int[3]; // posición inicial {x, y, z}
	private int[] proj3d;
	/**
	 * Direction flag shared by the aim meter and the power meter; reset() sets it true.
	 */
	private boolean swingUp;
	/**
	 * Counts update() calls to wait after an outcome before tallying; reset() sets it to 30.
	 */
	private int restTimer;
	private int shotTimeout;
	/**
	 * Bounds for aimSwing, chosen by loadLevel from the exact ball spot.
	 */
	private int aimMax;
	private int aimMin;
	public int startActor;   // index en actors[] del inicial
	public int powerUpIndex;    // index en actors[] del power-up
	public int wallIndex;     // index en actors[] de la barrera
	public int defenderIndex;
	public int markerIndex;
	public int keeperIndex;

	// ── Sonidos ──
	public MidiPlayer kickSound = new MidiPlayer();
	public MidiPlayer blopSound = new MidiPlayer();
	public MidiPlayer caughtSound = new MidiPlayer();
	public MidiPlayer goalSound = new MidiPlayer();
	public MidiPlayer defaultSound = new MidiPlayer();
	public MidiPlayer goalMiss = new MidiPlayer();

	/**
	 * Set only when the ball hits an actor; while it is true, applySpin no longer runs.
	 */
	public boolean bounced; // si ya hubo rebote
	/**
	 * Horizontal-speed measure recomputed in applySpin; it sets how fast spin ramps.
	 */
	private int dragCoeff;
	public boolean peaked;
	public int windStrength;
	/**
	 * Speed of the ball after launch; reflect divides it by the restitution on each hit, and the
	 * defender kick replaces it.
	 */
	public int shotPower;
	/**
	 * Launch elevation, 0..35, derived from aimX on the second FIRE.
	 */
	public int liftAngle;
	/**
	 * Current curl; applySpin ramps it toward spinTarget and then back toward zero.
	 */
	public int spin;
	/**
	 * Sideways push applied this step: spin times lateralForce2, divided by 1000.
	 */
	public int[] lateralForce1 = new int[2];
	public int[] lateralForce2 = new int[2];
	/**
	 * Ball position before the current physics step; the side-net tests read its x to tell which
	 * side the ball came from.
	 */
	public int[] prevPos = new int[3];
	public int spinTarget;
	private boolean keeperFlipped;
	public int[] ballPos = new int[3];
	/**
	 * It is halved on every ground contact.
	 */
	public int bounceVel; // velocidad Y en rebote
	public int savedVelZ;
	public int savedVelX;
	public int screenX;
	public int screenY;
	public int shadowX;
	public int shadowY;
	public int[] ballVel = new int[3];
	public int[] aimDir = new int[3];

	// ── Constructor ──

	public PenaltyLevel(FreekickCanvas parent) {
		// parent and parent.screens must already exist, since reset() below writes
		// screen.screens.aimLinePending.
		this.screen = parent;
		// cargar sonidos antes de crear actors
		loadSounds();
		int i = 0;
		targetGoal[i++] = 0;
		targetGoal[i++] = 0;
		targetGoal[i] = -87;
		i = 0;
		targetOnGoal[i++] = -320;
		targetOnGoal[i++] = 0;
		targetOnGoal[i] = 0;
		i = 0;
		topBar[i++] = 0;
		topBar[i++] = 15;
		topBar[i] = 0;

		i = 0;
		// startPos is still all zero here, so the ball sits at the origin until loadLevel sets a
		// spot.
		ballPos[i++] = startPos[0];
		ballPos[i++] = startPos[1];
		ballPos[i] = startPos[2];

		i = 0;
		// Java evaluates the i++ arguments left to right, so this passes ballPos[0], [1] and [2]
		// in order.
		proj3d = VectorMath.project( ballPos[i++], ballPos[i++], ballPos[i]);
		screenX = proj3d[0];
		screenY = proj3d[1];

		peaked = false;

		// Six slots are made; loadLevel fills actors[0..actorCount-1], so a level must not list
		// more than six actors.
		actors = new Shot[6];
		i = 0;
		while (i < 6) {
			actors[i++] = new Shot();
		}

		reset();
	}

	// ── Física del balón: viento, gravedad, rozamiento ──
	public void updatePhysics(int timeStep) {
		// Moves the ball with the velocity from the previous step, then adjusts the velocity;
		// timeStep 50 and ballVel[0] 2000 move x by 100.
		ballPos[0] += ballVel[0] * timeStep / 1000;
		ballPos[1] += ballVel[1] * timeStep / 1000;
		ballPos[2] += ballVel[2] * timeStep / 1000;
		// Wind pushes only an airborne, undecided ball: with windStrength 3, each windy axis gains
		// ±3 per call, whatever timeStep is.
		if (ballPos[1] != 0 && outcome == 0) {
			ballVel[0] += curWind[0] * windStrength;
			ballVel[1] += curWind[1] * windStrength;
			ballVel[2] += curWind[2] * windStrength;
		}
		// Gravity grows with the square of timeStep: timeStep 50 gives 50*50*350/10000 = 87
		// (truncated) per call.
		if (ballPos[1] > 0) {
			ballVel[1] = ballVel[1] - timeStep * timeStep * 350 / 10000;
		}
		// Spin curls the ball only while it is airborne and before it has rebounded off an actor.
		if (!bounced) {
			if (ballPos[1] != 0) {
				applySpin(timeStep);
			}
		}
		// Puts a ball that sank below ground back at height 0 so the ground branch below runs.
		if (ballPos[1] <= -1) {
			ballPos[1] = 0;
		}
		// On the ground, horizontal speeds under 120 in magnitude stop dead, and the others lose
		// timeStep/1000 of themselves (5% at timeStep 50).
		if (ballPos[1] == 0) {
			if (-120 < ballVel[0] && ballVel[0] < 120) {
				ballVel[0] = 0;
			}
			ballVel[2] = ballVel[2] - timeStep * ballVel[2] / 1 / 1000;
			if (-120 < ballVel[2] && ballVel[2] < 120) {
				ballVel[2] = 0;
			}
			// The rebound ignores the current fall speed: the ball leaves with half the last
			// bounce speed, and bounceVel keeps that half, so a launch of 800 gives rebounds of
			// 400, 200, 100 and so on.
			ballVel[1] = bounceVel / 2;
			bounceVel = ballVel[1];
			ballVel[0] = ballVel[0] - timeStep * ballVel[0] / 1 / 1000;
		}
		// Air drag is a tenth of ground friction; with integer division, a speed of 100 at
		// timeStep 50 loses 50*100/10/1000 = 0, so slow airborne balls keep their speed.
		if (ballPos[1] != 0) {
			ballVel[0] = ballVel[0] - timeStep * ballVel[0] / 10 / 1000;
			ballVel[2] = ballVel[2] - timeStep * ballVel[2] / 10 / 1000;
		}
		// Screen point for the ball and, projected at height 0, for its shadow.
		int[] screenPos = VectorMath.project(ballPos[0], ballPos[1],
				ballPos[2]);
		screenX = screenPos[0];
		screenY = screenPos[1];
		int[] shadowPos = VectorMath.project(ballPos[0], 0, ballPos[2]);
		shadowX = shadowPos[0];
		shadowY = shadowPos[1];
	}

	// ── Efecto (curva lateral) ──
	private void applySpin(int dt) {
		// dragCoeff grows with horizontal speed: a speed of 1000 passes 1000000/100000 = 10 to
		// VectorMath.sqrt, and each spin step below is dragCoeff*10.
		dragCoeff = VectorMath.sqrt((ballVel[0]*ballVel[0] + ballVel[2]*ballVel[2])/100000);
		// lateralForce2 is refreshed only after it is used, so each push uses the direction stored
		// on the previous call, which is (0, 0) before any call has set it.
		lateralForce1[0] = spin * lateralForce2[0]/1000;
		lateralForce1[1] = spin * lateralForce2[1]/1000;
		// The force is applied with dt squared: spin 500 and a sideways direction of 1000 give
		// force 500, which at dt 50 changes the velocity by 50*50*500/10000 = 125.
		ballVel[0] += dt*dt*lateralForce1[0]/10000;
		ballVel[2] += dt*dt*lateralForce1[1]/10000;
		// (-z, x) of aimDir is the horizontal perpendicular to the flight, so spin pushes the ball
		// sideways.
		lateralForce2[0] = -aimDir[2];
		lateralForce2[1] = aimDir[0];
		// For a positive spinTarget, spin climbs by dragCoeff*10 until it reaches the target,
		// peaked latches, and spin then falls back toward 0; negative or zero targets mirror this.
		// A step can overshoot: target 500 with steps of 30 stops at 510.
		if(spinTarget > 0) {
			if(!peaked) {
				if(spin < spinTarget)
					spin += dragCoeff*10;
				else
					peaked = true;
			}
			else if(spin > 0) {
				spin -= dragCoeff*10;
			}
		}
		else if(!peaked) {
			if(spin > spinTarget)
				spin -= dragCoeff*10;
			else
				peaked = true;
		}
		else if (spin < 0) {
			spin += dragCoeff*10;
		}
	}

	/**
	 * The players are fields shared by update, onKey, checkCollisions and updateActors; dispose()
	 * closes them.
	 */
	private void loadSounds() {
		kickSound.load("/pelota");
		blopSound.load("/click");
		caughtSound.load("/silbato");
		goalSound.load("/gol");
		goalMiss.load("/miss_hv");
		defaultSound.load("/miss_lt");
	}

	// ── Cleanup ──

	public void dispose() {
		// After this the players are null, so update, onKey and the collision code must not run
		// again on this level.
		kickSound.close();
		blopSound.close();
		caughtSound.close();
		goalSound.close();
		defaultSound.close();
		goalMiss.close();
		kickSound = null;
		blopSound = null;
		caughtSound = null;
		goalSound = null;
		defaultSound = null;
		goalMiss = null;
	}

	// ── Reset round ──

	public void reset() {
		// Prepares a new shot from the current startPos, leaving the level layout, aimSwing and
		// the attempt counters as they are.
		ready = true;
		int i;
		// el viento nunca puede ser nulo en ambos ejes
		do {
			i = 0;
			// Each axis is randomInt(3) - 1; the loop redraws until x or z is nonzero, so there is
			// always some wind.
			curWind[i++] = VectorMath.randomInt( 3) - 1;
			curWind[i++] = 0;
			curWind[i] = VectorMath.randomInt( 3) - 1;
		} while (curWind[0] == 0 && curWind[2] == 0);
		windStrength = 3;
		phase = AIMING;
		screen.screens.aimLinePending = true;
		ballPos[0] = startPos[0];
		ballPos[1] = startPos[1];
		ballPos[2] = startPos[2];
		peaked = false;
		bounced = false;
		aimX = 1;
		aimY = 0;
		power = 0;
		outcome = 0;
		skipActorDelays = false;
		keyHeld = false;
		foul = false;
		hitLeftPost = false;
		hitRightPost = false;
		hitCrossbar = false;
		nearPost = false;
		hitNet = false;
		hitSideNet = false;
		hitBarrier = false;
		hitGround = false;
		swingUp = true;
		caught = false;
		// shotTimeout and restTimer count update() calls, not time.
		shotTimeout = 80;
		restTimer = 30;
		keyReady = true;
		introPending = true;
		kickSoundPending = true;
		hintPending = true;
		whistlePending = true;
	}

	/**
	 * Cancels each placed actor's timer, drops the actor, then drops the array; only the first
	 * actorCount slots are touched. loadLevel and update cannot run again until actors is rebuilt.
	 */
	public void releaseActors() {
		if (actors != null) {
			int i = 0;
			while (i < actorCount) {
				if (actors[i].shotTimer.timer != null) {
					actors[i].shotTimer.timer.cancel();
					actors[i].shotTimer.timer = null;
					actors[i].shotTimer.task = null;
				}
				actors[i] = null;
				i++;
			}
			actors = null;
		}
	}

	// ── Cargar actors desde levels.lvl ──

	public void loadLevel(int levelIndex) throws IOException {
    // Levels 0, 1 and 2 share one built-in layout; any other index is read from /levels.lvl.
    if (levelIndex == 0 || levelIndex ==1 || levelIndex == 2) {
      // niveles fijos de entrenamiento
      int i = 0;
      // Training layout: the ball sits at (-500, 0, 800), actor 0 is the type 30 actor placed
      // below, actor 1 is a power-up and actor 2 is the keeper, and keeperFlipped keeps whatever
      // value it last had.
      startPos[i++] = -500;
      startPos[i++] = 0;
      startPos[i] = 800;
      actorCount = 3;
      startActor = 0;
      powerUpIndex = 1;
      keeperIndex = 2;
      i = 0; for (;i < actorCount; ++i) {
          actors[i].prevBallPos[0] = actors[i].ballPos[0];
          actors[i].prevBallPos[1] = actors[i].ballPos[1];
          actors[i].prevBallPos[2] = actors[i].ballPos[2];
      }
      actors[powerUpIndex].start(60, -1000, 0, 400);
      actors[keeperIndex].start(10, 100, 0, 150);
      actors[keeperIndex].setLongShot(keeperFlipped);
      // Makes the keeper choose a random dive zone on its first onTarget tick.
      spawnRandom = true;
    } else {
      try {
        // A missing resource or a short file throws inside this try and is swallowed by the catch,
        // leaving earlier field values in place for the placement code below.
        DataInputStream levelData = new DataInputStream(getClass().getResourceAsStream("/levels.lvl"));
        // The file holds an int level count, then one int offset per level, then the level
        // records. With nLevels 10 and levelIndex 4, the code skips 12 bytes and reads the fourth
        // offset. It then skips the 24 bytes of the remaining six offsets plus that offset, so
        // offsets count from the end of the table.
        int nLevels = levelData.readInt();
        levelData.skipBytes((levelIndex - 1) * 4);
        levelData.skipBytes((nLevels - levelIndex) * 4 + levelData.readInt());
        // Each actor is a type byte, three ints for x, y and z, then extra bytes that depend on
        // the type. A type with no case reads no extra bytes, so records must match these cases
        // exactly or the rest of the file is misread.
        actorCount = levelData.readUnsignedByte();
        for (int i = 0; i < actorCount; ++i) {
          int lBallPosX, lBallPosY, lBallPosZ;

          int type = levelData.readUnsignedByte();
          lBallPosX = levelData.readInt();
          lBallPosY = levelData.readInt();
          lBallPosZ = levelData.readInt();

            switch (type) {
              // keeper
              case 10: {
                // The keeper's one extra byte is a boolean facing flag, also kept in
                // keeperFlipped.
                keeperFlipped = levelData.readBoolean();
                actors[i].start(type, lBallPosX, lBallPosY, lBallPosZ);
                actors[i].setLongShot(keeperFlipped);
                keeperIndex = i;
                break;
              }
              // wall
              case 20: {
                // The wall's extras are an unsigned short angle, then size and style bytes; they
                // go to aim() in size, angle, style order.
                int angle = levelData.readUnsignedShort();
                int wallSize = levelData.readUnsignedByte();
                int wallStyle = levelData.readUnsignedByte();
                actors[i].start(type, lBallPosX, lBallPosY, lBallPosZ);
                actors[i].aim(wallSize, angle, wallStyle);
                wallIndex = i;
                break;
              }
              case 30: {
                // Type 30 marks the ball spot: it only sets startPos and startActor, and its actor
                // is started after the loop.
                startPos[0] = lBallPosX;
                startPos[1] = lBallPosY;
                startPos[2] = lBallPosZ;
                startActor = i;
                break;
              }
              // defender
              case 40: {
                // Defender and marker each read one int angle.
                int angle = levelData.readInt();
                actors[i].start(type, lBallPosX, lBallPosY, lBallPosZ);
                actors[i].setAngle(angle);
                defenderIndex = i;
                break;
              }
              // marker
              case 50: {
                int markerAngle = levelData.readInt();
                actors[i].start(type, lBallPosX, lBallPosY, lBallPosZ);
                actors[i].setAngle(markerAngle);
                markerIndex = i;
                break;
              }
              // power-up
              case 60: {
                // The power-up's one unsigned byte goes to setFacing.
                int powerUpPhase = levelData.readUnsignedByte();
                actors[i].start(type, lBallPosX, lBallPosY, lBallPosZ);
                actors[i].setFacing(powerUpPhase);
                powerUpIndex = i;
                break;
              }
              default:
                break;
            }
          // Copied after the switch, so prevBallPos takes whatever position the case left.
          actors[i].prevBallPos[0] = actors[i].ballPos[0];
          actors[i].prevBallPos[1] = actors[i].ballPos[1];
          actors[i].prevBallPos[2] = actors[i].ballPos[2];
        }

        // Runs only when rescheduleAttempts is set, and the flag then clears so later loads keep
        // the schedule. maxAttempts is 4 plus randomInt(currentLevel / 2 + 1), and 90 is split
        // into equal slices: with maxAttempts 5 the slice is 18, and threshold k is 18k + 1 plus
        // randomInt(18).
        if (rescheduleAttempts) {
        	// reparte los umbrales de intentos en tramos de 90
        	maxAttempts = VectorMath.randomInt(VectorMath.currentLevel / 2 + 1) + 4;
        	int slice = 90 / maxAttempts;
        	for (int k = 0; k < maxAttempts; k++) {
        		attemptMinutes[k] = VectorMath.randomInt(slice) + 1 + slice * k;
        	}
        	attempts = 0;
        	rescheduleAttempts = false;
        }
        levelData.close();
        levelData = null;
      } catch (Exception ignore) { }
    }
    ready = true;

    // The ball, its previous position and both screen projections start at the level spot.
    ballPos[0] = startPos[0];
    ballPos[1] = startPos[1];
    ballPos[2] = startPos[2];
    prevPos[0] = ballPos[0];
    prevPos[1] = ballPos[1];
    prevPos[2] = ballPos[2];

    proj3d = VectorMath.project(startPos[0], startPos[1], startPos[2]);
    screenX = proj3d[0];
    screenY = proj3d[1];
    proj3d = VectorMath.project(startPos[0], 0, startPos[2]);
    shadowX = proj3d[0];
    shadowY = proj3d[1];
    // The type 30 actor is placed relative to the spot in three bands. With x of 1000 or more it
    // goes to +300 x and +150 z. Otherwise, with z of 800 or more it goes to +300 z (+150 for the
    // spot (-1200, 1100)) and is given the ballPos array itself as its target. Otherwise it stands
    // at 50 less on both x and z.
    if (startPos[0] >= 1000) {
    	actors[startActor].start(30, startPos[0] + 300, 0, startPos[2] + 150);
    } else if (startPos[0] < 1000 && startPos[2] >= 800) {
      if (startPos[0] == -1200 && startPos[2] == 1100) {
      	actors[startActor].start(30, startPos[0], 0, startPos[2] + 150);
      	actors[startActor].setTarget(ballPos);
      } else {
      	actors[startActor].start(30, startPos[0], 0, startPos[2] + 300);
      	actors[startActor].setTarget(ballPos);
      }
    } else if (startPos[0] < 1000 && startPos[2] < 800) {
    	actors[startActor].start(30, startPos[0] - 50, 0, startPos[2] - 50);
    }
    // aimMin and aimMax depend on the exact spot; a file spot not listed here keeps the previous
    // level's bounds, and aimSwing restarts at aimMin.
    int i = startPos[0];
    int j = startPos[2];
		if (!(levelIndex == 0 || levelIndex ==1 || levelIndex == 2)) {
	    if (i == 1500 && j == 1500) {
	    	aimMin = 110;
	    	aimMax = 190;
	    	aimSwing = aimMin;
	    } else if (i == -1600 && j == 300) {
	    	aimMin = -65;
	    	aimMax = 25;
	    	aimSwing = aimMin;
	    } else if (i == 0 && j == 2000|| i == -500 && j == 800) {
	    	aimMin = 50;
	    	aimMax = 140;
	    	aimSwing = aimMin;
	    } else if (i == -1200 && j == 1100) {
	    	aimMin = -15;
	    	aimMax = 95;
	    	aimSwing = aimMin;
	    } else if (i == 700 && j == 2600) {
	    	aimMin = 60;
	    	aimMax = 135;
	    	aimSwing = aimMin;
	    }
		}	else {
	    // The training levels always use 20..110.
	    aimMin = 20;
	    aimMax = 110;
	    aimSwing = aimMin;
		}
    // atRest false makes update() run this actor before the ball physics start.
    actors[startActor].atRest = false;
  }

	// ── Update Meters ──

  public void updateMeters() {
		// Called once per update() while ready; each call moves the meter that the current phase
		// selects by one step.
		switch (phase) {
			case AIMING:
				// The swing reverses only after passing a bound, so it can overshoot aimMax or
				// aimMin by one step.
				if (aimSwing > aimMax) {
					swingUp = false;
				}
				if (aimSwing < aimMin) {
					swingUp = true;
				}
				if (swingUp) {
					// The step is 9 minus the striker's accuracy rating: rating 4 gives 5 per
					// call, so 50 to 140 takes about 18 calls each way.
					aimSwing += 9 - VectorMath.accuracyRatings[VectorMath.strikerIndex];
				} else {
					aimSwing -= 9 - VectorMath.accuracyRatings[VectorMath.strikerIndex];
				}
				break;
			case POWERING:
				// A held arrow moves one step per call: up lowers aimX to -8, down raises it to
				// 10, left raises aimY to 12 and right lowers it to -12; onKeyReleased clears
				// keyHeld.
				switch (aimKey) {
					case 1:
						if (keyHeld && aimX > -8) {
							aimX = aimX - 1;
						}
						break;
					case 2:
						if (keyHeld && aimX < 10) {
							aimX = aimX + 1;
						}
						break;
					case 3:
						if (keyHeld && aimY < 12) {
							aimY = aimY + 1;
						}
						break;
					case 4:
						if (keyHeld && aimY > -12) {
							aimY = aimY - 1;
						}
						break;
				}
				break;
			case IN_PLAY:
				// swingUp is shared with the aim meter; power starts at 0 after reset(), so the
				// below-1000 test always starts it rising. With a Power rating of 5 the step is 125.
				if (power > 3000) {
					swingUp = false;
				}
				if (power < 1000) {
					swingUp = true;
				}
				if (swingUp) {
					// A rating of 3 gives a step of 175, so power runs 0, 175, 350 and so on past
					// 3000, then back down.
					power += 125 + 25 * (5 - VectorMath.powerRatings[VectorMath.strikerIndex]);
				} else {
					power = power
							- (125 + 25 * (5 - VectorMath.powerRatings[VectorMath.strikerIndex]));
				}
				break;
		}
	}

  // ── Ajustar dificultad al siguiente escalón ──
  public void advanceDifficulty() {
		// Snaps the round down to a step of 3, 7, 13, 18 or 21: 10 becomes 7, 25 becomes 21,
		// anything below 7 becomes 3.
		if (VectorMath.currentLevel < 7) {
			VectorMath.currentLevel = 3;
		} else if (VectorMath.currentLevel < 13) {
			VectorMath.currentLevel = 7;
		} else if (VectorMath.currentLevel < 18) {
			VectorMath.currentLevel = 13;
		} else if (VectorMath.currentLevel < 21) {
			VectorMath.currentLevel = 18;
		} else {
			VectorMath.currentLevel = 21;
		}
	}

	// ── Game loop update ──
  public void update(int dt) {
		// After an outcome, restTimer counts down from 30, and the tally below runs once it has
		// gone below 0, on the 32nd call. It runs again on every later call unless setState moves
		// play away.
		if (outcome != 0) {
			if (restTimer-- < 0) {
				// Goals (2 and 3) count both a shot and a goal. Other outcomes count only a shot:
				// 4, 7 and 8 play defaultSound, and 1, 5 and 6 play goalMiss.
				if (outcome == 2 || outcome == 3) {
					goalSound.play(false);
					VectorMath.goals++;
					screen.progress.goals++;
					VectorMath.shots++;
					screen.progress.shots++;
					screen.hintPagesShown = false;
				} else {
					if (outcome == 4 || outcome == 7 || outcome == 8) {
						defaultSound.play(false);
					} else {
						goalMiss.play(false);
					}
					VectorMath.shots++;
					screen.progress.shots++;
					// A catch (outcome 1) does not use up an attempt.
					if (outcome != 1) {
						attempts++;
						// == makes the step and the disqualified flag happen once, when attempts first
						// reaches maxAttempts.
						if (attempts == maxAttempts) {
							advanceDifficulty();
							screen.disqualified = true;
						}
					}
				}
				// shots was incremented just above; 4 shots with 1 goal give 75.
				VectorMath.missRate = 100 * (VectorMath.shots - VectorMath.goals) / VectorMath.shots;
				skipActorDelays = true;
				screen.setState(11, 0);
			}
		} else {
			// balón fuera del campo
			if (ballPos[0] > 2000 || ballPos[0] < -2500) {
				outcome = 7;
				screen.screens.showResult = true;
			}
		}
		// While ready, only the meters move; the whistle plays once per round because reset()
		// re-arms whistlePending.
		if (ready) {
			updateMeters();
			if (whistlePending) {
				caughtSound.play(false);
				whistlePending = false;
			}
		} else {
			// shotTimeout starts at 80; a shot still undecided after about 82 calls ends as outcome
			// 7.
			if (shotTimeout-- < 0) {
				if (outcome == 0) {
					screen.screens.showResult = true;
					outcome = 7;
				}
			}
			// Until the type 30 actor reports atRest, only that actor updates; after that, the
			// kick sound plays once and each call runs physics, collisions and actors in that
			// order.
			if (actors[startActor].atRest) {
				if (kickSoundPending) {
					kickSound.play(false);
					kickSoundPending = false;
				}
				int i = 0;
				// prevPos must be saved before updatePhysics so that checkCollisions can compare
				// the old and new x.
				prevPos[i++] = ballPos[0];
				prevPos[i++] = ballPos[1];
				prevPos[i] = ballPos[2];
				updatePhysics(dt);
				checkCollisions();
				updateActors(dt);
			} else {
				actors[startActor].update(ballPos, aimDir, dt);
			}
		}
	}

	// ── Input del usuario ──

	public void onKey(int action, int keyCode) {
		// Input is ignored once the ball is launched and ready is false.
		if (ready) {
			switch (phase) {
				case AIMING:
					if (action == Canvas.FIRE) {
						blopSound.play(false);
						// The first FIRE fixes the horizontal direction from aimSwing: x from
						// cosOf, z from minus sinOf, y 0.
						aimDir[2] = -VectorMath.sinOf(aimSwing);
						aimDir[1] = 0;
						aimDir[0] = VectorMath.cosOf(aimSwing);
						phase = POWERING;
						// The hint page shows when hintSetting is 0 or hintsOnce is set; the third
						// FIRE clears hintsOnce when hintSetting is 1.
						if (VectorMath.hintSetting == 0 || screen.hintsOnce) {
							screen.showMessagePage(phase);
						}
					}
					break;
				case POWERING:
					if (action == Canvas.FIRE) {
						blopSound.play(false);
						// The second FIRE maps aimX -8..10 to liftAngle 0..35 (aimX 1 gives 17)
						// and aimY -12..12 to spinTarget -500..500.
						liftAngle = (aimX + 8) * 35 / 18;
						spinTarget = aimY * 500 / 12;
						phase = IN_PLAY;
						screen.screens.aimLinePending = true;
						if (VectorMath.hintSetting == 0 || screen.hintsOnce) {
							screen.showMessagePage(phase);
						}
					} else if (action == Canvas.UP) {
						// Arrows only record the key; updateMeters applies it on each call while
						// keyHeld is true.
						keyHeld = true;
						aimKey = 1;
					} else if (action == Canvas.DOWN) {
						keyHeld = true;
						aimKey = 2;
					} else if (action == Canvas.LEFT) {
						keyHeld = true;
						aimKey = 3;
					} else if (action == Canvas.RIGHT) {
						keyHeld = true;
						aimKey = 4;
					}
					break;
				case IN_PLAY:
					if (action == Canvas.FIRE) {
						if (VectorMath.hintSetting == 1) {
							screen.hintsOnce = false;
						}
						// The third FIRE launches: power 2000 becomes shotPower 200. The velocity
						// is split into vertical sinOf(liftAngle) and horizontal cosOf(liftAngle)
						// along aimDir, dividing by 1000 once per sinOf/cosOf factor, and
						// everything is then scaled back up by 10.
						shotPower = power / 10;
						blopSound.play(false);
						ballVel[2] = aimDir[2] * VectorMath.cosOf(liftAngle) * shotPower / 1000000;
						ballVel[1] = VectorMath.sinOf(liftAngle) * shotPower / 1000;
						ballVel[0] = aimDir[0] * VectorMath.cosOf(liftAngle) * shotPower / 1000000;
						// aimDir becomes the 3D launch direction that applySpin and reflect use
						// later.
						aimDir[2] = aimDir[2] * VectorMath.cosOf(liftAngle) / 1000;
						aimDir[1] = VectorMath.sinOf(liftAngle);
						aimDir[0] = aimDir[0] * VectorMath.cosOf(liftAngle) / 1000;
						shotPower *= 10;
						ballVel[0] *= 10;
						ballVel[1] *= 10;
						ballVel[2] *= 10;
						// bounceVel starts at the launch vertical speed, so the first ground
						// rebound is half of it.
						bounceVel = ballVel[1];
						savedVelZ = ballVel[2];
						savedVelX = ballVel[0];
						// Setting ready false hands control to the flight branch of update().
						ready = false;
						screen.screens.resetFlags();
					}
					break;
			}
		}
	}

	// ── Colisiones con la portería ──
	private void checkCollisions() {
		// ---- goal posts ----
		if (-50 <= ballPos[2] && ballPos[2] <= 70) {
			// Each part of the frame is an axis-aligned box tested only at the current position.
			// This box spans x -425..-400, height 0..350 and z -50..70.
			if (0 <= ballPos[1] && ballPos[1] <= 350) {
				if (-425 <= ballPos[0] && ballPos[0] <= -400) {
					if (!hitRightPost) {
						hitRightPost = true;
						hitBackboard = true;
						reflect(targetGoal, 5);
						if (outcome == 0) {
							// A frame hit sets outcome 5 only if nothing was decided yet; a later
							// goal below still overwrites it.
							outcome = 5;
						}
						kickSound.play(false);
					}
				}
			}
		}
		if (50 <= ballPos[2] && ballPos[2] <= 170) {
			if (0 <= ballPos[1] && ballPos[1] <= 440) {
				if (375 <= ballPos[0] && ballPos[0] <= 400) {
					if (!hitLeftPost) {
						hitLeftPost = true;
						// Left-post and crossbar hits clear nearPost, re-arming the side-net
						// deflection.
						nearPost = false;
						reflect(targetGoal, 5);
						if (outcome == 0) {
							outcome = 5;
						}
						kickSound.play(false);
					}
				}
			}
		}
		// ---- crossbar ----
		if (-50 <= ballPos[2] && ballPos[2] <= 70) {
			if (350 <= ballPos[1] && ballPos[1] <= 400) {
				if (-350 <= ballPos[0] && ballPos[0] <= 0) {
					if (!hitCrossbar) {
						hitCrossbar = true;
						nearPost = false;
						reflect(targetGoal, 5);
						if (outcome == 0) {
							outcome = 5;
						}
						kickSound.play(false);
					}
				}
			}
		}
		// The second crossbar box sits at z 50..170 and x 0..350, the same depth as the left post;
		// both crossbar boxes share hitCrossbar.
		if (50 <= ballPos[2] && ballPos[2] <= 170) {
			if (390 <= ballPos[1] && ballPos[1] <= 440) {
				if (0 <= ballPos[0] && ballPos[0] <= 350) {
					if (!hitCrossbar) {
						hitCrossbar = true;
						nearPost = false;
						reflect(targetGoal, 5);
						if (outcome == 0) {
							outcome = 5;
						}
						kickSound.play(false);
					}
				}
			}
		}
		// ---- side nets ----
		if (-200 <= ballPos[2] && ballPos[2] <= 50) {
			if (0 <= ballPos[1] && ballPos[1] <= 440) {
				// Side net: a previous x beyond 425 means the ball came from outside the post, so
				// it reflects off targetOnGoal as it is. Otherwise the normal's x is flipped for
				// the reflect and flipped back, because the goal test below also reads
				// targetOnGoal.
				if (350 <= ballPos[0] && ballPos[0] < 500) {
					offsetA[0] = prevPos[0] - 400;
					offsetA[1] = 0;
					offsetA[2] = 100;
					if (!nearPost) {
						nearPost = true;
						if (prevPos[0] > 425) {
							reflect(targetOnGoal, 15);
						} else {
							targetOnGoal[0] = -targetOnGoal[0];
							reflect(targetOnGoal, 10);
							targetOnGoal[0] = -targetOnGoal[0];
						}
					}
				}
			}
		}
		if (-300 <= ballPos[2] && ballPos[2] <= -50) {
			if (0 <= ballPos[1] && ballPos[1] <= 300) {
				if (-470 <= ballPos[0] && ballPos[0] <= -350) {
					offsetA[0] = ballPos[0] + 450;
					offsetA[1] = 0;
					offsetA[2] = 0;
					if (!nearPost) {
						nearPost = true;
						if (prevPos[0] > -410) {
							reflect(targetOnGoal, 15);
						} else {
							targetOnGoal[0] = -targetOnGoal[0];
							reflect(targetOnGoal, 15);
							targetOnGoal[0] = -targetOnGoal[0];
						}
					}
				}
			}
		}
		// ---- back net ----
		if (-350 <= ballPos[2] && ballPos[2] <= -200) {
			if (0 <= ballPos[1] && ballPos[1] <= 320) {
				if (-350 <= ballPos[0] && ballPos[0] <= 450) {
					// The back net divides shotPower by 10 when it reflects the ball.
					if (!hitNet) {
						hitNet = true;
						reflect(targetGoal, 10);
					}
				}
			}
		}
		// ---- roof of the net ----
		if (-250 <= ballPos[2] && ballPos[2] <= 0) {
			// Roof: inside x -400..330 and z -250..0, at height 370..470, the ball is pinned at
			// height 400 and loses its vertical speed, so it rolls along the top.
			if (370 <= ballPos[1] && ballPos[1] <= 470) {
				if (-400 <= ballPos[0] && ballPos[0] <= 330) {
					if (-250 <= ballPos[2] && ballPos[2] <= 0) {
						if (-400 <= ballPos[0] && ballPos[0] <= 330) {
							ballPos[1] = 400;
						}
					}
					ballVel[1] = 0;
				}
			}
		}
		// ---- barrier behind the goal ----
		if (-800 <= ballPos[2] && ballPos[2] <= -680) {
			if (0 <= ballPos[1] && ballPos[1] <= 150) {
				if (-1200 <= ballPos[0] && ballPos[0] <= 350) {
					// The barrier behind the goal also divides shotPower by 10.
					if (!hitBarrier) {
						hitBarrier = true;
						reflect(targetGoal, 10);
					}
				}
			}
		}
		// A frame hit shows the result at once while the ball keeps moving.
		if (outcome == 5) {
			screen.screens.showResult = true;
		}
		// ---- goal line / out of bounds ----
		offsetA[0] = ballPos[0] + 400;
		offsetA[1] = ballPos[1];
		offsetA[2] = ballPos[2] + 50;
		offsetB[0] = ballPos[0] - 350;
		offsetB[1] = ballPos[1] - 320;
		offsetB[2] = ballPos[2] + 180;
		offsetC[0] = ballPos[0];
		offsetC[1] = ballPos[1];
		offsetC[2] = ballPos[2] + 200;
		// Read as dot products with the plane normals, the five tests require z < -50, x > -400, x
		// < 350, y < 320 and z > -180. Inside that box the shot is a goal (3 after a foul),
		// overwriting any earlier outcome, so a post hit that goes in becomes 2.
		if (VectorMath.dot(targetGoal, offsetA, 3) > 0) {
			if (VectorMath.dot(targetOnGoal, offsetA, 3) < 0) {
				if (VectorMath.dot(targetOnGoal, offsetB, 3) > 0) {
					if (VectorMath.dot(offsetB, topBar, 3) < 0) {
						if (VectorMath.dot(targetGoal, offsetB, 3) < 0) {
							if (foul) {
								outcome = 3;
								screen.screens.showResult = true;
							} else {
								outcome = 2;
								screen.screens.showResult = true;
							}
						}
					}
				}
			}
		}
		// Past z -200 the ball is behind the line; this sets 4 only when undecided, and a ball
		// passing through the goal box is scored first.
		if (VectorMath.dot(targetGoal, offsetC, 3) > 0) {
			if (outcome == 0) {
				outcome = 4;
				screen.screens.showResult = true;
			}
		}
	}

	// ── IA de los actores, power-ups y choques con ellos ──
	private void updateActors(int dt) {
		// Index 0 is skipped; each other actor is updated with the ball state, then reacts by
		// shotType when onTarget.
		for (int idx=1; idx < actorCount; idx++) {
			actors[idx].update(ballPos, aimDir, dt);
			if (actors[idx].onTarget) {
				switch (actors[idx].shotType) {
					case 10:
						if (spawnRandom) {
							// The zone is picked once, from randomInt(9) + 1.
							actors[idx].targetZone = VectorMath.randomInt(9) + 1;
							spawnRandom = false;
						}
						// Each zone moves the keeper in steps of 25 or 50 for 5 or 7 calls, drops
						// it back to the ground, then parks it with zone -1.
						if (actors[idx].targetZone == 3) {
							if (actors[idx].elapsed < 5) {
								actors[idx].ballPos[0] -= 25;
								actors[idx].ballPos[1] += 25;
								actors[idx].elapsed = actors[idx].elapsed + 1;
							} else if (actors[idx].ballPos[1] > 0) {
								actors[idx].ballPos[1] -= 50;
							} else {
								actors[idx].targetZone = -1;
							}
						} else if (actors[idx].targetZone == 2) {
							if (actors[idx].elapsed < 5) {
								actors[idx].ballPos[0] -= 25;
								actors[idx].ballPos[1] += 25;
								actors[idx].elapsed = actors[idx].elapsed + 1;
							} else if (actors[idx].ballPos[1] > 0) {
								actors[idx].ballPos[1] -= 25;
							} else {
								actors[idx].targetZone = -1;
							}
						} else if (actors[idx].targetZone == 1) {
							if (actors[idx].elapsed < 7) {
								actors[idx].ballPos[0] -= 25;
								actors[idx].elapsed = actors[idx].elapsed + 1;
							} else {
								actors[idx].targetZone = -1;
							}
						} else if (actors[idx].targetZone == 6) {
							if (actors[idx].elapsed < 5) {
								actors[idx].ballPos[1] += 25;
								actors[idx].elapsed = actors[idx].elapsed + 1;
							} else if (actors[idx].ballPos[1] > 0) {
								actors[idx].ballPos[1] -= 25;
							} else {
								actors[idx].targetZone = -1;
							}
						} else if (actors[idx].targetZone == 5 || actors[idx].targetZone == 4) {
							// en estas zonas no se mueve
						} else if (actors[idx].targetZone == 9) {
							if (actors[idx].elapsed < 5) {
								actors[idx].ballPos[0] += 50;
								actors[idx].ballPos[1] += 50;
								actors[idx].elapsed = actors[idx].elapsed + 1;
							} else if (actors[idx].ballPos[1] > 0) {
								actors[idx].ballPos[1] -= 25;
							} else {
								actors[idx].targetZone = -1;
							}
						} else if (actors[idx].targetZone == 8) {
							if (actors[idx].elapsed < 5) {
								actors[idx].ballPos[0] += 50;
								actors[idx].ballPos[1] += 25;
								actors[idx].elapsed = actors[idx].elapsed + 1;
							} else if (actors[idx].ballPos[1] > 0) {
								actors[idx].ballPos[1] -= 25;
							} else {
								actors[idx].targetZone = -1;
							}
						} else if (actors[idx].targetZone == 7) {
							if (actors[idx].elapsed < 5) {
								actors[idx].ballPos[0] += 50;
								actors[idx].elapsed = actors[idx].elapsed + 1;
							} else {
								actors[idx].targetZone = -1;
							}
						}
						break;
					case 20:
						// Only high shots: liftAngle above 30 needs aimX 8 or more (16 * 35 /
						// 18 = 31).
						if (liftAngle > 30) {
							// If maxPower is 140, the wall rises for 35 calls, 140 + 136 + … + 4 =
							// 2520 in all, then falls with a step that grows by 4. Landing
							// restores maxPower to 140, but elapsed stays 1, so neither branch
							// runs after the wall lands.
							if (actors[idx].maxPower > 0 && actors[idx].elapsed == 0) {
								actors[idx].ballPos[1] += actors[idx].maxPower;
								actors[idx].computeTrajectory(false);
								actors[idx].maxPower -= 4;
								if (actors[idx].maxPower <= 0) {
									actors[idx].elapsed = 1;
									actors[idx].maxPower = 0;
								}
							} else if (actors[idx].ballPos[1] > 0 && actors[idx].elapsed == 1) {
								actors[idx].ballPos[1] -= actors[idx].maxPower;
								actors[idx].computeTrajectory(false);
								actors[idx].maxPower += 4;
								if (actors[idx].ballPos[1] < 0) {
									actors[idx].ballPos[1] = 0;
									actors[idx].maxPower = 140;
								}
							}
						}
						break;
					case 40:
						// The defender kicks once, guarded by reached. It aims from its own
						// position toward the origin with randomInt(200) - 100 jitter on x and z,
						// and scales aimDir to a length of about 100. Setting ballVel to aimDir *
						// shotPower / 100 makes the speed about shotPower.
						if (!caught && !actors[idx].reached) {
							kickSound.play(false);
							aimDir[0] = -actors[idx].ballPos[0] + VectorMath.randomInt(200) - 100;
							aimDir[1] = VectorMath.randomInt(500);
							aimDir[2] = -actors[idx].ballPos[2] + VectorMath.randomInt(200) - 100;
							int dz = VectorMath.sqrt(aimDir[0] * aimDir[0] + aimDir[1] * aimDir[1]
									+ aimDir[2] * aimDir[2]);
							aimDir[0] = aimDir[0] * 100 / dz;
							aimDir[1] = aimDir[1] * 100 / dz;
							aimDir[2] = aimDir[2] * 100 / dz;
							shotPower = 2500 + VectorMath.randomInt(1500);
							ballVel[0] = aimDir[0] * shotPower / 100;
							ballVel[1] = aimDir[1] * shotPower / 100;
							ballVel[2] = aimDir[2] * shotPower / 100;
							actors[idx].direction[0] = 0;
							actors[idx].direction[2] = 0;
							actors[idx].reached = true;
							// foul turns a later goal into outcome 3 and stops the marker's catch
							// check.
							foul = true;
							screen.screens.redrawBall = true;
						}
						break;
					default:
						break;
				}
			}
			// marker
			if (actors[idx].shotType == 50) {
				// A marker leaves play outside x -1500..700, or below z 0 with angle 0 or below z
				// 600 with any other angle; it then stops, and its timer is frozen on frame 51.
				boolean fallen = (actors[idx].angle == 0)
						? (actors[idx].ballPos[0] > 700 || actors[idx].ballPos[0] < -1500 || actors[idx].ballPos[2] < 0)
						: (actors[idx].ballPos[0] > 700 || actors[idx].ballPos[0] < -1500 || actors[idx].ballPos[2] < 600);
				if (fallen) {
					actors[idx].direction[0] = 0;
					actors[idx].direction[2] = 0;
					actors[markerIndex].shotTimer.running = false;
					actors[markerIndex].shotTimer.frame = 51;
					screen.screens.redrawPlayer = true;
					screen.screens.redrawBall = false;
				}
				if (!foul) {
					// Without a foul, each call while the defender is inGoalArea and the shot is
					// undecided ends it as a catch (outcome 1) when randomInt(40) returns 1.
					if (actors[defenderIndex].inGoalArea && VectorMath.randomInt( 40) == 1 && outcome == 0) {
						caughtSound.play(false);
						caught = true;
						actors[markerIndex].finished = true;
						actors[defenderIndex].finished = true;
						outcome = 1;
						actors[idx].direction[0] = 0;
						actors[idx].direction[2] = 0;
						screen.screens.redrawBall = true;
						screen.screens.redrawAll = true;
					}
				} else {
					actors[idx].direction[0] = 0;
					actors[idx].direction[2] = 0;
				}
			}
			// defender
			if (actors[idx].shotType == 40) {
				// A defender leaves play outside x -1500..1000, or below z 0 with angle 0 or below
				// z 300 otherwise; leaving freezes its timer on frame 41.
				boolean fallen = (actors[idx].angle == 0)
						? (actors[idx].ballPos[0] > 1000 || actors[idx].ballPos[0] < -1500
								|| actors[idx].ballPos[2] < 0)
						: (actors[idx].ballPos[0] > 1000 || actors[idx].ballPos[0] < -1500
								|| actors[idx].ballPos[2] < 300);
				if (fallen) {
					actors[idx].direction[0] = 0;
					actors[idx].direction[2] = 0;
					actors[defenderIndex].shotTimer.running = false;
					actors[defenderIndex].shotTimer.frame = 41;
					screen.screens.redrawAll = false;
					screen.screens.redrawDefender = true;
				}
				if (caught) {
					actors[idx].direction[0] = 0;
					actors[idx].direction[2] = 0;
				}
			}
			// choque del balón con el actor
			if (actors[idx].goal) {
				kickSound.play(false);
				if (actors[idx].shotType == 20 && outcome == 0) {
					outcome = 8;
					screen.screens.showResult = true;
				}
				if (actors[idx].shotType == 10 && outcome == 0) {
					outcome = 6;
					screen.screens.showResult = true;
				}
				reflect(actors[idx].velocity, 10);
				// goal is cleared here so that the same contact is handled once.
				actors[idx].goal = false;
				actors[idx].inBox = true;
				bounced = true;
			}
		}
	}

	// ── Tecla soltada ──

	public void onKeyReleased(int action, int keyCode) {
		// Releasing any key stops the held arrow, but only before launch.
		if (ready) {
			keyHeld = false;
		}
	}

	// ── Reflexión del balón con postes/paredes ──

	public void reflect(int[] normal, int restitution) {
		// Flips the normal, scales it to the length of aimDir and adds it twice: with normal (0,
		// 0, -87) and aimDir (60, 0, -80), length 100, aimDir becomes (60, 0, 120). The ball then
		// moves along the new aimDir at shotPower / restitution.
		int[] normalCopy = new int[3];
		int[] reverseNormal = new int[3];
		reverseNormal[0] = -normal[0];
		reverseNormal[1] = -normal[1];
		reverseNormal[2] = -normal[2];
		int magAim = VectorMath.magnitude(aimDir, 3);
		int magNormal = VectorMath.magnitude(reverseNormal, 3);
		int dotTerm = 1000 * VectorMath.dot(reverseNormal, aimDir, 3) / (magNormal * magAim) * magAim;
		normalCopy[0] = reverseNormal[0] * magAim / magNormal;
		normalCopy[1] = reverseNormal[1] * magAim / magNormal;
		normalCopy[2] = reverseNormal[2] * magAim / magNormal;
		aimDir[0] = 2 * normalCopy[0] + aimDir[0];
		aimDir[1] = 2 * normalCopy[1] + aimDir[1];
		aimDir[2] = 2 * normalCopy[2] + aimDir[2];
		int magNew = VectorMath.magnitude(aimDir, 3);
		// The reduced shotPower is kept, so hits compound: 2000 becomes 400 after a frame hit (5)
		// and 40 after a net (10).
		shotPower = shotPower / restitution;
		ballVel[0] = aimDir[0] * shotPower / magNew;
		ballVel[1] = aimDir[1] * shotPower / magNew;
		ballVel[2] = aimDir[2] * shotPower / magNew;
	}
}
