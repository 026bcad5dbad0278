/*
 * Stand-in for the measuring device and the phone's radio, which are not rebuilt. Devices put in
 * range are found by the app's discovery (RadioShadow); once the app's socket connects, the
 * device answers by the protocol BluetoothCommads speaks, from the files really in its folder:
 * "0123456789" gets the file names joined by '$' and ended by '@'; the frame 0x55 0x01 0x20, name,
 * 0x3F 0x00 0x00 gets that file's bytes and '@'. A connect to a device out of range pends until the
 * radio's page timeout, then fails.
 */
package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import optima.nanoex.main.Common;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

public class NanoExDevice {
	/** The folder of result files that the stand-in's devices hold. */
	public static final File RESULTS = new File("stubs/device/results");

	private static final Map<String, File> IN_RANGE = new LinkedHashMap<>();
	private static final long PAGE_TIMEOUT = 5120;
	private static volatile long late;

	/** Puts a device named Common.DEVICE with the files of folder in range. */
	public static synchronized void inRange(String address, File folder) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		((ShadowBluetoothDevice) Shadow.extract(device)).setName(Common.DEVICE);
		IN_RANGE.put(address, folder);
	}

	/** Takes every device out of range, as at the start of a run. */
	public static synchronized void clear() {
		IN_RANGE.clear();
		late = 0;
	}

	/** The device is busy: its next answer comes millis late. */
	public static void answersLate(long millis) {
		late = millis;
	}

	static synchronized String[] addresses() {
		return IN_RANGE.keySet().toArray(new String[0]);
	}

	/** The device goes away: the phone reports the link dropped. */
	public static synchronized void goAway(String address) {
		IN_RANGE.remove(address);
		linkDropped(address);
	}

	private static void linkDropped(String address) {
		Intent intent = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	/** Answers on socket once it connects, for as long as the link is open. */
	static void serve(final BluetoothSocket socket) {
		final boolean inRange;
		synchronized (NanoExDevice.class) {
			inRange = IN_RANGE.containsKey(socket.getRemoteDevice().getAddress());
		}
		if (!inRange) {
			((ShadowBluetoothSocket) Shadow.extract(socket)).blockConnect();
		}
		Thread link = new Thread(new Runnable() {
			public void run() {
				if (inRange) {
					link(socket);
				} else {
					pause(PAGE_TIMEOUT);
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}, "NanoEX device");
		link.setDaemon(true);
		link.start();
	}

	private static void link(BluetoothSocket socket) {
		ShadowBluetoothSocket shadow = Shadow.extract(socket);
		while (!socket.isConnected()) {
			if ("CLOSED".equals(String.valueOf((Object) ReflectionHelpers.getField(shadow, "state")))) {
				return;
			}
			pause();
		}
		PipedInputStream fromApp = shadow.getOutputStreamSink();
		PipedOutputStream toApp = shadow.getInputStreamFeeder();
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		while (true) {
			int b;
			try {
				b = fromApp.read();
			} catch (IOException e) {
				// the app thread that wrote last has ended; wait for the next one to write
				if (!socket.isConnected()) {
					return;
				}
				pause();
				continue;
			}
			if (b == -1) {
				// the app closed the link, and the phone reports it dropped
				linkDropped(socket.getRemoteDevice().getAddress());
				return;
			}
			request.write(b);
			byte[] bytes = request.toByteArray();
			String text = new String(bytes, StandardCharsets.ISO_8859_1);
			File folder;
			synchronized (NanoExDevice.class) {
				folder = IN_RANGE.get(socket.getRemoteDevice().getAddress());
			}
			if (text.endsWith("0123456789")) {
				String[] names = folder == null ? new String[0] : folder.list();
				Arrays.sort(names);
				answer(socket, toApp, (String.join("$", names) + "@").getBytes(StandardCharsets.ISO_8859_1));
				request.reset();
			} else if (bytes.length > 6 && bytes[0] == 0x55 && bytes[1] == 0x01 && bytes[2] == 0x20
					&& text.endsWith("?\0\0")) {
				File file = new File(folder, text.substring(3, text.length() - 3));
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				try {
					if (folder != null && file.isFile()) {
						reply.write(Files.readAllBytes(file.toPath()));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				reply.write('@');
				answer(socket, toApp, reply.toByteArray());
				request.reset();
			}
		}
	}

	/** Writes the reply; the app's reading thread may start a moment after its request. */
	private static void answer(BluetoothSocket socket, PipedOutputStream toApp, byte[] reply) {
		pause(late);
		late = 0;
		long deadline = System.currentTimeMillis() + 5000;
		for (byte b : reply) {
			while (true) {
				try {
					toApp.write(b);
					break;
				} catch (IOException e) {
					if (!socket.isConnected() || System.currentTimeMillis() > deadline) {
						return;
					}
					pause();
				}
			}
		}
		try {
			toApp.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void pause() {
		pause(10);
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
