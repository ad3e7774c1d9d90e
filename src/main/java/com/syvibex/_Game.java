/*
 * Runs the game as a state machine keyed on the static GAME field. updateGame calls move each tick
 * unless zanting is set, paint draws the current state, and the pointer handlers pass input to the
 * menu (_caidan) or the play screen (_kongzhi). Screen changes go through loading(int), which
 * switches GAME to the loading state; loading() then builds the next screen over ten ticks and
 * sets GAME to the target. Static flags such as yinyue, zanting, tuichu and over are shared with
 * the other screens. Saving a score is deferred: saveScore sets cundang_jinru, and cundang acts on
 * it at the next move.
 */
package com.syvibex;

import android.util.Log;
import android.view.SurfaceHolder;

import cn.cmgame.billing.api.GameInterface;

import com.dallezo.jessy.FlyMeFont;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts in the logo state.
 */
public class _Game extends AbstractGame {
	// 游戏
	public static final byte GAME_CAIDAN = 102;// 菜单
	public static final byte GAME_KAISHIYOUXI = 103;// 游戏中
	public static final byte GAME_LOGO = 100;// logo
	public static final byte GAME_loading = 110;// loadingd 界面

	public static final byte GAME_YOUXISHEZHI = 106;// 游戏设置，菜单
	public static final byte GAME_CHUCUNJINDU = 105;// 存储进度界面
	public static final byte GAME_TUICHUYOUXI = 107;// 退出游戏界面
	/**
	 * Starts at the logo. paint shows logo1 for the first 3000 ms after initialize and logo2 until
	 * 6000 ms, then calls loading(0).
	 */
	public static int GAME = GAME_LOGO;
	public static int PMW = SCREEN_WIDTH;
	public static int PMH = SCREEN_HEIGHT;
	// loading界面变量
	public static int loading_n = 0;

	public static String paihang_name = "";
	public static int fenshu_max = 0;// 排行榜保存的
	public static int guan = 0;

	GJ util = new GJ();

	// 是否显示退出框
	public static boolean tuichu = false;
	// 音乐开关
	public static boolean yinyue = false;
	// 是否暂停游戏
	public static boolean zanting = false;

	public static int MMM;
	Image logo1, logo2;

	/**
	 * Counts ticks of the current load; loading() resets it to 0 on step 10, when it switches
	 * screen.
	 */
	int loading_jindu = 0;
	int loading_max = 1;
	Image img_loading, img_loading_dian;
	/**
	 * Drives the loading dots. After each increment it runs 0..6 (loading_i_max * 2) and wraps,
	 * and loading_i_n / 2 dots are drawn, so 0 to 3 dots, each count held for two frames.
	 */
	int loading_i_n = 0;
	int loading_i_max = 3;
	_caidan menu;
	_kongzhi control;

	Image img_tc;

	public static boolean cundang_jinru = false;// 存档进入条件

	public static boolean over = false;
	Image img_over;
	// 游戏结束后经过的帧数
	int over_t = 0;
	// 过关后可点击前的倒计时
	int guoguan_t = 0;

	long startTime = 0;
	boolean musicWasOn;

	/**
	 * loading_n 0 rebuilds the menu and 1 builds the play screen. zanting is cleared so that
	 * updateGame keeps calling move and the load steps actually run.
	 */
	public static void loading(int loading_n) {
		_Game.loading_n = loading_n;
		GAME = GAME_loading;
		zanting = false;
	}

	public FlyMeFont mGameFontBig;

	/**
	 * Runs once per move. After saveScore sets cundang_jinru, it stores the name and fenshu_max
	 * through util.DX_save and returns to the menu; clearing the flag prevents a second save on
	 * the next tick.
	 */
	public void cundang() {
		if (cundang_jinru) {
			util.DX_save(paihang_name, fenshu_max);
			paihang_name = "";
			loading(0);
			cundang_jinru = false;
		}
	}

