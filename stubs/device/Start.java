/*
 * The start: runs the app's launcher activity Nano_EX under Robolectric, its host here, with the
 * stand-in device in range and Bluetooth on, lets the main looper pass the two-second start delay,
 * and prints what the screen then shows. Run it with the README's start command.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import java.time.Duration;
import java.util.concurrent.Callable;

import host.ToastLog;
import optima.nanoex.main.Common;
import optima.nanoex.main.Nano_EX;
import optima.nanoex.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Start {
	public static final String ADDRESS = "00:11:22:33:44:55";

	@Test
	public void start() throws Exception {
		NanoExDevice.inRange(ADDRESS, NanoExDevice.RESULTS);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		final Nano_EX app = launch();
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return app.findViewById(R.id.cover_layout).getVisibility() == View.GONE;
			}
		});
		System.out.println(describe(app));
	}

	/** Starts Nano_EX and lets its two-second start delay pass. */
	public static Nano_EX launch() {
		ActivityController<Nano_EX> controller = Robolectric.buildActivity(Nano_EX.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		return controller.get();
	}

	/** Runs the main looper while the app's own threads work, until done is true or 15 s pass. */
	public static boolean settle(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** What the screen shows: the tab, the connection state and the toasts. */
	public static String describe(Nano_EX app) {
		TabHost tabs = (TabHost) app.findViewById(R.id.TabHost);
		ImageView state = (ImageView) app.findViewById(R.id.bluetooth_state);
		boolean connected = shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.bluetooth_state_true;
		StringBuilder out = new StringBuilder();
		out.append("cover: ").append(app.findViewById(R.id.cover_layout).getVisibility() == View.VISIBLE ? "shown" : "gone").append('\n');
		out.append("tab shown: ").append(tabs.getVisibility() == View.VISIBLE ? tabs.getCurrentTabTag() + " ("
				+ app.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName() + ")" : "none").append('\n');
		out.append("Bluetooth: ").append(connected ? "connected" : "not connected")
				.append(Common.mBTSocket != null && Common.inStream != null ? " to " + Common.mBTSocket.getRemoteDevice().getAddress() : "").append('\n');
		for (String toast : ToastLog.TEXTS) {
			out.append("toast: ").append(toast).append('\n');
		}
		return out.toString();
	}
}
