/*
 * Starts the app and waits for it to connect. It then checks that the tab host shows four tabs
 * with Home current, that the state icon uses the connected drawable, and that the socket's remote
 * device is the one discovery reported.
 */
package optima.nanoex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void startsShowsFourTabsAndConnectsToTheDeviceFoundByDiscovery() throws Exception {
		start();
		settle(AppTest::connected);

		TabHost tabs = (TabHost) app.findViewById(R.id.TabHost);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertEquals(Home.class, app.getLocalActivityManager().getCurrentActivity().getClass());
		ImageView state = (ImageView) app.findViewById(R.id.bluetooth_state);
		// The drawable is identified by the resource id it was created from.
		assertEquals(R.drawable.bluetooth_state_true, shadowOf(state.getDrawable()).getCreatedFromResId());
		assertNotNull(Common.inStream);
		assertEquals(ADDRESS, Common.mBTSocket.getRemoteDevice().getAddress());
	}
}