	/**
	 * While control.guoguan is set, counts guoguan_t down by one per tick from 50 to 0, and
	 * pointerReleased only accepts the advancing tap at 0. Otherwise it holds guoguan_t at 50,
	 * ready for the next clear.
	 */
	public void guoduan() {
		if (control.guoguan) {
			if (guoguan_t > 0) {
				guoguan_t--;
			}
		} else {
			guoguan_t = 50;
		}
	}

	/**
	 * super.initialize must run first, because every image here is fetched from mImagePool by
	 * getImageId. startTime anchors the logo timing in paint.
	 */
	@Override
	public void initialize(SurfaceHolder holder) {
		super.initialize(holder);
		packageName = "com.syvibex";
		Image.packageName = "com.syvibex";
		mGameFontBig = new FlyMeFont();
		FlyMeFont.setGraphics(Global.gGraphics);
		mGameFontBig.initialize("0123456789/", 11, 13, -2, getImage("score_font.png"));
		// Applied to yinyue by onActivityResume.
		musicWasOn = GameInterface.isMusicEnabled();
		logo1 = mImagePool[getImageId("logo1.png")];
		logo2 = mImagePool[getImageId("logo2.png")];
		startTime = util.HQ_xtsj();
		img_loading = mImagePool[getImageId("loading.png")];
		img_loading_dian = mImagePool[getImageId("dian.png")];

		if (img_tc == null) {
			img_tc = mImagePool[getImageId("tuichu.png")];
		}
		MMM = 0;
	}

