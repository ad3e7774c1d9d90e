/*
 * Plays to a game over with a chosen score, then follows the name entry through InputNameActivity
 * into the saved records and the records page, or straight back to the menu when the score does
 * not rank.
 */
package com.syvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.dallezo.jessy.RecordManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A score that ranks asks for a name, which is saved and listed. */
public class NameEntryTest extends GameTestCase {
	/** Ends the game by a wolf walking off with one life left, then taps past the 20 frames. */
	void gameOverWith(int score) {
		launchToPlay();
		// With the loop held, a single wolf at x -28 and control.sl at 1 end the game on its
		// walk-off, and the score set here is the one judged for ranking.
		hold(() -> {
			_lang wolf = new _lang(-28, false);
			wolf.dh = _lang.dh_zou2;
			game.control.v_lang.clear();
			game.control.v_lang.add(wolf);
			game.control.sl = 1;
			_Game.fenshu_max = score;
		});
		waitFor(() -> _Game.over && game.over_t > 20);
		tap(160, 240);
	}

	@Test
	public void aRankingScoreIsNamedSavedAndListed() {
		RecordManager records = new RecordManager();
		gameOverWith(120);
		// The game itself starts the name screen, with has_highest_score set, and leaves
		// _Game.zanting set while it shows.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(InputNameActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("has_highest_score", false));
		assertTrue(_Game.zanting);

		InputNameActivity input = Robolectric.buildActivity(InputNameActivity.class, intent).setup().get();
		ImageView congratulation = (ImageView) input.findViewById(R.id.ImageViewCongratulation);
		assertEquals(R.drawable.score_input_t1, shadowOf(congratulation.getDrawable()).getCreatedFromResId());
		EditText name = input.findViewById(R.id.EditText01);
		name.setText("Ann");
		// Done saves the name through Global.gGameView.mGame and finishes the screen; the game
		// thread then returns to the menu on its own.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(input.isFinishing());
		waitFor(() -> _Game.GAME == _Game.GAME_CAIDAN);

		records.load();
		assertEquals("Ann", records.record.names[0]);
		assertEquals(120, records.record.score[0]);
		tap(100, 320);
		assertEquals("Ann", game.menu.util.cundang.record.names[0]);
	}

	@Test
	public void aScoreThatDoesNotRankGoesStraightToTheMenu() {
		gameOverWith(0);
		waitFor(() -> _Game.GAME == _Game.GAME_CAIDAN);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
