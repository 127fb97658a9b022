/*
 * Robolectric tests of the two screens that the app opens for a package: the top list, which fills
 * from the local AdServer and keeps its rows after the server stops, and the apply page, a WebView
 * whose loading view hides when the page finishes or after a while. Each screen is started with
 * the pagename extra. StartApp.run then moves app time on so that requests and main-looper work
 * finish before any view is read.
 */
package com.example.servicejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
	/**
	 * Both screens read the package from the pagename extra, and the apply test expects it again
	 * in the query of the loaded URL.
	 */
	private static final Intent FOR_PACKAGE = new Intent().putExtra("pagename", "com.galriren.muertitos");

	@Test
	public void topListsTheServedAppsWithTheirIconsAndKeepsThemWithoutTheServer() throws Exception {
		AdServer server = new AdServer(new File("stubs/ad-server.json"));
		// useAsProxy points the JVM proxy at this server's port and stop closes it at once, so the
		// first open finds no server and the list stays empty.
		server.useAsProxy();
		server.stop();
		assertEquals(0, openTop().getChildCount());
		// A new server takes a new port and moves the proxy there, so the same screen now fills
		// with two rows.
		server = new AdServer(new File("stubs/ad-server.json"));
		server.useAsProxy();
		LinearLayout list = openTop();
		assertEquals(2, list.getChildCount());
		TextView first = (TextView) list.getChildAt(0);
		assertEquals("Calaveras Run", first.getText().toString());
		// Index 0 of the compound drawables is the left one, where the row's icon is expected.
		assertNotNull(first.getCompoundDrawables()[0]);
		server.stop();
		// The rows are still there with the server stopped, so a later open does not depend on it.
		assertEquals(2, openTop().getChildCount());
	}

	@Test
	public void applyLoadsThePageOfThePackageAndHidesTheLoadingViewOnceLoadedOrAfterAWhile() throws Exception {
		ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, FOR_PACKAGE).setup().get();
		WebView web = apply.findViewById(MResource.getIdByName(apply, "id", "apply_web"));
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://ads.example/apply?pagename=com.galriren.muertitos", url);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, url, null);
		assertEquals(View.VISIBLE, apply.loadingView.getVisibility());
		client.onPageFinished(web, url);
		assertEquals(View.GONE, apply.loadingView.getVisibility());
		// This second start gets no finish call. After 10000 ms of app time the loading view is
		// gone anyway.
		client.onPageStarted(web, url, null);
		StartApp.run(10000);
		assertEquals(View.GONE, apply.loadingView.getVisibility());
	}

	private static LinearLayout openTop() throws Exception {
		Activity top = Robolectric.buildActivity(TopActivity.class, FOR_PACKAGE).setup().get();
		// 5000 ms of app time, in 50 ms looper steps, lets the list requests finish before the
		// view is looked up by its resource name.
		StartApp.run(5000);
		return top.findViewById(MResource.getIdByName(top, "id", "top_list"));
	}
}
