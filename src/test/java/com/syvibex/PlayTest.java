/*
 * Plays levels with billing replaced by ShadowBilling, whose static asked list and paid flag the
 * tests reset and read. Tests hold the loop to place walkers and fix control.util.rand, then drag
 * or tap and check state, score, sounds and pixels.
 */
package com.syvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Playing a level, lives and game over, level clear, the pause panel. */
@Config(shadows = ShadowBilling.class, instrumentedPackages = "cn.cmgame.billing.api")
public class PlayTest extends GameTestCase {
	/**
	 * ShadowBilling's statics outlive each test, so the list is emptied and payment withdrawn
	 * before every test.
	 */
	@Before
	public void unpaid() {
		ShadowBilling.asked.clear();
		ShadowBilling.paid = false;
	}

	_lang walker(int x, int y, int dh, boolean sheep) {
		_lang w = new _lang(x, sheep);
		w.y = y;
		w.dh = dh;
		return w;
	}

	/** Leaves only the given walker in play, with no spawn due for a second. */
	void only(_lang w) {
		game.control.v_lang.clear();
		game.control.v_lang.add(w);
		game.control.lastTick = System.currentTimeMillis();
	}

	void drag(int y) {
		drag(y, true);
	}

	/**
	 * A horizontal stroke from x 40 to 280 at height y; without settle the four events stay queued
	 * for the game thread.
	 */
	void drag(int y, boolean settle) {
		touch(MotionEvent.ACTION_DOWN, 40, y);
		touch(MotionEvent.ACTION_MOVE, 160, y);
		touch(MotionEvent.ACTION_MOVE, 280, y);
		touch(MotionEvent.ACTION_UP, 280, y);
		if (settle) {
			settle();
		}
	}

	@Test
	public void playShowsTheHudSpawnsWalkersAndASlashExplodesAWolf() {
		launchToPlay();
		_kongzhi control = game.control;
		assertEquals(3, control.sl);
		// A level opens with control.shijian near 35, within one, and the three life marks at x
		// 15, 55 and 95.
		assertEquals(35, control.shijian, 1);
		for (int i = 0; i < 3; i++) {
			assertEquals(0xFAA03C, pixel(i * 40 + 15, 50)); // a life
		}
		assertTrue(Arrays.stream(new int[] { 92, 167, 287 }).allMatch(x -> hasColour(x, 7, 24, 16, 0xFFF000)));
		int walkers = control.v_lang.size();
		waitFor(() -> control.v_lang.size() > walkers);

		_lang wolf = walker(160, 400, _lang.dh_fei, false);
		hold(() -> {
			control.util.rand = rolls(1);
			only(wolf);
		});
		drag(150); // far above the wolf
		assertEquals(_lang.dh_fei, wolf.dh);
		assertEquals(0, _Game.fenshu_max);
		frames(6); // the missed trail fades
		// For the wolf at y 400 the stroke runs at 367; with rolls(1) the cut scores 10 and plays
		// R.raw.bao.
		drag(wolf.y - 70 + 37);
		assertTrue(wolf.dh == _lang.dh_zha || wolf.dh == _lang.dh_diao || wolf.dh == _lang.dh_dao);
		assertEquals(10, _Game.fenshu_max);
		assertTrue(shadowOf(control.mSoundPool).wasResourcePlayed(R.raw.bao));
	}

	@Test
	public void aRollOfZeroMakesTheWolfBlockWithItsShield() {
		launchToPlay();
		_lang wolf = walker(160, 400, _lang.dh_fei, false);
		// The drag is queued while the thread is held, so the first frame handles it with rolls(0)
		// in place; the second hold reads the wolf between frames.
		hold(() -> {
			game.control.util.rand = rolls(0);
			only(wolf);
			drag(wolf.y - 70 + 37, false); // queued, and handled in the next frame
		});
		hold(() -> assertEquals(_lang.dh_dang, wolf.dh));
		assertEquals(0, _Game.fenshu_max);
	}

