/*
 * Plays a frame sequence described by a CL_SpriteConfigure: update accumulates time and steps
 * mCurrentFrame once per mSpeed seconds. Looped sprites wrap to frame 0 and reset their timers,
 * while non-looped ones clamp on the last frame and report finished once the timer passes the
 * duration. A configuration must be set before update or is_finished is called.
 */
package com.syvibex;

public class CL_Sprite {
    public static final int show_last_frame = 0;
    public float mLastFrameTime;
    public float mTimer;
    public CL_SpriteConfigure mSpriteConfigure;
    public float x;
    public float y;
    public int mCurrentFrame;

    public CL_Sprite() {
        initialize();
    }

    public CL_Sprite(CL_Sprite sprite) {
        initialize(sprite);
    }

    public CL_Sprite(CL_SpriteConfigure spriteConfigure) {
        initialize(spriteConfigure);
    }

    public void finish() {
        // For a non-looped configuration shorter than 999999 s, is_finished returns true right
        // after this call.
        mTimer = 999999;
    }

    public void initialize() {
        x = 0;
        y = 0;
        mLastFrameTime = 0;
        mCurrentFrame = 0;
        mTimer = 0;
        mSpriteConfigure = null;
    }

    public void initialize(CL_Sprite sprite) {
        x = sprite.x;
        y = sprite.y;
        mLastFrameTime = sprite.mLastFrameTime;
        mCurrentFrame = sprite.mCurrentFrame;
        mTimer = sprite.mTimer;
        // The configuration is shared by reference with the source sprite.
        mSpriteConfigure = sprite.mSpriteConfigure;
    }

    public void initialize(CL_SpriteConfigure spriteConfigure) {
        mSpriteConfigure = spriteConfigure;
        restart();
    }

    public boolean is_finished() {
        // Looped sprites never report finished, whatever their timer.
        if (!mSpriteConfigure.mLooped) {
            if (mTimer > mSpriteConfigure.getDuration()) {
                return true;
            }
        }
        return false;
    }

    public void restart() {
        mTimer = 0;
        mLastFrameTime = 0;
        mCurrentFrame = 0;
    }

    public void set_show_on_finish(int show_last_frame) {
    }

    public void update(float dt) {
        mTimer += dt;
        // Advances at most one frame per call, even when dt covers several frame times. For
        // example, with speed 0.1 and 3 non-looped frames, steps happen once the timer passes 0.1,
        // 0.2 and 0.3. The third step clamps to frame 2 and pins mLastFrameTime to the 0.3
        // duration.
        if (mTimer > mLastFrameTime + mSpriteConfigure.mSpeed) {
            mCurrentFrame++;
            if (mSpriteConfigure.mLooped) {
                if (mCurrentFrame >= mSpriteConfigure.mFrameCount) {
                    mCurrentFrame = 0;
                    mLastFrameTime = 0;
                    // Wrapping drops any time left over past the last frame.
                    mTimer = 0;
                } else
                    mLastFrameTime += mSpriteConfigure.mSpeed;
            } else {
                if (mCurrentFrame >= mSpriteConfigure.mFrameCount) {
                    mCurrentFrame = mSpriteConfigure.mFrameCount - 1;
                    mLastFrameTime = mSpriteConfigure.getDuration();
                } else
                    mLastFrameTime += mSpriteConfigure.mSpeed;
            }
        }
    }
}
