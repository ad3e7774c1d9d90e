/*
 * Models one game piece on a grid of 15 rows by 10 columns, stored as
 * ShootBallGame.GAME.mCollideMap[row][column], with its scoring, drawing and life cycle. A block
 * moves through the appear, enlarge, normal, falling and dying states. updateFrame drives those
 * states each frame, prepareState runs the entry step for a state (a timer reset or animation
 * restart) before storing it, and paint draws the sprite the state selects. initialize loads a
 * type's actions and sprites from an XML element and draws a random stand time, after which a
 * normal block tries to drop one row. Two-cell and four-cell pieces link a head to tail blocks
 * through the cuke and qiezi fields, and falling, hitting and destroying move or clear those
 * linked cells together in the collide map and the game's block list.
 */
package com.syvibex;

import com.dallezo.jessy.Util;
import com.dallezo.jessy.Vector2D;

import javax.microedition.lcdui.Graphics;

import org.w3c.dom.Element;

/**
 * Blocks are recycled: fireTomatoChildren takes one from findDeadBlock and calls initialize, which
 * starts with reset, so every field a type relies on must be set by reset or by that type's
 * initialize case.
 */
public class LB_Block
{
	// states
	public static final int		kStateAppear		= 0;
	public static final int		kStateEnlarge		= 1;
	public static final int		kStateNormal		= 2;
	public static final int		kStateFalling		= 3;
	public static final int		kStateDieing		= 4;
	/**
	 * kStateTotal counts the states and is not a state itself; prepareState's default branch would
	 * still store it in mState, and then only paint's default branch would handle it.
	 */
	public static final int		kStateTotal			= 5;

	/**
	 * Used as a column of SCORE_TABLE and as an index into getBlockName's array, so those lookups
	 * need it within 0..11.
	 */
	public int					mBlockType;
	/**
	 * Changed through prepareState, except that reset and the end of initialize assign it
	 * directly.
	 */
	public int					mState;
	// bit 1: death animation, bit 2: appear animation, bit 4: enlarge animation
	public int					mAnimationFlag;

	// center position of the object
	public Vector2D				mCenterPosition		= new Vector2D();

	// Action control
	public int					mNumActions;		// Number of actions
													// available
	public int					mCurrentAction;		// Current action
	/**
	 * Six slots, the number qiezi uses; mNumActions says how many are live and mCurrentAction
	 * indexes the running one.
	 */
	public LB_Block_Action[]	mBlockActions		= new LB_Block_Action[6];

	// animations
	public CL_Sprite			mDeathAnimation		= new CL_Sprite();
	/**
	 * Each of these sprites is updated and drawn only when its bit is set in mAnimationFlag.
	 */
	public CL_Sprite			mAppearAnimation	= new CL_Sprite();
	public CL_Sprite			mEnlargeAnimation	= new CL_Sprite();

	/**
	 * Hit points, reduced in hitBall by the ball's attack point; the block dies at zero or below,
	 * and for qiezi the remaining count also picks the damaged look.
	 */
	public int					mLives;

	// Flying state
	// after all actions are executed, this block will enable fall down timer
	// will not re-active (become stopped) unless catches a ball
	// once fallen down, can be caught by a normal block
	public float				mStandTime;
	/**
	 * Counts up in the normal state; the block turns to falling once it passes mStandTime minus
	 * 0.1 per grid row.
	 */
	public float				mStandTimer;

	// When this block is stopped, forbid fall down timer for an interval
	// Prevent immediately falling down again
	public float				mTrembleTime;
	/**
	 * Counts up in the falling state; the actual one-row drop waits until it exceeds mTrembleTime.
	 */
	public float				mTrembleTimer;

	// DEPTICATED: not use singled linked list
	public LB_Block				mNext;

	// point to the head of the cucumber element
	public LB_Block				mCukeHead;
	// point to the trail of the cucumber element
	public LB_Block				mCukeTail;

	// point to the head of the qiezi element
	public LB_Block				mQieziHead;

	// point to the roots of wall when spirit is spawning
	public Vector2D				mTargetPosition		= new Vector2D();

	// direction movement
	public Vector2D				mAppearSpeedDirection	= new Vector2D();
	/**
	 * Distance moved per frame while appearing, not scaled by delta; near the target it shrinks by
	 * 0.5 per frame, never below 0.5.
	 */
	public float				mAppearSpeed;

	/**
	 * Accumulates time in the normal state and is checked only when mBlockConfigure.mLifeTime is
	 * positive.
	 */
	public float				mLifeTimer;

	// for super large red doufu
	public LB_Block[]			mQieziTails			= new LB_Block[3];

	// score table {ball level, block type} -> score
	int							SCORE_TABLE[][]		= {
														{ 0, 5, 10, 15, 15, 15, 5, 15, 25, 25, 25, 25 },
														{ 0, 10, 20, 30, 30, 30, 10, 30, 50, 50, 50, 50 },
														{ 0, 15, 30, 45, 45, 45, 15, 45, 75, 75, 75, 75 }, };

	Global						mGlobal;
	/**
	 * Column in x and row in y, recomputed from mCenterPosition by setCenterPosition; code
	 * truncates it to int before indexing the collide map.
	 */
	Vector2D					gridPosition;
	/**
	 * Rebuilt by updateCollisionRect; qiezi is two cells wide and high, and a cuke with a tail is
	 * two cells high.
	 */
	public int[]				mCollisionRect;	// x,y,w,h format

	// static configuration by block types
	public LB_BlockConfigure	mBlockConfigure;

	/**
	 * Builds the per-instance helpers and the six action objects before reset; mBlockConfigure is
	 * created afterwards, and reset never reads it.
	 */
	public LB_Block()
	{
		gridPosition = new Vector2D();
		mCollisionRect = new int[4];
		mGlobal = new Global();
		for (int i = 0; i < mBlockActions.length; i++) {
			mBlockActions[i] = new LB_Block_Action();
		}
		reset();

		mBlockConfigure = new LB_BlockConfigure();
	}

	/**
	 * Check if one can hit me.
	 */
	public boolean canHitMe(Ball ball)
	{
		// The ball is not consulted; only a dying block refuses hits.
		if (mState == kStateDieing) return false;

		return true;
	}