	@Test
	public void wolvesWalkingOffCostLivesUntilTheGameIsOver() {
		launchToPlay();
		_kongzhi control = game.control;
		// A wolf walking out at x -28 takes control.sl from 3 to 2 with no billing request; at
		// _Game.guan 2 with control.sl 1 it ends the game and asks for 002.
		hold(() -> only(walker(-28, 100, _lang.dh_zou2, false)));
		waitFor(() -> control.sl == 2);
		assertTrue(ShadowBilling.asked.isEmpty());
		hold(() -> {
			_Game.guan = 2;
			control.sl = 1;
			only(walker(-28, 100, _lang.dh_zou2, false));
		});
		waitFor(() -> _Game.over);
		assertEquals(Arrays.asList("002"), ShadowBilling.asked);
		assertEquals(0, control.sl);
		frames(2);
		assertEquals(0x282828, pixel(20, 20)); // over
		tap(160, 240); // before 20 frames: ignored
		assertTrue(_Game.over);
		waitFor(() -> game.over_t > 20);
		tap(160, 240);
		// Only the tap after 20 frames counts; it asks for 001 and leaves for the menu.
		assertEquals(Arrays.asList("002", "001"), ShadowBilling.asked);
		waitFor(() -> _Game.GAME == _Game.GAME_CAIDAN);

		tap(90, 235); // the next game over waits its 20 frames too
		waitFor(() -> _Game.GAME == _Game.GAME_KAISHIYOUXI);
		hold(() -> {
			control.sl = 1;
			only(walker(-28, 100, _lang.dh_zou2, false));
		});
		waitFor(() -> _Game.over);
		tap(160, 240);
		assertTrue(_Game.over);
	}

	@Test
	public void aCutSheepThatLandsEndsTheGame() {
		launchToPlay();
		hold(() -> only(walker(160, 460, _lang.dh_diao, true)));
		waitFor(() -> _Game.over);
	}

	@Test
	public void levelClearAddsTheBonusAndAsksBillingBeforeTheNextLevel() {
		launchToPlay();
		_kongzhi control = game.control;
		// With no walkers and control.shijian at 0 the level clears in the frame hold runs, and
		// with control.sl at 2 the score reads 20.
		hold(() -> {
			control.v_lang.clear();
			control.sl = 2;
			control.shijian = 0;
		});
		assertTrue(control.guoguan);
		assertEquals(20, _Game.fenshu_max);
		frames(1);
		assertEquals(0xFAF0C8, pixel(45, 145)); // the panel
		assertEquals(0xFFC800, pixel(40 + 50 + 40 + 15, 255)); // second star lit
		assertEquals(0x787878, pixel(40 + 50 + 80 + 15, 255)); // third unlit
		tap(160, 240); // before 50 frames: nothing
		assertTrue(ShadowBilling.asked.isEmpty());
		waitFor(() -> game.guoguan_t == 0);
		// Once guoguan_t is 0 a tap asks for 000; unpaid, the game goes to the menu, while paid it
		// starts _Game.guan 2 with control.shijian above 35.
		tap(160, 240);
		assertEquals(Arrays.asList("000"), ShadowBilling.asked);
		waitFor(() -> _Game.GAME == _Game.GAME_CAIDAN);

		ShadowBilling.paid = true;
		tap(90, 235);
		waitFor(() -> _Game.GAME == _Game.GAME_KAISHIYOUXI);
		hold(() -> control.shijian = 0);
		waitFor(() -> game.guoguan_t == 0);
		tap(160, 240);
		waitFor(() -> _Game.GAME == _Game.GAME_KAISHIYOUXI && !control.guoguan);
		assertEquals(2, _Game.guan);
		assertTrue(control.shijian > 35);
	}

	@Test
	public void pausePanelContinuesTogglesMusicAndExits() {
		launchToPlay();
		_kongzhi control = game.control;
		// The HUD button is at (20, 15); on the panel (160, 310), (160, 250) and (160, 170) are
		// continue, music and exit, and the exit box's two buttons sit at y 265.
		tap(200, 15); // not the HUD button
		assertFalse(control.fh);
		tap(20, 15);
		assertTrue(control.fh);
		assertEquals(0x503C28, pixel(60, 125)); // the panel
		tap(160, 310); // continue
		assertFalse(control.fh);
		tap(20, 15);
		boolean music = _Game.yinyue;
		tap(160, 250); // music
		assertEquals(!music, _Game.yinyue);
		assertTrue(control.fh);
		tap(60, 300); // no button
		assertTrue(control.fh);
		tap(160, 170); // exit
		assertTrue(_Game.tuichu);
		assertEquals(0x3C3C5A, pixel(160, 195)); // the exit box
		tap(260, 265); // its right button closes it
		assertFalse(_Game.tuichu);
		assertEquals(_Game.GAME_KAISHIYOUXI, _Game.GAME);
		tap(160, 170);
		tap(60, 265); // its left button goes to the menu
		assertFalse(_Game.tuichu);
		waitFor(() -> _Game.GAME == _Game.GAME_CAIDAN);
	}

	/**
	 * Scans the w×h box from (x, y) for an exact match and stops at the first.
	 */
	boolean hasColour(int x, int y, int w, int h, int colour) {
		for (int i = x; i < x + w; i++) {
			for (int j = y; j < y + h; j++) {
				if (pixel(i, j) == colour) {
					return true;
				}
			}
		}
		return false;
	}
}
