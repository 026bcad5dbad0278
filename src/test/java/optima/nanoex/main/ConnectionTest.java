/*
 * Covers how the app finds and keeps its Bluetooth link. A saved address connects without
 * discovery, and discovery with two devices asks which one. When no device is found or Bluetooth
 * is refused, the tabs still stay usable, and a stopped or dropped link ends with the shared
 * connection state cleared. Each test sets which devices are in range and whether the adapter is
 * on before starting the app.
 */
package optima.nanoex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;

import device.NanoExDevice;
import device.Start;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class ConnectionTest extends AppTest {

	@Test
	public void savedAddressConnectsStraightAway() throws Exception {
		NanoExDevice.inRange(ADDRESS, RESULTS);
		NanoExDevice.inRange(ADDRESS2, RESULTS);
		// The saved address is the second device, so a socket to ADDRESS2 rather than ADDRESS
		// shows the preference was used, and no running discovery shows it was skipped.
		RuntimeEnvironment.getApplication().getSharedPreferences(Preferences.PREFS_NAME, 0).edit()
				.putString(Preferences.PREFS_MAC_ADDRESS, ADDRESS2).commit();
		bluetooth(true);
		launch();
		settle(AppTest::connected);

		assertEquals(ADDRESS2, Common.mBTSocket.getRemoteDevice().getAddress());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		assertTrue(toasts().contains(text(R.string.message17)));
		assertTrue(Start.describe(app).contains("Bluetooth: connected"));
	}

	@Test
	public void discoveryWithSeveralDevicesConnectsThePickedOne() throws Exception {
		NanoExDevice.inRange(ADDRESS, RESULTS);
		NanoExDevice.inRange(ADDRESS2, RESULTS);
		bluetooth(true);
		app = Start.launch();
		// This test waits for the picker dialog instead of the cover, and item 1 is the second of
		// the two devices in range.
		settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(text(R.string.select_connect), picker.getTitle().toString());
		assertEquals(2, picker.getItems().length);
		picker.clickOnItem(1);
		settle(AppTest::connected);
		assertEquals(ADDRESS2, Common.mBTSocket.getRemoteDevice().getAddress());
	}

	@Test
	public void discoveryWithNoDeviceSaysSoAndShowsTheTabs() throws Exception {
		bluetooth(true);
		launch();

		assertTrue(toasts().contains(text(R.string.message8)));
		assertFalse(connected());
		assertEquals(View.VISIBLE, app.findViewById(R.id.TabHost).getVisibility());
	}

	@Test
	public void refusedBluetoothSaysSoAndLeavesTheTabsUsable() throws Exception {
		NanoExDevice.inRange(ADDRESS, RESULTS);
		bluetooth(false);
		app = Start.launch();
		// With the adapter off the app asks the system to enable Bluetooth; the RESULT_CANCELED
		// reply plays the user refusing.
		ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());

		shadowOf(app).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		settle(() -> app.findViewById(R.id.cover_layout).getVisibility() == View.GONE);
		assertTrue(toasts().contains(text(R.string.message9)));
		assertEquals(Synchronization.class, tab(1).getClass());
		assertFalse(connected());
	}

	@Test
	public void allowedBluetoothGoesOnToConnect() throws Exception {
		NanoExDevice.inRange(ADDRESS, RESULTS);
		bluetooth(false);
		app = Start.launch();
		ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();

		// The adapter is switched on before the OK reply arrives, as the system would do, so the
		// app can go on to connect to the one device in range.
		bluetooth(true);
		shadowOf(app).receiveResult(request.intent, Activity.RESULT_OK, null);
		settle(AppTest::connected);
		assertEquals(ADDRESS, Common.mBTSocket.getRemoteDevice().getAddress());
	}

	@Test
	public void stopWhileConnectingLeavesTheLinkStopped() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences(Preferences.PREFS_NAME, 0).edit()
				.putString(Preferences.PREFS_MAC_ADDRESS, ADDRESS).commit();
		bluetooth(true);
		app = Start.launch();
		BluetoothConnection link = Common.mBTConnection;
		assertEquals(BluetoothConnection.STATE_CONNECTING, link.getState());

		link.stop();
		// Waits until no thread named ConnectThread remains, then drains queued work once more, so
		// any late failure toast from that thread would already show in the assertions.
		settle(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ConnectThread")));
		settle(() -> true);
		assertEquals(BluetoothConnection.STATE_DISCONNECTED, link.getState());
		assertFalse(toasts().contains(text(R.string.message15)));
	}

	@Test
	public void connectWithoutASocketFailsAndListensAgain() throws Exception {
		bluetooth(true);
		launch();
		// The adapter is off when connect runs on a fresh BluetoothConnection, and the test passes
		// only once its state reaches STATE_LISTEN.
		bluetooth(false);
		BluetoothConnection link = new BluetoothConnection(app);
		link.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
		settle(() -> link.getState() == BluetoothConnection.STATE_LISTEN);
	}

	@Test
	public void droppedLinkClearsConnectionSocketAndStreams() throws Exception {
		start();
		settle(AppTest::connected);

		// ADDRESS2 was never in range and is not the linked device, so its loss must leave the
		// link up; only losing ADDRESS drops it and clears connection, socket and both streams.
		NanoExDevice.goAway(ADDRESS2);
		settle(() -> true);
		assertTrue(connected());

		NanoExDevice.goAway(ADDRESS);
		settle(() -> Common.mBTConnection == null);
		assertNull(Common.mBTSocket);
		assertNull(Common.inStream);
		assertNull(Common.outStream);
		assertTrue(toasts().contains(text(R.string.message16)));
	}
}
