package com.dallezo.jessy;

import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Callbacks the hosting activity forwards to the game: surface setup, lifecycle, touch,
 * accelerometer and score saving.
 */
public interface IGame {
	public void initialize(SurfaceHolder paramSurfaceHolder);
	
	public void onActiveDestroy();
	
	public void onGameStart();
	
	public void saveScore(String nameStr);
	
	public void updateAccelerometer(float paramFloat1, float paramFloat2, float paramFloat3);

	public void onActivityResume();

	public void onActivityPause();
	
	public boolean onTouchEvent(MotionEvent event);
}
