/*
 * Stand-in for the phone's radio (part of the device stand-in): Robolectric hands every caller the
 * same socket, which knows no remote device. As the radio does, this one makes each call a socket
 * of its own for its device, and has the device stand-in answer on it once it connects; with
 * Bluetooth off it makes none and throws.
 */
package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

@Implements(BluetoothDevice.class)
public class DeviceShadow extends ShadowBluetoothDevice {
	@RealObject
	private BluetoothDevice device;

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			throw new IOException("Bluetooth is off");
		}
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		ReflectionHelpers.setField(socket, "mDevice", device);
		NanoExDevice.serve(socket);
		return socket;
	}
}