	/**
	 * Decides whether the block at column xGridPosition, row yGridPosition may drop one row. Its
	 * collision rect is shifted down one cell and tested against the ball's rect, then the cells
	 * it would enter are checked. A single cell needs the cell below empty, qiezi needs both cells
	 * two rows down empty, and a cuke with a tail needs the tail directly below and the cell under
	 * the tail empty. updateFrame keeps the row at 13 or less before calling.
	 */
	public boolean canFallDownHasRoom(int xGridPosition, int yGridPosition)
	{
		boolean allow = true;
		int[] tmpCollisionRect = new int[4];
		// The rect is copied so the shift of one cell (32) tests the position after the drop
		// without moving the block's own box.
		System.arraycopy(mCollisionRect, 0, tmpCollisionRect, 0, 4);
		tmpCollisionRect[1] += 32;
		int mBallCollisionRect[] = new int[4];
		ShootBallGame.GAME.mBall.computeCollisionRect(mBallCollisionRect);

		boolean collisionDetected = mGlobal
				.collisionCheck(tmpCollisionRect, mBallCollisionRect);

		// 5: cuke, 9: qiezi
		if (mBlockType != ShootBallGame.kBlockCuke
				&& mBlockType != ShootBallGame.kBlockQiezi)
		{
			if (ShootBallGame.GAME.mCollideMap[yGridPosition + 1][xGridPosition] != null
					|| collisionDetected)
			{
				allow = false;
			}
		} else if (mBlockType == ShootBallGame.kBlockQiezi)
		{
			// A two-cell block resting on the bottom row has no row beneath to fall into.
			if (yGridPosition + 2 >= 15
					|| ShootBallGame.GAME.mCollideMap[yGridPosition + 2][xGridPosition] != null
					|| ShootBallGame.GAME.mCollideMap[yGridPosition + 2][xGridPosition + 1] != null
					|| collisionDetected)
			{
				allow = false;
			}
		} else
		{
			// A cuke with a tail spans two rows. For a head at row 5, the check needs map[6][x] to
			// be its tail, row 7 to exist (7 < 15) and map[7][x] to be empty.
			if (mCukeTail != null)
			{
				if (ShootBallGame.GAME.mCollideMap[yGridPosition + 1][xGridPosition] != mCukeTail
						|| yGridPosition + 2 >= 15
						|| ShootBallGame.GAME.mCollideMap[yGridPosition + 2][xGridPosition] != null
						|| collisionDetected)
				{
					allow = false;
				}
			} else
			{
				if (ShootBallGame.GAME.mCollideMap[yGridPosition + 1][xGridPosition] != null
						|| collisionDetected)
					allow = false;
			}
		}

		return allow;
	}

	/**
	 * Makes room for a cuke head to grow a tail in the cell below it. Growth is refused if an
	 * appearing tomato sits anywhere lower in the column, because such a tomato has already
	 * claimed its landing cell. Otherwise, when the cell below is taken, the column is shifted
	 * down from there to the first empty row. The method returns false when that search reaches
	 * the bottom row still full.
	 */
	public boolean checkAndPushDown4CukeHead()
	{
		int xGridPosition = (int) gridPosition.x;
		int yGridPosition = (int) gridPosition.y;
		boolean allow = true;

		for (int i = yGridPosition + 1; i < 15; i++)
		{
			LB_Block target = ShootBallGame.GAME.mCollideMap[i][xGridPosition];
			// an appearing tomato below blocks the growth
			if (target != null
					&& target.mBlockType == ShootBallGame.kBlockTomato
					&& target.mState == kStateAppear)
			{
				allow = false;
				break;
			}
		}

		// can fall down
		if (allow)
		{
			// if can fall down, we need to check the blocks above me
			// and push them down
			if (ShootBallGame.GAME.mCollideMap[yGridPosition + 1][xGridPosition] != null)
			{
				// find the end
				int i = yGridPosition + 1;
				// The search for the first empty row in the column stops at the bottom row 14; a
				// column full to the bottom has no room to push into.
				while (i < 15 - 1
						&& ShootBallGame.GAME.mCollideMap[i][xGridPosition] != null)
				{
					// The loop stops either on an empty row or on row 14, so only in the second
					// case can row i still be filled.
					i++;
				}
				if (ShootBallGame.GAME.mCollideMap[i][xGridPosition] != null)
				{
					return false;
				}

				// Walks upward from the empty row so each block lands in a cell already vacated.
				// With the head at row 3, rows 4 and 5 filled and row 6 empty, row 5 moves to 6,
				// then row 4 moves to 5, and row 4 is left free for the tail.
				for (; i > yGridPosition; i--)
				{
					// move those blocks
					LB_Block b = ShootBallGame.GAME.mCollideMap[i][xGridPosition];
					if (b != null)
					{
						// setCenterPosition also refreshes b's gridPosition and collision rect to
						// match the new row.
						b.setCenterPosition(b.mCenterPosition.x,
								b.mCenterPosition.y + 32.0f);

						// b has fallen down, we need to allocate b to the
						// collidemap
						ShootBallGame.GAME.mCollideMap[i][xGridPosition] = null;
						ShootBallGame.GAME.mCollideMap[i + 1][xGridPosition] = b;
					}
				}
			}
		}

		return allow;
	}

	/**
	 * prepareState restarts the death sprite before the flags are cleared, so that sprite is
	 * neither drawn nor waited for. isAlive turns false at once, the next updateFrame removes the
	 * block from the game's list, and the collide map is not touched.
	 */
	public void deadSilently()
	{
		prepareState(LB_Block.kStateDieing);
		mAnimationFlag = 0;
	}

	/**
	 * Destroy a block
	 */
	public void destroy()
	{
		ShootBallGame.GAME.playSoundEffect(ShootBallGame.kSoundDestroyAndEat);

		// remove from collide map
		for (int i = 0; i < 10; i++)
		{
			// Column i runs 0..9 and row j runs 0..14, matching the map's [row][column] order.
			// Each cell is compared with this block, and for cuke and qiezi also with their tail
			// blocks, so every cell the piece covers is emptied without relying on gridPosition.
			for (int j = 0; j < 15; j++)
			{
				if (ShootBallGame.GAME.mCollideMap[j][i] == this)
				{
					// clear this collide map element
					ShootBallGame.GAME.mCollideMap[j][i] = null;
				}
				if (mBlockType == ShootBallGame.kBlockCuke && mCukeTail != null
						&& ShootBallGame.GAME.mCollideMap[j][i] == mCukeTail)
				{
					ShootBallGame.GAME.mCollideMap[j][i] = null;
				}

				if (mBlockType == ShootBallGame.kBlockQiezi
						&& (ShootBallGame.GAME.mCollideMap[j][i] == mQieziTails[0]
								|| ShootBallGame.GAME.mCollideMap[j][i] == mQieziTails[1] || ShootBallGame.GAME.mCollideMap[j][i] == mQieziTails[2]))
				{
					ShootBallGame.GAME.mCollideMap[j][i] = null;
				}
			}
		}

		// destroy it
		prepareState(LB_Block.kStateDieing);

		// With a death animation the block stays listed so updateFrame can play it and remove it
		// when it finishes; without one it leaves the list now.
		if ((mAnimationFlag & ShootBallGame.kDeathAnimationEnable) == 0)
		{
			mGlobal.removeFromLinkedList2(ShootBallGame.GAME.mMap, this);
		}

		// destroy my child
		if (mBlockType == ShootBallGame.kBlockCuke && mCukeTail != null)
		{
			// Tails are removed from the list at once rather than dying on their own.
			mGlobal.removeFromLinkedList2(ShootBallGame.GAME.mMap, mCukeTail);
		}

		// destroy qiezi
		if (mBlockType == ShootBallGame.kBlockQiezi)
		{
			mGlobal.removeFromLinkedList2(ShootBallGame.GAME.mMap,
					mQieziTails[0]);

			mGlobal.removeFromLinkedList2(ShootBallGame.GAME.mMap,
					mQieziTails[1]);

			mGlobal.removeFromLinkedList2(ShootBallGame.GAME.mMap,
					mQieziTails[2]);
		}

		// The boom effect is chosen by type; every other type, qiezi included, shows none here.
		if (mBlockType == ShootBallGame.kBlockLimaBean)
			ShootBallGame.GAME.notifyBoomAnimation(
					(float) mCenterPosition.x, mCenterPosition.y,
					2);
		else if (mBlockType == ShootBallGame.kBlockTomato)
			ShootBallGame.GAME.notifyBoomAnimation(
					(float) mCenterPosition.x, mCenterPosition.y,
					3);
		else if (mBlockType == ShootBallGame.kBlockHeart)
			ShootBallGame.GAME.notifyBoomAnimation(
					(float) mCenterPosition.x, mCenterPosition.y,
					4);
		else if (mBlockType == ShootBallGame.kBlockCuke)
			ShootBallGame.GAME.notifyBoomAnimation(
					(float) mCenterPosition.x, mCenterPosition.y,
					5);
		else if (mBlockType == ShootBallGame.kBlockGarlic)
			ShootBallGame.GAME.notifyBoomAnimation(
					(float) mCenterPosition.x, mCenterPosition.y,
					6);
	}

