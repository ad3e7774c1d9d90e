/*
 * Checks the pieces beneath play one by one: record ranking and saving, the menu's hotspot edges,
 * segment crossing, floored roots, text line splitting, seeded rolls, walker movement move by
 * move, and the touch ring buffer. Walker tests call move() directly and set _kongzhi's static map
 * bounds themselves.
 */
package com.syvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dallezo.jessy.RecordManager;
import com.dallezo.jessy.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/** The rules the game rests on: records, the menu's hit table, slashes, walkers, touches. */
public class RulesTest extends GameTestCase {
	@Test
	public void recordsAreWrittenWhenAbsentRankedAndShifted() {
		launch();
		RecordManager first = new RecordManager();
		first.load();
		assertTrue(activity.getFileStreamPath("shucaibaoweizhan.sav").exists());
		RecordManager.Record record = first.record;
		// Slot i holds (10 − i) × 10, so 101 ranks first, 90 ties slot 1 and lands at 2, and 10
		// ties the last slot and does not rank.
		for (int i = 0; i < 10; i++) {
			record.score[i] = (10 - i) * 10; // 100, 90, ... 10
			record.names[i] = "p" + i;
		}
		assertEquals(0, record.getTopXPosition(101, 0));
		assertEquals(2, record.getTopXPosition(90, 0)); // a tie ranks beneath
		assertEquals(-1, record.getTopXPosition(10, 0));
		assertEquals(0, record.getTopXPosition(10, 1)); // type 1 reads slots 10..19

		// A score that does not rank returns -1 and writes nothing; a ranking one writes the whole
		// in-memory record, so the p names reach the file with p2..p8 shifted down one.
		assertEquals(-1, record.saveScore("low", 5, 0));
		RecordManager reread = new RecordManager();
		reread.load();
		assertEquals("Alpha", reread.record.names[11]); // the defaults, unchanged
		assertEquals(2, record.saveScore("X", 85, 0));
		reread.load();
		assertEquals("X", reread.record.names[2]);
		assertEquals(85, reread.record.score[2]);
		assertEquals("p1", reread.record.names[1]);
		assertEquals("p2", reread.record.names[3]);
		assertEquals("p8", reread.record.names[9]); // p9 dropped off
		assertEquals(900, reread.record.score[11]);
	}

	@Test
	public void menuHotspotsCountTheirEdges() {
		launchToMenu();
		_caidan menu = game.menu;
		// Both corners (20, 210) and (160, 260) of hotspot 0 count, and one pixel beyond either
		// gives 99, the value for no hotspot.
		assertEquals(0, menu.panduan2(20, 210));
		assertEquals(0, menu.panduan2(160, 260));
		assertEquals(99, menu.panduan2(19, 210));
		assertEquals(99, menu.panduan2(161, 260));
		assertEquals(6, menu.panduan2(280, 360));
		assertEquals(5, menu.panduan2(83, 444));
		assertEquals(99, menu.panduan2(0, 0));
	}

	@Test
	public void segmentsCrossTouchOrMiss() {
		GJ gj = new GJ();
		assertTrue(gj.PZ_xd(0, 0, 10, 10, 0, 10, 10, 0)); // crossing
		assertTrue(gj.PZ_xd(0, 0, 5, 5, 5, 5, 10, 0)); // touching at an end
		assertTrue(gj.PZ_xd(0, 0, 10, 0, 5, 0, 15, 0)); // overlapping on one line
		assertFalse(gj.PZ_xd(0, 0, 10, 0, 0, 5, 10, 5)); // parallel
		// (6, 0) and (10, 3) both lie below the line y = x, so the second segment never reaches
		// the first.
		assertFalse(gj.PZ_xd(0, 0, 10, 10, 6, 0, 10, 3)); // boxes overlap, lines do not
		assertFalse(gj.PZ_xd(0, 0, 1, 1, 5, 5, 6, 7)); // apart
	}

	@Test
	public void distancesAreFloorRoots() {
		GJ gj = new GJ();
		// Roots are floored: 3 gives 1 and 50 gives 7.
		assertEquals(1, gj.SF_kpf(3));
		assertEquals(2, gj.HQ_jl(0, 0, 2, 2)); // root 8
		assertEquals(7, gj.SF_kpf(50));
	}

	@Test
	public void textLinesSplitAtCrLfUpToTheBufferEnd() throws Exception {
		// The first three bytes are not part of any line, so the line is bytes 3..7; bytes 3..2050
		// make 2048 read bytes, and the CR in the last of them yields no second line.
		byte[] text = new byte[3 + 2048];
		Arrays.fill(text, (byte) 'a');
		text[3 + 5] = 13;
		text[3 + 6] = 10;
		text[3 + 2047] = 13; // the last byte read
		// Written beside robolectric.properties on the test classpath, so the resource path
		// /lines.txt finds it.
		File file = new File(new File(GJ.class.getResource("/robolectric.properties").toURI())
				.getParentFile(), "lines.txt");
		Files.write(file.toPath(), text);
		String[] lines = new GJ().DX_Load_TXT("/lines.txt");
		assertEquals(1, lines.length);
		assertEquals("aaaaa", lines[0]);
	}

