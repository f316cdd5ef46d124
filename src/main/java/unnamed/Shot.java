/*
 * Simulates one shot of a ball in integer 3D coordinates and decides whether it reaches a target.
 * start resets all per-shot state for a numbered shot type and may start a background ShotTimer.
 * setAngle, setTarget, setLongShot and aim then set the direction, radius and height parameters,
 * and aim also fills the trajectory arrays through computeTrajectory. update is called repeatedly
 * with an outside ball position: it moves ballPos for types 30, 40 and 50, sets the hit flags for
 * types 10 and 20, and refreshes screenPos.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public class Shot
{
	public int[] screenPos = new int[2]; // Ball position on screen
	public int[] ballPos = new int[3]; // Current ball position
	public int[] prevBallPos = new int[3]; // Previous ball position
	/**
	 * Radius for the hit tests in update; compared as a square against the squared distance, so no
	 * square root is needed.
	 */
	public int goalRadius;
	public int shotType; // Selects the motion applied in update()
	public int[] velocity = new int[3];
	public int targetZone; // Zone (1-9) of the point where the ball arrives
	public int[] direction = new int[3];
	public int spin;
	public boolean inGoalArea = false;
	public int[] boxMin = new int[3]; // Lower corner of the hit box
	public int[] boxMax = new int[3]; // Upper corner of the hit box
	public short angle;
	public boolean finished = false;
	public boolean goal;
	public boolean inBox;
	public boolean onTarget;
	public boolean reached;
	public boolean atRest = false; // True once the ball has stopped moving
	public int elevation;
	public int[] targetPos = new int[3];
	private int[] lastPos = new int[3];
	private int[] savedVelocity = new int[3];
	private int[] midpoint = new int[3];
	private int[] apex = new int[3];
	private int[] offset = new int[3];
	private int[] offsetEnd = new int[3];
	public int[] trail = new int[3];
	public int[] scratch = new int[3];
	/**
	 * Sized to steps by aim; null until aim has run, so computeTrajectory must not be called
	 * before it.
	 */
	public int[][] trajectory;
	public int[][] screenTrajectory;
	public int[] trajectoryY;
	public ShotTimer shotTimer;
	public int elapsed = 0;
	public int maxPower = 25;
	/**
	 * Both heights are overwritten by start, setLongShot and aim, so whichever of these ran last
	 * decides them.
	 */
	public int stepHeight;
	public int wallHeight;
	private int distance;
	public int steps;
	public int facing;
	public boolean longShot;

	/**
	 * Clears every flag, counter and private vector so one Shot can be reused, but velocity,
	 * direction, boxMin and boxMax keep their old contents.
	 */
	public void start(int type, int ballX, int ballY, int ballZ)
	{
		shotType = type;
		goal = false;
		inBox = false;
		onTarget = false;
		reached = false;
		finished = false;
		inGoalArea = false;
		atRest = false;
		longShot = false;
		goalRadius = 0;
		targetZone = 0;
		spin = 0;
		angle = 0;
		elevation = 0;
		elapsed = 0;
		maxPower = 25;
		stepHeight = 0;
		wallHeight = 0;
		distance = 0;
		steps = 0;
		facing = 0;
		// Cancels the previous background timer so only the new ShotTimer ticks.
		if(shotTimer != null)
		{
			if(shotTimer.timer != null)
			{
				shotTimer.timer.cancel();
				shotTimer.timer = null;
			}
		}
		shotTimer = new ShotTimer();
		shotTimer.firstFrame = 0;
		shotTimer.frame = 0;
		shotTimer.lastFrame = 0;
		shotTimer.looping = true;
		targetPos[0] = 0;
		targetPos[1] = 0;
		targetPos[2] = 0;
		lastPos[0] = 0;
		lastPos[1] = 0;
		lastPos[2] = 0;
		savedVelocity[0] = 0;
		savedVelocity[1] = 0;
		savedVelocity[2] = 0;
		midpoint[0] = 0;
		midpoint[1] = 0;
		midpoint[2] = 0;
		apex[0] = 0;
		apex[1] = 0;
		apex[2] = 0;
		offset[0] = 0;
		offset[1] = 0;
		offset[2] = 0;
		offsetEnd[0] = 0;
		offsetEnd[1] = 0;
		offsetEnd[2] = 0;
		trail[0] = 0;
		trail[1] = 0;
		trail[2] = 0;
		scratch[0] = 0;
		scratch[1] = 0;
		scratch[2] = 0;
		ballPos[0] = ballX;
		ballPos[1] = ballY;
		ballPos[2] = ballZ;

		// Types without a case, such as 20, keep only the reset values and start no timer; type 40
		// falls through into 50, taking goalRadius 200 plus the 175 ms period.
		switch(shotType)
		{
		case 10:
			targetZone = 0;
			velocity[2] = -54;
			// Uses the velocity x and y left from before; if both are 0, val is 54 and velocity
			// becomes (0, 0, -1000).
			int val = VectorMath.sqrt((velocity[0] * velocity[0] + velocity[1] * velocity[1] + velocity[2] * velocity[2]));
			velocity[0] = 1000 * velocity[0] / val;
			velocity[1] = 1000 * velocity[1] / val;
			velocity[2] = 1000 * velocity[2] / val;
			// shotTimer was created above, so timer is still null here and setPeriod always runs.
			if(shotTimer.timer == null)
				shotTimer.setPeriod(75);
			// Makes tick stop running at lastFrame instead of wrapping to firstFrame.
			shotTimer.looping = false;
			break;
		case 30:
			wallHeight = 320;
			stepHeight = 170;
			goalRadius = 100;
			if(shotTimer.timer == null)
				shotTimer.setPeriod(75);
			break;
		case 40:
			goalRadius = 200;
		case 50:
			wallHeight = 320;
			stepHeight = 170;
			if(shotTimer.timer == null)
				shotTimer.setPeriod(175);
			break;
		case 60:
			wallHeight = 320;
			stepHeight = 170;
			prevBallPos[0] = ballPos[0];
			prevBallPos[1] = ballPos[1];
			prevBallPos[2] = ballPos[2];
			break;
		}
		screenPos = VectorMath.project(ballPos[0], ballPos[1], ballPos[2]);
	}

	public void setFacing(int id)
	{
		facing = id;
	}

	// Sets the direction from an angle, scaled to length 100
	public void setAngle(int newAngle)
	{
		// The stored angle is truncated to short, but the trig values use the full int.
		short playerAngle = (short) newAngle;
		this.angle = playerAngle;
		direction[2] = (-1 * VectorMath.cosOf(newAngle));
		direction[1] = 0;
		direction[0] = VectorMath.sinOf(newAngle);
		int length = VectorMath.sqrt((direction[0] * direction[0] + direction[1] * direction[1] + direction[2] * direction[2]));
		direction[0] = 100 * direction[0] / length;
		direction[1] = 100 * direction[1] / length;
		direction[2] = 100 * direction[2] / length;
	}
	
	// Points the direction at the target position
	public void setTarget(int[] targetpos)
	{
		// Unlike setAngle, this does not normalize, so the raw distance becomes the speed factor
		// for types 30, 40 and 50 in update.
		direction[0] = targetpos[0] - ballPos[0];
		direction[1] = targetpos[1] - ballPos[1];
		direction[2] = targetpos[2] - ballPos[2];
	}

	public void setLongShot(boolean bLongShot)
	{
		longShot = bLongShot;
		// aim and start overwrite all three values, so this must be called after them to take
		// effect.
		if(this.longShot)
		{
			goalRadius = 800;
			stepHeight = 150;
			wallHeight = 300;
		}
		else
		{
			goalRadius = 1200;
			wallHeight = 245;
			stepHeight = 95;
		}
	}

	// Derives the velocity from the plane through the ball, the apex above it and the midpoint to the target
	public void aim(int freq, int angle, int bend)
	{
		// With direction[2] = -100 and steps 20, targetPos[2] moves by -100*20*170/1000 = -340
		// from the ball.
		direction[2] = (-1 * VectorMath.cosOf(angle));
		direction[1] = 0;
		direction[0] = VectorMath.sinOf(angle);
		spin = bend;
		elevation = angle;
		steps = freq;
		wallHeight = 320;
		stepHeight = 170;

		targetPos[0] = ballPos[0] + direction[0] * steps * stepHeight / 1000;
		targetPos[1] = 0;
		targetPos[2] = ballPos[2] + direction[2] * steps * stepHeight / 1000;

		apex[0] = ballPos[0];
		apex[1] = ballPos[1] + wallHeight;
		apex[2] = ballPos[2];

		midpoint[0] = (ballPos[0] + targetPos[0]) / 2;
		midpoint[1] = wallHeight / 2;
		midpoint[2] = (ballPos[2] + targetPos[2]) / 2;
		goalRadius = 500;

		// velocity now refers to the array returned by planeNormal, negated and then scaled to
		// length 1000.
		velocity = VectorMath.planeNormal(ballPos, apex, midpoint);
		velocity[0] = -velocity[0];
		velocity[1] = -velocity[1];
		velocity[2] = -velocity[2];

		int keepF = VectorMath.magnitude(velocity, 3);
		velocity[0] = velocity[0] * 1000 / keepF;
		velocity[1] = velocity[1] * 1000 / keepF;
		velocity[2] = velocity[2] * 1000 / keepF;

		this.trajectory = new int[this.steps][3];
		this.screenTrajectory = new int[this.steps][2];
		this.trajectoryY = new int[this.steps];

		computeTrajectory(true);
	}

	// Calculates the trajectory linearly.
	public void computeTrajectory(boolean saveY)
	{
		// Point i lies i steps along direction from ballPos, so point 0 is the ball itself and the
		// last point stops one step short of targetPos; with saveY false, trajectoryY keeps its
		// earlier screen y values.
		for(int i = 0; i < this.steps; i++)
		{
			this.trajectory[i][0] = ballPos[0] + direction[0] * i * stepHeight / 1000;
			this.trajectory[i][1] = ballPos[1] + direction[1] * i * stepHeight / 1000;
			this.trajectory[i][2] = ballPos[2] + direction[2] * i * stepHeight / 1000;
			this.screenTrajectory[i] = VectorMath.project(this.trajectory[i][0], this.trajectory[i][1], this.trajectory[i][2]);
			if(saveY)
				this.trajectoryY[i] = this.screenTrajectory[i][1];
		}
	}

	public void update(int[] ball, int[] ballDir, int dt)
	{
		// Saved before any movement so callers can compare old and new positions.
		prevBallPos[0] = ballPos[0];
		prevBallPos[1] = ballPos[1];
		prevBallPos[2] = ballPos[2];

		// Uses the pre-move ballPos, so the 40-type flags below lag one update behind the
		// movement.
		if(this.shotType == 20)
			distance = VectorMath.sqrt((ball[0] - midpoint[0]) * (ball[0] - midpoint[0]) + (ball[1] - midpoint[1]) * (ball[1] - midpoint[1]) + (ball[2] - midpoint[2]) * (ball[2] - midpoint[2]));
		else
			distance = VectorMath.sqrt((ball[0] - ballPos[0]) * (ball[0] - ballPos[0]) + (ball[1] - ballPos[1]) * (ball[1] - ballPos[1]) + (ball[2] - ballPos[2]) * (ball[2] - ballPos[2]));

		if(shotType == 30)
		{
			// With a direction[2] of -100 and dt 40, the ball moves -100*40*250/100000 = -10 per
			// update. Products smaller than 100000 truncate to no movement.
			ballPos[0] += direction[0] * dt * 250 / 100000;
			ballPos[1] = 0;
			ballPos[2] += direction[2] * dt * 250 / 100000;
			// For type 30, ball[2] acts as the stopping depth; once direction is zero, later
			// updates leave the ball where it is.
			if(ballPos[2] <= ball[2]) // Stop once the given depth is reached
			{
				direction[0] = 0;
				direction[1] = 0;
				direction[2] = 0;
			}
			this.atRest = (direction[0] == 0 && direction[2] == 0); // True if the ball stopped
		}
		if(shotType == 40 && !finished)
		{
			// Uses factor 700 here, so -100 and dt 40 give -28 per update.
			ballPos[0] += direction[0] * dt * 700 / 100000;
			ballPos[1] = 0;
			ballPos[2] += direction[2] * dt * 700 / 100000;
			// With goalRadius 200, inGoalArea holds below distance 400 and onTarget below 200.
			this.inGoalArea = distance * distance < 4 * (goalRadius * goalRadius);
			this.onTarget = distance * distance < 1 * (goalRadius * goalRadius);
		}
		if(shotType == 50 && !finished)
		{
			// Moves like type 40 but sets no flags.
			ballPos[0] += direction[0] * dt * 700 / 100000;
			ballPos[1] = 0;
			ballPos[2] += direction[2] * dt * 700 / 100000;
		}
		if(shotType == 20)
		{
			if(ballPos[1] < 0)
				ballPos[1] = 0;
			// onTarget is set once and is not cleared again until start.
			if(distance * distance < (goalRadius * goalRadius) && !onTarget && !inBox)
			{
				onTarget = true;
			}
			// offset runs from a spot a sixth of velocity behind the ball to the ball. offsetEnd
			// runs from targetPos, raised by wallHeight, to the ball.
			offset[0] = ball[0] - (ballPos[0] - velocity[0] / 6);
			offset[1] = ball[1] - (ballPos[1] - velocity[1] / 6);
			offset[2] = ball[2] - (ballPos[2] - velocity[2] / 6);
			offsetEnd[0] = ball[0] - targetPos[0];
			offsetEnd[1] = ball[1] - (targetPos[1] + wallHeight);
			offsetEnd[2] = ball[2] - targetPos[2];
			// scratch now refers to the same array as direction, not a copy.
			scratch = direction;
			// goal needs the ball no higher than wallHeight above ballPos and on the required side
			// of four planes, two with velocity as normal and two with direction, bounded by the
			// offset and offsetEnd points.
			if(ball[1] <= wallHeight + ballPos[1] && -1 * VectorMath.dot(velocity, offset, 3) / 1000 <= 0 && VectorMath.dot(velocity, offsetEnd, 3) / 1000 <= 0 && -1 * VectorMath.dot(scratch, offset, 3) / 1000 <= 0 && VectorMath.dot(scratch, offsetEnd, 3) / 1000 <= 0 && !inBox)
			{
				goal = true;
			}
		}

		if(this.shotType == 10)
		{
			if(ballPos[1] < 0)
				ballPos[1] = 0;
			// With the goalRadius of 0 left by start, the squared distance is never below it, so
			// setLongShot or aim must run first; onTarget makes the zone be computed only once.
			if(ball[2] < 200 && distance * distance < goalRadius * goalRadius && !onTarget)
			{
				int[] arrival = new int[3];
				// Follows ballDir from the ball back to depth 0; ballDir[2] must not be 0.
				arrival[0] = -ball[2] * ballDir[0] / ballDir[2] + ball[0];
				arrival[1] = -ball[2] * ballDir[1] / ballDir[2] + ball[1];
				arrival[2] = 0;
				onTarget = true;
				// Sort the arrival point into a 3x3 grid of zones
				if(-goalRadius < arrival[0] && arrival[0] < -3 * goalRadius / 16)
				{
					if(arrival[1] < goalRadius / 3)
					{
						targetZone = 1;
					}
					else if(goalRadius / 3 < arrival[1] && arrival[1] < 2 * goalRadius / 3)
					{
						targetZone = 2;
					}
					else
					{
						targetZone = 3;
					}
				}
				else if(-3 * goalRadius / 16 < arrival[0] && arrival[0] < 3 * goalRadius / 16)
				{
					if(arrival[1] < goalRadius / 3)
					{
						targetZone = 4;
					}
					else if(goalRadius / 3 < arrival[1] && arrival[1] < 2 * goalRadius / 3)
					{
						targetZone = 5;
					}
					else
					{
						targetZone = 6;
					}
				}
				else
				{
					if(arrival[1] < goalRadius / 3)
					{
						targetZone = 7;
					}
					else if(goalRadius / 3 < arrival[1] && arrival[1] < 2 * goalRadius / 3)
					{
						targetZone = 8;
					}
					else
					{
						targetZone = 9;
					}
				}
			}
			// The box is rebuilt around the current ballPos on every update; with targetZone 0 the
			// previous box stays.
			if(targetZone == 5 || targetZone == 4 || targetZone == 6)
			{
				boxMin[0] = ballPos[0] - stepHeight / 2;
				boxMin[1] = ballPos[1] + 0;
				boxMin[2] = ballPos[2] - 100;
				boxMax[0] = ballPos[0] + stepHeight / 2;
				boxMax[1] = ballPos[1] + wallHeight;
				boxMax[2] = ballPos[2] + 100;
			}
			else if(targetZone == 7 || targetZone == 8 || targetZone == 9)
			{
				boxMin[0] = ballPos[0] - wallHeight / 2;
				boxMin[1] = ballPos[1] + 0;
				boxMin[2] = ballPos[2] - 200;
				boxMax[0] = ballPos[0] + wallHeight / 2;
				boxMax[1] = ballPos[1] + stepHeight;
				boxMax[2] = ballPos[2] + 200;
			}
			else if(targetZone == 1 || targetZone == 2 || targetZone == 3)
			{
				boxMin[0] = ballPos[0] - wallHeight;
				boxMin[1] = ballPos[1] + 0;
				boxMin[2] = ballPos[2] - 350;
				boxMax[0] = ballPos[0];
				boxMax[1] = ballPos[1] + stepHeight;
				boxMax[2] = ballPos[2] + 50;
			}
			// inBox latches, so goal is set once per shot.
			if(boxMin[2] <= ball[2] && ball[2] <= boxMax[2] && boxMin[1] <= ball[1] && ball[1] <= boxMax[1] && boxMin[0] <= ball[0] && ball[0] <= boxMax[0] && !inBox)
			{
				goal = true;
				inBox = true;
			}
		}
		screenPos = VectorMath.project(ballPos[0], ballPos[1], ballPos[2]);
	}

	/**
	 * Ticks do nothing until running is true, which FreeKickScreen sets where an animation starts.
	 */
	class ShotTimer
	{
		/**
		 * With looping true, frame cycles from firstFrame to lastFrame inclusive, so 0 to 3 gives
		 * 0,1,2,3,0.
		 */
		public boolean looping = true;
		public int frame;
		public int firstFrame;
		public int lastFrame;
		public int period = 10;
		public boolean running = false;
		public Timer timer = null;
		public TimerTask task = null;

		/**
		 * Replaces any earlier Timer, so setPeriod can be called again to change the rate.
		 */
		private void schedule()
		{
			if(this.task != null)
			{
				timer.cancel();
			}
			this.timer = new Timer();
			this.task = new TimerTask()
			{
				public ShotTimer shot = ShotTimer.this;

				// Runs on the Timer's own thread, sharing running and frame with the caller
				// without locking.
				public final void run()
				{
					if(this.shot.running)
						this.shot.tick();
				}
			};
			// The first tick comes one period after scheduling, then one per period.
			this.timer.scheduleAtFixedRate(this.task, this.period, this.period);
		}

		public void setPeriod(int millis)
		{
			this.period = millis;
			schedule();
		}

		/**
		 * When not looping, frame stays at lastFrame once running turns false.
		 */
		public void tick()
		{
			// A frame set past lastFrame ends the loop at once, like reaching it.
			if(this.frame >= this.lastFrame)
			{
				if(this.looping)
					this.frame = this.firstFrame;
				else
					this.running = false;
			}
			else
				this.frame++;
		}
	}
}
