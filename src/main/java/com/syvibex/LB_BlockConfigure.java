/*
 * Plain data for a block type: lives, lifetime, timing ranges and six action slots that the
 * constructor fills so none is null.
 */
package com.syvibex;

public class LB_BlockConfigure 
{
	public int mBlockType;
	public int mLives;
	public float mLifeTime;
	
	public LB_BlockActionConfigure[] mBlockActionConfigures = new LB_BlockActionConfigure[6];
	
	public int mNumActions;
	public float mStandTimeMin, mStandTimeMax, mTrembleTimeMin, mTrembleTimeMax;
	
	public LB_BlockConfigure()
	{
		for (int i=0; i<mBlockActionConfigures.length; i++)
		{
			mBlockActionConfigures[i] = new LB_BlockActionConfigure();
		}
	}
}
