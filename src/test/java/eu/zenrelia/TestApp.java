package eu.zenrelia;

import android.content.Intent;

import eu.zenrelia.toolbar.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests share: the app started from its launcher intent, as its host starts it.
 */
final class TestApp {

	static MainActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** The map screen's toolbar, which holds the stack of pages */
	static Toolbar toolbar(MainActivity main) throws ReflectiveOperationException {
		java.lang.reflect.Field field = MainActivity.class.getDeclaredField("toolbar");
		field.setAccessible(true);
		return (Toolbar) field.get(main);
	}
}
