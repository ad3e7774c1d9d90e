/*
 * Drives Graphics directly on its own 100×100 bitmap, checking origin shifts, clip replacement,
 * anchors and image loading pixel by pixel, and checks the HUD digit font against the cells of its
 * strip. Tests that load images call launch() first, because Image.createImage reaches resources
 * through Global.gGameView.
 */
package com.syvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dallezo.jessy.FlyMeFont;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The drawing layer every screen uses, and the digit font of the HUD. */
public class GraphicsTest extends GameTestCase {
	/**
	 * JUnit builds a new instance for each test, so each test starts on a transparent bitmap where
	 * a pixel of 0 means nothing was drawn.
	 */
	Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
	Graphics g = new Graphics();

	{
		g.mCanvas = new Canvas(bitmap);
	}

	int at(int x, int y) {
		return bitmap.getPixel(x, y);
	}

	/**
	 * Origin (10, 20) turns fillRect(0, 0, 5, 5) into pixels 10..14 by 20..24, and clip (0, 0, 2,
	 * 2) into 10..11 by 20..21, so (12, 22) keeps its red; the later clip lands at 40..44 by
	 * 50..54.
	 */
	@Test
	public void drawsAndClipsAreShiftedByTheOriginAndClipsReplace() {
		g.setPaintOrigin(10, 20);
		g.setColor(0x00FF0000); // a zero high byte still draws opaque
		g.fillRect(0, 0, 5, 5);
		assertEquals(0xFFFF0000, at(10, 20));
		assertEquals(0, at(9, 20));
		g.setColor(0x0000FF);
		g.setClip(0, 0, 2, 2);
		g.fillRect(0, 0, 50, 50);
		assertEquals(0xFF0000FF, at(11, 21));
		assertEquals(0xFFFF0000, at(12, 22));
		g.setClip(30, 30, 5, 5); // replaces, does not narrow
		g.setColor(0x00FF00);
		g.fillRect(0, 0, 50, 50);
		assertEquals(0xFF00FF00, at(40, 50));
		assertEquals(0xFF0000FF, at(11, 21));
	}

	@Test
	public void dotByDotLinesDrawEachPoint() {
		g.setColor(0x00FF00);
		// From (10, 10) to (20, 15) y rises half a pixel per x step, so (16, 13) lies on the line;
		// both endpoints are inked and nothing past x 20.
		new GJ().HZ_zx_dda(g, 10, 10, 20, 15);
		assertEquals(0xFF00FF00, at(10, 10));
		assertEquals(0xFF00FF00, at(16, 13));
		assertEquals(0xFF00FF00, at(20, 15));
		assertEquals(0, at(21, 15));
	}

	@Test
	public void imagesLoadByNameAndFollowTheirAnchor() throws IOException {
		launch();
		Image back = Image.createImage("/fanhui.png"); // 60x30, white at its edges
		assertEquals(60, back.getWidth());
		assertEquals(30, back.getHeight());
		// RIGHT | BOTTOM at (80, 80) puts the 60×30 image's top-left at (20, 50); centred at (50,
		// 50) it spans 20..79 by 35..64.
		g.drawImage(back, 80, 80, Graphics.RIGHT | Graphics.BOTTOM);
		assertEquals(0xFFFFFFFF, at(20, 50));
		assertEquals(0, at(19, 50));
		assertEquals(0, at(20, 49));
		bitmap.eraseColor(0);
		g.drawImageCenter(back, 50, 50);
		assertEquals(0xFFFFFFFF, at(20, 35));
		assertEquals(0xFFFFFFFF, at(79, 64));
		assertEquals(0, at(80, 65));
		try {
			Image.createImage("nosuch.png");
			fail();
		} catch (IOException expected) {
		}
		try {
			game.getImageId("nosuch.png");
			fail();
		} catch (RuntimeException e) {
			assertEquals("file not found:nosuch.png", e.getMessage());
		}
	}

	@Test
	public void fontDrawsEachDigitFromItsCell() {
		launch();
		Image strip = game.getImage("score_font.png");
		FlyMeFont font = new FlyMeFont();
		// Each glyph is compared with an 11×13 cell of the strip; in 72 the 2 is expected to start
		// at x 9.
		font.initialize("0123456789/", 11, 13, -2, strip);
		FlyMeFont.setGraphics(g);
		try {
			font.drawString(0, 0, 0); // the first 0 is drawn too
			font.drawString(72, 0, 20);
		} finally {
			FlyMeFont.setGraphics(Global.gGraphics);
		}
		Bitmap cells = Bitmap.createBitmap(110, 13, Bitmap.Config.ARGB_8888);
		Graphics source = new Graphics();
		source.mCanvas = new Canvas(cells);
		source.drawImage(strip, 0, 0);
		assertTrue(sameCell(cells, 0, 0, 0));
		assertTrue(sameCell(cells, 7, 0, 20));
		assertTrue(sameCell(cells, 2, 9, 20));
	}

	@Test
	public void scoreDigitsCarryAndAnOverflowShowsNines() throws InterruptedException {
		// The second char is one past '9'; the daemon thread and two-second join turn a formatter
		// that never returns into a failure, not a hung run.
		char[] full = { '9', '9' + 1 };
		Thread format = new Thread(() -> FlyMeFont.formatGoodScore(full, true));
		format.setDaemon(true);
		format.start();
		format.join(2000);
		assertFalse(format.isAlive());
		assertEquals("99", new String(full));
	}

	/** Whether the glyph at (x, y) covers the same pixels as cell n of the strip. */
	boolean sameCell(Bitmap cells, int n, int x, int y) {
		boolean inked = false;
		for (int i = 0; i < 11; i++) {
			for (int j = 0; j < 13; j++) {
				boolean cell = Color.alpha(cells.getPixel(n * 11 + i, j)) > 128;
				inked |= cell;
				// Columns 9 and 10 of the 7 are skipped because the 2 drawn at x 9 covers them.
				if (cell != Color.alpha(at(x + i, y + j)) > 128 && !(n == 7 && i >= 9)) {
					return false;
				}
			}
		}
		// Requiring ink keeps an empty cell from matching a blank spot.
		return inked;
	}
}