	/**
	 * Spawns a tomato that flies from this one to a free cell found by findTomatoChildTarget, and
	 * does nothing when no cell is found. The child is a recycled block, initialized as a tomato
	 * and put in the appear state, and it moves 3 units per frame along the normalized direction
	 * to the target. Its target cell in the collide map is reserved at once, while it is still
	 * flying, which is what checkAndPushDown4CukeHead checks for.
	 */
	public void fireTomatoChildren()
	{
		Vector2D tmpTarget = new Vector2D();
		if (ShootBallGame.GAME.findTomatoChildTarget(this, tmpTarget))
		{
			LB_Block b = ShootBallGame.GAME.findDeadBlock();

			// default initialize as a tomato
			b.initialize(ShootBallGame.kBlockTomato, null);

			// we put the state ahead
			b.prepareState(LB_Block.kStateAppear);

			// then we override the configuration
			// should conform to Tomato's configure
			mBlockActions[0].mStandTime *= 2.0f;
			// This tomato's action-0 mStandTime has just been doubled, so it grows with each spit
			// (4 becomes 8, then 16), and the child copies the doubled value.
			b.mBlockActions[0].mStandTime = mBlockActions[0].mStandTime;
			// Replaces the speed of 1.0 that reset gave the child.
			b.mAppearSpeed = 3.0f;

			// set the start position
			b.setCenterPosition((float) mCenterPosition.x, mCenterPosition.y);

			// set the target position
			b.mTargetPosition = tmpTarget;

			// compute the moving direction
			tmpTarget.sub(tmpTarget, mCenterPosition, b.mAppearSpeedDirection);
			// The direction comes from the target and this tomato's center, which is also the
			// child's starting point, so the child heads straight at its target.
			b.mAppearSpeedDirection.normalize();

			// link it into the map
			ShootBallGame.GAME.linkIt(b);

			// put b into collision map
			Vector2D tmpIndex = new Vector2D();
			// The child is stored at its target cell, not its start cell, so its landing spot
			// stays taken while it flies.
			ShootBallGame.GAME.xyToIndex(tmpTarget, tmpIndex);
			int indexX = (int) tmpIndex.x;
			int indexY = (int) tmpIndex.y;
			ShootBallGame.GAME.mCollideMap[indexY][indexX] = b;
		}
	}

