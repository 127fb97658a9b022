/*
 * Robolectric tests for the floating window, run against a service that StartApp launches and
 * exposes together with the added windows. Simulated time moves only through idle, which steps the
 * main looper in 10 ms slices so delayed messages and animations fire in order; touch dispatches
 * one event at the given coordinates and then idles 20 ms. Static GlobalConfig state is reset
 * before each launch because it outlives a test.
 */
package com.example.servicejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
	private CoreService service;

	@Before
	public void launch() throws Exception {
		// Static state would otherwise carry an open menu over from the previous test.
		GlobalConfig.isFloatingMenuShow = false;
		StartApp.launch(200);
		service = StartApp.service(CoreService.class);
	}

	@Test
	public void assistServiceStartsCoreServiceThenStopsAndEndsItsProcess() {
		assertNotNull(service);
		// Once CoreService is running, AssistService has stopped itself and ended its process.
		assertTrue(shadowOf(StartApp.service(AssistService.class)).isStoppedBySelf());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void launchAddsTheIconAtTheEdgeTheHiddenOverlayAndTheShortcutWhileItsPreferenceIsOnAndDestroyRemovesThem() {
		assertTrue(StartApp.windows().containsAll(Arrays.asList(service.floatLayout, service.screenLayout, service.shortcutLayout)));
		// The icon starts at the left edge, and the shortcut stays hidden until its preference is
		// set.
		assertEquals(0, service.floatParams.x);
		assertEquals(View.GONE, service.screenLayout.getVisibility());
		assertEquals(View.GONE, service.shortcutLayout.getVisibility());
		ApiFactory.saveObject(true, SharePreferenceManager.LEWAN_SHORTCUT_ENABLE, service);
		// The broadcast reaches the receiver through the looper, so time must pass before the
		// check.
		idle(10);
		assertEquals(View.VISIBLE, service.shortcutLayout.getVisibility());
		service.onDestroy();
		assertFalse(StartApp.windows().contains(service.floatLayout));
	}

	@Test
	public void theIconFollowsTheFingerAndAFlingMovesItStepByStepToAnEdge() {
		View icon = service.floatView;
		touch(icon, MotionEvent.ACTION_DOWN, 40, 200);
		touch(icon, MotionEvent.ACTION_MOVE, 70, 230);
		// Each move puts the icon's bottom-right corner under the finger.
		assertEquals(70 - icon.getWidth(), service.floatParams.x);
		assertEquals(230 - icon.getHeight(), service.floatParams.y);
		touch(icon, MotionEvent.ACTION_UP, 80, 240);
		// Releasing applies one step at once, using the step the release computed.
		assertEquals(70 - icon.getWidth() + service.iconStep[0], service.floatParams.x);
		idle(2000);
		// After 2 s of steps the fling has carried the icon to the right edge.
		assertEquals(service.screenWidth, service.floatParams.x);
	}

	@Test
	public void aFlingBouncesOffTheTopAndIsKeptAboveTheBottom() {
		service.iconStep[0] = 10;
		service.iconStep[1] = -40;
		// Starts a fling at y = 10 with step -40: the first step gives -30, and the next step
		// bounces back to 10.
		service.mHandler.obtainMessage(3, 100, 10).sendToTarget();
		idle(20);
		assertEquals(-30, service.floatParams.y);
		idle(30);
		assertEquals(10, service.floatParams.y);
		service.mHandler.removeMessages(3);
		service.mHandler.obtainMessage(3, 100, service.screenHeight).sendToTarget();
		idle(20);
		// A fling starting at the bottom is held 40 px above the bottom edge, minus the icon's
		// height.
		assertEquals(service.screenHeight - service.floatView.getHeight() - 40, service.floatParams.y);
	}

	@Test
	public void aTapShowsTheOverlayOnceASecondAndTheIconDoesNotDragMeanwhile() {
		// DOWN and UP only 1 px apart stay within touch slop, so this counts as a tap.
		tap(service.floatView);
		assertEquals(View.VISIBLE, service.screenLayout.getVisibility());
		assertTrue(GlobalConfig.isFloatingMenuShow);
		// Hiding the overlay by hand shows that a second tap within a second does not reopen it.
		service.screenLayout.setVisibility(View.GONE);
		tap(service.floatView);
		assertEquals(View.GONE, service.screenLayout.getVisibility());
		touch(service.floatView, MotionEvent.ACTION_DOWN, 100, 200);
		touch(service.floatView, MotionEvent.ACTION_MOVE, 150, 260);
		// While the menu is shown, a drag leaves the icon where it was.
		assertEquals(0, service.floatParams.x);
	}

	@Test
	public void theBackKeyOrAMenuTapFadesTheOverlayOutAndTheIconDragsAgain() {
		tap(service.floatView);
		// The key reaches screenLayout because showMenu gave it focus.
		service.screenLayout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// 500 ms covers the 300 ms fade and its end listener.
		idle(500);
		assertEquals(View.GONE, service.screenLayout.getVisibility());
		assertFalse(GlobalConfig.isFloatingMenuShow);
		touch(service.floatView, MotionEvent.ACTION_DOWN, 100, 200);
		touch(service.floatView, MotionEvent.ACTION_MOVE, 150, 260);
		assertEquals(150 - service.floatView.getWidth(), service.floatParams.x);
		service.handler.sendEmptyMessage(11);
		idle(20);
		assertEquals(View.VISIBLE, service.screenLayout.getVisibility());
		// Clicking the overlay's first child also fades the overlay out.
		service.screenLayout.getChildAt(0).performClick();
		idle(500);
		assertEquals(View.GONE, service.screenLayout.getVisibility());
	}

	@Test
	public void theMessageFadesInAfterTheIconAppearsAndOutAfterTheStayTime() {
		// 600 ms covers the icon's 500 ms fade-in, after which the message is showing.
		idle(600);
		assertEquals(View.VISIBLE, service.messageText.getVisibility());
		idle(13000);
		assertEquals(View.VISIBLE, service.messageText.getVisibility());
		idle(3000);
		// The message is still visible at 13.6 s and gone by 16.6 s.
		assertEquals(View.GONE, service.messageText.getVisibility());
	}

	@Test
	public void aNewScreenSizeMovesTheIconAndShortcutToTheRightEdgeUnlessDockedLeft() {
		// Landscape qualifiers, so the new width exceeds the height.
		RuntimeEnvironment.setQualifiers("w640dp-h360dp");
		service.onConfigurationChanged(service.getResources().getConfiguration());
		idle(10);
		// An icon docked at the left stays at x = 0, while the shortcut moves to the new right
		// edge.
		assertEquals(0, service.floatParams.x);
		assertEquals(service.screenWidth, service.shortcutParams.x);
		assertEquals(service.screenWidth, service.screenParams.width);
		assertEquals(service.screenHeight, service.screenParams.height);
		assertTrue(service.screenWidth > service.screenHeight);
	}

	@Test
	public void theShortcutDragsFlingsAndATapOpensTheLewanShortcut() {
		ApiFactory.saveObject(true, SharePreferenceManager.LEWAN_SHORTCUT_ENABLE, service);
		idle(10);
		View shortcut = service.shortcutView;
		touch(shortcut, MotionEvent.ACTION_DOWN, 200, 200);
		// A 30 px move to the left passes touch slop and starts the drag.
		touch(shortcut, MotionEvent.ACTION_MOVE, 170, 210);
		assertEquals(170 - shortcut.getWidth(), service.shortcutParams.x);
		touch(shortcut, MotionEvent.ACTION_UP, 160, 215);
		idle(2000);
		// A leftward fling stops at the left edge.
		assertEquals(0, service.shortcutParams.x);
		tap(shortcut);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("installShortcut", 0));
		assertNotNull(started.getAction());
	}

	private static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 30, 200);
		touch(view, MotionEvent.ACTION_UP, 31, 201);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are equal and meta state is 0; the coordinates serve as raw
		// ones.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle(20);
	}

	private static void idle(long ms) {
		// Stepping in 10 ms slices runs each delayed message at its own time instead of all at
		// once.
		for (long t = 0; t < ms; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}
}
