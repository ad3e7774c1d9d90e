/*
 * Launches to the main menu, taps its hotspots in game coordinates and checks menu.menuState and
 * screen pixels for each page, along with the music flag and player, the records file, and the
 * activity's back key, lifecycle pauses, toast and licence dialogs. A tap at (20, 20) returns from
 * any page to menuState 0.
 */
package com.syvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import com.dallezo.jessy.RecordManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The menu's pages and the activity's own duties: back key, pause and resume, licence dialogs. */
public class MenuTest extends GameTestCase {
	/**
	 * The colour the main menu shows at (300, 460), which tells it from the about page's black.
	 */
	static final int COVER = 0x78BE5A;

	@Test
	public void helpAndAboutOpenAndBackReturns() {
		launchToMenu();
		// A tap outside every hotspot must leave both the menu page and _Game.GAME unchanged.
		tap(300, 100); // no hotspot
		assertEquals(0, game.menu.menuState);
		assertEquals(_Game.GAME_CAIDAN, _Game.GAME);
		tap(40, 355);
		assertEquals(1, game.menu.menuState);
		assertEquals(0xE6F0FF, pixel(150, 300)); // bangzhu
		assertEquals(0xFFFFFF, pixel(12, 12)); // back
		tap(20, 20);
		assertEquals(0, game.menu.menuState);
		tap(110, 390);
		assertEquals(4, game.menu.menuState);
		assertEquals(0, pixel(300, 460)); // the about page's black ground
		tap(20, 20);
		assertEquals(0, game.menu.menuState);
		assertEquals(COVER, pixel(300, 460));
	}

	@Test
	public void settingsToggleSwitchesTheLoopingMusic() {
		launchToMenu();
		assertTrue(_Game.yinyue);
		waitFor(this::musicPlaying);
		assertTrue(game.mMusicPlayer.isLooping());
		// (30, 290) opens page 2, whose toggle is at (160, 170); turning _Game.yinyue off drops
		// mMusicPlayer to null, and turning it on gets a playing player again.
		tap(30, 290);
		assertEquals(2, game.menu.menuState);
		assertEquals(0x5AC85A, pixel(95, 145)); // kai
		tap(160, 300); // neither toggle nor back
		assertTrue(_Game.yinyue);
		tap(160, 170);
		assertFalse(_Game.yinyue);
		assertNull(game.mMusicPlayer);
		assertEquals(0xC85A5A, pixel(95, 145)); // guan
		tap(160, 170);
		assertTrue(_Game.yinyue);
		waitFor(this::musicPlaying);
		tap(20, 20);
		assertEquals(0, game.menu.menuState);
	}

	/** The game thread may swap the player while this reads it. */
	boolean musicPlaying() {
		// Reading the field once makes the null check and isPlaying act on one player; a player
		// released in between throws IllegalStateException and counts as not playing.
		MediaPlayer player = game.mMusicPlayer;
		try {
			return player != null && player.isPlaying();
		} catch (IllegalStateException released) {
			return false;
		}
	}

	@Test
	public void recordsWriteDefaultsWhenAbsentAndListTheSavedOnes() {
		launchToMenu();
		// The save file does not exist after launch and is written when the records page first
		// opens.
		assertFalse(activity.getFileStreamPath("shucaibaoweizhan.sav").exists());
		tap(100, 320);
		assertEquals(3, game.menu.menuState);
		assertTrue(activity.getFileStreamPath("shucaibaoweizhan.sav").exists());
		for (int i = 0; i < 10; i++) {
			assertTrue("row " + i, rowDrawn(i));
		}
		tap(20, 20);
		// Scores saved through a separate RecordManager show up because reopening the page reloads
		// the file; Bob's 70 ranks above Ann's 50.
		RecordManager records = new RecordManager();
		records.load();
		records.record.saveScore("Ann", 50, 0);
		records.record.saveScore("Bob", 70, 0);
		tap(100, 320);
		assertEquals("Bob", game.menu.util.cundang.record.names[0]);
		assertEquals("Ann", game.menu.util.cundang.record.names[1]);
		assertEquals(50, game.menu.util.cundang.record.score[1]);
	}

	/** Row i of the records page has dark text at its rank and its score. */
	boolean rowDrawn(int i) {
		// Row 0's baseline is 30 and each later row adds HQ_wzkg's result for its rank text plus
		// 10; the scan covers the 11 pixel rows up to the baseline, at x 100..111 for the rank and
		// 250..261 for the score.
		int baseline = 30 + i * (game.menu.util.HQ_wzkg(false, (i + 1) + ".  ") + 10);
		boolean rank = false, score = false;
		for (int y = baseline - 10; y <= baseline; y++) {
			for (int x = 100; x < 112; x++) {
				rank |= dark(pixel(x, y));
				score |= dark(pixel(x + 150, y));
			}
		}
		return rank && score;
	}

	static boolean dark(int rgb) {
		return (rgb >> 16 & 0xFF) < 0x80 && (rgb >> 8 & 0xFF) < 0x80 && (rgb & 0xFF) < 0x80;
	}

	@Test
	public void backKeyAsksToExitAndCancelResumes() {
		launchToMenu();
		// A key other than back opens nothing; back sets _Game.zanting at once, but the dialog
		// appears only after the main looper idles, and its negative button clears the flag and
		// keeps the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(_Game.zanting);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(_Game.zanting);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(prompt);
		assertTrue(prompt.isShowing());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(_Game.zanting);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void leavingPausesAndComingBackResumes() {
		launchToMenu();
		controller.pause(); // on the menu: no play to pause
		assertFalse(_Game.yinyue);
		controller.resume();
		assertTrue(_Game.yinyue);
		frames(2);
		tap(90, 235);
		waitFor(() -> _Game.GAME == _Game.GAME_KAISHIYOUXI);
		waitFor(this::musicPlaying);
		// In play, pausing also sets control.fh. The posted count is read only after the game
		// thread waits, so a later frame proves resume restarted the loop.
		controller.pause();
		assertTrue(game.control.fh);
		assertFalse(_Game.yinyue);
		assertFalse(musicPlaying());
		waitFor(() -> game.getState() == Thread.State.WAITING);
		int posted = holder.posted;
		controller.resume();
		assertTrue(_Game.yinyue);
		waitFor(() -> holder.posted > posted && musicPlaying());
		frames(1);
		assertEquals(0x503C28, pixel(60, 125)); // the pause panel
	}

	@Test
	public void moreGamesShowsTheNotice() {
		launchToMenu();
		// The toast is the only effect; the menu stays on page 0.
		tap(120, 425);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("More games", ShadowToast.getTextOfLatestToast());
		assertEquals(0, game.menu.menuState);
	}

	@Test
	public void licenceErrorDialogsFinishTheActivity() {
		launch();
		// An unknown id returns false and shows nothing; the known id's dialog finishes the
		// activity from its positive button.
		assertFalse(activity.showDialog(1, null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(activity.showDialog(0xf0000013, null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No network connection.", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
