/*
 * Runs one level of a touch game. Pointer presses and drags add trail points to v_gj. move()
 * advances the trail and the _lang sprites, tests each pair of consecutive trail points against
 * each sprite's cut segments, and counts shijian down to the result panel. paint() draws the
 * background, the sprites, the slash marks, the menu or result panel, and the header numbers. The
 * static map_* bounds are shared with _lang, so g1() must run before any sprite is built. g2 must
 * run before jilu, g4 before paint, and g3 after g1. fh (menu open) and guoguan (level done) both
 * freeze sprite updates.
 */
package com.syvibex;

import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.dallezo.jessy.FlyMeFont;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class _kongzhi extends AbstractGame {
	/**
	 * Static so _lang can read the playfield bounds; they stay 0 until g1() and are reset again in
	 * onActiveDestroy.
	 */
	public static int map_x = 0;// 地图范围
	public static int map_y = 0;
	public static int map_w = 0;
	public static int map_h = 0;
	GJ util = new GJ();
	int x = 0;
	int y = 0;
	/**
	 * Active sprites; move() removes one as soon as its over flag is set.
	 */
	Vector<_lang> v_lang = new Vector<_lang>();
	/**
	 * Trail points in input order; consecutive elements form the segments that pengzhuang tests.
	 */
	Vector<_guiji> v_gj = new Vector<_guiji>();
	/**
	 * Slash marks queued by daohen; paint draws each one and counts its t down, so a mark lasts
	 * for a number of drawn frames rather than move ticks.
	 */
	Vector<_guiji> v_dh = new Vector<_guiji>();
	Image[] img_dh = new Image[3];
	Image[] img_beijing = new Image[1];
	int ditu_n = 0;
	int fenshu = 0;
	int shijian = 0;
	long lastTick = 0;
	boolean guoguan;
	FlyMeFont F_sz;
	boolean fh;
	Image img_caidan;
	Image img_caidan_jiemian;
	int fh_x = 0;
	int fh_y = 0;
	/**
	 * Remaining sl: drawn as portraits and as lit stars on the result panel, lowered when a
	 * non-yang sprite walks off in dh_zou2, ending the game at 0.
	 */
	int sl = 0;
	Image img_guoguan;
	Image img_touxiang;
	/**
	 * Menu hit boxes as {x, y, w, h}, relative to the panel origin (fh_x, fh_y): index 0 resumes,
	 * 1 toggles _Game.yinyue and 2 sets _Game.tuichu.
	 */
	int[][] caidan = { { 50, 160, 110, 60 }, { 50, 100, 110, 60 },
			{ 50, 20, 110, 60 } };

	public _kongzhi() {
		initGameSounds();
	}

	/**
	 * While the menu is closed, a release with x in 0..45 and y ≤ 30 (over the button drawn at
	 * 0,0) opens it. Choice 1 leaves fh true, so the menu stays open after toggling; a miss (99)
	 * also keeps it open.
	 */
	public void cd_ax(int mx, int my) {
		if (fh) {
			switch (cd_ax2(mx, my)) {
			case 0:
				fh = false;
				_Game.zanting = false;
				break;
			case 1:
				_Game.yinyue = !_Game.yinyue;
				_Game.zanting = false;
				break;
			case 2:
				_Game.tuichu = true;
				break;
			default:
				break;
			}
		} else {
			if (mx >= 0 && mx <= 45 && my <= 30) {
				fh = true;
			}
		}

	}

	// 返回被点中的菜单项下标，未点中返回 99
	public int cd_ax2(int mx, int my) {
		// Example: with fh_x = 100 and fh_y = 0, a release at (160, 150) becomes (60, 150). That
		// misses box 0 (y 160..220) but hits box 1 (x 50..160, y 100..160), so 1 is returned;
		// edges count as hits.
		int mx_out = mx - fh_x;
		int my_out = my - fh_y;
		for (int i = 0; i < caidan.length; i++) {
			if (mx_out >= caidan[i][0]
					&& mx_out <= caidan[i][0] + caidan[i][2]
					&& my_out >= caidan[i][1]
					&& my_out <= caidan[i][1] + caidan[i][3]) {
				return i;
			}
		}
		return 99;
	}

	public void chuangzao() {

		// Spawns just off the left edge (-20) when the first util.HQ_suiji value is 0, otherwise
		// at PMW + 20; yang is set when HQ_suiji(0, 3) gives 0.
		v_lang.addElement(new _lang(
				util.HQ_suiji(0, 1) == 0 ? -20 : _Game.PMW + 20, util
						.HQ_suiji(0, 3) == 0));
	}

	public void chuangzaoguan() {
		// Level guan gets 30 + 5·guan countdown steps, e.g. guan 2 gives 40. ditu_n is clamped to
		// the last background, and img_beijing holds one entry, so it ends as 0.
		shijian = 30 + _Game.guan * 5;
		lastTick = util.HQ_xtsj();
		ditu_n = _Game.guan / 3;
		if (ditu_n > img_beijing.length - 1) {
			ditu_n = img_beijing.length - 1;
		}
		fh = false;
	}

	public void daohen(int i, int n) {
		int x1 = v_gj.elementAt(i).x;
		int y1 = v_gj.elementAt(i).y;
		int x2 = v_gj.elementAt(i + 1).x;
		int y2 = v_gj.elementAt(i + 1).y;
		int x3 = v_lang.elementAt(n).dh_x;
		int y3 = v_lang.elementAt(n).dh_y;
		int x_out = x2 - x1;
		int y_out = y2 - y1;
		// The slope of the trail segment picks the mark image: steeper than -1 gives 0, steeper
		// than 1 gives 1, otherwise 2. With x_out 0 the double division gives ±Infinity (0 or 1),
		// or NaN when y_out is also 0, which fails both tests and gives 2.
		if (y_out / (double) x_out < -1) {
			v_dh.addElement(new _guiji(x3, y3, 0));
		} else if (y_out / (double) x_out > 1) {
			v_dh.addElement(new _guiji(x3, y3, 1));
		} else {
			v_dh.addElement(new _guiji(x3, y3, 2));
		}

	}

	public void fanhui(Graphics g, int x, int y) {
		util.img_xs(g, img_caidan_jiemian, x, y);
		Image anNiu;
		if (_Game.yinyue) {
			anNiu = getImage("kai.png");
		} else {
			anNiu = getImage("guan.png");
		}
		// The sound button image follows _Game.yinyue and is drawn at (32, 86) inside the menu
		// panel.
		util.img_xs(g, anNiu, x + 32, y + 86);
	}

	public void g1() {
		// Sets sl to 3 and makes the map area the whole screen; g3 and every _lang constructor
		// read these values.
		sl = 3;
		map_x = 0;
		map_y = 0;
		map_w = _Game.PMW;
		map_h = _Game.PMH;
	}

	public void g2() {
		if (F_sz == null) {
			F_sz = new FlyMeFont();
			FlyMeFont.setGraphics(Global.gGraphics);
			// Glyph width is taken as a tenth of the digit sheet's width, all glyphs at the
			// sheet's full height.
			F_sz.initialize("0123456789/",
					getImage("shuzi.png").getWidth() / 10,
					getImage("shuzi.png").getHeight(), 0, getImage("shuzi.png"));
		}
		if (img_touxiang == null) {
			img_touxiang = mImagePool[getImageId("touxiang.png")];
		}
	}

	public void g3() {
		if (img_caidan == null) {
			img_caidan = mImagePool[getImageId("caidan.png")];
			img_caidan_jiemian = mImagePool[getImageId("caidan_jiemian.png")];
		}
		// Centres the menu panel in the map area, so g1 must have set map_* first.
		fh_x = map_x + map_w / 2 - img_caidan_jiemian.getWidth() / 2;
		fh_y = map_y + map_h / 2 - img_caidan_jiemian.getHeight() / 2;
	}

	public void g4() {
		// The load is guarded by element 0 only, so each array is filled once per instance.
		if (img_beijing[0] == null) {
			for (int i = 0; i < img_beijing.length; i++) {
				img_beijing[i] = mImagePool[getImageId("beijing_" + (i + 1)
						+ ".png")];
			}
		}

		if (img_dh[0] == null) {
			for (int i = 0; i < img_dh.length; i++) {
				img_dh[i] = mImagePool[getImageId("dh_" + (i + 1) + ".png")];
			}
		}
	}

	public void g5() {
		// The timer is started before the first spawn so lastTick begins at the level start.
		chuangzaoguan();
		chuangzao();
	}

	public void guoguan(Graphics g, int x, int y) {
		util.img_xs(g, img_guoguan, x, y);
		for (int i = 0; i < 3; i++) {
			Image an_niu;
			// The first sl stars use xing1 and the rest xing2, spaced 40 pixels apart; e.g. sl 2
			// lights two of the three.
			if (i < sl) {
				an_niu = getImage("xing1.png");
			} else {
				an_niu = getImage("xing2.png");
			}
			util.img_xs(g, an_niu, x + 50 + i * 40, y + 100);
		}

	}

	public void jilu(Graphics g) {
		F_sz.drawString(shijian, 90, 7);
		F_sz.drawString(_Game.fenshu_max, 165, 7);
		F_sz.drawString(_Game.guan, 285, 7);
	}

	public void move() {
		// Trail points advance and expire even while the menu or result panel is shown.
		for (int i = 0; i < v_gj.size(); i++) {
			v_gj.elementAt(i).move();
		}
		for (int i = 0; i < v_gj.size(); i++) {
			if (v_gj.elementAt(i).t <= 0) {
				// The index is stepped back after removal so the element that shifts into slot i
				// is not skipped.
				v_gj.remove(i--);
			}
		}
		if (fh || guoguan) {

		} else {
			for (int i = 0; i < v_lang.size(); i++) {
				v_lang.elementAt(i).move();
			}
			for (int i = 0; i < v_lang.size(); i++) {
				if (v_lang.elementAt(i).over) {
					// A yang sprite finishing in dh_dao ends the game. A non-yang sprite finishing
					// in dh_zou2 (having walked off the left side) costs one sl.
					if (v_lang.elementAt(i).yang
							&& v_lang.elementAt(i).dh == _lang.dh_dao) {
						_Game.over = true;
					}
					if (!v_lang.elementAt(i).yang
							&& v_lang.elementAt(i).dh == _lang.dh_zou2) {
						sl--;
						// From level 2 on, the game pauses and makes a billing request whose
						// success restores the lost sl. The sl ≤ 0 check below runs right after
						// the request is made, not inside the callback.
						if (_Game.guan > 1) {
							_Game.zanting = true;
							GameInterface.BillingCallback billingCallback = new GameInterface.BillingCallback() { // 回调函数
								@Override
								public void onBillingSuccess(
										String eventCode) {
									sl++;
									_Game.zanting = false;
								}

								@Override
								public void onBillingFail(
										String eventCode) {
									_Game.zanting = false;
								}

								@Override
								public void onUserOperCancel(
										String eventCode) {
									_Game.zanting = false;
								}
							};
							GameInterface.doBilling(GameView.mContext,
									true, true, "002", billingCallback);
						}

						if (sl <= 0) {
							_Game.over = true;
						}
					}
					v_lang.remove(i--);
				}
			}
			// Collisions come first, then the level-end check, then the countdown, which may spawn
			// a new sprite.
			pengzhuang();
			pdguoguan();
			shijian();
		}
	}

	@Override
	protected void updateGame(float dt) {

	}

	@Override
	public void onActivityPause() {

	}

	@Override
	public void onActiveDestroy() {
		Log.d("控制", "销毁");
		map_x = 0;// 地图范围
		map_y = 0;
		map_w = 0;
		map_h = 0;
		x = 0;
		y = 0;
		v_lang.removeAllElements();
		ditu_n = 0;
		fenshu = 0;
		shijian = 0;
		lastTick = 0;
		guoguan = false;
		fh = false;
		fh_x = 0;
		fh_y = 0;

	}

	@Override
	public void paint(Graphics g) {
		// The background is centred horizontally and aligned to the bottom of the screen.
		util.img_xs(g, img_beijing[ditu_n], _Game.PMW / 2
				- img_beijing[ditu_n].getWidth() / 2, _Game.PMH
				- img_beijing[ditu_n].getHeight());
		util.img_xs(g, img_caidan, 0, 0);
		if (fh) {
			fanhui(g, fh_x, fh_y);
		} else {
			if (guoguan) {
				if (img_guoguan == null) {
					img_guoguan = mImagePool[getImageId("fenshubang.png")];
				}
				guoguan(g, map_x + map_w / 2
						- img_guoguan.getWidth() / 2, map_y
						+ map_h / 2 - img_guoguan.getHeight() / 2);
			} else {
				for (int i = 0; i < v_lang.size(); i++) {
					v_lang.elementAt(i).paint(g);
				}
				for (int i = 0; i < v_dh.size(); i++) {
					util.img_xs(
							g,
							img_dh[v_dh.elementAt(i).n],
							v_dh.elementAt(i).x
									- img_dh[v_dh.elementAt(i).n]
											.getWidth() / 2,
							v_dh.elementAt(i).y
									- img_dh[v_dh.elementAt(i).n]
											.getHeight() / 2);
				}
				for (int i = 0; i < v_dh.size(); i++) {
					v_dh.elementAt(i).t--;
					if (v_dh.elementAt(i).t <= 0) {
						v_dh.remove(i--);
					}
				}
			}
		}
		jilu(g);
		// One portrait for each remaining sl, 40 pixels apart, below the menu button.
		for (int i = 0; i < sl; i++) {
			util.img_xs(g, img_touxiang, i * 40, 35);
		}

	}

	public void pdguoguan() {
		// Fires once, when shijian reaches 0; the bonus is 10 per remaining sl, e.g. sl 2 adds 20.
		if (!guoguan && shijian == 0) {
			this.guoguan = true;
			if (_Game.yinyue) {
				playSoundEffect(yx_guzhang);
			}
			_Game.fenshu_max += sl * 10;
		}
	}

	public void pengzhuang() {
		// Each segment i→i+1 is tested against every sprite whose qg_k is set, which happens only
		// in dh_fei.
		if (v_gj.size() > 1) {
			for (int i = 0; i < v_gj.size() - 1; i++) {
				for (int n = 0; n < v_lang.size(); n++) {
					if (v_lang.elementAt(n).qg_k) {
						if (pengzhuang2(i, n)) {
							switch (v_lang.elementAt(n).dh) {
							case _lang.dh_fei:
								// Clearing qg_k stops later segments in this same pass from
								// hitting the sprite again.
								v_lang.elementAt(n).qg_k = false;
								// A non-yang sprite goes to dh_dang when util.HQ_suiji(0, 5) gives
								// 0. Otherwise the sprite explodes from frame 0, and non-yang
								// explosions add 10 to fenshu_max.
								int k = util.HQ_suiji(0, 5);
								if (k == 0 && !v_lang.elementAt(n).yang) {
									v_lang.elementAt(n).dh = _lang.dh_dang;
								} else {
									v_lang.elementAt(n).dh = _lang.dh_zha;
									v_lang.elementAt(n).zhen = 0;
									if (_Game.yinyue) {
										playSoundEffect(yx_bao);
									}
									if (!v_lang.elementAt(n).yang) {
										_Game.fenshu_max += 10;
									}
								}
								break;
							default:
								break;
							}
						}
					}
				}
			}
		}
	}

	public boolean pengzhuang2(int i, int n) {
		boolean b = false;
		if (util.PZ_xd(v_gj.elementAt(i).x,
				v_gj.elementAt(i).y, v_gj.elementAt(i + 1).x,
				v_gj.elementAt(i + 1).y, v_lang.elementAt(n).qg1_x1,
				v_lang.elementAt(n).qg1_y1, v_lang.elementAt(n).qg1_x2,
				v_lang.elementAt(n).qg1_y2)) {
			daohen(i, n);
			b = true;
		} else if (util.PZ_xd(v_gj.elementAt(i).x,
				v_gj.elementAt(i).y, v_gj.elementAt(i + 1).x,
				v_gj.elementAt(i + 1).y, v_lang.elementAt(n).qg2_x1,
				v_lang.elementAt(n).qg2_y1, v_lang.elementAt(n).qg2_x2,
				v_lang.elementAt(n).qg2_y2)) {
			daohen(i, n);
			b = true;
		}
		return b;
	}

	@Override
	public void pointerDragged(int newX, int newY, Object extra) {
		// Presses and drags both add trail points; releases add none and go to the menu check
		// instead.
		x = newX;
		y = newY;
		v_gj.addElement(new _guiji(newX, newY));

	}

	@Override
	public void pointerPressed(int newX, int newY, Object extra) {
		x = newX;
		y = newY;
		v_gj.addElement(new _guiji(newX, newY));
	}

	@Override
	public void pointerReleased(int newX, int newY, Object extra) {
		x = newX;
		y = newY;
		cd_ax(newX, newY);

	}

	@Override
	public void saveScore(String name) {

	}

	public void shijian() {
		// Each time util.HQ_xtsj() has advanced by more than 1000 past lastTick, shijian drops by
		// one and another sprite spawns.
		if (util.HQ_xtsj() - lastTick > 1000) {
			lastTick = util.HQ_xtsj();
			shijian--;
			chuangzao();
		}
	}

}
