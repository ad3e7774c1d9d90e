/*
 * Models the player's ball: its position, speed, size level (0 to 2) and state, drawn with an
 * animation chosen from a table indexed by level and state. Each frame, update advances the
 * animation, applies gravity and motion, asks ShootBallGame.GAME and its line for collisions,
 * reflects off the field edges (x within radius..320-radius, y within 2*radius..480), finishes
 * leveling animations and drops a level when its timer runs out. The mouse handlers let the player
 * grab, drag and release the ball, and mLine then sets the shot speed. mCenterPosition is the
 * bottom of the ball; the drawn and true center lies one collision radius above it.
 */
package com.syvibex;

import com.dallezo.jessy.Rect;
import com.dallezo.jessy.Util;
import com.dallezo.jessy.Vector2D;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.MultiAnimation;

public class Ball {
	/**
	 * States are stored as ordinals in mState, and the switch statements below use the raw
	 * numbers: 1 is dragging, 4 is leveling up and 5 is leveling down.
	 */
	public static enum StateID {
		StateFlying,
		StateDragging,
		StateShooting,
		StateBouncing,
		StateLevelingUp,
		StateLevelingDown,
		StateOutLevel,
	}

	// Graphics
	private MultiAnimation mBeefBallAnimation = new MultiAnimation();

	/**
	 * Glow image per level, drawn over the ball while the double-score timer is running.
	 */
	private Image[] mGlowImages = new Image[3];

	// Physics
	public Vector2D mCenterPosition = new Vector2D();

	/**
	 * Velocity per frame step; update moves the ball by mSpeed * 30 * dt.
	 */
	public Vector2D mSpeed = new Vector2D();

	// Ball state
	public int mState = StateID.StateFlying.ordinal();

	/**
	 * State to restore when a leveling animation finishes.
	 */
	private int mOldState = 0;

	/**
	 * Time accumulated from dt since the last reset; used for the bouncing timeout, the end of
	 * leveling and the level-down countdown.
	 */
	private float mTimer = 0;

	// Ball level
	public int mLevel = 0;

	/**
	 * Holds the isEnteringLine result taken at the start of the flying branch of update.
	 */
	private boolean mLastCenterPositionY = false;
	
	// Animation index table, indexed by level and state
	private byte[][] mAnimationTable = new byte[3][7];

	// Timer
	private static int[] mLevelDownTime = new int[3];

	/**
	 * Attack value per level: 1, 2 and 3.
	 */
	private static int[] mAttackPoint = new int[3];

	// Collision radius
	private static int[] mCollisionRadius = new int[3];

