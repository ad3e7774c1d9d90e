/*
 * Draws an on-screen joystick: a pad image fixed near the bottom-left corner and a knob image that
 * follows the touch point and returns to the pad centre on release. When gj.PD_jl returns false
 * for the centre, knob and radius, move replaces the knob position with points from gj.TX_yxz. It
 * then recomputes jiaodu and juli from the centre and the knob through gj.
 */
package com.syvibex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class _xunianjian extends AbstractGame {
GJ gj = new GJ();
int xs_x = 0;
int xs_y = 0;
int x = 0;
int y = 0;
int jiaodu = 0;
int juli = 0;
/**
 * Field initializers run before the constructor body, so both images are loaded by the time it
 * reads their widths.
 */
Image img_jianpan = this.mImagePool[this.getImageId("jianpan.png")];
Image img_jianpan_zhongxin = this.mImagePool[this.getImageId("jianpanzhongxin.png")];
public _xunianjian(){
	// The pad centre sits 5 pixels plus half the pad size in from the left and up from _Game.PMH;
	// a 100-pixel pad gives x = 55 and y = PMH - 55.
	xs_x = img_jianpan.getWidth()/2 + 5;
	xs_y = _Game.PMH - (img_jianpan.getHeight()/2 + 5);
	x = xs_x;
	y = xs_y;
}
public void move(){
	// Radius for the knob centre is half the pad width less half the knob width; a 100-pixel pad
	// and a 40-pixel knob give 50 - 20 = 30.
	int qiuzhongxinjuli = img_jianpan.getWidth()/2 - img_jianpan_zhongxin.getWidth()/2;
	// Keep the knob on the pad's rim when it is dragged beyond it
	if (!gj.PD_jl(xs_x, xs_y, this.x, this.y, qiuzhongxinjuli)) {
		// The old position is copied so both calls use the same angle; without the copies the y
		// call would see the already replaced this.x.
		int x = this.x;
		int y = this.y;
		this.x = gj.TX_yxz("x", xs_x, xs_y, qiuzhongxinjuli, 360 - gj.SF_ds_2d(xs_x, xs_y, x, y));
		this.y = gj.TX_yxz("y", xs_x, xs_y, qiuzhongxinjuli, 360 - gj.SF_ds_2d(xs_x, xs_y, x, y));
	}
	// These read the fields again, since the local copies end with the block, so they use the
	// possibly replaced position.
	jiaodu = 360 - gj.SF_ds_2d(xs_x, xs_y, x, y);
	juli = gj.HQ_jl(xs_x, xs_y, x, y);
}
@Override
public void onActiveDestroy() {
	
}

@Override
public void onActivityPause() {
	
}

@Override
public void paint(Graphics g) {
	// Each image is centred on its point by subtracting half its size, and the pad is drawn first
	// so the knob shows over it.
	gj.img_xs(g, img_jianpan, xs_x - img_jianpan.getWidth() / 2, xs_y - img_jianpan.getHeight() / 2);
	gj.img_xs(g, img_jianpan_zhongxin, x - img_jianpan_zhongxin.getWidth() / 2, y - img_jianpan_zhongxin.getHeight() / 2);
}
@Override
public void pointerDragged(int touchX, int touchY, Object extra) {
	x = touchX;
	y = touchY;
}
@Override
public void pointerPressed(int touchX, int touchY, Object extra) {
	x = touchX;
	y = touchY;
}

@Override
public void pointerReleased(int touchX, int touchY, Object extra) {
	// Release snaps the knob back to the pad centre; press and drag set it directly, and only move
	// limits it.
	x = xs_x;
	y = xs_y;
}
@Override
protected void updateGame(float dt) {
	
}

@Override
public void saveScore(String name) {
	
}
}
