package com.syvibex;

import com.dallezo.jessy.Util;

import javax.microedition.lcdui.Image;

/**
 * Holds the shared playback settings and frame images that CL_Sprite reads.
 */
public class CL_SpriteConfigure {

    private static final int SPRITE_FRAME_MAX = 100;
    boolean mLooped;
    float mSpeed;
    int mFrameCount;
    int mTranslationOrigin;
    int mRotationOrigin;
    String mName;
    Image mFrames[] = new Image[SPRITE_FRAME_MAX];

    public CL_SpriteConfigure() {
        reset();
    }

    /**
     * Looped configurations return -1. Otherwise, 10 frames at 0.05 s each give 0.5.
     */
    public float getDuration() {
        if (mLooped)
            return -1;
        else
            return mFrameCount * mSpeed;
    }

    public void reset() {
        Util.sMemsetRef(mFrames, null);
        mFrameCount = 0;
        mName = "";
        mTranslationOrigin = 0;
        mRotationOrigin = 0;
        mLooped = false;
        mSpeed = 0;
    }

    public void setFrame(int index, Image frame) {
        // Indices from 0 to 99 are accepted. mFrameCount is not updated here and must be set
        // separately.
        mFrames[index] = frame;
    }
}