	/**
	 * The name is chosen purely by position in this array, so a type outside 0..11 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getBlockName()
	{
		String[] blockTypeStrings = { "kBlockEmpty", "kBlockDoufuWhite",
				"kBlockDoufuBlack", "kBlockLimaBean", "kBlockTomato",
				"kBlockCuke", "kBlockCukeTail", "kBlockGarlic", "kBlockHeart",
				"kBlockQiezi", "kBlockQieziTail", "kBlockSeed" };

		return blockTypeStrings[mBlockType];
	}

	/**
	 * Applies one ball hit: score, lives, sound, and on death clearing map cells, the boom effect
	 * and, for qiezi, a blast on the ring of cells around it. A qiezi tail passes the hit to its
	 * head, and an unbreakable current action or a dying block ignores the hit. A cuke tail is
	 * removed outright and returns its head to a plain normal state. Other types lose lives equal
	 * to the ball's attack point, and survivors switch action to show damage. Every path returns
	 * false.
	 */
	public boolean hitBall(Ball ball, boolean playHitSound)
	{
		// a qiezi tail forwards the hit to its head
		if (mBlockType == ShootBallGame.kBlockQieziTail) return mQieziHead
				.hitBall(ball, true);

		// if this block is active and can hit me
		if (mBlockActions[mCurrentAction].getBreakableState() == ShootBallGame.kBlockStateUnbreakable
				|| !canHitMe(ball)) return false;

		// add score
		int score = SCORE_TABLE[ball.getLevel()][mBlockType];
		// Double score is active while the timer is below its duration. For example, row 1, column
		// 2 of SCORE_TABLE gives 20, or 40 while doubled. A heart hit zeroes the timer only at the
		// end of this method, so it doubles later hits, not its own.
		if (ShootBallGame.GAME.mDoubleScoreTimer < ShootBallGame.GAME.mDoubleScoreTime)
		{
			score += score;
		}
		ShootBallGame.GAME.mScore += score;

		// A cuke tail loses no lives: it detaches from its head, clears its own cell and leaves
		// the block list, and with mLives still 1 it then takes the surviving branch below.
		if (mBlockType == ShootBallGame.kBlockCukeTail)
		{
			// cuke tail: reset the head element
			mCukeHead.prepareState(kStateNormal);
			mCukeHead.mCurrentAction = 0;
			mCukeHead.mBlockActions[mCukeHead.mCurrentAction].reset();
			mCukeHead.mCukeTail = null;
			ShootBallGame.GAME.mCollideMap[(int) gridPosition.y][(int) gridPosition.x] = null;
			// destroy this linked list element
			mGlobal.removeFromLinkedList2(ShootBallGame.GAME.mMap, this);
		} else
		{
			mLives = mLives - ball.getAttackPoint();
		}
		ShootBallGame.GAME.playSoundEffect(ShootBallGame.kSoundDestroyAndEat);

		// deal with hit sound effect
		if (mBlockType != ShootBallGame.kBlockDoufuWhite
				&& mBlockType != ShootBallGame.kBlockSeed
				&& mBlockType != ShootBallGame.kBlockDoufuBlack
				&& mBlockType != ShootBallGame.kBlockHeart
				&& !(mBlockType == ShootBallGame.kBlockQiezi && (mLives > 0)))
		{
			// Doufu, seed, heart and a qiezi with lives left skip this step. ball.levelUp() runs
			// only when playHitSound is set, so chained blast hits never level the ball; the sound
			// plays when it returns false.
			if (playHitSound && (!ball.levelUp()))
				ShootBallGame.GAME
						.playSoundEffect(ShootBallGame.kSoundBallLevelUp);
		}

		// Same whole-map scan as destroy, but only for this block's own cells; cuke and qiezi
		// tails are cleared in their own branches below.
		if (mLives <= 0)
		{
			// remove from collide map
			for (int i = 0; i < 10; i++)
			{
				for (int j = 0; j < 15; j++)
				{
					if (ShootBallGame.GAME.mCollideMap[j][i] == this)
					{
						// clear this collide map element
						ShootBallGame.GAME.mCollideMap[j][i] = null;
					}
				}
			}

			// destroy it
			prepareState(LB_Block.kStateDieing);

			// A block with a death animation stays listed until updateFrame sees that animation
			// finish.
			if ((mAnimationFlag & ShootBallGame.kDeathAnimationEnable) == 0)
			{
				mGlobal.removeFromLinkedList2(ShootBallGame.GAME.mMap,
						this);
			}

			// play the boom animation by block type
			if (mBlockType == ShootBallGame.kBlockLimaBean)
				ShootBallGame.GAME.notifyBoomAnimation((int) mCenterPosition.x,
						(int) mCenterPosition.y, 2);
			else if (mBlockType == ShootBallGame.kBlockTomato)
			{
				ShootBallGame.GAME.notifyBoomAnimation((int) mCenterPosition.x,
						(int) mCenterPosition.y, 3);
			} else if (mBlockType == ShootBallGame.kBlockHeart)
			{
				ShootBallGame.GAME.notifyBoomAnimation((int) mCenterPosition.x,
						(int) mCenterPosition.y, 4);
			} else if (mBlockType == ShootBallGame.kBlockQiezi)
			{
				// qiezi boom
				ShootBallGame.GAME.notifyBoomAnimation((int) mCenterPosition.x
						+ 16,
						(int) mCenterPosition.y + 16,
						7);

				// find affecting block
				int xGridPosition = (int) gridPosition.x;
				int yGridPosition = (int) gridPosition.y;

				// Twelve (dx, dy) pairs form the ring of cells around the 2x2 qiezi whose top-left
				// cell is (x, y), from (-1,-1) to (2,2). Cells outside the 10 by 15 map are
				// skipped.
				int roundBlock[] = { -1, -1, -1, 0, -1, 1, -1, 2, 0, -1, 0, 2,
						1, -1, 1, 2, 2, -1, 2, 0, 2, 1, 2, 2, };
				LB_Block b = null;
				int indexX = 0, indexY = 0;

				for (int i = 0; i < 12; i++)
				{
					indexX = xGridPosition + roundBlock[2 * i];
					indexY = yGridPosition + roundBlock[2 * i + 1];
					if (indexX < 0 || indexX >= 10)
						continue;
					if (indexY < 0 || indexY >= 15)
						continue;

					b = ShootBallGame.GAME.mCollideMap[indexY][indexX];
					// Each ring cell is emptied. A neighboring qiezi piece is resolved to its head
					// and killed through hitBall with no sound, which sets off its own blast, and
					// any other block is destroyed. This block is already dying, so a chain that
					// reaches it again stops at canHitMe.
					ShootBallGame.GAME.mCollideMap[indexY][indexX] = null;

					if (b != null)
					{
						if (b.mBlockType == ShootBallGame.kBlockQiezi
								|| b.mBlockType == ShootBallGame.kBlockQieziTail)
						{
							if (b.mBlockType == ShootBallGame.kBlockQieziTail)
							{
								b = b.mQieziHead;
							}
							// Setting lives to -1 makes the hit lethal for any attack point of
							// zero or more.
							b.mLives = -1;
							b.hitBall(ball, false);
						} else
						{
							b.destroy();
						}
					}
				}
				// Clears the other three cells of the 2x2 body; the top-left cell was emptied by
				// the own-cell scan above.
				ShootBallGame.GAME.mCollideMap[yGridPosition + 1][xGridPosition] = null;
				ShootBallGame.GAME.mCollideMap[yGridPosition][xGridPosition + 1] = null;
				ShootBallGame.GAME.mCollideMap[yGridPosition + 1][xGridPosition + 1] = null;

				// then destroy its child
				mGlobal.removeFromLinkedList2(ShootBallGame.GAME.mMap, mQieziTails[0]);

				mGlobal.removeFromLinkedList2(ShootBallGame.GAME.mMap, mQieziTails[1]);

				mGlobal.removeFromLinkedList2(ShootBallGame.GAME.mMap, mQieziTails[2]);

			} else if (mBlockType == ShootBallGame.kBlockCuke)
			{
				ShootBallGame.GAME.notifyBoomAnimation((int) mCenterPosition.x,
						(int) mCenterPosition.y,
						5);

				if (mCukeTail != null)
				{
					// The tail's cell is found from the tail's own gridPosition.
					int indexX = (int) mCukeTail.gridPosition.x;
					int indexY = (int) mCukeTail.gridPosition.y;
					ShootBallGame.GAME.mCollideMap[indexY][indexX] = null; // clear
																				// this
																				// collide
																				// map
					mGlobal.removeFromLinkedList2(ShootBallGame.GAME.mMap,
							mCukeTail); // destroy the tail element
				}
			} else if (mBlockType == ShootBallGame.kBlockGarlic)
			{
				// Garlic shows a boom only on stages 3 and 6, each with a different effect.
				if(ShootBallGame.GAME.mCurrentStage == 3)
					ShootBallGame.GAME.notifyBoomAnimation((int) mCenterPosition.x,
							(int) mCenterPosition.y,
							6);
				else if(ShootBallGame.GAME.mCurrentStage == 6)
					ShootBallGame.GAME.notifyBoomAnimation((int) mCenterPosition.x,
							(int) mCenterPosition.y,
							8);
			}
		} else
		{
			// Survivors switch action to show damage. Black doufu and seed go to action 1. Qiezi
			// picks by lives left: 6 lives hit by 1 leaves 5 and selects action 0, 4 or 3 select
			// action 2, and 2 or fewer select action 4.
			if (mBlockType == ShootBallGame.kBlockDoufuBlack
					|| mBlockType == ShootBallGame.kBlockSeed)
			{
				mCurrentAction = 1;
				mBlockActions[mCurrentAction].reset();
			} else if (mBlockType == ShootBallGame.kBlockQiezi)
			{
				if (mLives <= 2)
				{
					mCurrentAction = 4;
				} else if (mLives <= 4)
				{
					mCurrentAction = 2;
				} else
				{
					mCurrentAction = 0;
				}
				mBlockActions[mCurrentAction].reset();
			}
			if (mBlockType == ShootBallGame.kBlockCuke
					|| mBlockType == ShootBallGame.kBlockCukeTail)
			{
				updateCollisionRect();
			}
		}

		if (mBlockType == ShootBallGame.kBlockHeart)
		// heart
		{
			// Any heart hit zeroes the game's timer, so a double-score period starts whether or
			// not the heart died.
			ShootBallGame.GAME.mDoubleScoreTimer = 0;
		}

		return false;
	}

