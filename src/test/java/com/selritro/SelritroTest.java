/*
 * Robolectric tests run the activity, receiver and service together. launch starts the service
 * through the activity. send delivers an ordered broadcast and hands any resulting start requests
 * to that same service instance. press sends a burst of key-downs and then advances the clock 600
 * ms. shownIcon reads the notification posted under the app_name id. Declare's static fields are
 * reset before each test.
 */
package com.selritro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import static java.util.concurrent.TimeUnit.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelritroTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private SelritroService service;

	/**
	 * Declare's fields are static and outlive each test, so without this reset counts and flags
	 * from one test would leak into the next.
	 */
	@Before
	public void resetDeclare() {
		Declare.isActivityStartService = 0;
		Declare.isShowNotification = 0;
		Declare.keyEventNum = 0;
	}

	/**
	 * Checks that the activity raises the flag and that the service clears it after handling its
	 * first start command.
	 */
	private void launch() {
		Robolectric.buildActivity(SelritroActivity.class).setup();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SelritroService.class.getName(), started.getComponent().getClassName());
		assertEquals(1, Declare.isActivityStartService);
		service = Robolectric.buildService(SelritroService.class, started).create().startCommand(0, 1).get();
		assertEquals(0, Declare.isActivityStartService);
	}

	private void send(Intent intent) {
		app.sendOrderedBroadcast(intent, null);
		idleMainLooper();
		// Robolectric only records startService calls, so each queued intent is handed to the live
		// service by hand.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
			service.onStartCommand(started, 0, 2);
	}

	private Intent key(int action) {
		return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
	}

	private void press(int times) {
		for (int i = 0; i < times; i++)
			send(key(KeyEvent.ACTION_DOWN));
		// Runs the main-looper tasks due within 600 ms, letting delayed work the service queued
		// after the burst execute before the test checks anything.
		idleMainLooper(600, MILLISECONDS);
	}

	private int shownIcon() {
		Notification notification = shadowOf(manager).getNotification(R.string.app_name);
		return notification == null ? 0 : notification.icon;
	}

	@Test
	public void launchCancelsOrPostsTheCurrentLevelThatOpensTheActivity() {
		launch();
		assertEquals(0, shownIcon());

		Declare.isShowNotification = 1;
		launch();
		Notification notification = shadowOf(manager).getNotification(R.string.app_name);
		assertEquals(R.drawable.notification_0, notification.icon);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SelritroActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void burstShowsLevelAndTwoPressesHideIt() {
		launch();
		press(5);
		assertEquals(R.drawable.notification_6, shownIcon());
		// The posted notification must carry FLAG_ONGOING_EVENT.
		assertNotEquals(0, shadowOf(manager).getNotification(R.string.app_name).flags & Notification.FLAG_ONGOING_EVENT);
		press(2);
		assertEquals(0, shownIcon());
	}

	@Test
	public void silenceCancelsAndStopsThePollUntilTheNextPress() {
		int receivers = shadowOf(app).getRegisteredReceivers().size();
		launch();
		press(4);
		assertEquals(R.drawable.notification_8, shownIcon());
		// After 136 silent seconds the notification must be gone and keyEventThread no longer
		// queued, yet a later burst still posts again.
		idleMainLooper(136, SECONDS);
		assertEquals(0, shownIcon());
		assertFalse(service.handler.hasCallbacks(service.keyEventThread));
		press(7);
		assertEquals(R.drawable.notification_2, shownIcon());

		// onDestroy must unregister receivers so the count returns to its value from before
		// launch.
		service.onDestroy();
		assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
	}

	@Test
	public void smallerCountAppliesOnlyWhenRepeatedAndOtherIntentsChangeNothing() {
		launch();
		press(5);
		// A smaller count after a larger one is ignored once: 5 then 3 keeps notification_6, and a
		// second 3 switches to notification_10.
		press(3);
		assertEquals(R.drawable.notification_6, shownIcon());
		press(3);
		assertEquals(R.drawable.notification_10, shownIcon());

		press(1);
		// A key-up and an intent with no key event must leave the icon unchanged, and the counter
		// must end at 0.
		send(key(KeyEvent.ACTION_UP));
		send(new Intent(Intent.ACTION_MEDIA_BUTTON));
		idleMainLooper(600, MILLISECONDS);
		assertEquals(R.drawable.notification_10, shownIcon());
		assertEquals(0, Declare.keyEventNum);
	}
}
