/*
 * Models one walker sprite as a state machine over dh. It walks, may idle, flies upward exposing
 * two cut segments and a mark point, and once hit either shields or explodes, falls and lies still
 * before setting over. _kongzhi calls move() each tick and paint() each frame, and reads over,
 * yang, dh, qg_k and the segment fields. The sprite reads _kongzhi's static map bounds and _Game's
 * screen size. Images are static strips, one per state, loaded by the first instance and split
 * into zhen_max[dh] frames.
 */
package com.syvibex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class _lang extends AbstractGame {
	GJ util = new GJ();
	int x = 0;
	int y = 0;
	int w = 0;
	int h = 0;
	boolean facingRight;
	int s = 2;// 速度
	int t_dq = 0;// 待机
	int t_dq_max = 50;// 待机
	int dh = dh_zou1;
	int zhen = 0;
	public static int dh_max = 9;
	/**
	 * Frame count of each state's strip, indexed by dh; paint divides the strip width by it and
	 * zhenshu wraps zhen below it.
	 */
	int[] zhen_max = { 4, 4, 4, 2, 2, 1, 3, 1, 2 };
	int zhen_t = 0;
	int zhen_t_max = 3;
	/**
	 * Shared by all instances; the constructor fills them once, guarded by element 0.
	 */
	public static Image[] img_l = new Image[dh_max];
	public static Image[] img_r = new Image[dh_max];
	public static Image[] img_y_l = new Image[dh_max];
	public static Image[] img_y_r = new Image[dh_max];
	/**
	 * Set only inside dh_fei by qiege1–3; every other state clears it, and _kongzhi clears it on a
	 * hit.
	 */
	boolean qg_k;// 刀剑评撞
	/**
	 * Cut segment endpoints in screen coordinates, recomputed each dh_fei tick from the current
	 * position.
	 */
	int qg1_x1 = 0;
	int qg1_y1 = 0;
	int qg1_x2 = 0;
	int qg1_y2 = 0;
	int qg2_x1 = 0;
	int qg2_y1 = 0;
	int qg2_x2 = 0;
	int qg2_y2 = 0;
	/**
	 * Screen point where _kongzhi places a slash mark, set by qiege3.
	 */
	int dh_x = 0;
	int dh_y = 0;
	/**
	 * yang picks the img_y_* strips and changes the rules: it flies straight from a pause roll,
	 * can never shield, leaves to the right, and ends the game if it finishes lying down.
	 */
	boolean yang;
	int dang_t = 0;
	/**
	 * Ticks spent in dh_dang before flying again, unless rising past PMH - 360 sends it walking
	 * first.
	 */
	int dang_max = 10;
	boolean over;
	int over_t = 0;
	int over_max = 10;
	// 动作
	public static final int dh_zou1 = 0;// 走1
	public static final int dh_zou2 = 1;
	public static final int dh_zou3 = 2;
	public static final int dh_daqi = 3;// 待
	public static final int dh_fei = 4;// 飞
	public static final int dh_dang = 5;// 铁盾
	public static final int dh_zha = 6;// 爆炸
	public static final int dh_dao = 7;// 倒地
	public static final int dh_diao = 8;// 降落

	public _lang(int zuobiao, boolean b) {
		yang = b;
		if (img_l[0] == null) {
			img_l[dh_zou1] = mImagePool[getImageId("zou1_l.png")];
			img_l[dh_zou2] = mImagePool[getImageId("zou2_l.png")];
			img_l[dh_zou3] = mImagePool[getImageId("zou3_l.png")];
			img_l[dh_daqi] = mImagePool[getImageId("daqi_l.png")];
			img_l[dh_fei] = mImagePool[getImageId("fei_l.png")];
			img_l[dh_dang] = mImagePool[getImageId("dang_l.png")];
			img_l[dh_zha] = mImagePool[getImageId("zha_l.png")];
			img_l[dh_dao] = mImagePool[getImageId("dao_l.png")];
			img_l[dh_diao] = mImagePool[getImageId("diao_l.png")];
			img_r[dh_zou1] = mImagePool[getImageId("zou1_r.png")];
			img_r[dh_zou2] = mImagePool[getImageId("zou2_r.png")];
			img_r[dh_zou3] = mImagePool[getImageId("zou3_r.png")];
			img_r[dh_daqi] = mImagePool[getImageId("daqi_r.png")];
			img_r[dh_fei] = mImagePool[getImageId("fei_r.png")];
			img_r[dh_dang] = mImagePool[getImageId("dang_r.png")];
			img_r[dh_zha] = mImagePool[getImageId("zha_r.png")];
			img_r[dh_dao] = mImagePool[getImageId("dao_r.png")];
			img_r[dh_diao] = mImagePool[getImageId("diao_r.png")];
		}
		if (img_y_l[0] == null) {
			img_y_l[dh_zou1] = mImagePool[getImageId("y_zou1_l.png")];
			img_y_l[dh_zou2] = mImagePool[getImageId("zou2_l.png")];
			// For yang, the dh_zou2, dh_zou3 and dh_dang slots in both directions reuse the plain
			// left-facing strips.
			img_y_l[dh_zou3] = mImagePool[getImageId("zou3_l.png")];
			img_y_l[dh_daqi] = mImagePool[getImageId("y_daqi_l.png")];
			img_y_l[dh_fei] = mImagePool[getImageId("y_fei_l.png")];
			img_y_l[dh_dang] = mImagePool[getImageId("dang_l.png")];
			img_y_l[dh_zha] = mImagePool[getImageId("y_zha_l.png")];
			img_y_l[dh_dao] = mImagePool[getImageId("y_dao_l.png")];
			img_y_l[dh_diao] = mImagePool[getImageId("y_diao_l.png")];
			img_y_r[dh_zou1] = mImagePool[getImageId("y_zou1_r.png")];
			img_y_r[dh_zou2] = mImagePool[getImageId("zou2_l.png")];
			img_y_r[dh_zou3] = mImagePool[getImageId("zou3_l.png")];
			img_y_r[dh_daqi] = mImagePool[getImageId("y_daqi_r.png")];
			img_y_r[dh_fei] = mImagePool[getImageId("y_fei_r.png")];
			img_y_r[dh_dang] = mImagePool[getImageId("dang_l.png")];
			img_y_r[dh_zha] = mImagePool[getImageId("y_zha_r.png")];
			img_y_r[dh_dao] = mImagePool[getImageId("y_dao_r.png")];
			img_y_r[dh_diao] = mImagePool[getImageId("y_diao_r.png")];
		}
		dh = dh_zou1;
		x = zuobiao;
		// Spawns 20 pixels above the bottom of the map area, which needs _kongzhi.g1() to have set
		// map_y and map_h.
		y = _kongzhi.map_y + _kongzhi.map_h - 20;
	}

	public void move() {
		switch (dh) {
		case dh_zou1:
			// Below half height the sprite paces with yidong and rolls util.HQ_suiji(0, 100) to
			// start idling (yang flies at once). Above it, after a flight, the sprite walks right.
			// Yang sets over past PMW + 30; others turn into dh_zou2 at PMW and walk left to -30,
			// which _kongzhi counts as a loss.
			if (y > _Game.PMH / 2) {
				yidong();
				int k = util.HQ_suiji(0, 100);
				if (k == 0) {
					dh = _lang.dh_daqi;
					t_dq = 0;
					if (yang) {
						dh = _lang.dh_fei;
					}
				}
			} else {
				if (yang) {
					if (x < _Game.PMW + 30) {
						x += s;
						facingRight = true;
					} else {
						over = true;
					}
				} else {
					if (x < _Game.PMW) {
						x += s;
						facingRight = true;
					} else {
						dh = _lang.dh_zou2;
					}
				}
			}
			qg_k = false;
			break;
		case dh_zou2:
			if (x > -30) {
				x -= s;
				facingRight = false;
			} else {
				over = true;
			}

			qg_k = false;
			break;
		case dh_zou3:
			if (x > -30) {
				x -= s;
				facingRight = false;
			} else {
				over = true;
			}
			qg_k = false;
			break;
		case dh_daqi:
			t_dq++;
			// Idles t_dq_max (50) ticks, then flies.
			if (t_dq >= t_dq_max) {
				dh = _lang.dh_fei;
			}
			qg_k = false;
			break;
		case dh_fei:
			// Example: with PMH 480 the flight ends above y 120, which is less than 240, so
			// dh_zou1 then takes the walk-off branch.
			y -= s;
			if (y < _Game.PMH - 360) {
				dh = _lang.dh_zou1;
			}
			if (yang) {
				if (!facingRight) {
					// Offsets are within the frame box: the two segments cross as an X, and qiege3
					// marks a point between them.
					qiege1(5, 10, 25, 30);
					qiege2(5, 30, 25, 10);
					qiege3(15, 20);
				} else {
					qiege1(30, 10, 50, 30);
					qiege2(30, 30, 50, 10);
					qiege3(40, 20);
				}
			} else {
				yidong();
				if (!facingRight) {
					qiege1(10, 10, 30, 65);
					qiege2(10, 65, 30, 10);
					qiege3(15, 20);
				} else {
					qiege1(30, 10, 50, 60);
					qiege2(20, 50, 50, 10);
					qiege3(40, 20);
				}
			}

			break;
		case dh_dang:
			yidong();
			y -= s;
			dang_t++;
			if (dang_t >= dang_max) {
				dang_t = 0;
				dh = _lang.dh_fei;
			}
			if (y < _Game.PMH - 360) {
				dh = _lang.dh_zou1;
			}
			qg_k = false;
			break;
		case dh_zha:
			// The explosion holds until its last frame (2 of 3), then falls; zhenshu runs after
			// this switch in the same tick.
			if (zhen == zhen_max[dh] - 1) {
				dh = dh_diao;
			}

			qg_k = false;
			break;
		case dh_dao:
			over_t++;
			// over_t only rises here from 0, so the equality test is reached exactly at over_max.
			if (over_t == over_max) {
				over = true;
			}
			qg_k = false;
			break;
		case dh_diao:
			if (y < _Game.PMH - 15) {
				// Falls 4·s (8) pixels per tick until within 15 pixels of the screen bottom, then
				// lies down.
				y += s * 4;
			} else {
				dh = dh_dao;
			}

			qg_k = false;
			break;
		}
		zhenshu();

	}

	@Override
	public void onActiveDestroy() {

	}

	@Override
	public void onActivityPause() {

	}

	@Override
	public void paint(Graphics g) {
		if (yang) {
			// Frame width is the strip width over zhen_max[dh], always measured on the left strip.
			// The sprite is anchored bottom-centre at (x, y), and the strip offset is -zhen·frame
			// width. E.g. a 200-wide strip of 4 frames at zhen 2 gives width 50 and offset -100.
			util.img_xs(g, facingRight ? img_y_r[dh] : img_y_l[dh], x
					- img_y_l[dh].getWidth() / (zhen_max[dh]) / 2, y
					- img_y_l[dh].getHeight(), img_y_l[dh].getWidth()
					/ (zhen_max[dh]), img_y_l[dh].getHeight(), zhen
					* -(img_y_l[dh].getWidth() / (zhen_max[dh])), 0);
		} else {
			util.img_xs(g, facingRight ? img_r[dh] : img_l[dh], x
					- img_l[dh].getWidth() / (zhen_max[dh]) / 2, y
					- img_l[dh].getHeight(), img_l[dh].getWidth()
					/ (zhen_max[dh]), img_l[dh].getHeight(), zhen
					* -(img_l[dh].getWidth() / (zhen_max[dh])), 0);
		}

	}

	@Override
	public void pointerDragged(int newX, int newY, Object extra) {

	}

	@Override
	public void pointerPressed(int newX, int newY, Object extra) {
	}

	@Override
	public void pointerReleased(int newX, int newY, Object extra) {

	}

	public void qiege1(int x1, int y1, int x2, int y2) {
		// Uses the same top-left frame origin as paint, so cut offsets match the drawn frame.
		int x_out = x - img_l[dh].getWidth() / (zhen_max[dh]) / 2;
		int y_out = y - img_l[dh].getHeight();
		qg_k = true;
		qg1_x1 = x_out + x1;
		qg1_y1 = y_out + y1;
		qg1_x2 = x_out + x2;
		qg1_y2 = y_out + y2;
	}

	public void qiege2(int x1, int y1, int x2, int y2) {
		int x_out = x - img_l[dh].getWidth() / (zhen_max[dh]) / 2;
		int y_out = y - img_l[dh].getHeight();
		qg_k = true;
		qg2_x1 = x_out + x1;
		qg2_y1 = y_out + y1;
		qg2_x2 = x_out + x2;
		qg2_y2 = y_out + y2;
	}

	public void qiege3(int x1, int y1) {
		int x_out = x - img_l[dh].getWidth() / (zhen_max[dh]) / 2;
		int y_out = y - img_l[dh].getHeight();
		qg_k = true;
		dh_x = x_out + x1;
		dh_y = y_out + y1;
	}

	@Override
	public void saveScore(String name) {

	}

	public void weizhi(int newx, int newy, boolean facingRight) {

	}

	public void sudu() {

	}

	public void yidong() {
		// Turns back within 30 pixels of either map edge, then steps s pixels that way.
		if (x < _kongzhi.map_x + 30) {
			facingRight = true;
		}
		if (x > _kongzhi.map_x + _kongzhi.map_w - 30) {
			facingRight = false;
		}
		if (facingRight) {
			x += s;
		} else {
			x -= s;
		}
	}

	public void zhenshu() {
		// Advances one frame every zhen_t_max (3) ticks. The wrap test also catches a zhen left
		// too high when dh changed to a state with fewer frames.
		zhen_t++;
		if (zhen_t >= zhen_t_max) {
			zhen_t = 0;
			zhen++;
		}
		if (zhen >= zhen_max[dh]) {
			zhen = 0;
		}
	}

	@Override
	protected void updateGame(float dt) {

	}

}