	/**
	 * Reconfigures this block as blockType, loading sprites and actions from element through the
	 * game. Each case sets the mAnimationFlag bits for the sprites it loaded and mNumActions, and
	 * for multi-life types also mLives and the starting action. Afterwards a random stand time is
	 * drawn, and the state is set to normal directly, not through prepareState, so the stand timer
	 * keeps the random start value set here.
	 */
	public void initialize(int blockType, Element element)
	{
		reset();
		mBlockType = blockType;

		switch (mBlockType)
		{
			case ShootBallGame.kBlockEmpty:
				// empty
				break;

			case ShootBallGame.kBlockDoufuWhite:
				// white doufu
				ShootBallGame.GAME.getAnimation("WhiteDoufuDeath", element,
						mDeathAnimation);
				mAnimationFlag = ShootBallGame.kDeathAnimationEnable;
				mBlockActions[0].initialize("WhiteDoufuNormal", "", ShootBallGame.kBlockStateBreakable, -1, -1,
						true, element);
				break;

			case ShootBallGame.kBlockQiezi:
				// qiezi
				ShootBallGame.GAME.getAnimation("QieziDeath", element,
						mDeathAnimation);
				mAnimationFlag = ShootBallGame.kDeathAnimationEnable;
				mNumActions = 6;
				mBlockActions[0].initialize("QieziNormal1", "QieziHit1", ShootBallGame.kBlockStateBreakable, 0,
						0, true, element);
				mBlockActions[1].initialize("QieziNormal1", "", ShootBallGame.kBlockStateBreakable, -1, -1,
						true, element);
				mBlockActions[2].initialize("QieziNormal2", "QieziHit2", ShootBallGame.kBlockStateBreakable, 0,
						0, true, element);
				mBlockActions[3].initialize("QieziNormal2", "", ShootBallGame.kBlockStateBreakable, -1, -1,
						true, element);
				mBlockActions[4].initialize("QieziNormal3", "QieziHit3", ShootBallGame.kBlockStateBreakable, 0,
						0, true, element);
				mBlockActions[5].initialize("QieziNormal3", "", ShootBallGame.kBlockStateBreakable, -1, -1,
						true, element);
				mLives = 6; // trick: use mLives to configure normal action
				// Starts on action 1, which has no transition animation; hits then select 0, 2 or
				// 4, which do, and when a transition ends updateFrame moves on to the next action,
				// for example from 2 to 3.
				mCurrentAction = 1;
				mBlockActions[mCurrentAction].reset();
				break;

			case ShootBallGame.kBlockHeart:
				// heart
				ShootBallGame.GAME.getAnimation("heart_disappear", element,
						mDeathAnimation);
				ShootBallGame.GAME.getAnimation("heart_show", element,
						mEnlargeAnimation);
				mAnimationFlag = ShootBallGame.kEnlargeAnimationEnable
						| ShootBallGame.kDeathAnimationEnable;
				mBlockActions[0].initialize("heart_normal", "heart_normal", ShootBallGame.kBlockStateBreakable,
						-1, -1, true, element);
				break;

			case ShootBallGame.kBlockLimaBean:
				// lima bean
				ShootBallGame.GAME.getAnimation("LimaBeanDeath", element,
						mDeathAnimation);
				mAnimationFlag = ShootBallGame.kDeathAnimationEnable;
				mNumActions = 2;
				// Stages 3, 5 and 6 shorten the back-facing action to 2.25 from 2.5.
				if (ShootBallGame.GAME.mCurrentStage == 3
						|| ShootBallGame.GAME.mCurrentStage == 5 || ShootBallGame.GAME.mCurrentStage == 6)
				{
					mBlockActions[0].initialize("LimaBeanFaceNormal",
							"LimaBeanTurnBack", ShootBallGame.kBlockStateBreakable, 4.0f, 4.0f, true, element);
					mBlockActions[1].initialize("LimaBeanBackNormal",
							"LimaBeanTurnFace", ShootBallGame.kBlockStateUnbreakable, 2.25f, 2.25f, false, element);
				} else
				{
					mBlockActions[0].initialize("LimaBeanFaceNormal",
							"LimaBeanTurnBack", ShootBallGame.kBlockStateBreakable, 4.0f, 4.0f, true, element);
					mBlockActions[1].initialize("LimaBeanBackNormal",
							"LimaBeanTurnFace", ShootBallGame.kBlockStateUnbreakable, 2.5f, 2.5f, false, element);
				}
				break;

			case ShootBallGame.kBlockTomato:
				// tomato
				ShootBallGame.GAME.getAnimation("TomatoFlying", element,
						mAppearAnimation);
				ShootBallGame.GAME.getAnimation("TomatoEnlarge", element,
						mEnlargeAnimation);
				mAnimationFlag = ShootBallGame.kAppearAnimationEnable
						| ShootBallGame.kEnlargeAnimationEnable;
				mNumActions = 2;
				if (ShootBallGame.GAME.mCurrentStage == 3
						|| ShootBallGame.GAME.mCurrentStage == 5
						|| ShootBallGame.GAME.mCurrentStage == 6)
				{
					// Stages 3, 5 and 6 add 6.0 to the spit interval bounds instead of 3.5.
					mBlockActions[0]
							.initialize(
									"TomatoNormal",
									"TomatoSpitting",
									0,
									ShootBallGame.TOMATO_SPIT_INTERVAL_MIN + 6.0f,
									ShootBallGame.TOMATO_SPIT_INTERVAL_MAX + 6.0f,
									true, element);
					mBlockActions[1].initialize("TomatoSpit", "", ShootBallGame.kBlockStateBreakable, 1, 1,
							false, element);
				} else
				{
					mBlockActions[0]
							.initialize(
									"TomatoNormal",
									"TomatoSpitting",
									0,
									ShootBallGame.TOMATO_SPIT_INTERVAL_MIN + 3.5f,
									ShootBallGame.TOMATO_SPIT_INTERVAL_MAX + 3.5f,
									true, element);
					mBlockActions[1].initialize("TomatoSpit", "", ShootBallGame.kBlockStateBreakable, 1, 1,
							false, element);
				}
				break;

			case ShootBallGame.kBlockCuke:
				// cuke
				ShootBallGame.GAME.getAnimation("CukeEnlarge", element,
						mEnlargeAnimation);
				mAnimationFlag = ShootBallGame.kEnlargeAnimationEnable;
				mNumActions = 2;
				// When action 0 finishes, updateFrame moves to action 1 and tries to grow a tail.
				mBlockActions[0].initialize("CukeHeadNormal", "", ShootBallGame.kBlockStateBreakable, 5, 5,
						true, element);
				mBlockActions[1].initialize("CukeNormal", "", ShootBallGame.kBlockStateBreakable, -1, -1, true,
						element);
				break;

			case ShootBallGame.kBlockCukeTail:
				// cuke tail
				mBlockActions[0].initialize("", "", ShootBallGame.kBlockStateBreakable, -1, -1, true, element);
				break;

			case ShootBallGame.kBlockDoufuBlack:
				// black doufu
				ShootBallGame.GAME.getAnimation("BlackDoufuDeath", element,
						mDeathAnimation);
				mAnimationFlag = ShootBallGame.kDeathAnimationEnable;
				mNumActions = 2;
				mBlockActions[0].initialize("BlackDoufuNormal", "", ShootBallGame.kBlockStateBreakable, -1, -1,
						true, element);
				mBlockActions[1].initialize("BlackDoufuBing", "", ShootBallGame.kBlockStateBreakable, -1, -1,
						true, element);
				// With an attack point of 1, the first hit switches to action 1 and the second
				// kills; updateFrame never advances this type's actions by itself.
				mLives = 2;
				mCurrentAction = 0;
				mBlockActions[mCurrentAction].reset();
				break;

			case ShootBallGame.kBlockSeed:
				// seed
				ShootBallGame.GAME.getAnimation("SeedNormal", element,
						mAppearAnimation);
				mAnimationFlag = ShootBallGame.kAppearAnimationEnable;
				ShootBallGame.GAME.getAnimation("SeedDeath", element,
						mDeathAnimation);
				mAnimationFlag |= ShootBallGame.kDeathAnimationEnable;

				mNumActions = 2;
				mBlockActions[0].initialize("SeedNormal", "", ShootBallGame.kBlockStateBreakable, -1, -1, true,
						element);
				mBlockActions[1].initialize("SeedBing", "", ShootBallGame.kBlockStateBreakable, -1, -1, true,
						element);
				mLives = 2;
				mCurrentAction = 0;
				mBlockActions[mCurrentAction].reset();
				break;

			case ShootBallGame.kBlockGarlic:
				// garlic
				ShootBallGame.GAME.getAnimation("GarlicNormal", element,
						mAppearAnimation);
				mAnimationFlag = ShootBallGame.kAppearAnimationEnable;
				mNumActions = 1;
				mBlockActions[0].initialize("GarlicNormal", "", ShootBallGame.kBlockStateBreakable,
						ShootBallGame.TOMATO_SPIT_INTERVAL_MIN,
						ShootBallGame.TOMATO_SPIT_INTERVAL_MAX, true, element);
				break;

			case ShootBallGame.kBlockQieziTail:
				// qiezi tail
				mBlockActions[0].initialize("", "", ShootBallGame.kBlockStateBreakable, -1, -1, true, element);
				break;

			// An unknown type becomes empty with an unhittable action.
			default:
				mBlockType = ShootBallGame.kBlockEmpty;
				mBlockActions[0].initialize("", "",
						ShootBallGame.kBlockStateUnbreakable, -1, -1, false, element);
		}

		// randomize STANDING time
		float pos = (Util.sRand() % 100) / 99.0f;
		// pos is sRand() % 100 divided by 99, which is 0..1 for a non-negative sRand result. The
		// stand time blends min and max by pos, and the timer starts at pos times that, so blocks
		// do not count down in step. With min 2, max 4 and pos 0.5, the stand time is 3 and the
		// timer starts at 1.5.
		if (ShootBallGame.GAME.mGameSettings.mStoryMode)
		{
			if(ShootBallGame.GAME.mCurrentStage == 3 || ShootBallGame.GAME.mCurrentStage == 5 || ShootBallGame.GAME.mCurrentStage == 6){
				mBlockConfigure.mStandTimeMin = ShootBallGame.GAME.mBlockFallingInterval + 1.8f;
				mBlockConfigure.mStandTimeMax = ShootBallGame.GAME.mBlockFallingInterval + 1.8f;
				mStandTime = (1.0f - pos) * mBlockConfigure.mStandTimeMin + mBlockConfigure.mStandTimeMax * pos;
				mStandTimer = mStandTime * pos;
				// A tremble time of 0 lets a falling block drop on its first permitted frame with
				// a positive delta.
				mTrembleTime = 0;
			}
			else{
				mBlockConfigure.mStandTimeMin = ShootBallGame.FALLING_INTERVAL_MIN + 1.8f;
				mBlockConfigure.mStandTimeMax = ShootBallGame.FALLING_INTERVAL_MAX + 1.8f;
				mStandTime = (1.0f - pos) * mBlockConfigure.mStandTimeMin + mBlockConfigure.mStandTimeMax * pos;
				mStandTimer = mStandTime * pos;
			}
		}
		else{
			mBlockConfigure.mStandTimeMin = ShootBallGame.GAME.mBlockFallingInterval;
			mBlockConfigure.mStandTimeMax = ShootBallGame.GAME.mBlockFallingInterval;
			mStandTime = (1.0f - pos) * mBlockConfigure.mStandTimeMin + mBlockConfigure.mStandTimeMax * pos;
			mStandTimer = mStandTime * pos;
		}

		// only the heart has a limited life time
		if (mBlockType == ShootBallGame.kBlockHeart)
			mBlockConfigure.mLifeTime = 3.0f;
		else
			mBlockConfigure.mLifeTime = -1;

		mState = kStateNormal;
	}

