package com.syvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The app starts through logo1, logo2 and loading to the main menu. */
public class StartTest extends GameTestCase {
	@Test
	public void startsThroughLogosAndLoadingToMenu() throws Exception {
		launch();
		assertTrue((activity.getWindow().getAttributes().flags
				& android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(_Game.GAME_LOGO, _Game.GAME);
		assertEquals(0x285AAA, pixel(70, 200)); // logo1
		assertEquals(0xFFFFFF, pixel(5, 5));
		waitFor(() -> System.currentTimeMillis() - game.startTime > 3200);
		frames(2);
		assertEquals(_Game.GAME_LOGO, _Game.GAME);
		assertEquals(0xAA3C28, pixel(70, 200)); // logo2
		waitFor(() -> _Game.GAME == _Game.GAME_loading);
		frames(2);
		assertEquals(0x3C3C3C, pixel(105, 420)); // loading
		waitFor(() -> _Game.GAME == _Game.GAME_CAIDAN);
		frames(2);
		assertNotNull(game.menu);
		assertEquals(0, game.menu.menuState);
		assertEquals(0xFA821E, pixel(160, 70)); // title
		assertEquals(0xFAC83C, pixel(30, 215)); // Start on the cover
		new java.io.File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start-menu.png")) {
			holder.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void largerDisplayCentresTheGameBetweenBlackBars() {
		launchToMenu();
		// 480x800: the game grows to 320x534 and sits at (80, 133).
		assertEquals(534, _Game.PMH);
		assertEquals(80, Global.gGraphics.originX);
		assertEquals(133, Global.gGraphics.originY);
		assertEquals(0, holder.screen.getPixel(40, 400) & 0xFFFFFF);
		assertEquals(0, holder.screen.getPixel(200, 780) & 0xFFFFFF);
		assertEquals(0xFAC83C, holder.screen.getPixel(80 + 30, 133 + 215) & 0xFFFFFF);
		// A tap on Help, at screen (80 + 40, 133 + 355), reaches the menu at game (40, 355).
		tap(40, 355);
		assertEquals(1, game.menu.menuState);
	}
}
