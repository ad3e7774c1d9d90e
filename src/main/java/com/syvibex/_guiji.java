/*
 * Stores a point and counter t, which move decrements; t starts at 5, or 2 with n.
 */
package com.syvibex;

public class _guiji {

	int t = 0;
	int x;
	int y;
	int n;

	public _guiji(int x, int y) {
		this.x = x;
		this.y = y;
		t = 5;
	}

	public _guiji(int x, int y, int n) {
		this.x = x;
		this.y = y;
		this.n = n;
		t = 2;
	}

	public void move() {
		t--;
	}
}
