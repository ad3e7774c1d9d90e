/*
 * A SurfaceView that hosts the game. Its constructors register the view in Global, create the
 * _Game, hand it this view's SurfaceHolder and subscribe to the accelerometer. After that, touch
 * events go to the game after a fixed delay, and accelerometer readings go to it with the y and z
 * axes negated. surfaceCreated is what starts the game, and onDraw is left empty.
 */
package com.syvibex;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dallezo.jessy.IGame;
import com.dallezo.jessy.Vector3D;

/*
 * A view container where all graphics are drawn.
 */
public class GameView extends SurfaceView implements SensorEventListener, SurfaceHolder.Callback
{
    /**
     * Static, so the newest GameView's context replaces any earlier one.
     */
    public static Context mContext;

    Vector3D acceleration = new Vector3D();
    IGame mGame;

    // constructor
    public GameView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        initGameView();
    }

    /**
     * Unlike the two-argument constructor, this one assigns mContext only after initGameView, so
     * code reached during initGameView sees the previous static value.
     */
    public GameView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initGameView();
        mContext = context;
    }

    private void initGameView()
    {
        setFocusable(true);
        // Stored before the game is created, so the game can reach the view through Global while
        // it initializes.
        Global.gGameView = this;
        
        mGame = new _Game();
        SurfaceHolder holder = getHolder();
                
        // The callback is added before initialize, so surfaceCreated can later reach onGameStart.
        holder.addCallback(this);
        
        mGame.initialize(holder);
        
        // SENSOR_DELAY_FASTEST asks for the highest delivery rate, and every reading goes to
        // onSensorChanged.
        SensorManager sm = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        sm.registerListener(this,
                sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_FASTEST);    
               
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
       super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
    }
//  methods to catch the motion events
    
    public boolean dispatchTouchEvent(MotionEvent event) 
    {
    	// Throttle touch event handling.
    	try 
    	{
			// Blocks the dispatching thread for 66 ms on each touch event, which caps handling at
			// about 15 events per second. An interrupt only cuts the wait short.
			Thread.sleep(66);
		} 
    	catch (InterruptedException e) 
		{
		}
    	
    	
    	// The game's return value decides whether the view reports the event as consumed.
    	return mGame.onTouchEvent(event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {  
    	return super.onKeyDown(keyCode, event);
    }
    
    public void onSensorChanged(SensorEvent event)
    {
        /*
         * record the acceleration data
         * 
         * event.values[0]: acceleration in the x-axis
         * event.values[1]: acceleration in the y-axis
         * event.values[2]: acceleration in the z-axis
         */
        mGame.updateAccelerometer(event.values[0], -event.values[1], -event.values[2]);
    }
    
    public void onAccuracyChanged(Sensor sensor, int acc)
    {
        //do nothing
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
    {
    }

    public void surfaceCreated(SurfaceHolder holder) 
    {
    	// The game starts only once the surface exists. surfaceChanged and surfaceDestroyed do
    	// nothing.
    	mGame.onGameStart();
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }
}
