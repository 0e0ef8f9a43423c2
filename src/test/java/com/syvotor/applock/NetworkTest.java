/*
 * Tests that drive the app's ad screen, push registration and request demo under Robolectric
 * against `server`, and check both what the app stored or showed and which requests `server`
 * recorded, read per host name. The ad tests open Settings repeatedly and read preferences keyed
 * by ad id 23. The ad tests also read the form fields of the logged posts. The push tests launch
 * StartActivity through LockScreenTest and read GCMRegistrar's state. The demo tests start
 * RequestActivity with a numeric type and read its text or image view. The app answers off the
 * main thread, so tests poll with waitUntil, then sleep and idle the main looper before asserting.
 * Fields such as adConfig, adStatus and pushStatus are set before the screen whose request they
 * shape.
 */
package com.syvotor.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.obronex.demo.RequestActivity;
import com.syvotor.adcms.Ad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import standin.StandInServer;

/**
 * The ads, the push registration and the HTTP demo, answered by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends AppTestSupport {

	/**
	 * The ad code's keys here carry the ad id as a prefix, for example "23_net_ad_key".
	 */
	SharedPreferences adPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	List<StandInServer.Request> adLogs() {
		List<StandInServer.Request> logs = server.requests("adserver.example");
		// Keeps only requests whose query contains "adLog", so config fetches to the same host are
		// not counted; removeIf needs requests() to give a mutable list.
		logs.removeIf(request -> !request.query.contains("adLog"));
		return logs;
	}

	/** Opens a screen whose ad id is 23 and waits for its config request to be answered. */
	Settings openScreen() throws Exception {
		// Counted before the activity is built, so the wait ends only on this screen's own config
		// request, not on one from an earlier open.
		int before = server.requests("adserver.example").size();
		Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
		waitUntil(() -> server.requests("adserver.example").size() > before);
		// The request reaching the server comes before the app handles the answer. The sleep gives
		// the answer time to be posted, and idle() runs it on the main looper so prefs and the
		// dialog are current.
		Thread.sleep(200);
		idle();
		return screen;
	}

	Dialog shownAd() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// getLatestDialog can still return an ad that was already dismissed, so a dialog counts
		// only while it is showing.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void adConfigIsFetchedThenTheInterstitialShowsAndLogs() throws Exception {
		// With a daily count of 1, the first open only stores the config (display count 1 and the
		// ad key) and shows nothing. The second open shows the interstitial, and its dismissal
		// yields three log posts with actions 5, 4 and 1. The third open shows nothing because
		// today's one display is used up.
		server.adConfig.put("day_display_num", 1);
		openScreen();
		assertEquals(1, adPrefs().getInt("23_net_config_day_display_count", 0));
		assertEquals("standin-interstitial", adPrefs().getString("23_net_ad_key", ""));
		assertNull(shownAd());

		openScreen();
		Dialog ad = shownAd();
		assertNotNull(ad);
		assertEquals("Ad standin-interstitial", findText(ad));
		ad.dismiss();
		// The log posts are sent in the background after show and dismiss, so the test waits for
		// exactly three before reading them.
		waitUntil(() -> adLogs().size() == 3);
		List<StandInServer.Request> logs = adLogs();
		assertEquals("POST", logs.get(0).method);
		// Compared as a set, since only the first post's method and not the order of actions is
		// asserted.
		java.util.Set<String> actions = new java.util.HashSet<String>();
		for (StandInServer.Request log : logs) {
			actions.add(log.form.get("user_action"));
			assertEquals("23", log.form.get("ad_id"));
			assertEquals(context.getPackageName(), log.form.get("package_name"));
			assertEquals(Settings.class.getName(), log.form.get("page_name"));
			assertEquals(android.os.Build.MODEL, log.form.get("phone_model"));
			assertEquals(java.util.TimeZone.getDefault().getID(), log.form.get("phone_timezone"));
			assertTrue(log.form.containsKey("phone_mac"));
		}
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("5", "4", "1")), actions);
		// Only the key's suffix is fixed by this test, so it is searched for in the dump of all
		// stored values.
		assertTrue(adPrefs().getAll().toString().contains("_today_display_count=1"));

		openScreen();
		assertNull(shownAd());
	}

	static String findText(Dialog dialog) {
		return findText(dialog.getWindow().getDecorView());
	}

	/**
	 * Depth-first search that returns the first non-empty text, or null when the tree has none.
	 */
	static String findText(View view) {
		// EditText is a TextView subclass and is skipped, so an input field never counts as the
		// dialog's text.
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				String text = findText(((android.view.ViewGroup) view).getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	@Test
	public void noAdWithoutADailyCountOrBeforeTheFirstInterval() throws Exception {
		// A daily count of 0 must show nothing even on the second open. Then a count of 3 with a
		// first_request_interval of 3600 must still show nothing across two quick opens, and send
		// no log.
		server.adConfig.put("day_display_num", 0);
		openScreen();
		openScreen();
		assertNull(shownAd());

		server.adConfig.put("day_display_num", 3);
		server.adConfig.put("first_request_interval", 3600);
		openScreen();
		openScreen();
		assertNull(shownAd());
		assertTrue(adLogs().isEmpty());
	}

	@Test
	public void configAnswerWithAnErrorStatusChangesNothing() throws Exception {
		// The config answer carries status 1, and the test checks that no count is stored and no
		// ad appears.
		server.adStatus = 1;
		openScreen();
		openScreen();
		assertFalse(adPrefs().contains("23_net_config_day_display_count"));
		assertNull(shownAd());
	}

	@Test
	public void pushRegistrationPostsTheDeviceOnce() throws Exception {
		// The first launch only gets a GCM id and posts nothing to the push host. The second
		// launch posts it once with device fields. The third launch must post nothing, because the
		// device is marked as registered on the server.
		StartActivity first = LockScreenTest.launch();
		String regId = GCMRegistrar.getRegistrationId(first);
		assertTrue(regId.startsWith("YOUR_GCM_SENDER_ID:"));
		assertTrue(server.requests("push.service.example").isEmpty());

		StartActivity second = LockScreenTest.launch();
		waitUntil(() -> GCMRegistrar.isRegisteredOnServer(second));
		List<StandInServer.Request> posts = server.requests("push.service.example");
		assertEquals(1, posts.size());
		assertEquals(regId, posts.get(0).form.get("user_key"));
		assertEquals(context.getPackageName(), posts.get(0).form.get("package_name"));
		assertEquals(android.os.Build.VERSION.RELEASE, posts.get(0).form.get("os_version"));
		assertTrue(posts.get(0).form.containsKey("phone_imei"));

		LockScreenTest.launch();
		// No request is expected here, so there is nothing to wait for; a fixed pause gives a
		// stray post time to arrive before counting.
		Thread.sleep(300);
		assertEquals(1, server.requests("push.service.example").size());
	}

	@Test
	public void pushAnswerWithANegativeStatusLeavesTheDeviceUnregistered() throws Exception {
		// The post is still sent, but a negative status in the answer must leave
		// isRegisteredOnServer false.
		server.pushStatus = -1;
		LockScreenTest.launch();
		StartActivity second = LockScreenTest.launch();
		waitUntil(() -> server.requests("push.service.example").size() == 1);
		Thread.sleep(200);
		idle();
		assertFalse(GCMRegistrar.isRegisteredOnServer(second));
	}

	/**
	 * The type extra picks the demo: as the test below uses them, 1 to 3 are the synchronous
	 * stream, text and image calls. 4 to 6 are the same three kinds run the other way, 7 adds a
	 * query parameter and 8 sends a form post.
	 */
	RequestActivity demo(int type) {
		Intent intent = new Intent(context, RequestActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(RequestActivity.class, intent).setup().get();
	}

	static String shown(RequestActivity demo) {
		EditText text = (EditText) demo.findViewById(R.id.textView);
		// Null while the EditText is hidden, so waiting for non-null waits until a result is
		// displayed.
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
	}

	static int imageWidth(RequestActivity demo) {
		ImageView image = (ImageView) demo.findViewById(R.id.imageView);
		// Gives 0 while the image is hidden or empty; the cast expects a BitmapDrawable.
		return image.getVisibility() == View.VISIBLE && image.getDrawable() != null
				? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void demoRequestsShowWhatTheServerAnswered() throws Exception {
		// Each connection picks its proxy on the thread that makes it: none may be the main thread.
		final ProxySelector proxies = ProxySelector.getDefault();
		// Thread-safe list, because select is called on the request threads while the test thread
		// reads it.
		final List<Thread> callers = new java.util.concurrent.CopyOnWriteArrayList<Thread>();
		// Records which thread opens each connection and delegates to the previous selector; the
		// finally block restores it for later code.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				callers.add(Thread.currentThread());
				return proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
		try {
			final RequestActivity syncStream = demo(1);
			waitUntil(() -> shown(syncStream) != null);
			// The stream demo shows the stream object's string form, of which only the class name
			// prefix is stable.
			assertTrue(shown(syncStream).startsWith("java.io.ByteArrayInputStream"));
			final RequestActivity syncText = demo(2);
			waitUntil(() -> shown(syncText) != null);
			assertEquals("GET /", shown(syncText));
			final RequestActivity syncImage = demo(3);
			waitUntil(() -> imageWidth(syncImage) == 18);
			assertFalse(callers.isEmpty());
			// No proxy lookup may have run on the main looper's thread, so even the synchronous
			// demos did their network work off it.
			assertFalse(callers.contains(Looper.getMainLooper().getThread()));
		} finally {
			ProxySelector.setDefault(proxies);
		}

		final RequestActivity stream = demo(4);
		waitUntil(() -> shown(stream) != null);
		assertTrue(shown(stream).startsWith("java.io.ByteArrayInputStream"));
		final RequestActivity text = demo(5);
		waitUntil(() -> shown(text) != null);
		assertEquals("GET /", shown(text));
		final RequestActivity image = demo(6);
		waitUntil(() -> imageWidth(image) == 18);
		final RequestActivity params = demo(7);
		waitUntil(() -> shown(params) != null);
		assertEquals("GET /?p=51", shown(params));
		final RequestActivity post = demo(8);
		waitUntil(() -> shown(post) != null);
		List<StandInServer.Request> demoRequests = server.requests("demo.example");
		// Demo 8's form post is the last request to the demo host.
		StandInServer.Request last = demoRequests.get(demoRequests.size() - 1);
		assertEquals("POST", last.method);
		assertEquals("demo_user", last.form.get("name"));
	}

	@Test
	public void failedRequestsReachLoadFailedAndTheStringRequestAnswersNull() throws Exception {
		// With the server down, the stream demo shows the response handed to loadFailed (status
		// 0). The text demo shows an empty string for its null answer.
		server.stop();
		final RequestActivity stream = demo(4);
		waitUntil(() -> shown(stream) != null);
		assertTrue(shown(stream), shown(stream).startsWith("HTTP/1.1 0 "));
		final RequestActivity text = demo(2);
		waitUntil(() -> shown(text) != null);
		assertEquals("", shown(text));
		// Gives `server` a running instance again for any code that runs after the test.
		server = StandInServer.startAsProxy();
	}
}
