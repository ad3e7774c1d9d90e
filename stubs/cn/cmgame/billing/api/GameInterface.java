/*
 * Stand-in for the game billing SDK (cn.cmgame.billing.api), which no registry serves. It is not
 * the SDK: it sells nothing, so no code is ever activated and every billing request fails. The
 * exit prompt is a plain AlertDialog and "more games" a plain notice.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class GameInterface {
	public interface BillingCallback {
		void onBillingSuccess(String code);

		void onBillingFail(String code);

		void onUserOperCancel(String code);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static void initializeApp(Activity activity) {
	}

	/** The player's sound choice; with no prompt of its own, sound is on. */
	public static boolean isMusicEnabled() {
		return true;
	}

	/** Unpaid: no code is ever activated. */
	public static boolean getActivateFlag(String code) {
		return false;
	}

	/** Unpaid: every request fails. */
	public static void doBilling(Context context, boolean useSms, boolean isRepeated, String code,
			BillingCallback callback) {
		callback.onBillingFail(code);
	}

	public static void exit(final Context context, final GameExitCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context)
						.setMessage("Exit the game?")
						.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.onConfirmExit();
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.onCancelExit();
							}
						})
						.show();
			}
		});
	}

	public static void viewMoreGames(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, "More games", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
