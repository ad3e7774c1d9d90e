/*
 * Plain data for one block action: breakable state, stand-time range and ball-destroy flag.
 */
package com.syvibex;

public class LB_BlockActionConfigure 
{
	public int mBreakableState;
	public float mStandTimeMin, mStandTimeMax;
	public boolean mDestroyBall;
	
	public LB_BlockActionConfigure()
	{
		
	}
}
