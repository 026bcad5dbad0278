/*
 * Tests the Bluetooth dialog opened from the Setting tab against the connected NanoExDevice. The
 * first test checks the stored-device fields: save writes the shown address and name to the app's
 * shared preferences, load copies them into the second pair of fields, and delete asks for
 * confirmation, where "no" keeps the entry and "yes" blanks it. The second test checks the link:
 * disconnect shows "Not connected", reconnect uses a typed address, and the settings button starts
 * the system Bluetooth screen.
 */
package optima.nanoex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingBluetoothTest extends AppTest {

	/**
	 * The app must be connected before the button is clicked, since the dialog's first fields are
	 * expected to show the live device's address and name.
	 */
	private Dialog openDialog() throws Exception {
		start();
		settle(AppTest::connected);
		Setting setting = tab(3);
		setting.findViewById(R.id.bluetooth_btn).performClick();
		return dialog();
	}

	@Test
	public void dialogSavesLoadsAndDeletesTheDevice() throws Exception {
		Dialog bluetooth = openDialog();
		assertEquals(ADDRESS, text(bluetooth, R.id.mac_address_edit));
		assertEquals(Common.DEVICE, text(bluetooth, R.id.deviece_name_edit));
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Preferences.PREFS_NAME, 0);

		click(bluetooth, R.id.bt_save);
		// Save shows the progress dialog Setting.pd, and the preferences are read only once it has
		// closed.
		settle(() -> !Setting.pd.isShowing());
		assertEquals(ADDRESS, prefs.getString(Preferences.PREFS_MAC_ADDRESS, ""));
		assertEquals(Common.DEVICE, prefs.getString(Preferences.PREFS_DEVICE_NAME, ""));

		click(bluetooth, R.id.bt_load);
		assertEquals(ADDRESS, text(bluetooth, R.id.mac_address_edit1));
		assertEquals(Common.DEVICE, text(bluetooth, R.id.deviece_name_edit2));

		click(bluetooth, R.id.bt_delete);
		// After delete, dialog() returns the confirmation dialog, and declining it must leave the
		// saved address as it was.
		click(dialog(), R.id.linear_no_button);
		assertEquals(ADDRESS, prefs.getString(Preferences.PREFS_MAC_ADDRESS, ""));
		click(bluetooth, R.id.bt_delete);
		click(dialog(), R.id.linear_yse_button);
		// The default here is null rather than "", so this passes only if the key is still present
		// and holds an empty string.
		assertEquals("", prefs.getString(Preferences.PREFS_MAC_ADDRESS, null));
		assertEquals("", text(bluetooth, R.id.mac_address_edit1));
	}

	@Test
	public void dialogDisconnectsReconnectsAndOpensBluetoothSettings() throws Exception {
		Dialog bluetooth = openDialog();
		click(bluetooth, R.id.disconnect);
		assertFalse(connected());
		assertEquals("Not connected", text(bluetooth, R.id.mac_address_edit));
		assertEquals("Not connected", text(bluetooth, R.id.deviece_name_edit));
		// Waits until the reconnect button is enabled before typing an address and clicking it.
		settle(() -> Setting.reconnectbtn.isEnabled());

		((EditText) bluetooth.findViewById(R.id.mac_address_edit1)).setText(ADDRESS);
		click(bluetooth, R.id.reconnect);
		// Both conditions are needed: the link must be back up and the first field must show
		// ADDRESS again.
		settle(() -> connected() && text(bluetooth, R.id.mac_address_edit).equals(ADDRESS));

		click(bluetooth, R.id.bt_bluetooth);
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}
}
