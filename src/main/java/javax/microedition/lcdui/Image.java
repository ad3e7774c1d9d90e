package javax.microedition.lcdui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvibex.Global;

import java.io.IOException;

/**
 * An immutable picture, loaded from the drawable resource of the same name.
 */
public class Image {
	public static String packageName;

	final Bitmap mBitmap;

	Image(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	/**
	 * "/logo1.png" and "logo1.png" both load the drawable logo1, decoded at its own pixel size.
	 */
	public static Image createImage(String name) throws IOException {
		String resName = name.startsWith("/") ? name.substring(1) : name;
		int dot = resName.indexOf('.');
		if (dot != -1) {
			resName = resName.substring(0, dot);
		}
		Resources res = Global.gGameView.getResources();
		int id = res.getIdentifier(resName, "drawable", packageName);
		if (id == 0) {
			throw new IOException("no drawable for " + name);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return new Image(BitmapFactory.decodeResource(res, id, options));
	}

	public int getWidth() {
		return mBitmap.getWidth();
	}

	public int getHeight() {
		return mBitmap.getHeight();
	}
}
