/*
 * Draws the main menu and its sub-pages and handles taps on them, with menuState selecting the
 * page: 0 main, 1 help, 2 music setting, 3 scores, 4 about. Taps arrive through pointerReleased
 * and panduan. On the main page, panduan2 hit-tests the caidan rectangles and cd_1 acts on the
 * index. The cover and help images load in the constructor and the rest in g1 and g2, which _Game
 * calls during its loading steps before the first paint.
 */
package com.syvibex;

import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 菜单界面
public class _caidan extends AbstractGame {
	Image img_bt;
	Image img_fh;
	Image img_bz;
	Image img_fm;
	Image img_gy;
	// 0 开始 1 帮助 2 设置 3 成绩 4 关于 5 更多游戏 6 退出
	int [][]caidan={
	    {20,210,140,50},
	    {25,345,50,30},
	    {10,280,55,30},
	    {85,310,75,30},
	    {90,380,55,30},
	    {83,414,90,30},
	    {170,320,110,40}
	};
	
	int menuState = 0;
	GJ util = new GJ();

	public _caidan() {
		if (img_fm == null) {
			img_fm = mImagePool[getImageId("fengmian.png")];
		}
		if (img_bz == null) {
			img_bz = mImagePool[getImageId("bangzhu.png")];
		}
	}

	/**
	 * Index 0 starts a game, 1–4 open a sub-page (3 first loads scores through util.DX_Load), 5
	 * opens the billing SDK's more-games page, and 6 exits the activity. 99, meaning no hit, falls
	 * to default.
	 */
	public void cd_1(int x, int y) {
		switch (panduan2(x,y)) {
		case 0:
			_Game.loading(1);
			break;
		case 1:
			menuState = 1;
			break;
		case 2:
			menuState = 2;
			break;
		case 3:
			menuState = 3;
			util.DX_Load();
			break;
		case 4:
			menuState = 4;
			break;
		case 5:
			GameInterface.viewMoreGames(GameView.mContext);
			break;
		case 6:
			Global.gGameActivity.exit();
			break;
		default:
			break;
		}
	}

	public void g1() {
		if (img_bt == null) {
			img_bt = mImagePool[getImageId("biaoti.png")];
		}
		if (img_gy == null) {
			img_gy = mImagePool[getImageId("guanyu.png")];
		}
	}

	public void g2() {
		if (img_fh == null) {
			img_fh = mImagePool[getImageId("fanhui.png")];
		}
	}

	public void move() {
	}

	/**
	 * _Game.shifang calls this before every load, so the menu always reopens on the main page.
	 */
	@Override
	public void onActiveDestroy() {
		Log.d("菜单", "销毁");
		menuState = 0;
	}

	@Override
	public void onActivityPause() {
	}

	/**
	 * The cover is drawn first on every page; pages 1 and 4 then fill the whole screen over it.
	 * Page 3 makes four white util.DX_p calls, each shifting the second or third argument by one,
	 * before the black call with the unshifted values.
	 */
	@Override
	public void paint(Graphics g) {
		util.img_xs(g, img_fm, 0, 0);
		switch (menuState) {
		case 0:
			util.img_xs(g, img_bt, _Game.PMW / 2 - img_bt.getWidth() / 2, 0);
			break;
		case 1:
			util.HZ_jx(g, 0xF0F0, true, 0, 0, _Game.PMW, _Game.PMH);
			util.img_xs(g, img_bz, 0, 0);
			util.img_xs(g, img_fh, 10, 10);
			break;
		case 2:
			util.img_xs(g, img_fh, 10, 10);
			util.img_xs(g, (_Game.yinyue ? getImage("kai.png") : getImage("guan.png")), _Game.PMW / 2 - 70, _Game.PMH / 2 - 100);
			break;
		case 3:
			util.img_xs(g, img_fh, 10, 10);
			util.DX_p(0xffffff, 99, 30, 10);
			util.DX_p(0xffffff, 101, 30, 10);
			util.DX_p(0xffffff, 100, 29, 10);
			util.DX_p(0xffffff, 100, 31, 10);
			util.DX_p(0x000000, 100, 30, 10);
			break;
		case 4:
			util.HZ_jx(g, 0x0, true, 0, 0, _Game.PMW, _Game.PMH);
			util.HZ_wz("关于", 0xffff, 100, 50);
			util.HZ_wz("客服:", 0xffff, 100, 80);
			util.HZ_wz("示例游戏工作室为蔬菜保卫战游戏的软件", 0xffff, 10, 110);
			util.HZ_wz("著作人。示例游戏工作室负责在中国大陆", 0xffff, 10, 140);
			util.HZ_wz("从事本游戏的商业运营。示例游戏工作室", 0xffff, 10, 170);
			util.HZ_wz("同时负责处理本游戏运营的相关客户服务及技术支持。", 0xffff, 10, 200);
			util.HZ_wz("公司名称：", 0xffff, 100, 230);
			util.HZ_wz("示例游戏工作室", 0xffff, 50, 260);
			util.HZ_wz("公司电话：", 0xffff, 100, 290);
			util.HZ_wz("0000-00000000", 0xffff, 100, 320);
			util.HZ_wz("邮箱 support@studio.example", 0xffff, 50, 350);
			util.img_xs(g, img_fh, 10, 10);
			break;
		case 5:
			util.img_xs(g, img_fh, 10, 10);
			break;
		default:
			break;
		}
	}

	/**
	 * On any sub-page, a tap within the back image's size plus 20 px of the top-left corner
	 * returns to page 0; the image is drawn at (10,10), so the margin covers it. On page 2, a tap
	 * in a 140x60 box centred at x PMW/2, y PMH/2-70 toggles _Game.yinyue.
	 */
	public void panduan(int x, int y) {
		switch (menuState) {
		case 0:
			cd_1(x, y);
			break;
		case 1:
			if (x < img_fh.getWidth() + 20 && y < img_fh.getHeight() + 20) {
				menuState = 0;
			}

			break;
		case 2:
			if (x < img_fh.getWidth() + 20 && y < img_fh.getHeight() + 20) {
				menuState = 0;
			}
			if (x >= _Game.PMW / 2 - 70 && x <= _Game.PMW / 2 + 70 && y >= _Game.PMH / 2 - 70 - 30 && y <= _Game.PMH / 2 - 70 + 30) {
				_Game.yinyue = !_Game.yinyue;
			}
			break;
		case 3:
			if (x < img_fh.getWidth() + 20 && y < img_fh.getHeight() + 20) {
				menuState = 0;
			}
			break;
		case 4:
			if (x < img_fh.getWidth() + 20 && y < img_fh.getHeight() + 20) {
				menuState = 0;
			}
			break;
		}
	}
	/**
	 * Each caidan row is {x, y, width, height} with inclusive edges, so row 0 spans x 20..160 and
	 * y 210..260. The first match wins, and 99 means no button was hit.
	 */
	public int panduan2(int x,int y){
		for(int i=0;i<caidan.length;i++){
			if( x>=caidan[i][0] && x<=caidan[i][0]+caidan[i][2]  &&
					y>=caidan[i][1] && y<=caidan[i][1]+caidan[i][3] ){
				return i;
			}
		}
		return 99;
	}

	@Override
	public void pointerDragged(int x, int y, Object pointer) {
	}

	@Override
	public void pointerPressed(int x, int y, Object pointer) {

	}

	/**
	 * The menu reacts only to releases.
	 */
	@Override
	public void pointerReleased(int x, int y, Object pointer) {
		panduan(x, y);
	}

	@Override
	public void saveScore(String name) {

	}

	@Override
	protected void updateGame(float deltaSeconds) {

	}

}