	/**
	 * Does one step per tick, so the loading screen is painted between steps. For loading_n 0:
	 * step 1 frees the old screens, 2 creates the menu once, 3–4 load its images, 9 resets the
	 * score and sets guan to 1, and 10 shows the menu. For 1: step 1 frees, 3 creates _kongzhi
	 * once, 4–8 run g1..g5, and 10 starts play. The order matters because the g calls need the
	 * object created in an earlier step.
	 */
	public void loading() {
		switch (loading_n) {
		case 0:
			loading_jindu++;
			loading_max = 10;
			switch (loading_jindu) {
			case 1:
				shifang();
				break;
			case 2:
				if (menu == null) {
					menu = new _caidan();
				}
				break;
			case 3:
				menu.g1();
				break;
			case 4:
				menu.g2();
				break;
			case 9:
				fenshu_max = 0;
				guan = 1;
				break;
			case 10:
				GAME = GAME_CAIDAN;
				loading_jindu = 0;
				break;
			default:
				break;
			}
			break;
		case 1:
			loading_jindu++;
			loading_max = 10;
			switch (loading_jindu) {
			case 1:
				shifang();
				break;
			case 3:
				if (control == null) {
					control = new _kongzhi();
				}
				break;
			case 4:
				control.g1();
				break;
			case 5:
				control.g2();
				break;
			case 6:
				control.g3();
				break;
			case 7:
				control.g4();
				break;
			case 8:
				control.g5();
				break;
			case 10:
				GAME = GAME_KAISHIYOUXI;
				loading_jindu = 0;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Music starts once, when yinyue turns on, with musicPlaying guarding against restarts; while
	 * it is off, stop and close run every tick. On game over, over.png is loaded lazily and over_t
	 * counts frames, so pointerReleased can wait 20 frames before taking a tap.
	 */
	public void move() {
		if (yinyue) {
			if (!musicPlaying) {
				playMusic("yinyue.mp3", "mp3");
				musicPlaying = true;
			}
		} else {
			musicPlaying = false;
			stopMusic();
			closeMusic();
			closeSounds();
		}
		cundang();
		switch (GAME) {
		case GAME_CAIDAN:
			menu.move();
			break;
		case GAME_KAISHIYOUXI:
			if (over) {
				if (img_over == null) {
					over_t = 0;
					img_over = mImagePool[getImageId("over.png")];
				}
				over_t++;
			} else {
				if (control != null) {
					control.move();
					guoduan();
				}
			}
			break;
		case GAME_loading:
			loading();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActiveDestroy() {
		Log.d("游戏", "销毁");
		yinyue = false;
		stopMusic();
		closeMusic();
		closeSounds();
	}

	/**
	 * Stores the music setting in musicWasOn and forces yinyue off so that move won't restart
	 * music while paused. resumed tells onActivityResume to call onGameStart.
	 */
	@Override
	public void onActivityPause() {
		Log.d("游戏", "暂停");
		zanting = true;
		if (GAME == GAME_KAISHIYOUXI) {
			control.fh = true;
		}
		musicWasOn = yinyue;
		yinyue = false;
		musicPlaying = false;
		stopMusic();
		
		mGameThreadPaused = true;
		resumed = true;
	}

	@Override
	public void onActivityResume() {
		Log.d("游戏", "恢复");
		zanting = false;
		yinyue = musicWasOn;
		if (resumed) {
			onGameStart();
		}
	}

	/**
	 * Called after game over. If util.DX_pd accepts fenshu_max, it opens name entry and pauses
	 * until saveScore; otherwise it goes back to the menu.
	 */
	public void paihang() {
		if (util.DX_pd(fenshu_max)) {
			util.CD_shuru();
			zanting = true;
		} else {
			loading(0);
		}
	}

	/**
	 * The exit box (tuichu) is drawn last, over whatever state is current.
	 */
	@Override
	public void paint(Graphics g) {
		switch (GAME) {
		case GAME_LOGO:
			util.HZ_jx(g, 0xffffff, true, 0, 0, PMW, PMH);
			if (util.HQ_xtsj() - startTime < 3000) {
				util.img_xs(g, logo1, PMW / 2 - logo1.getWidth() / 2, PMH / 2 - logo1.getHeight() / 2);
			} else if (util.HQ_xtsj() - startTime < 6000) {
				util.img_xs(g, logo2, PMW / 2 - logo2.getWidth() / 2, PMH / 2 - logo2.getHeight() / 2);
			} else {
				loading(0);
			}
			break;
		case GAME_CAIDAN:
			util.HZ_jx(g, 0xffffff, true, 0, 0, PMW, PMH);
			menu.paint(g);
			break;
		case GAME_KAISHIYOUXI:
			if (over) {
				if (img_over != null) {
					util.img_xs(g, img_over, 0, 0);
				}
			} else {
				util.HZ_jx(g, 0x000000, true, 0, 0, PMW, PMH);
				if (control != null) {
					control.paint(g);
				}
			}
			break;
		case GAME_loading:
			util.HZ_jx(g, 0x0, true, 0, 0, PMW, PMH);
			util.img_xs(g, img_loading, PMW / 2 - img_loading.getWidth() / 2, PMH - 50 - img_loading.getHeight());
			loading_i_n++;
			if (loading_i_n > loading_i_max * 2) {
				loading_i_n = 0;
			}
			for (int i = 0; i < loading_i_n / 2; i++) {
				// Dot i sits to the right of the loading image, spaced by the dot width plus 10
				// px; with a 20 px dot, the dots start 0, 30 and 60 px past the image's right
				// edge.
				util.img_xs(g, img_loading_dian, PMW / 2 + img_loading.getWidth() / 2 + (img_loading_dian.getWidth() + 10) * i,
						PMH - 50 - img_loading_dian.getHeight());
			}
			break;
		default:
			break;
		}
		if (tuichu) {
			util.img_xs(g, img_tc, PMW / 2 - img_tc.getWidth() / 2, PMH / 2 - img_tc.getHeight() / 2);
		}
	}

	@Override
	public void pointerDragged(int x, int y, Object pointer) {
		switch (GAME) {
		case GAME_CAIDAN:
			menu.pointerDragged(x, y, pointer);
			break;
		case GAME_KAISHIYOUXI:
			if (over) {

			} else {
				if (control != null) {
					control.pointerDragged(x, y, pointer);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void pointerPressed(int x, int y, Object pointer) {

		switch (GAME) {
		case GAME_CAIDAN:
			menu.pointerPressed(x, y, pointer);
			break;
		case GAME_KAISHIYOUXI:
			if (over) {

			} else {
				if (control != null) {
					control.pointerPressed(x, y, pointer);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * While the exit box is up, taps reach only its two 100x50 px buttons just below centre. The
	 * left one (x from PMW/2-150 to PMW/2-50) returns to the menu, the right one (PMW/2+50 to
	 * +150) closes the box, and any other tap does nothing.
	 */
	@Override
	public void pointerReleased(int x, int y, Object pointer) {
		if (tuichu) {
			if (x < PMW / 2 - 50 && x > PMW / 2 - 150 && y > PMH / 2 && y < PMH / 2 + 50) {
				loading(0);
				zanting = false;
				tuichu = false;
			} else if (x > PMW / 2 + 50 && x < PMW / 2 + 150 && y > PMH / 2 && y < PMH / 2 + 50) {
				tuichu = false;
			}
		} else {
			switch (GAME) {
			case GAME_CAIDAN:
				menu.pointerReleased(x, y, pointer);
				break;
			case GAME_KAISHIYOUXI:
				// Level clear: the tap adds fenshu plus shijian to the running score after guan is
				// raised. Without the activation flag for "000" and with guan above 1, a billing
				// request is made: success loads the next level, while cancel or failure returns
				// to the menu.
				if (control.guoguan && guoguan_t == 0) {
					guan++;
					fenshu_max += control.fenshu + control.shijian;
					if (GameInterface.getActivateFlag("000")) {
						loading(1);
					} else {
						if (guan > 1) {
							GameInterface.BillingCallback b = new GameInterface.BillingCallback() {
								@Override
								public void onUserOperCancel(String arg0) {
									loading(0);
								}

								@Override
								public void onBillingSuccess(String arg0) {
									loading(1);
								}

								@Override
								public void onBillingFail(String arg0) {
									loading(0);
								}
							};
							GameInterface.doBilling(GameView.mContext, true, false, "000", b);
						} else {
							loading(1);
						}
					}
				}
				// After game over, taps count only once over_t exceeds 20. With guan above 1, a
				// "001" billing request runs, where success restarts play and cancel or failure
				// goes to score entry; otherwise score entry follows directly.
				if (over && over_t > 20) {
					if (guan > 1) {
						GameInterface.BillingCallback b = new GameInterface.BillingCallback() {
							@Override
							public void onUserOperCancel(String arg0) {
								paihang();
								submitted = true;
							}

							@Override
							public void onBillingSuccess(String arg0) {
								loading(1);
							}

							@Override
							public void onBillingFail(String arg0) {
								paihang();
								submitted = true;
							}
						};
						GameInterface.doBilling(GameView.mContext, true, true, "001", b);
					} else {
						paihang();
						submitted = true;
					}
				} else {
					if (control != null) {
						control.pointerReleased(x, y, pointer);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives the entered name and clears the zanting set by paihang, so move runs again and
	 * cundang stores the score.
	 */
	@Override
	public void saveScore(String name) {
		paihang_name = name;
		cundang_jinru = true;
		zanting = false;
	}

	@Override
	protected void updateGame(float deltaSeconds) {
		// zanting halts all logic reached from move, including load steps and the save check.
		if (!zanting) {
			move();
		}
	}

	/**
	 * Frees both screens and clears the dot animation and the game-over flag and frame count before
	 * a new load.
	 */
	public void shifang() {
		if (control != null) {
			control.onActiveDestroy();
		}
		if (menu != null) {
			menu.onActiveDestroy();
		}
		loading_i_n = 0;
		over = false;
		over_t = 0;
	}

	boolean submitted; // has user submitted his score yet?
	/**
	 * Set by onActivityPause and read by onActivityResume.
	 */
	boolean resumed;
	boolean musicPlaying;
}
