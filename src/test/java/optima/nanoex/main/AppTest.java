/*
 * Sets up and drives the app under Robolectric for the tests that extend it. Before each test it
 * resets the static fields kept in Common, Setting, Synchronization and BluetoothCommads, clears
 * NanoExDevice and the toast log, and empties the results root. The helpers then launch and wait,
 * switch tabs, click dialog views, read texts and copy sample CSV results into the layout a
 * download leaves.
 */
package optima.nanoex.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import device.NanoExDevice;
import device.Start;
import host.ToastLog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Runs the app from Nano_EX as a person would, against the stand-in device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String ADDRESS = Start.ADDRESS;
	static final String ADDRESS2 = "00:11:22:33:44:66";
	static final File RESULTS = NanoExDevice.RESULTS;

	static final String DS = "dsDNA_20131105_103015", RNA = "RNA_20131106_091500", SS = "ssDNA_20131104_140245";

	Nano_EX app;

	/** The app's static state as a new process has it, and no results saved yet. */
	@Before
	public void newProcess() {
		// Static fields outlive a test within one JVM, so without these resets a socket, stream or
		// flag left by one test would reach the next.
		Common.handler = null;
		Common.mBTConnection = null;
		Common.mBTSocket = null;
		Common.inStream = null;
		Common.outStream = null;
		Setting.pd = null;
		Setting.pdDisconnect = null;
		Setting.blSetting = false;
		Synchronization.downloadBL = false;
		BluetoothCommads.initBL = false;
		NanoExDevice.clear();
		ToastLog.TEXTS.clear();
		File root = new File(Common.PATH_ROOT);
		// Storage is set to the root's parent so the app's results root lies inside it; deleting
		// and recreating the root gives each test an empty results folder.
		ShadowEnvironment.setExternalStorageDirectory(root.getParentFile().toPath());
		delete(root);
		root.mkdirs();
	}

	/**
	 * Children go before their folder because File.delete fails on a non-empty directory; on a
	 * plain file listFiles gives null and only the file itself is deleted.
	 */
	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Bluetooth on, the device in range, the app started and its cover gone. */
	Nano_EX start() throws Exception {
		NanoExDevice.inRange(ADDRESS, RESULTS);
		bluetooth(true);
		return launch();
	}

	Nano_EX launch() throws Exception {
		app = Start.launch();
		settle(() -> app.findViewById(R.id.cover_layout).getVisibility() == View.GONE);
		return app;
	}

	static void bluetooth(boolean on) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
	}

	static void settle(Callable<Boolean> done) throws Exception {
		assertTrue("the app did not get there in time", Start.settle(done));
	}

	/**
	 * Counts as connected only when the input stream is set and the link reports STATE_CONNECTED;
	 * the null check lets this run before any link exists.
	 */
	static boolean connected() {
		return Common.inStream != null && Common.mBTConnection != null
				&& Common.mBTConnection.getState() == BluetoothConnection.STATE_CONNECTED;
	}

	/** Shows tab index and gives its activity. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T tab(int index) throws Exception {
		((TabHost) app.findViewById(R.id.TabHost)).setCurrentTab(index);
		settle(() -> true);
		return (T) app.getLocalActivityManager().getCurrentActivity();
	}

	static List<String> toasts() {
		return ToastLog.TEXTS;
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog dialog, int id) throws Exception {
		dialog.findViewById(id).performClick();
		settle(() -> true);
	}

	/** Saves a result as a download does: folder "MODE DATE TIME" holding MODE_DATE_TIME.txt. */
	static File save(String name) throws Exception {
		// Example: dsDNA_20131105_103015 goes to folder "dsDNA 20131105 103015", copied from
		// dsDNA_20131105_103015.csv in the sample results.
		File folder = new File(Common.PATH_ROOT, name.replace('_', ' '));
		folder.mkdirs();
		Files.copy(new File(RESULTS, name + ".csv").toPath(), new File(folder, name + ".txt").toPath());
		return folder;
	}

	Download downloads(String... names) throws Exception {
		for (String name : names) {
			save(name);
		}
		// Results are saved before launch so the Download tab, index 2, finds them when first
		// shown.
		bluetooth(true);
		launch();
		return tab(2);
	}

	static ListView list(Download download) {
		ListView list = (ListView) download.findViewById(R.id.custom_list);
		// Robolectric does not lay out list rows on its own, so populateItems builds them before
		// getChildAt can return one.
		shadowOf(list).populateItems();
		return list;
	}

	static Dialog detail(Download download, int position) throws Exception {
		ListView list = list(download);
		list.performItemClick(list.getChildAt(position), position, position);
		return dialog();
	}

	/** The text a dialog's view shows. */
	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	String text(int id) {
		return app.getString(id);
	}
}