	/**
	 * A dying block stays alive until its death sprite finishes, or is dead at once without one;
	 * every other state counts as alive. isKilled, by contrast, is true as soon as dying starts.
	 */
	public boolean isAlive()
	{
		if (mState == kStateDieing
				&& ((mAnimationFlag & ShootBallGame.kDeathAnimationEnable) == 0 || mDeathAnimation
						.is_finished())) return false;

		return true;
	}

	public boolean isKilled()
	{
		return (mState == kStateDieing);
	}

	/**
	 * Draws the current state's sprite centered on mCenterPosition, which for multi-cell pieces is
	 * the center of the top-left cell. Qiezi shifts the image half a cell right and down, and cuke
	 * half a cell down, so the image centers over the whole body.
	 */
	public void paint()
	{
		int dw = 0;
		int dh = 0;

		// qiezi is two cells wide and high, cuke two cells high
		if (mBlockType == ShootBallGame.kBlockQiezi)
		{
			dw =  (int)(32 * 0.5f);
		}
		if (mBlockType == ShootBallGame.kBlockCuke || mBlockType == ShootBallGame.kBlockQiezi)
		{
			dh =  (int)(32 * 0.5f);
		}

		Graphics g = Global.gGraphics;
		int mx = (int) mCenterPosition.x;
		int my = (int) mCenterPosition.y;

		switch (mState)
		{
			case kStateAppear:
				if ((mAnimationFlag & ShootBallGame.kAppearAnimationEnable) != 0)
					g.drawImageCenter(
						mAppearAnimation.mSpriteConfigure.mFrames[mAppearAnimation.mCurrentFrame],
						(int) mx + dw,
						(int) my + dh);
				break;

			case kStateEnlarge:
				if ((mAnimationFlag & ShootBallGame.kEnlargeAnimationEnable) != 0)
					g.drawImageCenter(
						mEnlargeAnimation.mSpriteConfigure.mFrames[mEnlargeAnimation.mCurrentFrame],
						(int) mx + dw,
						(int) my + dh);
				break;

			case kStateNormal:
			case kStateFalling:
			default:
			{
				if (mState == kStateFalling)
				{
					// tremble while falling in play
					if (ShootBallGame.GAME.mGameState == ShootBallGame.kGameStatePlaying)
					{
						if (!ShootBallGame.GAME.mPause)
						{
							int sideLength = 3;
							// Random jitter per axis: (0..255 - 127) * 3 >> 8 gives -2..1 pixels.
							mx += (((Util.sRand() & 0xFF) - 0x7F) * sideLength) >> 8;
							my += (((Util.sRand() & 0xFF) - 0x7F) * sideLength) >> 8;
						}
					}
				}
				// While a transition has started, its sprite replaces the action's normal sprite.
				LB_Block_Action ca = mBlockActions[mCurrentAction];
				if (ca.mAnimationEnabled)
				{
					if (ca.mTransitionAnimationEnabled
							&& ca.mTransitionState != ShootBallGame.kBlockTransitionStateNotStarted)
					{
						g.drawImageCenter(
							ca.mTransitionAnimation.mSpriteConfigure.mFrames[ca.mTransitionAnimation.mCurrentFrame],
							(int) mx + dw,
							(int) my + dh);
					} else
					{
						g.drawImageCenter(
							ca.mAnimation.mSpriteConfigure.mFrames[ca.mAnimation.mCurrentFrame],
							(int) mx + dw,
							(int) my + dh);
					}
				}
			}
				break;

			case kStateDieing:
				if ((mAnimationFlag & ShootBallGame.kDeathAnimationEnable) != 0)
					g.drawImageCenter(
						mDeathAnimation.mSpriteConfigure.mFrames[mDeathAnimation.mCurrentFrame],
						(int) mx + dw,
						(int) my + dh);
				break;
		}
	}

