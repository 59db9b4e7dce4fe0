package com.bellalor.volume;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.bellalor.volume.activities.MainActivity;

/**
 * The README's start: the stand-in backend and the app in Robolectric, from the launcher
 * SplashActivity to MainActivity, then what the main screen shows. Runs only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		AppHost.newProcess();
		System.out.println("Backend: " + TestBackend.apiUrl());
		MainActivity main = AppHost.start(null);
		System.out.println("Title: " + main.getActionBar().getTitle());
		System.out.println("Texts: " + AppHost.texts(main.getWindow().getDecorView()));
		File shot = new File(System.getProperty("screenshot", "target/screenshot.png"));
		AppHost.screenshot(main, shot);
		System.out.println("Screenshot: " + shot.getAbsolutePath());
	}
}
