/*
 * One timed phase of a block: an optional main animation, an optional transition animation and a
 * stand time. initialize loads the animations by name through ShootBallGame.GAME.getAnimation and
 * picks a random stand time. updateFrame moves from NotStarted to Going once the timer passes the
 * stand time, then to Done when the transition animation finishes. reset returns to NotStarted and
 * restarts both animations.
 */
package com.syvibex;

import com.dallezo.jessy.Util;

import org.w3c.dom.Element;

public class LB_Block_Action
{
	public CL_Sprite mAnimation = new CL_Sprite();
	public CL_Sprite mTransitionAnimation = new CL_Sprite();

	private LB_BlockActionConfigure mConfigure= null;
	
	// in seconds.
	public float mStandTime = 3;
	public int mTransitionState = ShootBallGame.kBlockTransitionStateNotStarted;
	private float mStandTimer = 0;
	
	public boolean mTransitionAnimationEnabled = false;
	public boolean mAnimationEnabled = false;
	
	public LB_Block_Action()
	{
		mConfigure = new LB_BlockActionConfigure();
	}
	
	public int getBreakableState()
	{
		return mConfigure.mBreakableState;
	}
	
	// Initialize with a new block action configuration. All the data are rewritten.
	// The stand time is picked at random between the min and max stand time.
	public void initialize(String animationName, String transitionAnimationName, int state, float standTimeMin, float standTimeMax, boolean destroyBall, Element eMenu)
	{
		// Both names must be non-null. An empty name turns that animation off.
		if (animationName.length() != 0)
		{
			ShootBallGame.GAME.getAnimation(animationName, eMenu, mAnimation);
			// Use start animation by default.
			mAnimation.restart();
			mAnimationEnabled = true;
		}
		else
		{
			mAnimationEnabled = false;
		}
		
		if (transitionAnimationName.length() != 0)
		{
			ShootBallGame.GAME.getAnimation(transitionAnimationName, eMenu, mTransitionAnimation);
			mTransitionAnimation.restart();
			mTransitionAnimation.set_show_on_finish(0);
			mTransitionAnimationEnabled = true;
		}
		else
		{
			mTransitionAnimationEnabled = false;
		}
		
		mConfigure.mBreakableState = state;
		
		// Maps the random value into [0,1] when it is not negative: a remainder of 33 gives 0.333.
		float randomPercent = (float)(Util.sRand() % 100) / (float)99.0;
		
		mConfigure.mStandTimeMin = standTimeMin;
		mConfigure.mStandTimeMax = standTimeMax;
		// Interpolates between min and max. With min 2, max 5 and p=1/3, the stand time is 3.0.
		mStandTime =
			mConfigure.mStandTimeMin * (1.0f - randomPercent) +
			mConfigure.mStandTimeMax * randomPercent;
		// Starts the timer part way through, at 3.0·1/3 = 1.0, so blocks set up together do not
		// all switch at once. reset later sets the timer back to 0.
		mStandTimer = mStandTime * randomPercent;
		
		mConfigure.mDestroyBall = destroyBall;
	}
	
	public void reset()
	{
		mStandTimer = 0;
		mTransitionState = ShootBallGame.kBlockTransitionStateNotStarted;

		// Reset animation to start.
		if (mAnimationEnabled)
			mAnimation.restart();

		// Reset animation to start.
		if (mTransitionAnimationEnabled)
			mTransitionAnimation.restart();
	}
	
	public void startTransition()
	{
		
	}
	
	public void updateFrame(float timeDelta)
	{
		// A stand time of -1 only starts the transition, and no animation advances in this branch.
		if (mStandTime == -1)
		{
			mTransitionState = ShootBallGame.kBlockTransitionStateGoing;
		}
		else
		{
			mStandTimer += timeDelta;
			// Only the NotStarted state can move to Going, so a timer that keeps running never
			// restarts a transition.
			if (mStandTimer > mStandTime && mTransitionState == ShootBallGame.kBlockTransitionStateNotStarted)
			{
				mTransitionState = ShootBallGame.kBlockTransitionStateGoing;
			}
		
			switch (mTransitionState)
			{
				case ShootBallGame.kBlockTransitionStateNotStarted:
				{
					if (mAnimationEnabled) mAnimation.update(timeDelta);
					break;
				}
				case ShootBallGame.kBlockTransitionStateGoing:
				{
					if (mTransitionAnimationEnabled)
					{
						// The finished check comes before the update, so Done is set one frame
						// after the last update.
						if (!mTransitionAnimation.is_finished())
						{
							mTransitionAnimation.update(timeDelta);
						}
						else 
						{
							mTransitionState = ShootBallGame.kBlockTransitionStateDone;
						}
					}
					else 
					{
						// no animation in transition state
						mTransitionState = ShootBallGame.kBlockTransitionStateDone;
					}
					break;
				}
				case ShootBallGame.kBlockTransitionStateDone:
				{
					if (mAnimationEnabled) mAnimation.update(timeDelta);
					break;
				}
				default:
				{
					Util.sAssert(true, "unknown transition state!");
					break;
				}
			}
		}
	}
}
