package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

/**
 * Draws on the frame's Canvas. Every draw and clip is shifted by the paint origin, and the clip set
 * by setClip replaces the previous one.
 */
public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	public Canvas mCanvas;
	public Paint mPaint = new Paint();
	public int originX;
	public int originY;

	private final Paint mImagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Rect mClip;

	public void setPaintOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	/** 0xRRGGBB; the high byte is ignored. */
	public void setColor(int rgb) {
		mPaint.setColor(0xFF000000 | rgb);
	}

	public void setClip(int x, int y, int width, int height) {
		mClip = new Rect(x, y, x + width, y + height);
	}

	private void begin() {
		mCanvas.save();
		mCanvas.translate(originX, originY);
		if (mClip != null) {
			mCanvas.clipRect(mClip);
		}
	}

	public void fillRect(int x, int y, int width, int height) {
		begin();
		mPaint.setStyle(Paint.Style.FILL);
		mCanvas.drawRect(x, y, x + width, y + height, mPaint);
		mCanvas.restore();
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		begin();
		mCanvas.drawLine(x1, y1, x2, y2, mPaint);
		mCanvas.restore();
	}

	/** y is the text's baseline. */
	public void drawString(String str, int x, int y) {
		begin();
		mCanvas.drawText(str, x, y, mPaint);
		mCanvas.restore();
	}

	public void drawString(String str, int x, int y, int anchor) {
		int left = anchorX((int) mPaint.measureText(str), x, anchor);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float baseline = (anchor & TOP) != 0 ? y - fm.ascent : (anchor & BOTTOM) != 0 ? y - fm.descent
				: (anchor & VCENTER) != 0 ? y - (fm.ascent + fm.descent) / 2 : y;
		begin();
		mCanvas.drawText(str, left, baseline, mPaint);
		mCanvas.restore();
	}

	/** (x, y) is the image's top-left corner. */
	public void drawImage(Image img, int x, int y) {
		begin();
		mCanvas.drawBitmap(img.mBitmap, x, y, mImagePaint);
		mCanvas.restore();
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		drawImage(img, anchorX(img.getWidth(), x, anchor), anchorY(img.getHeight(), y, anchor));
	}

	public void drawImageCenter(Image img, int x, int y) {
		drawImage(img, x, y, HCENTER | VCENTER);
	}

	/** Turns the image clockwise by degrees about its centre, placed by the anchor. */
	public void drawImageRot(Image img, int x, int y, int anchor, int degrees) {
		int left = anchorX(img.getWidth(), x, anchor);
		int top = anchorY(img.getHeight(), y, anchor);
		begin();
		mCanvas.rotate(degrees, left + img.getWidth() / 2f, top + img.getHeight() / 2f);
		mCanvas.drawBitmap(img.mBitmap, left, top, mImagePaint);
		mCanvas.restore();
	}

	/**
	 * Draws the region (srcX, srcY, width, height) of the image with a Sprite transform (0 none,
	 * 1 mirror+rot180, 2 mirror, 3 rot180, 4 mirror+rot270, 5 rot90, 6 rot270, 7 mirror+rot90),
	 * its top-left at (x, y). The colour tints it; white leaves it as it is.
	 */
	public void drawImageTransform(Image img, int srcX, int srcY, int width, int height, int x,
			int y, int transform, int color) {
		boolean mirror = transform == 1 || transform == 2 || transform == 4 || transform == 7;
		int degrees = new int[] { 0, 180, 0, 180, 270, 90, 270, 90 }[transform];
		boolean turned = degrees == 90 || degrees == 270;
		int outWidth = turned ? height : width;
		int outHeight = turned ? width : height;
		Matrix matrix = new Matrix();
		matrix.setTranslate(-srcX - width / 2f, -srcY - height / 2f);
		if (mirror) {
			matrix.postScale(-1, 1);
		}
		matrix.postRotate(degrees);
		matrix.postTranslate(x + outWidth / 2f, y + outHeight / 2f);
		Paint paint = new Paint(mImagePaint);
		if ((color & 0xFFFFFF) != 0xFFFFFF) {
			paint.setColorFilter(new PorterDuffColorFilter(0xFF000000 | color, PorterDuff.Mode.MULTIPLY));
		}
		begin();
		mCanvas.clipRect(x, y, x + outWidth, y + outHeight);
		mCanvas.drawBitmap(img.mBitmap, matrix, paint);
		mCanvas.restore();
	}

	private static int anchorX(int width, int x, int anchor) {
		return (anchor & HCENTER) != 0 ? x - width / 2 : (anchor & RIGHT) != 0 ? x - width : x;
	}

	private static int anchorY(int height, int y, int anchor) {
		return (anchor & VCENTER) != 0 ? y - height / 2 : (anchor & BOTTOM) != 0 ? y - height : y;
	}
}