	/**
	 * Fills this block's top-left cell with a flat color per type, even for multi-cell pieces;
	 * hearts, qiezi, seeds, tails and unlisted types draw nothing.
	 */
	public void paintCollideMap()
	{
		int left = (int) (mCenterPosition.x - 32 * 0.5f);
		int top = (int) (mCenterPosition.y - 32 * 0.5f);

		int unit_width = 32;
		int unit_height = 32;
		switch (mBlockType)
		{
			case ShootBallGame.kBlockDoufuWhite:
				// white doufu
				Global.gGraphics.setColor(0XFFFFFF);
				Global.gGraphics.fillRect(left, top, unit_width, unit_height);
				break;

			case ShootBallGame.kBlockTomato:
				// tomato
				Global.gGraphics.setColor(0XFF0000);
				Global.gGraphics.fillRect(left, top, unit_width, unit_height);
				break;

			case ShootBallGame.kBlockDoufuBlack:
				// black doufu
				Global.gGraphics.setColor(0X000000);
				Global.gGraphics.fillRect(left, top, unit_width, unit_height);
				break;

			case ShootBallGame.kBlockLimaBean:
				// lima bean
				Global.gGraphics.setColor(0X00FF00);
				Global.gGraphics.fillRect(left, top, unit_width, unit_height);
				break;

			case ShootBallGame.kBlockCuke:
				// cuke
				Global.gGraphics.setColor(0X00FFFF);
				Global.gGraphics.fillRect(left, top, unit_width, unit_height);
				break;

			case ShootBallGame.kBlockGarlic:
				// garlic
				Global.gGraphics.setColor(0XFFFF00);
				Global.gGraphics.fillRect(left, top, unit_width, unit_height);
				break;

			case ShootBallGame.kBlockHeart:
				// heart: draw nothing
				break;

			default:
				break;
		}
	}

	/**
	 * Normal zeroes the stand timer and Falling zeroes the tremble timer, so entering either state
	 * again restarts its countdown. Enlarge snaps the block onto mTargetPosition only when it has
	 * an enlarge animation.
	 */
	public void prepareState(int _state)
	{
		switch (_state)
		{
			case kStateAppear:
				// turn on appear
				if ((mAnimationFlag & ShootBallGame.kAppearAnimationEnable) != 0) mAppearAnimation
						.restart();
				break;

			case kStateEnlarge:
				if ((mAnimationFlag & ShootBallGame.kEnlargeAnimationEnable) != 0)
				{
					mEnlargeAnimation.restart();
					setCenterPosition(mTargetPosition.x, mTargetPosition.y);
				}
				break;

			case kStateNormal:
				// enable stand timer
				mStandTimer = 0;
				break;

			case kStateFalling:
				// enable tremble
				mTrembleTimer = 0;
				break;

			case kStateDieing:
				if ((mAnimationFlag & ShootBallGame.kDeathAnimationEnable) != 0)
					mDeathAnimation.restart();
				break;
			default:
				break;
		}
		mState = _state;
	}

	// init object to a known status
	public void reset()
	{
		// Leaves the block dying with no animation flags, so isAlive is false until initialize
		// sets it normal. The cuke links are cleared, but the qiezi links, target position, center
		// and configuration are kept.
		mBlockType = ShootBallGame.kBlockEmpty;
		mState = LB_Block.kStateDieing;
		mNumActions = 1;
		mCurrentAction = 0;
		mLives = 1;
		mStandTime = 3.0f;
		mStandTimer = 0;
		mTrembleTime = 1.0f;
		mTrembleTimer = 0;
		mNext = null;

		mCukeHead = null;
		mCukeTail = null;
		mAppearSpeedDirection.x = (float) 1.0f;
		mAppearSpeedDirection.y = (float) 1.0f;
		mAppearSpeed = 1.0f;
		mLifeTimer = 0;
		mAnimationFlag = 0;
	}

	/**
	 * Keeps gridPosition and mCollisionRect in step with the center. Appear movement writes
	 * mCenterPosition directly and refreshes only the rect, so a flying block keeps its start-cell
	 * gridPosition until it enlarges.
	 */
	public void setCenterPosition(float x, float y)
	{
		mCenterPosition.x = x;
		mCenterPosition.y = y;

		// compute gridposition
		ShootBallGame.GAME.xyToIndex(mCenterPosition, gridPosition);

		updateCollisionRect();
	}

	@Override
	public String toString()
	{
		// Appends the type name and center to Object's default identity string.
		return super.toString() + "BLOCK: " + getBlockName() + " @ "
				+ mCenterPosition.toString();
	}

	/**
	 * Builds a box one cell (32) square around the center, one cell taller for a cuke with a tail,
	 * and one cell wider and taller for qiezi. A center of (48, 80) gives (32, 64, 32, 32), or
	 * (32, 64, 64, 64) for qiezi.
	 */
	public void updateCollisionRect()
	{
		// compute the collision box
		int mx = (int) mCenterPosition.x;
		int my = (int) mCenterPosition.y;

		int HalfWidth = 32 >> 1;
		int HalfHeight = 32 >> 1;

		mCollisionRect[0] = mx - HalfWidth;
		mCollisionRect[1] = my - HalfHeight;
		mCollisionRect[2] = 32;
		mCollisionRect[3] = 32;

		// cuke with tail
		if (mBlockType == ShootBallGame.kBlockCuke && mCukeTail != null)
		{
			mCollisionRect[3] += 32;
		}

		// qiezi
		if (mBlockType == ShootBallGame.kBlockQiezi)
		{
			mCollisionRect[2] += 32;
			mCollisionRect[3] += 32;
		}
	}

