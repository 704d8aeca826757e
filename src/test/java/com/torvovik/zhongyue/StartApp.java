package com.torvovik.zhongyue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The start command (README): launches the manifest's launcher twice, as a phone would on its first and
 * second launch, goes past the splash and prints the screen it lands on with its visible texts.
 */
public class StartApp extends AppTestBase {
	@Test
	public void launch() throws Exception {
		for (int i = 1; i <= 2; i++) {
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity splash = Robolectric.buildActivity(Class.forName(cls(launcher)).asSubclass(Activity.class), launcher).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent intent = next(splash);
			Activity screen = start(Class.forName(cls(intent)).asSubclass(Activity.class), intent);
			idle();
			Thread.sleep(1500);
			idle();
			System.out.println("== launch " + i + ": " + screen.getClass().getSimpleName());
			for (String t : texts(screen.getWindow().getDecorView()))
				System.out.println("   " + t);
		}
	}
}
