/*
 * Tests the Synchronization tab against the file list that NanoExDevice serves. A sync fills
 * Synchronization.treeItems, and a download then saves the checked files and moves to the Download
 * tab. The other tests cover the messages for a late answer, for a download with nothing synced,
 * for a download with nothing checked, and for a sync after the device has gone.
 */
package optima.nanoex.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import device.NanoExDevice;

import org.junit.Test;

public class SynchronizationTest extends AppTest {

	private Synchronization sync() throws Exception {
		start();
		settle(AppTest::connected);
		return tab(1);
	}

	private void syncNow(Synchronization sync) throws Exception {
		sync.findViewById(R.id.layout_synchroniza).performClick();
		// Waits until three entries are listed, the number the row indexes below depend on.
		settle(() -> Synchronization.treeItems.size() == 3);
	}

	@Test
	public void syncListsTheDeviceFilesAndDownloadSavesTheCheckedOnes() throws Exception {
		Synchronization sync = sync();
		syncNow(sync);
		ListView list = (ListView) sync.findViewById(R.id.syn_list);
		// The ListView's child views are built here, so getChildAt can return the rows.
		shadowOf(list).populateItems();
		// The first row comes from RNA_20131106_091500 and shows "RNA " as its name and "20131106
		// " as its date, each with a trailing space.
		assertEquals("RNA ", ((TextView) list.getChildAt(0).findViewById(R.id.explorer_name)).getText().toString());
		assertEquals("20131106 ", ((TextView) list.getChildAt(0).findViewById(R.id.explorer_date)).getText().toString());
		((CheckBox) list.getChildAt(0).findViewById(R.id.technel_explorer_chk_select)).performClick();
		((CheckBox) list.getChildAt(2).findViewById(R.id.technel_explorer_chk_select)).performClick();

		sync.findViewById(R.id.layout_download).performClick();
		TabHost tabs = (TabHost) app.findViewById(R.id.TabHost);
		// A finished download switches the tab host to tab 2.
		settle(() -> tabs.getCurrentTab() == 2);
		assertEquals(2, Download.alist.size());
		for (String name : new String[] {"RNA_20131106_091500", "ssDNA_20131104_140245"}) {
			// Each file is saved in a folder whose name has spaces in place of underscores; for
			// example, PATH_ROOT/RNA 20131106 091500/RNA_20131106_091500.txt must match
			// RNA_20131106_091500.csv byte for byte.
			File saved = new File(Common.PATH_ROOT, name.replace('_', ' ') + "/" + name + ".txt");
			assertArrayEquals(Files.readAllBytes(new File(RESULTS, name + ".csv").toPath()), Files.readAllBytes(saved.toPath()));
		}
	}

	@Test
	public void aSyncThatTimesOutSaysTheLinkIsGone() throws Exception {
		Synchronization sync = sync();
		// The device's next answer comes 5000 ms late. The first sync is allowed to end, and the
		// next sync must then show message10.
		NanoExDevice.answersLate(5000);
		sync.findViewById(R.id.layout_synchroniza).performClick();
		settle(() -> !Synchronization.SyncPd.isShowing());
		sync.findViewById(R.id.layout_synchroniza).performClick();
		settle(() -> toasts().contains(text(R.string.message10)));
	}

	@Test
	public void syncAndDownloadSayWhatIsMissing() throws Exception {
		Synchronization sync = sync();
		// Download with nothing synced yet must show message12.
		sync.findViewById(R.id.layout_download).performClick();
		settle(() -> toasts().contains(text(R.string.message12)));

		syncNow(sync);
		// Download after a sync with no rows checked must show message11.
		sync.findViewById(R.id.layout_download).performClick();
		settle(() -> toasts().contains(text(R.string.message11)));

		// goAway takes the device out of range and broadcasts ACL_DISCONNECTED; the test continues
		// once the app has cleared Common.inStream.
		NanoExDevice.goAway(ADDRESS);
		settle(() -> Common.inStream == null);
		sync.findViewById(R.id.layout_synchroniza).performClick();
		settle(() -> toasts().contains(text(R.string.message10)));
		// None of the failed actions wrote any file under PATH_ROOT.
		assertTrue(new File(Common.PATH_ROOT).list().length == 0);
	}
}
