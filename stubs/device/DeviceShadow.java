/*
 * Stand-in for the phone's radio (part of the device stand-in): Robolectric hands every caller the
 * same socket, which knows no remote device. This one records the device the socket was made for,
 * as a real socket does, and has the device stand-in answer on it once it connects.
 */
package device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

@Implements(BluetoothDevice.class)
public class DeviceShadow extends ShadowBluetoothDevice {
	@RealObject
	private BluetoothDevice device;

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
		ReflectionHelpers.setField(socket, "mDevice", device);
		NanoExDevice.serve(socket);
		return socket;
	}
}
