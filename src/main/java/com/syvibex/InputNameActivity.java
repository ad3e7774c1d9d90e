package com.syvibex;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Asks for the player's name after a score that ranks, and hands it to the running game.
 */
public class InputNameActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inputname);
		boolean has_highest_score = getIntent().getBooleanExtra("has_highest_score", false);
		((ImageView) findViewById(R.id.ImageViewCongratulation)).setImageResource(
				has_highest_score ? R.drawable.score_input_t1 : R.drawable.score_input_t2);
		final EditText name = findViewById(R.id.EditText01);
		name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter reports both its press and its release; the name is handed on once.
				if (!isFinishing()) {
					Global.gGameView.mGame.saveScore(name.getText().toString());
					finish();
				}
				return true;
			}
		});
	}
}