	@Test
	public void aSeedRepeatsTheRolls() {
		Util.sSetRandomSeed(7);
		// The first roll after seeding equals java.util.Random's first nextInt for the same seed
		// with the sign bit cleared.
		assertEquals(new Random(7).nextInt() & 0x7fffffff, Util.sRand());
	}

	void walkers() {
		launch();
		// The map bounds are static, so each walker test sets them to the full 320×480 screen.
		_kongzhi.map_x = _kongzhi.map_y = 0;
		_kongzhi.map_w = 320;
		_kongzhi.map_h = 480;
	}

	@Test
	public void walkersWanderRiseAndLeave() {
		walkers();
		_lang wolf = new _lang(10, false);
		wolf.util.rand = rolls(1);
		// Each move steps 2 pixels: x 10 goes to 12 facing right and x 300 to 298 with the same
		// roll. A roll of 0 gives dh_daqi, and after 50 moves the wolf is dh_fei and rises 2 per
		// move.
		wolf.move();
		assertTrue(wolf.facingRight);
		assertEquals(12, wolf.x);
		wolf.x = 300;
		wolf.move();
		assertEquals(298, wolf.x);
		wolf.util.rand = rolls(0);
		wolf.move();
		assertEquals(_lang.dh_daqi, wolf.dh);
		for (int i = 0; i < 50; i++) {
			wolf.move();
		}
		assertEquals(_lang.dh_fei, wolf.dh);
		int y = wolf.y;
		wolf.move();
		assertEquals(y - 2, wolf.y);
		assertTrue(wolf.qg_k);
		// At y 121 it switches to dh_zou1; from x 319 two moves give dh_zou2, and from x -28 the
		// second move marks it over.
		wolf.y = 121;
		wolf.move();
		assertEquals(_lang.dh_zou1, wolf.dh);
		wolf.x = 319;
		wolf.move();
		wolf.move();
		assertEquals(_lang.dh_zou2, wolf.dh);
		wolf.x = -28;
		wolf.move();
		assertFalse(wolf.over);
		wolf.move();
		assertTrue(wolf.over);

		_lang sheep = new _lang(100, true);
		sheep.util.rand = rolls(0);
		sheep.move();
		assertEquals(_lang.dh_fei, sheep.dh); // a sheep flies at once
		sheep.dh = _lang.dh_zou1;
		sheep.y = 100;
		// A dh_zou1 sheep at x 349 needs two moves to be over.
		sheep.x = 349;
		sheep.move();
		assertFalse(sheep.over);
		sheep.move();
		assertTrue(sheep.over); // off the right, at no cost
	}

	@Test
	public void aCutWalkerExplodesFallsAndLands() {
		walkers();
		_lang wolf = new _lang(100, false);
		// From dh_zha at zhen 2, one move gives dh_diao, the next moves y from 450 to 458, two
		// more reach dh_dao, and the tenth move after that marks it over.
		wolf.dh = _lang.dh_zha;
		wolf.zhen = 2;
		wolf.y = 450;
		wolf.move();
		assertEquals(_lang.dh_diao, wolf.dh);
		wolf.move();
		assertEquals(458, wolf.y);
		wolf.move();
		wolf.move();
		assertEquals(_lang.dh_dao, wolf.dh);
		for (int i = 0; i < 9; i++) {
			wolf.move();
		}
		assertFalse(wolf.over);
		wolf.move();
		assertTrue(wolf.over);
	}

	@Test
	public void touchBufferKeepsOrderWrapsAndNeverReadsEmptyWhenFull() {
		launch();
		_caidan c = new _caidan();
		for (int i = 0; i < 32; i++) {
			c.mTouchEventArray[i] = new TouchEvent();
		}
		// From 30 the four inserts use slots 30, 31, 0 and 1, leaving the insert index at 2, and
		// they come out in order.
		c.mTouchArrayStartIndex = c.mTouchArrayInsertIndex = 30;
		for (int i = 1; i <= 4; i++) {
			c.addTouchEvent(2, i, 0);
		}
		assertEquals(2, c.mTouchArrayInsertIndex);
		for (int i = 1; i <= 4; i++) {
			c.processTouchEvent();
			assertEquals(i, c.mFinalDragEvent.x);
		}
		c.processTouchEvent(); // empty: nothing happens
		assertEquals(4, c.mFinalDragEvent.x);

		c.mTouchArrayStartIndex = c.mTouchArrayInsertIndex = 0;
		for (int i = 1; i <= 40; i++) {
			c.addTouchEvent(2, i, 0);
		}
		// Full at 31 pending; each later event lands in the spare slot, overwriting the last one.
		assertEquals(31, c.mTouchArrayInsertIndex);
		assertEquals(31, c.mTouchEventArray[30].x);
		assertEquals(40, c.mTouchEventArray[31].x);
		// All 31 pending events come out in order; after them the buffer is empty, so the 40 in
		// the spare slot is not read.
		for (int i = 1; i <= 31; i++) {
			c.processTouchEvent();
			assertEquals(i, c.mFinalDragEvent.x);
		}
	}
}