	/**
	 * This is the most important function for this block object.
	 * The block will call back its master to manipulate some global parameters.
	 * 
	 * And it will also check the collide map to fall down.
	 * 
	 * @param delta elapsed time
	 * @param fallPermit whether the block may fall down
	 */
	public void updateFrame(float delta, boolean fallPermit)
	{
		// While paused, nothing advances, including timers and animations.
		if (ShootBallGame.GAME.mPause) return;

		switch (mState)
		{
			case kStateAppear:
				if ((mAnimationFlag & ShootBallGame.kAppearAnimationEnable) != 0)
				{
					mAppearAnimation.update(delta);// just update animation

					Vector2D tmpDirection = new Vector2D();
					mTargetPosition.sub(mTargetPosition, mCenterPosition,
							tmpDirection);
					float distance = tmpDirection.norm();
					// Arrival is declared once the remaining distance is less than one step;
					// prepareState(kStateEnlarge) then snaps the block to the target when it has
					// an enlarge animation.
					if (distance < mAppearSpeed)
					{
						// we are at the target position
						prepareState(kStateEnlarge);
						break;
					}

					// we are not too far from the target position
					// slow down
					if(distance < 3.0f){
						// At speed 2.0 and distance 2.5 the step drops to 1.5, so the last frames
						// approach more slowly.
						mAppearSpeed -= 0.5f;
						if (mAppearSpeed < 0.5f) mAppearSpeed = 0.5f;
					}

					// move it
					mCenterPosition.x += mAppearSpeed * mAppearSpeedDirection.x;
					mCenterPosition.y += mAppearSpeed * mAppearSpeedDirection.y;
					updateCollisionRect();
				}
				break;

			case kStateEnlarge:
				// just update animation
				if ((mAnimationFlag & ShootBallGame.kEnlargeAnimationEnable) != 0) mEnlargeAnimation
						.update(delta);

				// Without an enlarge animation the state ends at once.
				if (((mAnimationFlag & ShootBallGame.kEnlargeAnimationEnable) == 0)
						|| (((mAnimationFlag & ShootBallGame.kEnlargeAnimationEnable) != 0) && mEnlargeAnimation
								.is_finished()))
				{
					prepareState(kStateNormal);
				}
				break;

			case kStateNormal:
				// Once the game is lost, actions freeze but the fall timer below still runs.
				if (ShootBallGame.GAME.mGameState != ShootBallGame.kGameStateLose)
					mBlockActions[mCurrentAction].updateFrame(delta);

				// the current action has finished its transition
				if (mBlockActions[mCurrentAction].mTransitionState == ShootBallGame.kBlockTransitionStateDone)
				{
					// Black doufu and seed change action only when hit. Other types advance and
					// wrap, for example 0, 1, 0 with two actions, resetting the new action each
					// time.
					if ((mBlockType != ShootBallGame.kBlockDoufuBlack)
							&& (mBlockType != ShootBallGame.kBlockSeed))
					{
						mCurrentAction++;
						if (mCurrentAction >= mNumActions) mCurrentAction = 0;
						mBlockActions[mCurrentAction].reset();

						// now special content here!!
						if (mBlockType == ShootBallGame.kBlockTomato
								&& mCurrentAction == 1)
						{
							// A tomato spits a child each time it enters action 1.
							fireTomatoChildren();
						}
						if (mBlockType == ShootBallGame.kBlockCuke
								&& mCurrentAction == 1)
						{
							// A cuke entering action 1 grows a tail below if
							// checkAndPushDown4CukeHead made room; otherwise it returns to action
							// 0 and restarts its stand timer.
							if (mCukeTail == null)
							{
								if (checkAndPushDown4CukeHead())
								{
									ShootBallGame.GAME.generateACukeTail(this);
									updateCollisionRect();
								} else
								// reset, can not grow
								{
									prepareState(kStateNormal);
									mCurrentAction = 0;
									mBlockActions[mCurrentAction].reset();
								}
							}
						}
					}

				}

				// tails fall together with their heads
				if (mBlockType != ShootBallGame.kBlockCukeTail
						&& mBlockType != ShootBallGame.kBlockQieziTail)
				{
					// if able to fall
					mStandTimer += (delta);
					// Lower rows fall sooner: the threshold drops by 0.1 per row, so a stand time
					// of 3.0 at row 10 triggers the fall after 2.0.
					float offset = (int) gridPosition.y * -0.1f;

					if (mStandTimer > (mStandTime + offset))
					{
						prepareState(kStateFalling);
					}
				}

				// Only the heart gets a positive life time (3.0), so only it times out into dying.
				if (mBlockConfigure.mLifeTime > 0)
				{
					mLifeTimer += delta;
					if (mLifeTimer > mBlockConfigure.mLifeTime)
					{
						prepareState(kStateDieing);
					}
				}
				break;

			case kStateFalling:
				// Without fallPermit the block waits in the falling state with its tremble timer
				// paused.
				if (fallPermit)
				{
					// try to "tremble"
					mTrembleTimer += delta;

					if (mTrembleTimer > mTrembleTime)
					{
						// now fall down
						// update collide map first
						// if its current position is occupied
						// or that below its current position is occupied

						int indexX = (int) gridPosition.x;
						int indexY = (int) gridPosition.y;
						// A negative row or a row above 13 leaves no room below. A block that
						// cannot fall returns to normal, which restarts its stand timer.
						if (indexY < 0
								|| indexY > 15 - 2
								|| !canFallDownHasRoom(indexX, indexY))
						{
							prepareState(kStateNormal);
						} else
						{
							// The head moves down one row in the map and on screen, then the tails
							// are rewritten around it. A qiezi at (x, y) ends with its head at (x,
							// y+1), tails at (x, y+2), (x+1, y+1) and (x+1, y+2), and (x+1, y)
							// cleared; a cuke tail moves to y+2.
							ShootBallGame.GAME.mCollideMap[indexY][indexX] = null;
							ShootBallGame.GAME.mCollideMap[indexY + 1][indexX] = this;

							// then also update our self
							setCenterPosition(
								mCenterPosition.x,
								mCenterPosition.y
										+ 32.0f);

							// if necessary, drop the tail down
							if (mBlockType == ShootBallGame.kBlockCuke
									&& mCukeTail != null)
							{
								ShootBallGame.GAME.mCollideMap[indexY + 2][indexX] = mCukeTail;
								mCukeTail.setCenterPosition(
									mCukeTail.mCenterPosition.x,
									mCukeTail.mCenterPosition.y
											+ 32.0f);
							}

							if (mBlockType == ShootBallGame.kBlockQiezi)
							{
								ShootBallGame.GAME.mCollideMap[indexY][indexX + 1] = null;
								ShootBallGame.GAME.mCollideMap[indexY + 2][indexX] = mQieziTails[0];
								mQieziTails[0]
									.setCenterPosition(
										mQieziTails[0].mCenterPosition.x,
										mQieziTails[0].mCenterPosition.y
												+ 32.0f);
								ShootBallGame.GAME.mCollideMap[indexY + 1][indexX + 1] = mQieziTails[1];
								mQieziTails[1]
									.setCenterPosition(
										mQieziTails[1].mCenterPosition.x,
										mQieziTails[1].mCenterPosition.y
												+ 32.0f);
								ShootBallGame.GAME.mCollideMap[indexY + 2][indexX + 1] = mQieziTails[2];
								mQieziTails[2]
									.setCenterPosition(
										mQieziTails[2].mCenterPosition.x,
										mQieziTails[2].mCenterPosition.y
												+ 32.0f);
							}

							// Each drop ends in the normal state, so the block falls again only
							// after another stand period and tremble.
							prepareState(kStateNormal);
						}
					}
				}
				break;

			case kStateDieing:
				// just update animation
				if ((mAnimationFlag & ShootBallGame.kDeathAnimationEnable) != 0) mDeathAnimation
						.update(delta);

				// Once the death animation ends, or at once without one, the block leaves the
				// game's list; the collide map is not touched here.
				if (!isAlive())
				{
					mGlobal.removeFromLinkedList2(ShootBallGame.GAME.mMap,
							this);
				}

				break;

			default:
				break;
		}
	}

}
