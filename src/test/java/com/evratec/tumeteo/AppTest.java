package com.evratec.tumeteo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evratec.tumeteo.database.DatabaseHelper;
import com.evratec.tumeteo.downloader.DownloaderHelper;
import com.evratec.tumeteo.services.TumeteoService;
import com.evratec.tumeteo.stubs.StubServer;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Serves a copy of stubs/data, its sample dates moved to today, on port 80 (the hosts file in
 * surefire's argLine points the app's host names here), and plays Android's part where
 * Robolectric needs it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static StubServer sServer;
	protected static File sData;

	@BeforeClass
	public static void startServer() throws Exception {
		if (sServer != null)
			return;
		sData = Files.createTempDirectory("tumeteo").toFile();
		Path from = Paths.get("stubs/data");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = sData.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else if (p.toString().endsWith(".png"))
					Files.copy(p, to);
				else
					Files.write(to, moveDates(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
			}
		}
		Path historico = sData.toPath().resolve("weather-01");
		Files.copy(historico.resolve("ESMAD2800000028035D_1216.json"),
				historico.resolve("ESMAD2800000028035D_" + day(0, "MMdd") + ".json"));
		sServer = StubServer.start(sData, 80);
	}

	/** The sample's dates start on 2026-12-16: day i becomes today + i. */
	private static String moveDates(String text) {
		for (int i = 6; i >= 0; i--)
			text = text.replace("2026-12-" + (16 + i), day(i, "yyyy-MM-dd"));
		return text;
	}

	protected static String day(int offset, String format) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, offset);
		return new SimpleDateFormat(format).format(c.getTime());
	}

	@Before
	public void resetProcessState() {
		// Classes stay loaded from test to test, the Application does not.
		ReflectionHelpers.setStaticField(DownloaderHelper.class, "mApp", null);
		ReflectionHelpers.setStaticField(NetworkStateReceiver.class, "mApp", null);
		Constants.DEVICE_HASH = null;
		// ORMLite keeps one helper per process: each test's application gets its own database.
		ReflectionHelpers.setStaticField(OpenHelperManager.class, "helper", null);
		ReflectionHelpers.setStaticField(OpenHelperManager.class, "instanceCount", 0);
		app().setDbHelper(OpenHelperManager.getHelper(app(), DatabaseHelper.class));
		// nineoldandroids keeps its animation handler, bound to the last test's main looper.
		for (String animations : new String[] { "sAnimationHandler", "sAnimations", "sPendingAnimations", "sDelayedAnims", "sEndingAnims", "sReadyAnims" })
			ReflectionHelpers.<ThreadLocal<?>> getStaticField(ValueAnimator.class, animations).remove();
	}

	protected static TuMeteoApp app() {
		return (TuMeteoApp) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, background threads doing their part. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** What Android does when the app binds TumeteoService: create it and hand its binder. */
	protected static TumeteoService bindableService() {
		TumeteoService service = Robolectric.buildService(TumeteoService.class).create().get();
		shadowOf((Application) app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), TumeteoService.class), service.onBind(null));
		return service;
	}

	protected static void setLocation(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		l.setAccuracy(10);
		shadowOf((LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Launches the splash as the launcher does and follows the app to the activity it opens. */
	protected static Intent startFromSplash(Intent launch) throws Exception {
		bindableService();
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The next service started with this class, as Android would run it; null when none is. */
	protected static Intent nextStartedService(Class<?> service) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		do {
			started = shadowOf(app()).getNextStartedService();
		} while (started != null && !started.getComponent().getClassName().equals(service.getName()));
		return started;
	}

	protected static String served(String path) throws Exception {
		return new String(Files.readAllBytes(sData.toPath().resolve(path)), StandardCharsets.UTF_8);
	}

	protected static void serve(String path, String content) throws Exception {
		Files.write(sData.toPath().resolve(path), content.getBytes(StandardCharsets.UTF_8));
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Opens the left menu with the action bar's home button and taps an entry. */
	protected static void openMenuEntry(MainFragmentActivity activity, int position) {
		activity.findViewById(R.id.home_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((ListView) activity.findViewById(R.id.menu_lateral)).performItemClick(position);
		idleFor(200);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static MainFragmentActivity startMain() throws Exception {
		Intent main = startFromSplash(new Intent(app(), SplashActivity.class));
		return Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
	}
}
