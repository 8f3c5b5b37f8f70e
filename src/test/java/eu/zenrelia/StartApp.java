/*
 * Starts whatever activity the manifest names as the launcher, found by reflection, and then the
 * activity that activity started, if any, drawing each with native graphics on a 411 × 731 dp
 * screen and writing it as a PNG under target. settle idles the main looper with real sleeps in
 * between, so work posted from other threads gets to run before a screenshot.
 */
package eu.zenrelia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import replacementserver.ReplacementServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does (README: the start command, not part of `mvn test`): the replacement
 * servers, then the launcher activity from the manifest's launcher intent. On this first start the intro
 * comes up on top of the map screen; it is screenshot, skipped, and the map screen is screenshot too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		// The replacement servers read their accounts from this file, relative to the working
		// directory.
		ReplacementServers.start(new File("target/replacement-accounts.json"));
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<? extends Activity> main = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
		settle();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		// null when the launcher started nothing, so only the map screen is shot.
		if(next != null) {
			ActivityController<? extends Activity> intro = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			settle();
			screenshot(intro.get(), "start-1-" + intro.get().getClass().getSimpleName());
			intro.pause().stop().destroy();
			// Pausing and resuming the map screen brings it to the front once the intro has
			// closed, as Android would.
			main.pause().resume();
			settle();
		}
		screenshot(main.get(), "start-2-" + main.get().getClass().getSimpleName());
	}

	private static void settle() throws InterruptedException {
		// 20 rounds of 50 ms give other threads about one second to post their results to the main
		// looper.
		for(int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		// The bitmap has the size of the decor view, which the dp qualifier above sets.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try(FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String page = activity instanceof MainActivity
				? ", page " + TestApp.toolbar((MainActivity) activity).getActivePage().getClass().getSimpleName() : "";
		System.out.println("Shown: " + activity.getClass().getSimpleName() + page + " -> " + file.getAbsolutePath());
	}
}
