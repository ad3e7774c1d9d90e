package com.dallezo.jessy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FlyMeFont {
	String charset;			
	int width;
	int height;
	int space;			
	
	static Graphics g;
	Image FONT_IMAGE;
	
	int offX;
	int offY;
	
	public static void formatGoodScore( char[] string ) {
		formatGoodScore( string, false );
	}
	
	/**
	 * Normalizes out-of-range digit chars from right to left. A digit above '9' loses 10 and
	 * carries 1 to the left. A digit below '0' borrows from a nonzero left neighbour, or is
	 * clamped to '0'. Index 0 is never adjusted, except that with bRebuild a first digit above '9'
	 * fills the string with '9's. Example: {'1','9'+2} becomes {'2','1'}.
	 */
	public static void formatGoodScore( char[] string, boolean bRebuild ) {
		boolean finished;
		do {
			for ( int i=string.length-1; i>0; --i ) {
				if ( string[i] > '9' ) {
					string[i] -= 10;
					++string[i-1];
				} else if ( string[i] < '0' ) {
					if ( string[i-1] > '0' ) {
						--string[i-1];
						string[i] += 10;
					} else {
						string[i] = '0';
					}
				}
			}
			finished = true;
			if (0 < string.length && string[0] > '9' ) {
				finished = false;
				if (bRebuild)
					java.util.Arrays.fill(string, '9');
			}
		} while ( !finished & bRebuild);
	}

	public static void setGraphics(Graphics graphics) {
		g = graphics;
	}

	char[] numberArrayCache = null;
	int lastCachedNumber = 0;
	
	/**
	 * Draw an integer value, caching its digits.
	 * @param number
	 * @param x
	 * @param y
	 */
	public void drawString(int number, int x, int y) {
		// The null check covers a first call with 0, which equals the initial lastCachedNumber.
		if (numberArrayCache == null || number != lastCachedNumber ) {
			numberArrayCache = String.valueOf(number).toCharArray();		
			lastCachedNumber = number;
		}
		drawString(numberArrayCache, x, y, false, false);
	}

	public void drawString(String string, int x, int y) {
		drawString(string.toCharArray(), x, y, false, false);
	}
	
	public void drawString(char[] string, int x, int y) {
		drawString(string, x, y, false, false);	
	}
	
	public void drawString(char[] string, int x, int y, boolean shouldSkip, boolean centerX) {
		boolean shouldSkipValue = shouldSkip;
		if( g != null ) {
			for (int i = 0; i < string.length; i++) {
				// With shouldSkip, leading '0's are dropped without advancing x, so an all-zero
				// string draws nothing.
				if ( string[i] == '0' && shouldSkipValue)
					continue;
				shouldSkipValue = false;
				
				// Clips to one glyph cell, then shifts the whole font strip left so the glyph at
				// its charset index lands under x. Each glyph is width pixels wide.
				g.setClip(x,  y,  width, height);
				g.drawImage(FONT_IMAGE, x-offX-charset.indexOf(string[i])*width, y-offY);
				x += width + space;
			}
			// Restores a fixed 320x480 clip after the per-glyph clips.
			g.setClip( 0, 0, 320, 480 );
		} else {
			System.out.println("graphics is null.");
		}
	}

	public int getHeight() {
		return height;
	}
	
	public int getWidth() {
		return width;
	}

	public void initialize(String charset, int width, int height,
			int space, Image image) {
		this.charset = charset;
		this.width = width;
		this.height = height;
		this.space = space;
		FONT_IMAGE = image;
	}
	
}
