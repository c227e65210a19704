/*
 * Runs the whole start with a set location. It checks the stored stations, the device hash, the
 * server's registration of that hash and its saved copy in the preferences. It then waits for the
 * author text, prints every visible text on the screen and writes the drawn screen to
 * target/pantalla.png.
 */
package com.evratec.tumeteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The start: splash, initial configuration, push registration, main screen. Run alone it is the
 * app's start command: it prints what the screen shows and writes it to target/pantalla.png.
 */
public class StartTest extends AppTest {

	@Test
	public void startShowsMainScreenWithConfigurationAndDeviceHash() throws Exception {
		setLocation(40.42, -3.70);
		final MainFragmentActivity activity = startMain();

		assertEquals(3, app().getmEstaciones().size());
		assertNotNull(Constants.DEVICE_HASH);
		assertTrue(sServer.isRegistered(Constants.DEVICE_HASH));
		assertEquals(Constants.DEVICE_HASH, app().getSharedPreferences("Constants", 0).getString("deviceHash", null));

		// Waiting for a non-empty author text keeps the capture from showing a screen that is
		// still loading.
		waitFor(() -> ((TextView) activity.findViewById(R.id.autor)).length() > 0);
		View screen = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(screen, texts);
		System.out.println("Pantalla:\n" + texts);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target folder must already exist, because FileOutputStream does not create missing
		// folders.
		try (FileOutputStream out = new FileOutputStream("target/pantalla.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Walks the view tree depth first. It skips every subtree under a view that is not VISIBLE and
	 * adds each non-empty text on its own line.
	 */
	private static void collectTexts(View v, StringBuilder texts) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectTexts(((ViewGroup) v).getChildAt(i), texts);
	}
}
