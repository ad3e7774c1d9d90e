/*
 * Checks sprite frame timing: a helper builds frame configurations, one test drives a looped
 * two-frame sprite past its first cycle, and the other drives a block action through its
 * transition back to its main animation.
 */
package com.syvibex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Sprite timing of the block game's parts, which the program builds but does not start. */
public class SpriteTest {
	/**
	 * Fills only frame count, speed and looping; other configuration fields keep their defaults.
	 */
	static CL_SpriteConfigure frames(int count, float speed, boolean looped) {
		CL_SpriteConfigure configure = new CL_SpriteConfigure();
		configure.mFrameCount = count;
		configure.mSpeed = speed;
		configure.mLooped = looped;
		return configure;
	}

	@Test
	public void aLoopedSpriteKeepsItsSpeedAfterTheFirstCycle() {
		CL_Sprite sprite = new CL_Sprite(frames(2, 1, true));
		sprite.update(1.5f);
		sprite.update(1.0f);
		assertEquals(0, sprite.mCurrentFrame); // wrapped
		// A short step after the wrap must leave the frame unchanged.
		sprite.update(0.1f);
		assertEquals(0, sprite.mCurrentFrame);
	}

	@Test
	public void theMainAnimationResumesAfterTheTransition() {
		LB_Block_Action action = new LB_Block_Action();
		action.mStandTime = 1;
		action.mAnimationEnabled = action.mTransitionAnimationEnabled = true;
		action.mAnimation.initialize(frames(2, 0.5f, true));
		action.mTransitionAnimation.initialize(frames(1, 0.5f, false));
		// A step longer than the stand time of 1 starts the transition.
		action.updateFrame(2);
		assertEquals(ShootBallGame.kBlockTransitionStateGoing, action.mTransitionState);
		action.updateFrame(0.1f);
		assertEquals(ShootBallGame.kBlockTransitionStateDone, action.mTransitionState);
		// After the transition is done, this step must advance the main animation, not the
		// transition.
		action.updateFrame(0.6f);
		assertEquals(ShootBallGame.kBlockTransitionStateDone, action.mTransitionState);
		assertEquals(1, action.mAnimation.mCurrentFrame);
	}
}
