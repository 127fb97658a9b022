/*
 * START CLASS, not part of the app: it does the device's part under Robolectric, the app's Android
 * host here. It starts the ad server stand-in and points the JVM's proxy at it, marks external storage
 * mounted, launches MainActivity as the launcher does, creates the services that the app asks to
 * start as Android would, runs the main looper, taps the floating icon, and prints each window that
 * the app added, with a PNG of each under target/.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.example.servicejar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private static final Map<String, Service> services = new HashMap<>();

	@Test
	public void start() throws Exception {
		AdServer server = new AdServer(new File("stubs/ad-server.json"));
		server.useAsProxy();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch(3000);
		printWindows("started");
		service(CoreService.class).floatView.performClick();
		run(1000);
		printWindows("icon tapped");
		server.stop();
	}

	/** Launches MainActivity as the launcher does, then runs the app for ms. */
	static void launch(long ms) throws Exception {
		services.clear();
		// frames come with the clock, as on a device, instead of moving it on
		ShadowChoreographer.setPaused(true);
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		run(ms);
	}

	static <T extends Service> T service(Class<T> serviceClass) {
		return serviceClass.cast(services.get(serviceClass.getName()));
	}

	/** Lets the app run for ms of its time, creating and starting each service that it asks for. */
	static void run(long ms) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (long t = 0; t < ms; t += 50) {
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
				String name = intent.getComponent().getClassName();
				if (!services.containsKey(name)) {
					services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get());
				}
				services.get(name).onStartCommand(intent, 0, 1);
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	static List<View> windows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Application.WINDOW_SERVICE);
		return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
	}

	private static void printWindows(String when) throws Exception {
		List<View> windows = windows();
		System.out.println("== " + windows.size() + " windows, " + when);
		for (int i = 0; i < windows.size(); i++) {
			View root = windows.get(i);
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
			String png = "target/window-" + when.replace(' ', '-') + "-" + i + ".png";
			System.out.printf("window %d: %s type %d at (%d,%d), %dx%d, %s, texts %s%n", i, root.getClass().getSimpleName(),
					params.type, params.x, params.y, root.getWidth(), root.getHeight(),
					root.getVisibility() == View.VISIBLE ? "visible" : "hidden", texts(root, new StringBuilder()));
			if (root.getWidth() > 0 && root.getHeight() > 0) {
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				try (FileOutputStream out = new FileOutputStream(png)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("  drawn to " + png);
			}
		}
	}

	private static StringBuilder texts(View view, StringBuilder texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.append('"').append(((TextView) view).getText()).append("\" ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}
}
