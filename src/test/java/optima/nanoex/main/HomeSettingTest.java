/*
 * Checks the Home and Setting tabs. Home's manual button opens Manual on the page for its section
 * and locale, and measure start moves to the Synchronization tab. Setting's buttons open Wi-Fi
 * settings, the manual and the update page and show the version, and back on each of the four tabs
 * asks before exiting. Started intents are read from the application's shadow, and where the page
 * matters the activity is built from that intent.
 */
package optima.nanoex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class HomeSettingTest extends AppTest {

	/**
	 * Robolectric removes the intent it returns, so each call gives the next activity started.
	 */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	Manual manualFromHome() throws Exception {
		bluetooth(true);
		launch();
		Home home = tab(0);
		home.findViewById(R.id.manual_open).performClick();
		Intent intent = started();
		assertEquals(Manual.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Manual.class, intent).setup().get();
	}

	static String page(Manual manual) {
		return shadowOf((WebView) manual.findViewById(R.id.manual_webview)).getLastLoadedUrl();
	}

	@Test
	public void manualFromHomeShowsTheChosenSectionsPageAndTitle() throws Exception {
		Manual manual = manualFromHome();
		// Section 0 shows first: in English its page is en_index6.html and its action bar title is
		// Introduction.
		assertEquals("file:///android_asset/Html/en_index6.html", page(manual));
		assertEquals("Introduction", manual.getActionBar().getTitle().toString());

		ListView sections = (ListView) manual.findViewById(R.id.drawer_list);
		assertEquals(6, sections.getAdapter().getCount());
		// Item 3 gives en_index3.html titled Results. The asset itself must hold that word, so the
		// page matches its title.
		sections.performItemClick(null, 3, 3);
		settle(() -> true);
		assertEquals("file:///android_asset/Html/en_index3.html", page(manual));
		assertEquals("Results", manual.getActionBar().getTitle().toString());
		assertTrue(new String(manual.getAssets().open("Html/en_index3.html").readAllBytes(), "UTF-8").contains("Results"));
	}

	@Test
	@Config(qualifiers = "ko")
	public void manualInKoreanTakesTheKoreanPage() throws Exception {
		// Under the ko qualifier the same section's page has no en_ prefix.
		assertEquals("file:///android_asset/Html/index6.html", page(manualFromHome()));
	}

	@Test
	public void measureStartShowsTheSynchronizationTab() throws Exception {
		bluetooth(true);
		launch();
		Home home = tab(0);
		home.findViewById(R.id.measure_start).performClick();
		settle(() -> ((TabHost) app.findViewById(R.id.TabHost)).getCurrentTab() == 1);
		assertEquals(Synchronization.class, app.getLocalActivityManager().getCurrentActivity().getClass());
	}

	@Test
	public void settingOpensWifiSettingsUpdateAndVersion() throws Exception {
		bluetooth(true);
		launch();
		Setting setting = tab(3);
		setting.findViewById(R.id.setting_wifi_btn).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());

		setting.findViewById(R.id.setting_manual_btn).performClick();
		assertEquals(Manual.class.getName(), started().getComponent().getClassName());

		setting.findViewById(R.id.setting_update_btn).performClick();
		Intent update = started();
		assertEquals(Update.class.getName(), update.getComponent().getClassName());
		Update page = Robolectric.buildActivity(Update.class, update).setup().get();
		// Only the end of the loaded URL is checked, so where the update page lives does not
		// matter.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.update_webview)).getLastLoadedUrl().endsWith("index_nanoex.html"));

		setting.findViewById(R.id.check_version).performClick();
		String version = setting.getPackageManager().getPackageInfo(setting.getPackageName(), 0).versionName;
		// The dialog is searched view by view for the exact text "Version " followed by the
		// package's versionName.
		assertTrue(findText(dialog().getWindow().getDecorView(), "Version " + version));
	}

	/**
	 * Searches depth first through the view tree, and a match needs the whole text to be equal,
	 * not merely contained.
	 */
	static boolean findText(android.view.View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return true;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				if (findText(((android.view.ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void backOnAnyTabAsksToExitAndNoGoesOn() throws Exception {
		bluetooth(true);
		launch();
		for (int index = 0; index < 4; index++) {
			// The back key goes to each tab's own activity; choosing No must close the dialog and
			// leave the app running.
			tab(index).onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			Dialog exit = dialog();
			assertEquals(text(R.string.notifications), ((TextView) exit.findViewById(R.id.custom_text_title)).getText().toString());
			assertEquals(text(R.string.message14), ((TextView) exit.findViewById(R.id.custom_text_content)).getText().toString());
			click(exit, R.id.linear_no_button);
			assertFalse(exit.isShowing());
		}
		assertFalse(app.isFinishing());
	}
}
