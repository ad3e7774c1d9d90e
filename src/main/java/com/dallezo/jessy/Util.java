/*
 * Static helpers shared across the game: console logging and non-throwing asserts, clamping with
 * and without wraparound, rectangle overlap and point tests on int coordinates, array fill loops,
 * and one shared random generator with optional seeding.
 */
package com.dallezo.jessy;

import java.util.Random;

public class Util {
	private static Random mRandom = new Random();
	public static void PRINT_STACK_TRACE(String tag){
		System.out.println(tag);
	}
	/**
	 * Only prints to standard error; execution continues after a failed condition.
	 */
	static public void sAssert(boolean condition){
		if( !condition ){
			System.err.println("ASSERT FAIL!!!!!!!!");			
		}		
	}
	static public void sAssert(boolean condition, String tag){
		if( !condition ){
			System.err.println("ASSERT FAIL!!!!!!!!" + ":" + tag );			
		}
	}
	static public byte sClampByte(byte nMin,byte v,byte nMax){
		return v < nMin ? nMin : (v > nMax ? nMax : v);
	};
	/**
	 * Out-of-range values jump to the opposite end instead of wrapping by the range size. The int
	 * and short versions behave the same. Example: range 0..3 maps -1 to 3 and 4 to 0, and also
	 * maps 10 to 0.
	 */
	static public byte sClampByteLoop(byte nRangeMin,byte v,byte nRangeMax){
		return  (nRangeMin > v) ? nRangeMax : ((nRangeMax <v) ? nRangeMin : v);
	};
	static public int sClampInt(int nMin,int v,int nMax){
		return v < nMin ? nMin : (v > nMax ? nMax : v);
	};
	static public int sClampIntLoop(int nRangeMin,int v,int nRangeMax){
		return  (nRangeMin > v) ? nRangeMax : ((nRangeMax <v) ? nRangeMin : v);
	};
	static public short sClampShort(short nMin,short v,short nMax){
		return v < nMin ? nMin : (v > nMax ? nMax : v);
	};
	static public short sClampShortLoop(short nRangeMin,short v,short nRangeMax){
		return  (nRangeMin > v) ? nRangeMax : ((nRangeMax <v) ? nRangeMin : v);
	};
	/**
	 * 矩形の重なりを判定します
	 */
	public static boolean sCollisionCheck(int x0, int y0, int w0, int h0,
			int x1, int y1, int w1, int h1) {
		// Strict comparisons, so rectangles that only share an edge do not overlap. Example:
		// (0,0,10,10) and (10,0,5,5) give false.
		return (x0 < x1 + w1 && x0 + w0 > x1 && y0 < y1 + h1 && y0 + h0 > y1);
	}
	/**
	 * 矩形の重なりを判定します(int の配列で渡し版)
	 */
	public static boolean sCollisionCheck(int[] rect0, int[] rect1) {
		// Each array is laid out as {x, y, width, height}, and the test matches the eight-argument
		// version.
		return (rect0[0] < rect1[0]+rect1[2] && 
				rect0[0]+rect0[2] > rect1[0] &&
				rect0[1] < rect1[1]+rect1[3] && 
				rect0[1]+rect0[3] > rect1[1] );	
	}	
	/**
	 * int 配列を指定した値で初期化します。
	 * 
	 * @param arr  番号の配列
	 */	
	public static void sMemsetByte(int[] arr,int value) {
		for (int i = 0; i < arr.length; i++)
			arr[i] = value;
	}
	/**
	 * char 配列を指定した値で初期化します。
	 * 
	 * @param arr  番号の配列
	 */	
	public static void sMemsetChar(char[] arr,char value) {
		for (int i = 0; i < arr.length; i++)
			arr[i] = value;
	}
	/**
	 * int 配列を指定した値で初期化します。
	 * 
	 * @param arr  番号の配列
	 */	
	public static void sMemsetInt(int[] arr,int value) {
		for (int i = 0; i < arr.length; i++)
			arr[i] = value;
	}	
	/**
	 * Object 配列を指定した値で初期化します。
	 * 
	 * @param arr  番号の配列
	 */	
	public static void sMemsetRef(Object[] arr,Object value) {
		for (int i = 0; i < arr.length; i++)
			arr[i] = value;
	}	
	/**
	 * int 配列を指定した値で初期化します。
	 * 
	 * @param arr  番号の配列
	 */	
	public static void sMemsetShort(int[] arr,int value) {
		for (int i = 0; i < arr.length; i++)
			arr[i] = value;
	}
	/**
	 * 座標が矩形の中にあるか判定します
	 */	
	public static boolean sPointInRect(int x, int y, int[] rect) {
		// Inclusive on every edge, unlike sCollisionCheck; rect is {x, y, width, height}.
		return (rect[0] <= x && x <= rect[0] + rect[2] && rect[1] <= y && y <= rect[1]
				+ rect[3]);
	}
	public static int sRand() {
		// Clearing the sign bit gives a result from 0 to Integer.MAX_VALUE, so callers can apply %
		// without getting a negative remainder.
		return (mRandom.nextInt()&0x7fffffff);
	}
	public static void sSetRandomSeed(long seed){
		// Reseeds the one static Random, so the sequence of later sRand results repeats for the
		// same seed.
		mRandom.setSeed(seed);
	}
}
