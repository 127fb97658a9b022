/*
 * Robolectric tests of the app's network side against a local AdServer, covering several areas:
 * the service's state after a launch, the overlay banner and menu taps with their stat calls, and
 * runs with error answers or no server. They also cover ApiClient's XML and URL helpers and
 * LoaderImpl's image cache. Each test starts with the server as the JVM's HTTP proxy and stops it
 * afterwards. launch runs MainActivity through StartApp for 5000 ms and returns the CoreService
 * that StartApp created. The server rereads its data file at each request, so a test can edit the
 * file between launches.
 */
package com.example.servicejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Path data;
	private AdServer server;
	private Application app;

	@Before
	public void startServer() throws Exception {
		// The copy in the temporary folder lets a test rewrite the served data without changing
		// the shared stub file.
		data = folder.newFile("ad-server.json").toPath();
		Files.write(data, Files.readAllBytes(Paths.get("stubs/ad-server.json")));
		server = new AdServer(data.toFile());
		server.useAsProxy();
		app = RuntimeEnvironment.getApplication();
		// This static flag is reset before each test, so every test starts from the same value
		// whatever an earlier test left.
		GlobalConfig.isFloatingMenuShow = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void theServedDataReachesTheServiceAndAnEditShowsAtTheNextStart() throws Exception {
		CoreService service = launch();
		assertEquals(0, service.type);
		assertEquals("com.galriren.muertitos", service.currentPackage);
		assertEquals("7", service.currentType);
		assertEquals("3", service.currentGroupId);
		assertEquals("New games to play!", service.messageText.getText().toString());
		assertEquals(View.VISIBLE, service.shortcutLayout.getVisibility());
		String text = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
		// The next launch asks the server again, and the server reads this edited copy.
		Files.write(data, text.replace("New games to play!", "Edited").getBytes(StandardCharsets.UTF_8));
		assertEquals("Edited", launch().messageText.getText().toString());
	}

	@Test
	public void theBannerIsPreloadedAndShowsInTheOverlay() throws Exception {
		CoreService service = launch();
		// Message 11, with 100 ms to run, leaves an ImageView holding a loaded bitmap as the
		// overlay's first child.
		service.handler.sendEmptyMessage(11);
		StartApp.run(100);
		assertTrue(((ImageView) service.screenLayout.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aMenuTapSendsItsStatsAndOpensTheScreenOfTheClickTypeOrToastsOffline() throws Exception {
		CoreService service = launch();
		View menu = service.screenLayout.getChildAt(0);
		menu.performClick();
		StartApp.run(1500);
		assertEquals(TopActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// With nothing saved under S_C_T the tap opens TopActivity. Saving 1 there makes the next
		// tap open ApplyActivity.
		ApiFactory.saveObject(1, SharePreferenceManager.S_C_T, app);
		StartApp.run(50);
		menu.performClick();
		StartApp.run(1500);
		assertEquals(ApplyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The actions are compared sorted, as strings, so only which calls arrived counts, not
		// their order. For example, "1" sorts before "14".
		assertEquals(Arrays.asList("1", "1", "14", "33"), statActions());

		service.handler.sendEmptyMessage(11);
		// With no active network the tap shows the toast instead of opening a screen, and the
		// overlay stays visible. The stat list still gains one more action 1.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		menu.performClick();
		StartApp.run(1500);
		assertEquals("亲，你的网络有问题哦！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, service.screenLayout.getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(Arrays.asList("1", "1", "1", "14", "33"), statActions());
	}

	@Test
	public void withTheServerAnsweringErrOrStoppedNothingIsSavedAndTheAppRuns() throws Exception {
		// Both documents are answered as the string err. The service ends with no package, and
		// nothing is written to the app's preferences.
		Files.write(data, "{\"config\": \"err\", \"data\": \"err\"}".getBytes(StandardCharsets.UTF_8));
		assertNull(launch().currentPackage);
		assertTrue(app.getSharedPreferences(ApiFactory.PREFERENCE_NAME, 0).getAll().isEmpty());
		// With the server stopped every request fails, yet the service still adds its floating
		// window.
		server.stop();
		CoreService service = launch();
		assertTrue(StartApp.windows().contains(service.floatLayout));
		assertTrue(app.getSharedPreferences(ApiFactory.PREFERENCE_NAME, 0).getAll().isEmpty());
	}

	@Test
	public void apiClientReadsAKeyOrNullAndEncodesTheQuery() {
		String xml = "<resources><string name=\"stay_time\">20</string></resources>";
		// The value comes from the string element whose name attribute matches, and a key with no
		// such element gives null.
		assertEquals("20", ApiClient.readXMLByKey(new ByteArrayInputStream(xml.getBytes()), "stay_time"));
		assertNull(ApiClient.readXMLByKey(new ByteArrayInputStream(xml.getBytes()), "lewan_channel"));
		// The TreeMap fixes the key order a, b, c. The null b is left out, and the space and & in
		// a's value come out as %20 and %26.
		Map params = new TreeMap();
		params.put("a", "x y&z");
		params.put("b", null);
		params.put("c", 3);
		assertEquals("http://h.example/p?a=x%20y%26z&c=3", ApiClient.makeURL("http://h.example/p", params));
	}

	@Test
	public void theLoaderCachesAnImageInMemoryAndInItsFolder() throws Exception {
		LoaderImpl loader = LoaderImpl.getInstance();
		loader.setCache2File(true);
		loader.setCachedDir(folder.newFolder().getPath());
		String url = "http://ads.example/img/cached.png";
		Bitmap bitmap = loader.getBitmapFromUrl(url, app);
		assertSame(bitmap, loader.getBitmapFromMemory(url));
		// memoryCache is static, so it is read with a null target. After it is cleared, the
		// 96-pixel-wide image that AdServer draws still comes back, from the file in the cache
		// folder.
		Field memory = LoaderImpl.class.getDeclaredField("memoryCache");
		memory.setAccessible(true);
		((Map) memory.get(null)).clear();
		assertEquals(96, loader.getBitmapFromMemory(url).getWidth());
		// /stat answers JSON or 404, never an image. The load therefore gives null and leaves
		// neither a download mark nor a memory entry.
		String notAnImage = "http://ads.example/stat";
		assertNull(loader.getBitmapFromUrl(notAnImage, app));
		assertFalse(loader.isDownLoading(notAnImage));
		assertNull(loader.getBitmapFromMemory(notAnImage));
	}

	@Test
	public void anImageIsDownloadingOnlyWhileItLoadsAndAFailureGivesNullAndStillBroadcasts() throws Exception {
		String url = "http://ads.example/img/slow.png";
		FutureTask<Bitmap> load = new FutureTask<>(() -> LoaderImpl.getInstance().getBitmapFromUrl(url, app));
		// A loopback socket that accepts but never answers takes over the proxy port, so the load
		// hangs on its request. Port 0 lets the system pick a free port.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		new Thread(load).start();
		// accept returns only once the loader has connected, so the URL is checked as downloading
		// while its request is open.
		Socket request = silent.accept();
		assertTrue(LoaderImpl.getInstance().isDownLoading(url));
		// Closing both ends makes the request fail. The load returns null, the mark is cleared,
		// and the TABLE_DATA_UPDATE broadcast is still sent.
		silent.close();
		request.close();
		assertNull(load.get());
		assertFalse(LoaderImpl.getInstance().isDownLoading(url));
		assertEquals(ApiFactory.TABLE_DATA_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	private CoreService launch() throws Exception {
		StartApp.launch(5000);
		return StartApp.service(CoreService.class);
	}

	private List<String> statActions() {
		List<String> actions = new ArrayList<>();
		for (String query : server.stats) {
			// Each stat must name the package. The regex then keeps only the action digits, so a
			// query holding action=14 gives 14.
			assertTrue(query, query.contains("package=com.galriren.muertitos"));
			actions.add(query.replaceAll(".*action=(\\d+).*", "$1"));
		}
		Collections.sort(actions);
		return actions;
	}
}
