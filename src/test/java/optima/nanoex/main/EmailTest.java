/*
 * Drives the email dialog that opens from a result's detail. It covers what the dialog shows from
 * stored settings, the zip it builds of the result folder, and the server list. It also covers a
 * real send to a GreenMail SMTP server on a free local port, the address book kept through
 * DBOpenHelper, the init button and refusal of an empty field. Each test reaches the dialog from
 * one saved dsDNA result through the Download tab.
 */
package optima.nanoex.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

public class EmailTest extends AppTest {

	Dialog email() throws Exception {
		save(DS);
		click(detail(downloads(), 0), R.id.layout_email);
		return dialog();
	}

	static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	static int freePort() throws Exception {
		// Binding to port 0 has the system choose a free port; the socket closes on return so the
		// caller can bind that port or leave it with nothing listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Every field filled, pointing the app at the mail server on this machine's port. */
	static void fill(Dialog email, int port) {
		type(email, R.id.address_edittext, "lab@example.com");
		type(email, R.id.userid_edittext, "tester");
		type(email, R.id.userpassword_edittext, "secret");
		type(email, R.id.server_edittext, "127.0.0.1");
		type(email, R.id.port_edittext, String.valueOf(port));
		((RadioButton) email.findViewById(R.id.radio_ttl)).setChecked(true);
		type(email, R.id.subject_edittext, "NanoEX Report");
		type(email, R.id.content_edittext, "Results attached");
	}

	static List<String> entries(java.io.InputStream zip) throws Exception {
		List<String> names = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(zip)) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				names.add(entry.getName());
			}
		}
		return names;
	}

	@Test
	public void opensWithStoredSettingsAZipOfTheResultAndTheServerChoices() throws Exception {
		// An older zip in the results root must be gone once the dialog opens, and the new zip's
		// entries start with the result's folder name.
		File old = new File(Common.PATH_ROOT, "20000101_120000.zip");
		old.createNewFile();
		// Only the address is stored beforehand, so server and port show what the dialog fills in
		// by itself.
		application().getSharedPreferences(Preferences.PREFS_NAME, 0).edit().putString(Preferences.EMAIL_ADDRESS, "lab@example.com").commit();
		Dialog email = email();
		assertEquals("lab@example.com", text(email, R.id.address_edittext));
		assertEquals("smtp.gmail.com", text(email, R.id.server_edittext));
		assertEquals("465", text(email, R.id.port_edittext));
		assertFalse(old.exists());
		File zip = new File(Common.PATH_ROOT, text(email, R.id.files_edittext));
		assertEquals(List.of("dsDNA 20131105 103015/", "dsDNA 20131105 103015/" + DS + ".txt"), entries(new java.io.FileInputStream(zip)));

		click(email, R.id.btn_more);
		assertEquals(View.VISIBLE, email.findViewById(R.id.detail_setting_layout).getVisibility());
		click(email, R.id.server_btn);
		ListView servers = (ListView) dialog().findViewById(R.id.email_server_list_list);
		settle(() -> true);
		// Item 1 of the server list picks the second server, which the dialog writes back into its
		// server field.
		servers.performItemClick(null, 1, 1);
		assertEquals("smtp.naver.com", text(email, R.id.server_edittext));
		click(email, R.id.btn_more);
		assertEquals(View.GONE, email.findViewById(R.id.detail_setting_layout).getVisibility());
		click(email, R.id.cancel_btn);
		assertFalse(email.isShowing());
	}

	@Test
	public void sendsTheZippedResultThroughTheMailServer() throws Exception {
		GreenMail server = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// The mail user matches the address, user id and password fill types, so the app's login
		// is accepted and the message stored.
		server.setUser("lab@example.com", "tester", "secret");
		server.start();
		try {
			Dialog email = email();
			fill(email, server.getSmtp().getPort());
			click(email, R.id.email_btn);
			// The test waits until message4 is toasted before reading what the server received.
			settle(() -> toasts().contains(text(R.string.message4)));

			MimeMessage message = server.getReceivedMessages()[0];
			assertEquals("NanoEX Report", message.getSubject());
			Multipart parts = (Multipart) message.getContent();
			// Body part 0 is the text and part 1 the zip, in the order EmailSend adds them.
			assertEquals("Results attached", parts.getBodyPart(0).getContent().toString());
			assertTrue(entries(parts.getBodyPart(1).getInputStream()).contains("dsDNA 20131105 103015/" + DS + ".txt"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void addressBookKeepsEachAddressOnceFailedSendSaysSoAndInitClearsAll() throws Exception {
		Dialog email = email();
		// A port taken and released with nothing listening, so each send fails and message5 is
		// toasted.
		int closed = freePort();
		fill(email, closed);
		click(email, R.id.email_btn);
		settle(() -> toasts().contains(text(R.string.message5)));
		// The same address is sent to twice, yet the address book must hold it only once.
		click(detail((Download) app.getLocalActivityManager().getCurrentActivity(), 0), R.id.layout_email);
		email = dialog();
		fill(email, closed);
		click(email, R.id.email_btn);
		settle(() -> toasts().stream().filter(text(R.string.message5)::equals).count() == 2);
		assertArrayEquals(new String[] {"lab@example.com"}, new DBOpenHelper(app).open().getAllItemFilter());
		new DBOpenHelper(app).open().delete();

		click(detail((Download) app.getLocalActivityManager().getCurrentActivity(), 0), R.id.layout_email);
		click(dialog(), R.id.init_btn);
		assertEquals(0, new DBOpenHelper(app).open().getAllItemFilter().length);
		SharedPreferences prefs = app.getSharedPreferences(Preferences.PREFS_NAME, 0);
		assertEquals(null, prefs.getString(Preferences.EMAIL_ADDRESS, null));
		assertEquals(null, prefs.getString(Preferences.EMAIL_USER_ID, null));
	}

	@Test
	public void anEmptyFieldSaysSoAndSendsNothing() throws Exception {
		Dialog email = email();
		fill(email, freePort());
		type(email, R.id.content_edittext, "");
		click(email, R.id.email_btn);
		assertTrue(toasts().contains(text(R.string.message3)));
		assertTrue(email.isShowing());
		// An empty body stops the send before anything is stored: the dialog stays open and no
		// address reaches the preferences.
		assertEquals(null, app.getSharedPreferences(Preferences.PREFS_NAME, 0).getString(Preferences.EMAIL_ADDRESS, null));
	}

	static android.app.Application application() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}
}
