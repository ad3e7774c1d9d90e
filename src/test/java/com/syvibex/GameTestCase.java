package com.syvibex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Launches MainActivity as the host does, gives its GameView a surface and drives the game's own
 * thread with touches. App statics live on between tests, so each test starts from a known state
 * and stops the thread it started.
 */
@RunWith(GameRunner.class)
@Config(shadows = ShadowGameSurface.class)
public abstract class GameTestCase {
	ActivityController<MainActivity> controller;
	MainActivity activity;
	GameView view;
	_Game game;
	ShadowGameSurface.Holder holder;

	@Before
	public void resetState() {
		AbstractGame.SCREEN_WIDTH = _Game.PMW = 320;
		AbstractGame.SCREEN_HEIGHT = _Game.PMH = 480;
		_Game.GAME = _Game.GAME_LOGO;
		_Game.zanting = _Game.yinyue = _Game.over = _Game.tuichu = _Game.cundang_jinru = false;
		_Game.guan = _Game.fenshu_max = 0;
		// A device decodes the music file; the host has to be told its length.
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://com.syvibex/" + R.raw.yinyue),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void stopGame() throws InterruptedException {
		if (game != null) {
			game.mRunning = false;
			synchronized (game) {
				game.notify();
			}
			game.join(2000);
		}
	}

	void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = activity.findViewById(R.id.game_view);
		game = (_Game) view.mGame;
		holder = ((ShadowGameSurface) Shadow.extract(view)).holder;
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		frames(1);
	}

	/** Launches and lets the logos run out at once, then waits for the main menu. */
	void launchToMenu() {
		launch();
		game.startTime -= 6000;
		waitFor(() -> _Game.GAME == _Game.GAME_CAIDAN);
		frames(2);
	}

	/** Loads play from the menu's Start button. */
	void launchToPlay() {
		launchToMenu();
		tap(90, 235);
		waitFor(() -> _Game.GAME == _Game.GAME_KAISHIYOUXI);
		frames(2);
	}

	void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Stops the game loop between frames, changes the game, and lets it run on. */
	void hold(Runnable change) {
		game.mGameThreadPaused = true;
		waitFor(() -> game.getState() == Thread.State.WAITING);
		change.run();
		game.onGameStart();
		frames(1);
	}

	/** Random rolls that always give value (1: wolves spawn on the right, a cut wolf explodes). */
	static Random rolls(int value) {
		return new Random() {
			@Override
			public int nextInt() {
				return value;
			}
		};
	}

	/** Waits until n more frames reach the screen. */
	void frames(int n) {
		int target = holder.posted + n;
		waitFor(() -> holder.posted >= target);
	}

	void touch(int action, int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x + Global.gGraphics.originX,
				y + Global.gGraphics.originY, 0));
	}

	/** A press and release at (x, y) in game coordinates, handled by the game thread. */
	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		settle();
	}

	void settle() {
		waitFor(() -> game.mTouchArrayStartIndex == game.mTouchArrayInsertIndex);
		frames(2);
	}

	/** The colour on screen at (x, y) in game coordinates, without alpha. */
	int pixel(int x, int y) {
		return holder.screen.getPixel(x + Global.gGraphics.originX, y + Global.gGraphics.originY)
				& 0xFFFFFF;
	}
}
