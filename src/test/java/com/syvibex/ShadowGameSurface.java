package com.syvibex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the device's surface: lockCanvas draws into a bitmap of the display's size, and each
 * posted frame is kept as a copy, like a screen.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurface extends ShadowSurfaceView {
	final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		Bitmap buffer;
		volatile Bitmap screen;
		volatile int posted;

		@Override
		public Canvas lockCanvas() {
			if (buffer == null) {
				android.util.DisplayMetrics dm = Global.gGameActivity.getResources().getDisplayMetrics();
				buffer = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(buffer);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			screen = buffer.copy(Bitmap.Config.ARGB_8888, false);
			posted++;
		}
	}
}
