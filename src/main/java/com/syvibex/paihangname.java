/*
 * Opens InputNameActivity, passing chaozhi under the "has_highest_score" extra.
 */
package com.syvibex;

import android.app.Activity;
import android.content.Intent;

public class paihangname extends Activity {
	public void showEditBox(boolean chaozhi) {
		Intent intent = new Intent(this, InputNameActivity.class);
		intent.putExtra("has_highest_score", chaozhi);
		startActivity(intent);
	}
}
