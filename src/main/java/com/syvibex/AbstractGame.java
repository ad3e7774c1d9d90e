/*
 * Runs a game on its own thread with a fixed loop. Each pass locks the surface canvas, drains
 * queued touch events into the pointer callbacks, calls the subclass's updateGame and then
 * paintGame, and posts the canvas; paint, updateGame and the pointer methods are left to
 * subclasses. initialize must come first: it fills the touch buffer, sets the frame time and
 * starts the thread, which then waits until onGameStart clears the pause flag. Touches arrive
 * through onTouchEvent into a 32-slot ring buffer tracked by two indices. It also caches images by
 * name, maps file names to raw resources for looping music, keeps a SoundPool of four effects, and
 * letterboxes the game area with black bars computed once when the thread starts.
 */
package com.syvibex;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dallezo.jessy.IGame;
import com.dallezo.jessy.Util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AbstractGame extends Thread implements
                IGame{
	public static final boolean ENABLE_DEBUG	= false;
	public static final boolean ENABLE_SOUND	= true;	
    
    /**
     * Surface whose canvas run() locks and posts each frame; set by initialize before the thread
     * starts.
     */
    public SurfaceHolder mHolder;
    
	
	/**
	 * Game area size in pixels; computeBlackRects may widen or shrink one of them once the display
	 * size is known, and the bars, clip and fps text use the result.
	 */
	public static int SCREEN_WIDTH = 320;
	public static int SCREEN_HEIGHT = 480;

	public int	mFrameCounter;
	protected float	mWorldTime;
	
	/**
	 * Minimum time per frame in milliseconds: run() yields until a frame has taken this long, so
	 * 33 gives about 30 frames a second and 10 about 100; initialize picks the 33 value.
	 */
	protected int		mGameFps		= 0;		// sleep time between two frames iterations	
	protected final int mGameFpsHigh = 10;
	protected final int	mGameFpsLow = 33;
	
	public static final int IMAGE_POOL_SIZE = 512;
	/**
	 * Parallel arrays: slot i holds the image loaded from the name in slot i, and only the first
	 * mImageCount slots are in use.
	 */
	protected Image[]	mImagePool		= new Image[IMAGE_POOL_SIZE];
	protected String[]	mImageNames	= new String[IMAGE_POOL_SIZE];
	protected int		mImageCount;
	//sounds
    public static final int	kSoundTotal			= 4;
	
	/**
	 * Indices into mSoundIds, passed to playSoundEffect.
	 */
	public static final int	yx_shou		= 0;
	public static final int	yx_san		= 1;
	public static final int	yx_bao		= 2;
	public static final int	yx_guzhang			= 3;
	
	SoundPool mSoundPool	= null;
	/**
	 * SoundPool ids returned by load, indexed by the constants above.
	 */
	protected int[] mSoundIds = new int[kSoundTotal];
	protected int	mSoundOn			= 1;
	protected int	mMusicOn			= 1;
    /**
     * Name of the last music started by playMusic, replayed by onActivityResume.
     */
    protected String mMusicToResume = null;
	
    /**
     * fpsCount counts frames until fpsTime passes one second, then fps takes the count for the
     * on-screen display.
     */
    float fpsTime = 0.0f;
    int fps = 0;
    int fpsCount = 0;
	
	public boolean mRunning		= true;
	/**
	 * Bars in display pixels, indexed left, top, right, bottom; an entry is null when the display
	 * has no spare room on that side.
	 */
	protected Rect[] blackRects	= new Rect[4]; // left top right bottom
	/**
	 * The loop waits while this is true; it starts true and only onGameStart clears it.
	 */
	public boolean mGameThreadPaused	= true;
	
	MediaPlayer mMusicPlayer = null;
	protected String packageName = "";

	// touch event
	long mLastPressTime = -1;
	long mLastDragTime = -1;
	long mLastReleaseTime = -1;
	protected static final byte TOUCH_EVENT_BUFFER_SIZE = 32;
		
	protected TouchEvent[] mTouchEventArray = new TouchEvent[TOUCH_EVENT_BUFFER_SIZE];

	/**
	 * The buffer is empty when the two indices are equal; addTouchEvent advances the insert index
	 * and processTouchEvent the start index.
	 */
	protected int mTouchArrayStartIndex = 0;
	protected int mTouchArrayInsertIndex = 0;
	
	/**
	 * Counts onActivityResume calls so that the first one does not call onGameStart.
	 */
	protected int resumeCount = 0;
	
	
	/**
	 * Stores an event at the insert index and passes the advanced index through Util.sClampIntLoop
	 * with bounds 0 and 31. If the insert index would then equal the start index, it steps back
	 * one, so a full buffer never looks empty; until events are drained, each new event overwrites
	 * the slot just written.
	 */
	protected void addTouchEvent(int type, float x, float y) 
	{
		System.out.println("addTouchEvent: start -- " + mTouchArrayStartIndex +
				"   insert -- " + mTouchArrayInsertIndex);
		mTouchEventArray[mTouchArrayInsertIndex++].set(type, x, y);
		mTouchArrayInsertIndex = Util.sClampIntLoop(0, mTouchArrayInsertIndex, TOUCH_EVENT_BUFFER_SIZE - 1);
		if (mTouchArrayInsertIndex == mTouchArrayStartIndex) {
			mTouchArrayInsertIndex--;
			mTouchArrayInsertIndex = Util.sClampIntLoop(0, mTouchArrayInsertIndex, TOUCH_EVENT_BUFFER_SIZE - 1);
		}
	}
	
	/**
	 * Stops and frees the player and drops the reference, so playMusic starts from a fresh
	 * MediaPlayer; does nothing when there is none.
	 */
	protected void closeMusic() {
		if (mMusicPlayer != null) {
		 	mMusicPlayer.stop();  
		 	mMusicPlayer.release();
		 	mMusicPlayer = null;
		}
	}
            
    /**
     * Unloads each of the four effects before releasing the pool; nulling it lets initGameSounds
     * build a new one.
     */
    protected void closeSounds() {
        if (mSoundPool != null) {
            for (int i = 0; i < kSoundTotal; i++)
                mSoundPool.unload(mSoundIds[i]);
            mSoundPool.release();
            mSoundPool = null;
        }
    }
        
    int dipWidth = 0;
    int dipHeight = 0;
    
	/**
	 * Fits the game size to the display, then builds bars that centre it. A height of 320 is
	 * handled by changing only the width; otherwise only the height changes. Under 430 display
	 * pixels the side shrinks by 160/3, which is 53 in integer division; over 480 it grows by 54.
	 * In both cases _Game.PMW and _Game.PMH get the new size. The sizes are static and changed in
	 * place on each call; run() calls this once.
	 */
	protected void computeBlackRects() {
		// set up black recs
		DisplayMetrics dm = Global.gGameActivity.getResources()
				.getDisplayMetrics();
		dipWidth  = dm.widthPixels;
		dipHeight = dm.heightPixels;
		if(SCREEN_HEIGHT == 320) {
			//横向屏超小
			if(dipWidth < 430) {
				SCREEN_WIDTH  =	SCREEN_WIDTH  - 160/3;
				_Game.PMW = SCREEN_WIDTH;
				_Game.PMH = SCREEN_HEIGHT;
			}
			//横向屏超大
			if(dipWidth > 480) {
				SCREEN_WIDTH  =	SCREEN_WIDTH  + 54;
				_Game.PMW = SCREEN_WIDTH;
				_Game.PMH = SCREEN_HEIGHT;
			}
		}else{
			//竖向屏超小
			if(dipHeight < 430) {
				SCREEN_HEIGHT  =	SCREEN_HEIGHT - 160/3;
				_Game.PMW = SCREEN_WIDTH;
				_Game.PMH = SCREEN_HEIGHT;
			}
			//竖向屏超大
			if(dipHeight > 480) {
				SCREEN_HEIGHT  =	SCREEN_HEIGHT + 54;
				_Game.PMW = SCREEN_WIDTH;
				_Game.PMH = SCREEN_HEIGHT;
			}
		}
		// Worked case for a 320x480 game on a 480x800 display: the height has become 534 and dw is
		// 80, so bars cover x 0 to 80 and 400 to 480; below, dh is 133 with dx 80, giving top and
		// bottom bars from x 80 to 400, and the origin becomes (80, 133).
		if (dipWidth > SCREEN_WIDTH) {
			int dw = (dipWidth - SCREEN_WIDTH) / 2;
			blackRects[0] = new Rect(0, 0, dw, dipHeight);
			blackRects[2] = new Rect(dipWidth - dw, 0, dipWidth, dipHeight);
		} else {
			blackRects[0] = null;
			blackRects[2] = null;
		}

		if (dipHeight > SCREEN_HEIGHT) {
			int sw = SCREEN_WIDTH;
			int dh = (dipHeight - SCREEN_HEIGHT) / 2;
			// dx becomes 0 when the display is narrower than the game, so the top and bottom bars
			// start at the left edge.
			int dx = (dipWidth - SCREEN_WIDTH) / 2;
			if (dx < 0)
				dx = 0;
			blackRects[1] = new Rect(dx, 0, dx + sw, dh);
			blackRects[3] = new Rect(dx, dipHeight - dh, dx + sw,
					dipHeight);
		} else {
			blackRects[1] = null;
			blackRects[3] = null;
		}
		// The origin moves past the left and top bars, so game coordinate (0, 0) lands at the
		// corner of the centred area.
		int x = 0, y = 0;
		if (blackRects[0] != null) {
			x = blackRects[0].right;
		}
		if (blackRects[1] != null) {
			y = blackRects[1].bottom;
		}
		Global.gGraphics.setPaintOrigin(x, y);
	}

	/**
	 * Drops the loaded images and resets the count, so later getImageId calls load from file
	 * again.
	 */
	public void destroyImagePool() {
		for (int i = 0; i < mImageCount; ++i)
        {
            mImagePool[i]	= null;
            mImageNames[i]	= "";
        }
		mImageCount	= 0;
	}
    public abstract void paint(Graphics g);
    public abstract void pointerDragged(int x, int y, Object pParams);
    public abstract void pointerPressed(int x, int y, Object pParams);
    public abstract void pointerReleased(int x, int y, Object pParams);
    
    /**
     * Loads the image on first use through getImageId.
     */
    public Image getImage(String fileName) {
		return mImagePool[getImageId(fileName)];
	}
	
	// get Image from mImageNames by name
	// or new a Image to mImageNames and return index
	public int getImageId(String fileName) {		
		// Names are compared with ==, so a hit needs the same String instance, such as the same
		// literal; an equal string built elsewhere loads another copy.
		int index;
		for (index = 0; index < mImageCount; index++) {
			if (mImageNames[index] == fileName)
				break;
		}
		// not found
		if (index >= mImageCount) {
			// On a miss the image goes into the next free slot; if loading throws, a
			// RuntimeException naming the file is thrown before the count grows, so the slot is
			// reused.
			index = mImageCount;
			try {
				mImagePool[mImageCount] = Image.createImage(fileName);
			} catch (Exception e) {
				throw new RuntimeException("file not found:" + fileName);
			}
			mImageNames[mImageCount] = fileName;
			++mImageCount;
		}
		return index;
	}
	
	// raw resource id of a file name, without leading slash and extension
	 public int getRawResourceId(String fileName)
	 {
		 // "/theme.mp3" becomes "theme"; the cut is at the first dot, so "a.b.mp3" gives "a".
		 // getIdentifier returns 0 when no raw resource has that name.
		 if (fileName.startsWith("/")) {
			 fileName = fileName.substring(1);
		 }
		 int dot = fileName.indexOf('.');
		 if (dot != -1) {
			 fileName = fileName.substring(0, dot);
		 }
		 return Global.gGameView.getResources().getIdentifier(fileName, "raw", packageName);
	 }
	 
    /**
     * Creates the pool once, allowing up to four streams on the music stream, and loads each
     * effect with priority 1 into mSoundIds; a second call does nothing while the pool exists.
     * playSoundEffect needs this to have run.
     */
    protected void initGameSounds() {
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(kSoundTotal, AudioManager.STREAM_MUSIC, 0);
           
			mSoundIds[yx_shou]			= mSoundPool.load(Global.gGameView.getContext(), R.raw.shou, 1);
			mSoundIds[yx_san]			= mSoundPool.load(Global.gGameView.getContext(), R.raw.san, 1);
			mSoundIds[yx_bao]			= mSoundPool.load(Global.gGameView.getContext(), R.raw.bao, 1);
			mSoundIds[yx_guzhang]			= mSoundPool.load(Global.gGameView.getContext(), R.raw.clap1, 1);
        }
    }
    @Override
    public void updateAccelerometer(float x, float y, float z) {
    }
    protected abstract void updateGame(float elapsedTime);
    
	/**
	 * Sets up the touch event buffer and starts the game thread.
	 */
	@Override
	public void initialize(SurfaceHolder holder) {
    	// Each slot gets its TouchEvent once here; addTouchEvent only calls set on existing slots,
    	// so this must come before any touch.
    	for (int i = 0; i < TOUCH_EVENT_BUFFER_SIZE; i ++) {
    		this.mTouchEventArray[i] = new TouchEvent();
    	}
		// startLoadingThread only stops music in this class.
		mGameFps = mGameFpsLow;
		startLoadingThread();
		
        mHolder = holder;
		mRunning = true;
		// The thread starts paused and sleeps in run() until onGameStart.
		mGameThreadPaused = true;
		start();
	}
	
    @Override
    public void onActivityResume(){
        if (mMusicToResume != null )
        	playMusic(mMusicToResume, "mp3");
         // The first resume does not unpause; later ones call onGameStart. The final notify wakes
         // a waiting loop, which waits again if still paused.
         if (resumeCount ++ != 0){
         	onGameStart();
         }

        synchronized (this) {
            notify();
        }
    }
    
    @Override
    public void onGameStart() {
    	// The flag is cleared before notify so the loop, which re-checks it under the same lock,
    	// goes on.
    	mGameThreadPaused = false;
        synchronized (this) {
            this.notify();
        }
    }

	/**
		 视图点击事件触发的函数。
		* 
		*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Screen coordinates are shifted by the graphics origin so pointer callbacks receive
    	// game-area coordinates; a touch on a bar gives negative or out-of-range values.
    	int originX = Global.gGraphics.originX;
    	int originY = Global.gGraphics.originY;
    	
    	addTouchEvent(event.getAction(), event.getX() - originX, event.getY() - originY);
		
    	return true;
    }
	
	protected void paintGame(float elapsedTime) {
		mWorldTime += elapsedTime;
		
		// paint gets null; drawing goes through Global.gGraphics.
		paint(null);// game-compute-repaint
		if (mShowFps) {
			Global.gGraphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			Global.gGraphics.setColor(0x00FF0000);
			Global.gGraphics.drawString(String.valueOf(fps), 0, 10);      
		}
		int originX = Global.gGraphics.originX;
		int originY = Global.gGraphics.originY;
		// The clip is widened to the whole display: with the origin at (ox, oy), the display's
		// top-left is at (-ox, -oy) in translated coordinates.
		Global.gGraphics.setClip(-originX, -originY, dipWidth, dipHeight);
		Global.gGraphics.setColor(0xff000000);
		int x = Global.gGraphics.originX;
		int y = Global.gGraphics.originY;
		//画四条黑边
		if (blackRects[0] != null) {
			Rect rc = blackRects[0];
	    	Global.gGraphics.fillRect(rc.left - x, rc.top - y, rc.right - rc.left, rc.bottom - rc.top);
		}
		if (blackRects[1] != null) {
			Rect rc = blackRects[1];
	    	Global.gGraphics.fillRect(rc.left - x, rc.top - y, rc.right - rc.left, rc.bottom - rc.top);
		}
		if (blackRects[2] != null) {
			Rect rc = blackRects[2];
	    	Global.gGraphics.fillRect(rc.left - x, rc.top - y, rc.right - rc.left, rc.bottom - rc.top);
		}
		if (blackRects[3] != null) {
			Rect rc = blackRects[3];
	    	Global.gGraphics.fillRect(rc.left - x, rc.top - y, rc.right - rc.left, rc.bottom - rc.top);
		}
	}
	
	public void playMusic(String fileName, String type) {	
         // Does nothing while music is off; otherwise the previous player is stopped and released,
         // and the new one loops. The name is kept for resume.
         if (mMusicOn == 0)
        	 return;         	
         stopMusic();
		 closeMusic();
         mMusicPlayer = MediaPlayer.create(Global.gGameView.getContext(), getRawResourceId(fileName));
         mMusicPlayer.setLooping(true);
         mMusicPlayer.start();
         mMusicToResume = fileName;
	}
public void playSoundEffect(int effect) {
		// effect is one of the index constants; it plays at full volume on both channels, priority
		// 0, no loop, normal rate.
		if (mSoundOn == 0)
			return;
		mSoundPool.play(mSoundIds[effect], 1, 1, 0, 0, 1);
    }
	
	protected void processTouchEvent() 
	{
		// Takes at most one event per call from the start index. The count is the distance from
		// start to insert, plus 32 when insert has wrapped below start. Down and up go straight to
		// pointerPressed and pointerReleased; a move is only kept in mFinalDragEvent, so run()
		// reports just the last move of a frame. Other action codes are consumed and ignored.
		int tmpCount = mTouchArrayInsertIndex - mTouchArrayStartIndex;
		if (tmpCount < 0) {
			tmpCount += TOUCH_EVENT_BUFFER_SIZE;
		}
		if (tmpCount <= 0) return;
		System.out.println("processTouchEvent: start -- " + mTouchArrayStartIndex +
				"   insert -- " + mTouchArrayInsertIndex);
		TouchEvent te = mTouchEventArray[mTouchArrayStartIndex];
		
		// The start index wraps by subtracting the buffer size.
		mTouchArrayStartIndex++;
		if (mTouchArrayStartIndex >= TOUCH_EVENT_BUFFER_SIZE) {
			mTouchArrayStartIndex -= TOUCH_EVENT_BUFFER_SIZE;
		}
		switch (te.type) {
		case MotionEvent.ACTION_DOWN://0x00
			pointerPressed(te.x, te.y, null);
			break;
		case MotionEvent.ACTION_UP://0x01
			pointerReleased(te.x, te.y, null);
			break;
		case MotionEvent.ACTION_MOVE://0x02
			mFinalDragEvent = te;
			break;
		}
	}
	
    
    /**
     * When true, paintGame draws the fps count.
     */
    boolean mShowFps = false;
    @Override
    public void run() {
    	// Bars and origin are computed on this thread before the first frame.
    	computeBlackRects();
    	lastTime = System.currentTimeMillis();
        while (mRunning) {
        	long start = System.currentTimeMillis(); 
        	if (mGameThreadPaused){
        		try {
                    synchronized (this) {
                        // Checked again under the lock, so a notify just before the wait is not lost.
                        if (mGameThreadPaused)
                            wait();
                    }
                } catch (Exception e) {                	
                }
                continue;
        	}
            newTime = System.currentTimeMillis();
            // lastTime is not updated while paused, so the first frame after a pause sees a long
            // gap; the cap of 33 ms limits any frame to 0.033 s of game time.
            long timeElapsed = (newTime - lastTime);
            lastTime = newTime;
            if(timeElapsed > 33){
            	timeElapsed = 33;
            }
            float elapsedS = timeElapsed * 0.001f;
            
           mFrameCounter++;
        	
           // Keeps the counter in 0..65535.
           mFrameCounter	&= 0xFFFF;
			
			fpsTime += elapsedS;
			fpsCount ++;
			if (fpsTime > 1.0f) {
				fpsTime = 0f;
				fps = fpsCount;
				fpsCount = 0;
			}
			
            // lockCanvas returns null when the surface is not available; the frame's input, update
            // and paint are then skipped, while the timing wait still runs.
            Canvas canvas = mHolder.lockCanvas(null);
            if (canvas != null) {
            	Global.gGraphics.mCanvas = canvas;
            	// process check all the touch
            	mFinalDragEvent = null;
            	while(mTouchArrayStartIndex != mTouchArrayInsertIndex) {
            		processTouchEvent();
            	}
            	if (mFinalDragEvent != null) pointerDragged(mFinalDragEvent.x, mFinalDragEvent.y, null);
                updateGame(elapsedS); // game-compute 
				
                paintGame(elapsedS);  // game-paint (all but need final canvas -- can be reassign)
				mHolder.unlockCanvasAndPost(canvas);
            }          
			
			// wait until the frame time has passed
			while((System.currentTimeMillis() - start) < mGameFps) {
				Thread.yield();
			}
			
		}
	}
    
	
	/**
	 * Wall-clock times of the last two frames, used for the elapsed time.
	 */
	protected long lastTime = 0;
	protected long newTime = 0;

      
    protected void startLoadingThread() 
    {
       stopMusic();
	}
    /**
     * Stops but keeps the player; closeMusic releases it.
     */
    public void stopMusic() 
    {

        if (mMusicPlayer != null) {
        	mMusicPlayer.stop();
        }
    }
    protected void stopSounds() 
    {
    }
      
	/**
	 * Last move event found while draining a frame, or null.
	 */
	protected TouchEvent mFinalDragEvent = null;
}
