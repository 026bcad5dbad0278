/*
 * Stand-in for the phone's radio (part of the device stand-in): Robolectric's adapter only records
 * startDiscovery. This one then reports each device in range (ACTION_FOUND) and the end of the
 * discovery (ACTION_DISCOVERY_FINISHED), as the radio does.
 */
package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class RadioShadow extends ShadowBluetoothAdapter {

	@Implementation
	@Override
	protected boolean startDiscovery() {
		boolean started = super.startDiscovery();
		Context context = RuntimeEnvironment.getApplication();
		for (String address : NanoExDevice.addresses()) {
			Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
			found.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
			context.sendBroadcast(found);
		}
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		return started;
	}
}
