package com.syvibex;

import android.content.Context;

import cn.cmgame.billing.api.GameInterface;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only billing: records each code the game asks for and answers paid when a test says so.
 * Used with instrumentedPackages = "cn.cmgame.billing.api".
 */
@Implements(GameInterface.class)
public class ShadowBilling {
	static final List<String> asked = new ArrayList<String>();
	static boolean paid;

	@Implementation
	public static void doBilling(Context context, boolean useSms, boolean isRepeated, String code,
			GameInterface.BillingCallback callback) {
		asked.add(code);
		if (paid) {
			callback.onBillingSuccess(code);
		} else {
			callback.onBillingFail(code);
		}
	}
}
