/*
 * Holds the tuning values for one play session: background scrolling, whether new blocks are
 * generated, a per-block-type array and interval triplets. The constructor and both reset methods
 * call initialize first, so every field starts from the same defaults before a mode overrides some
 * of them. reset4StoryMode reads ShootBallGame.GAME.mCurrentStage, so that object must exist
 * before it is called.
 */
package com.syvibex;

class GameSettings
{
    /**
     * Generate block available array.
     */
	public int[] mGenerateBlockAvailableArray = new int[ShootBallGame.kNumBlockType];
    public boolean mGenerateNewBlocks;

    /*
     * Does the background scroll or not.
     */
    public boolean mBgScroll;
    public float mBgScrollSpeed;
    /**
     * Each interval is a triplet of start, end and per-step increase. From 3.0 down to 0.5 at
     * -0.025 per step takes 2.5 / 0.025 = 100 steps.
     */
    public float mGenerateBlockIntervalStart;
    public float mGenerateBlockIntervalEnd;
    public float mGenerateBlockIntervalIncrease;

    // Lima.
    public float mLimaTurnIntervalStart;
    public float mLimaTurnIntervalEnd;
    public float mLimaTurnIntervalIncrease;

    // tomato.
    public float mTomatoGenIntervalStart;
    public float mTomatoGenIntervalEnd;
    public float mTomatoGenIntervalIncrease;

    // Block falling interval.
    public float mBlockFallingIntervalStart;
    public float mBlockFallingIntervalEnd;
    public float mBlockFallingIntervalIncrease;


    public boolean mBlockFallingEnabled;
    public boolean mStoryMode;
    public boolean mRandomInitBlocks;

    /**
     * Private and the single source of defaults, which keeps the two reset methods from carrying
     * values over from an earlier session.
     */
    private void initialize()
    {
    	mStoryMode = true;
    	mRandomInitBlocks = false;

    	mBgScroll = false;
        mBgScrollSpeed = 0.5f;
    	
        mGenerateNewBlocks = false;
        mBlockFallingEnabled = true;
        mGenerateBlockIntervalStart = 3.0f;
        mGenerateBlockIntervalEnd = 0.5f;
        mGenerateBlockIntervalIncrease = -0.025f;

        mLimaTurnIntervalStart = 3.0f;
        mLimaTurnIntervalEnd = 3.0f;
        mLimaTurnIntervalIncrease = 0.0f;

        mTomatoGenIntervalStart = 3.0f;
        mTomatoGenIntervalEnd = 3.0f;
        mTomatoGenIntervalIncrease = 0.0f;

        mBlockFallingIntervalStart = 4.0f;
        mBlockFallingIntervalEnd = 1.0f;
        mBlockFallingIntervalIncrease = -0.004f;

        // Per-block-type values indexed 0 to 10: -1 first, then 0 and rising, never falling from
        // index 1 to 10.
        mGenerateBlockAvailableArray[0] = -1;
        mGenerateBlockAvailableArray[1] = 0;
        mGenerateBlockAvailableArray[2] = 10;
        mGenerateBlockAvailableArray[3] = 10;
        mGenerateBlockAvailableArray[4] = 20;

        mGenerateBlockAvailableArray[5] = 40;
        mGenerateBlockAvailableArray[6] = 40;
        mGenerateBlockAvailableArray[7] = 40;

        mGenerateBlockAvailableArray[8] = 80;
        mGenerateBlockAvailableArray[9] = 80;
        mGenerateBlockAvailableArray[10] = 80;
    }

    public GameSettings()
    {
    	initialize();
    }

    /**
     * StoryMode settings.
     */
    public void reset4StoryMode()
    {
    	initialize();
    	mBlockFallingEnabled = true;

    	// Stage 7 generates new blocks.
    	if (ShootBallGame.GAME.mCurrentStage == 7)
    	{
    		mGenerateNewBlocks = true;	
    	}
    }

    public void reset4QuickPlayMode()
    {
    	// Quick play starts from the defaults and then speeds up. Both intervals go from 3.0 to
    	// 0.1 at -0.01 per step, which takes 290 steps.
    	initialize();
    	mStoryMode = false;
    	mRandomInitBlocks = true;
    	mBgScroll = true;
    	mGenerateNewBlocks = true;

    	mBlockFallingEnabled = true;
        mGenerateBlockIntervalStart = 3.0f;
        mGenerateBlockIntervalEnd = 0.1f;
        mGenerateBlockIntervalIncrease = -0.01f;

        mBlockFallingIntervalStart = 3.0f;
        mBlockFallingIntervalEnd = 0.1f;
        mBlockFallingIntervalIncrease = -0.01f;
    }
}
