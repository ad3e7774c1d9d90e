/*
 * Declares the callbacks a game exposes to its host: surface setup, activity pause, resume and
 * destroy, game start, score saving, accelerometer readings and touch events.
 */
package com.dallezo.jessy;

import android.view.MotionEvent;
import android.view.SurfaceHolder;

public interface IGame {
	public void initialize(SurfaceHolder holder);
	
	public void onActiveDestroy();
	
	public void onGameStart();
	
	public void saveScore(String name);
	
	public void updateAccelerometer(float x, float y, float z);

	public void onActivityResume();

	public void onActivityPause();
	
	public boolean onTouchEvent(MotionEvent event);
}
