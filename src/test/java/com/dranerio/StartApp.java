/*
 * Launches the app from its splash screen against GasServer and follows it to the first screen it
 * opens. It then draws that screen into a PNG under target and prints the screen's class name and
 * its visible text.
 */
package com.dranerio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): runs the launcher against the stand-in server, follows the app to the
 * first screen a user sees, saves it as target/start-screen.png and prints its text.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		screen = follow(screen);
		View window = screen.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480 by 800 pixels before drawing, so
		// the drawing matches the size of the bitmap below.
		window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// FileOutputStream fails if the target folder is missing. PNG is lossless, so the quality
		// of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// visibleText skips hidden views and uses the hints of empty fields, so the printout
		// matches what the saved image shows.
		System.out.println("Screen: " + screen.getClass().getSimpleName()
				+ " (saved target/start-screen.png)\n" + visibleText(window));
	}
}