	// Constructor
	public Ball(String areaID) {
		// The static tables are rewritten with the same values by every constructor call.
		// Collision radius grows with level: 16, 20, 24.
		mCollisionRadius[0] = 16;
		mCollisionRadius[1] = 20;
		mCollisionRadius[2] = 24;
		// Level 0 uses -1 to mean it never levels down; level 1 drops after 6 time units without
		// reset and level 2 after 4.
		mLevelDownTime[0] = -1;
		mLevelDownTime[1] = 6;
		mLevelDownTime[2] = 4;
		mAttackPoint[0] = 1;
		mAttackPoint[1] = 2;
		mAttackPoint[2] = 3;

        // An IOException is rethrown unchecked, so a missing or bad animation file aborts
        // construction.
        try {
            DataInputStream dataInput = ShootBallGame.GAME.openDataInputStream("beefball.b");
            mBeefBallAnimation.load(dataInput);
            dataInput.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
		mBeefBallAnimation.setTilesetImage(ShootBallGame.GAME.getImage("beefball.png"));
		mBeefBallAnimation.setAction((byte)0);

		// Level 0
		mAnimationTable[0][StateID.StateFlying.ordinal()] = 0;
		mAnimationTable[0][StateID.StateDragging.ordinal()] = 1;
		mAnimationTable[0][StateID.StateBouncing.ordinal()] = 2;
		mAnimationTable[0][StateID.StateOutLevel.ordinal()] = 3;
		mAnimationTable[0][StateID.StateShooting.ordinal()] = 4;

		// Level 1
		mAnimationTable[1][StateID.StateFlying.ordinal()] = 5;
		mAnimationTable[1][StateID.StateDragging.ordinal()] = 6;
		mAnimationTable[1][StateID.StateBouncing.ordinal()] = 7;
		mAnimationTable[1][StateID.StateOutLevel.ordinal()] = 8;
		mAnimationTable[1][StateID.StateShooting.ordinal()] = 9;

		// Level 2
		mAnimationTable[2][StateID.StateFlying.ordinal()] = 10;
		mAnimationTable[2][StateID.StateDragging.ordinal()] = 11;
		mAnimationTable[2][StateID.StateBouncing.ordinal()] = 12;
		mAnimationTable[2][StateID.StateOutLevel.ordinal()] = 13;
		mAnimationTable[2][StateID.StateShooting.ordinal()] = 14;

		// Leveling animations
		mAnimationTable[0][StateID.StateLevelingUp.ordinal()] = 15;
		// Level 0 reuses flying for leveling down and level 2 reuses flying for leveling up;
		// levelDown and levelUp never start those transitions at those levels.
		mAnimationTable[0][StateID.StateLevelingDown.ordinal()] = mAnimationTable[0][StateID.StateFlying.ordinal()];
		mAnimationTable[1][StateID.StateLevelingUp.ordinal()] = 16;
		mAnimationTable[1][StateID.StateLevelingDown.ordinal()] = 18;
		mAnimationTable[2][StateID.StateLevelingUp.ordinal()] = mAnimationTable[2][StateID.StateFlying.ordinal()];
		mAnimationTable[2][StateID.StateLevelingDown.ordinal()] = 17;

		// Shooting animations loop for every level so they keep playing while the ball flies.
		for (int level = 0; level < 3; ++level) {
			byte index = mAnimationTable[level][StateID.StateShooting.ordinal()];
			mBeefBallAnimation.mActionSequenceLooped[index] = true;
		}

		// Load glow images
		mGlowImages[0] = ShootBallGame.GAME.getImage("glow_1.png");
		mGlowImages[1] = ShootBallGame.GAME.getImage("glow_2.png");
		mGlowImages[2] = ShootBallGame.GAME.getImage("glow_3.png");
	}

	/**
	 * Reflects the speed about the surface normal, v - 2(v·n)/(n·n)·n, then keeps 80% of it.
	 * Example: v=(3,-4), n=(0,1) gives u=(0,-8), v=(3,4), then (2.4,3.2).
	 */
	public void bounce(Vector2D normalUnitVector) {
		Vector2D u = new Vector2D(normalUnitVector);
		u.scale(2.0f * mSpeed.dot(mSpeed, normalUnitVector) / normalUnitVector.dot(normalUnitVector, normalUnitVector));
		mSpeed.sub(mSpeed, u, mSpeed);
		mSpeed.scale(0.8f);
	}

	/**
	 * Switches the animation for the current level; mTimer is not reset here.
	 */
	public void changeState(int newState) {
		mState = newState;
		byte index = mAnimationTable[mLevel][mState];
		mBeefBallAnimation.setAction(index);
	}

	/**
	 * The given vectors are assigned, not copied, so later changes by the caller move the ball.
	 */
	public void changeState(int newState, Vector2D centerPosition, Vector2D speed) {
		mState = newState;
		byte index = mAnimationTable[mLevel][mState];
		mBeefBallAnimation.setAction(index);
		mCenterPosition = centerPosition;
		mSpeed = speed;
	}

	/**
	 * Fills [x, y, width, height] as a square around the true center. Example: level 0 at
	 * (100,200) gives radius 16, center y 184, rect (84,168,32,32).
	 */
	public void computeCollisionRect(int[] collisionRect) {
		int radius = mCollisionRadius[mLevel];
		int centerX = (int)mCenterPosition.x;
		int centerY = (int)(mCenterPosition.y - radius);
		collisionRect[0] = centerX - radius;
		collisionRect[1] = centerY - radius;
		collisionRect[2] = radius * 2;
		collisionRect[3] = collisionRect[2];
	}

	public int getAttackPoint() {
		return mAttackPoint[mLevel];
	}

	public Vector2D getCenterPosition() {
		return mCenterPosition;
	}

	public int getCollisionRadius() {
		return mCollisionRadius[mLevel];
	}

	public int getLevel() {
		return mLevel;
	}

	public Vector2D getSpeed() {
		return mSpeed;
	}

	/**
	 * Returns a new vector one radius above the stored bottom position.
	 */
	public Vector2D getTrueCenterPosition() {
		float radius = getCollisionRadius();
		Vector2D result = new Vector2D();
		result.set(mCenterPosition);
		result.y -= radius;
		return result;
	}

	/**
	 * Only starts the animation; mLevel is decremented in update once the animation is over and
	 * mTimer exceeds 0.75.
	 */
	public void levelDown() {
		if (mLevel > 0) {
			mOldState = mState;
			mState = StateID.StateLevelingDown.ordinal();
			byte index = mAnimationTable[mLevel][StateID.StateLevelingDown.ordinal()];
			mBeefBallAnimation.setAction(index);
			mTimer = 0;
		}
	}

	/**
	 * Returns true when the ball is already at level 2; then the state is unchanged but mTimer is
	 * still reset. The level itself rises later in update.
	 */
	public boolean levelUp() {
		boolean result = false;
		if (mLevel < 2) {
			// If a level-up starts during a level change, the state to return to becomes shooting.
			// Otherwise the ball would go on leveling once the animation ends.
			mOldState = (mState != StateID.StateLevelingUp.ordinal() && mState != StateID.StateLevelingDown.ordinal()
					? mState : StateID.StateShooting.ordinal());
			mState = StateID.StateLevelingUp.ordinal();
			byte index = mAnimationTable[mLevel][StateID.StateLevelingUp.ordinal()];
			mBeefBallAnimation.setAction(index);
		}
		else
			result = true;
		mTimer = 0;
		return result;
	}

	/**
	 * The hit box is centered on the true center and reaches two radii each way. Example: level 0
	 * gives size 32 and a 64x64 box.
	 */
	public void onMouseClicked(float x, float y) {
		int size = (int)(mCollisionRadius[mLevel] * 2.0f);
		Rect rect = new Rect();
		rect.origin.set(mCenterPosition.x - size, mCenterPosition.y - mCollisionRadius[mLevel] - size);
		rect.size.set(size * 2, size * 2);
		if (rect.is_inside(x, y)) {
			mSpeed.x = 0;
			mSpeed.y = 0;
			mState = StateID.StateDragging.ordinal();
			byte index = mAnimationTable[mLevel][StateID.StateDragging.ordinal()];
			mBeefBallAnimation.setAction(index);
		}
	}

	/**
	 * Only while dragging: the pointer becomes the true center, x is clamped so the ball stays
	 * inside the 320-wide field, then the line snaps the ball and drag collisions are checked.
	 */
	public void onMouseDragged(float x, float y) {
		switch (mState) {
		case 1:
			mCenterPosition.x = x;
			mCenterPosition.y = getCollisionRadius() + y;
			if (mCenterPosition.x < getCollisionRadius())
				mCenterPosition.x = getCollisionRadius();
			if (mCenterPosition.x > 320 - getCollisionRadius())
				mCenterPosition.x = 320 - getCollisionRadius();
			ShootBallGame.GAME.mLine.snapBall(this);
			ShootBallGame.GAME.dragCollisionCheck();
			break;
		}
	}

	/**
	 * Releasing a drag zeroes the speed and lets mLine compute the shot; the shot sound plays only
	 * if the result exceeds 1. Releasing during a leveling animation makes shooting the state to
	 * return to.
	 */
	public void onMouseReleased(Vector2D speed) {
		switch (mState) {
		case 1:
			mSpeed.x = 0;
			mSpeed.y = 0;
			mState = StateID.StateShooting.ordinal();
			byte index = mAnimationTable[mLevel][StateID.StateShooting.ordinal()];
			mBeefBallAnimation.setAction(index);
			Vector2D t = mSpeed;
			ShootBallGame.GAME.mLine.computeShootSpeed(this);
			if (mSpeed.norm() > 1)
				ShootBallGame.GAME.playSoundEffect(ShootBallGame.kSoundShootBall);
			mSpeed = t;
			break;
		case 4:
		case 5:
			mOldState = StateID.StateShooting.ordinal();
			break;
		}
	}

	/**
	 * The animation is drawn at the true center, one radius above mCenterPosition.
	 */
	public void paint() {
		mBeefBallAnimation.mPositionX = (short) (int)mCenterPosition.x;
		mBeefBallAnimation.mPositionY = (short) (int)(mCenterPosition.y - mCollisionRadius[mLevel]);

		mBeefBallAnimation.paint(Global.gGraphics);

		if (ShootBallGame.GAME.mDoubleScoreTimer < ShootBallGame.GAME.mDoubleScoreTime) {
			Vector2D t = getTrueCenterPosition();
			// Anchor 3: horizontally and vertically centered
			Global.gGraphics.drawImage(mGlowImages[mLevel], (int)t.x, (int)t.y, 3);
		}
	}

	public void setCenterPosition(Vector2D centerPosition) {
		mCenterPosition = centerPosition;
	}

	public void setSpeed(Vector2D speed) {
		mSpeed = speed;
	}

	/**
	 * The animation advances only on even frame counts, at half the frame rate.
	 */
	public void update(float dt) {
		if (ShootBallGame.GAME.mFrameCounter % 2 == 0)
			mBeefBallAnimation.updateFrame();

		mTimer += dt;

		switch (mState) {
		case 0:
		case 2:
		case 3:
			// Flying, shooting and bouncing share the physics step. Gravity of 0.38 per call is
			// added, without dt scaling, unless the ball was entering the line.
			mLastCenterPositionY = ShootBallGame.GAME.mLine.isEnteringLine(this);
			ShootBallGame.GAME.mLine.computeShootSpeedFrame(this, dt);
			if (!mLastCenterPositionY) {
				Vector2D g = new Vector2D(0, 1);
				g.scale(3.8f * 0.1f);
				mSpeed.add(mSpeed, g, mSpeed);
			}
			// When collisionCheck reports a hit, the ball does not move this frame and drag
			// collisions are skipped.
			boolean collidedWithTCFB = ShootBallGame.GAME.collisionCheck();
			boolean collidedWithDrawedLines = false;
			if (!collidedWithTCFB) {
				Vector2D disp = new Vector2D(mSpeed);
				// At dt = 1/30 the displacement equals the speed.
				disp.scale(30.0f * dt);
				mCenterPosition.add(mCenterPosition, disp, mCenterPosition);
				collidedWithDrawedLines = ShootBallGame.GAME.dragCollisionCheck();
			}
			if (!collidedWithTCFB && !collidedWithDrawedLines) {
				// In story mode, reaching a 64x64 box centered on the stage's target ends the
				// stage with success. Stages 3, 5 and 6 put the target far outside the field.
				if (ShootBallGame.GAME.mGameSettings.mStoryMode) {
					// Target position of the current stage
					int tx = 160;
					int ty = 73;
					int areaID = ShootBallGame.GAME.mCurrentStage;
					if (areaID == 2)
						tx = ty = 0;
					else if (areaID == 3 || areaID == 5 || areaID == 6)
						tx = ty = -1000;
					else if (areaID == 4) {
						tx = 255;
						ty = 62;
					}
					else if (areaID == 7) {
						tx = 150;
						ty = 14;
					}
					int[] ballRect = new int[4];
					int[] targetRect = new int[4];
					computeCollisionRect(ballRect);
					targetRect[0] = tx - 32;
					targetRect[1] = ty - 32;
					targetRect[2] = 64;
					targetRect[3] = 64;
					if (Util.sCollisionCheck(ballRect, targetRect)) {
						ShootBallGame.GAME.notifyGameSuccess();
						return;
					}
				}
			}

			// Bouncing falls back to shooting after more than one time unit.
			if (mState == StateID.StateBouncing.ordinal() && mTimer > 1.0f) {
				mState = StateID.StateShooting.ordinal();
				byte index = mAnimationTable[mLevel][StateID.StateShooting.ordinal()];
				mBeefBallAnimation.setAction(index);
			}

			// On the frame the ball starts entering the line it is slowed: a speed above 8 is set
			// to 4, otherwise it is scaled by 0.6. Example: 10 becomes 4, 5 becomes 3.
			if (!mLastCenterPositionY && ShootBallGame.GAME.mLine.isEnteringLine(this)) {
				if (mSpeed.norm() > 8) {
					mSpeed.normalize();
					mSpeed.scale(4.0f);
				}
				else
					mSpeed.scale(0.6f);
			}
			break;
		// Leveling ends only when the animation is over and more than 0.75 has passed; mLevel then
		// changes and the saved state resumes with the new level's animation.
		case 4:
			if (mBeefBallAnimation.mOver && mTimer > 0.75f) {
				mLevel++;
				mState = mOldState;
				byte index = mAnimationTable[mLevel][mState];
				mBeefBallAnimation.setAction(index);
			}
			break;
		case 5:
			if (mBeefBallAnimation.mOver && mTimer > 0.75f) {
				mLevel--;
				mState = mOldState;
				byte index = mAnimationTable[mLevel][mState];
				mBeefBallAnimation.setAction(index);
			}
			break;
		}

		// The speed is taken before any reflection, so bounce sounds depend on the impact speed.
		// Edge checks run in every state. Speed is halved unless the component along the wall is
		// beyond ±0.9. Leveling states are kept rather than switched to bouncing.
		float norm = mSpeed.norm();
		if (mCenterPosition.x < getCollisionRadius()) {
			mSpeed.x = -mSpeed.x;
			mCenterPosition.x = getCollisionRadius();
			Vector2D u = new Vector2D(0, 1);
			float speedDotU = mSpeed.dot(mSpeed, u);
			if (!(speedDotU > 0.9) && !(speedDotU < -0.9))
				mSpeed.scale(0.5f);
			if (norm > 1)
				ShootBallGame.GAME.playSoundEffect(ShootBallGame.kSoundBounceOnBlock);
			if (mState != StateID.StateLevelingUp.ordinal() && mState != StateID.StateLevelingDown.ordinal()) {
				mState = StateID.StateBouncing.ordinal();
				byte index = mAnimationTable[mLevel][StateID.StateBouncing.ordinal()];
				mBeefBallAnimation.setAction(index);
				mTimer = 0;
			}
		}

		if (mCenterPosition.x > 320 - getCollisionRadius()) {
			mSpeed.x = -mSpeed.x;
			mCenterPosition.x = 320 - getCollisionRadius();
			Vector2D u = new Vector2D(0, 1);
			float speedDotU = mSpeed.dot(mSpeed, u);
			if (!(speedDotU > 0.9) && !(speedDotU < -0.9))
				mSpeed.scale(0.5f);
			if (norm > 1)
				ShootBallGame.GAME.playSoundEffect(ShootBallGame.kSoundBounceOnBlock);
			if (mState != StateID.StateLevelingUp.ordinal() && mState != StateID.StateLevelingDown.ordinal()) {
				mState = StateID.StateBouncing.ordinal();
				byte index = mAnimationTable[mLevel][StateID.StateBouncing.ordinal()];
				mBeefBallAnimation.setAction(index);
				mTimer = 0;
			}
		}

		// The top limit is two radii because mCenterPosition is the ball's bottom. The sound is
		// suppressed while mHelpTimer is 1 or more.
		if (mCenterPosition.y < getCollisionRadius() * 2) {
			mSpeed.y = -mSpeed.y;
			mCenterPosition.y = getCollisionRadius() * 2;
			Vector2D u = new Vector2D(1, 0);
			float speedDotU = mSpeed.dot(mSpeed, u);
			if (!(speedDotU > 0.9) && !(speedDotU < -0.9))
				mSpeed.scale(0.5f);
			if (norm > 1 && ShootBallGame.GAME.mHelpTimer < 1)
				ShootBallGame.GAME.playSoundEffect(ShootBallGame.kSoundBounceOnBlock);
			if (mState != StateID.StateLevelingUp.ordinal() && mState != StateID.StateLevelingDown.ordinal()) {
				mState = StateID.StateBouncing.ordinal();
				byte index = mAnimationTable[mLevel][StateID.StateBouncing.ordinal()];
				mBeefBallAnimation.setAction(index);
				mTimer = 0;
			}
		}

		// The bottom edge is at y = 480 for every level.
		if (mCenterPosition.y > 480) {
			mSpeed.y = -mSpeed.y;
			mCenterPosition.y = 480;
			Vector2D u = new Vector2D(1, 0);
			float speedDotU = mSpeed.dot(mSpeed, u);
			if (!(speedDotU > 0.9) && !(speedDotU < -0.9))
				mSpeed.scale(0.5f);
			if (norm > 1)
				ShootBallGame.GAME.playSoundEffect(ShootBallGame.kSoundBounceOnBlock);
			if (mState != StateID.StateLevelingUp.ordinal() && mState != StateID.StateLevelingDown.ordinal()) {
				mState = StateID.StateBouncing.ordinal();
				byte index = mAnimationTable[mLevel][StateID.StateBouncing.ordinal()];
				mBeefBallAnimation.setAction(index);
				mTimer = 0;
			}
		}

		// StateOutLevel never times out.
		if (mState != StateID.StateOutLevel.ordinal()) {
			float ldt = mLevelDownTime[mLevel];
			if (ldt != -1) {
				if (mTimer > ldt) {
					mTimer = 0;
					levelDown();
					ShootBallGame.GAME.playSoundEffect(ShootBallGame.kSoundBallLevelDown);
				}
			}
		}

		// Caps the speed magnitude at 48 while keeping its direction.
		if (mSpeed.norm() > 48.0f) {
			mSpeed.normalize();
			mSpeed.scale(48.0f);
		}
	}
}
