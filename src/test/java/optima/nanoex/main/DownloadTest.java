/*
 * Exercises the Download tab over sample results saved as a download leaves them. The tests cover
 * list order and reload, the detail dialog and its back and forth steps, deletion after
 * confirmation, the HTML and XLS report with an editable header, printing, and
 * Common.stringSplitter. Assertions read the tab's static lists: Download.alist holds one CData
 * per result, and Download.dlist holds the rows of the result the detail shows.
 */
package optima.nanoex.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.PrintManagerShadow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DownloadTest extends AppTest {
	/**
	 * The time field keeps the file name's last part with its extension, so CData("dsDNA",
	 * "20131105", "103015.txt") gives back dsDNA_20131105_103015.
	 */
	static String row(int position) {
		CData data = Download.alist.get(position);
		return data.getMode() + "_" + data.getDate() + "_" + data.getTime().replace(".txt", "");
	}

	/** The HTML report of the result shown in the detail dialog, as the host starts it. */
	WebViewActivity report(Dialog detail) throws Exception {
		// Clicking the HTML item starts an activity through the application, which Robolectric
		// only records, so the test takes that intent and builds WebViewActivity from it.
		click(detail, R.id.layout_html);
		settle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	@Test
	public void listsResultsNewestFirstAndReloadsWhenShownAgain() throws Exception {
		// DS's date is later than SS's, so newest first puts DS at row 0; RNA, later still, takes
		// row 0 once saved.
		Download download = downloads(DS, SS);
		assertEquals(DS, row(0));
		assertEquals(SS, row(1));
		assertEquals("dsDNA", ((TextView) list(download).getChildAt(0).findViewById(R.id.textView1)).getText().toString());

		save(RNA);
		// Leaving the tab and coming back makes it read the results root again, which picks up the
		// result saved meanwhile.
		tab(0);
		tab(2);
		assertEquals(3, Download.alist.size());
		assertEquals(RNA, row(0));
	}

	@Test
	public void detailShowsTheResultAndMovesBetweenResultsUpToEitherEnd() throws Exception {
		Download download = downloads(DS, RNA, SS);
		// With three results, position 1 is DS, between RNA and SS. One step back reaches RNA and
		// a second stays there, while the forth steps stop at SS.
		Dialog detail = detail(download, 1);
		assertEquals(DS + ".txt", text(detail, R.id.detail_tv_filename));
		assertEquals("No", text(detail, R.id.text_no));
		assertEquals("A360", text(detail, R.id.text_a360));
		ListView rows = (ListView) detail.findViewById(R.id.measure_listview);
		assertEquals(2, rows.getAdapter().getCount());
		// A one-element array holds the count because the anonymous observer can only change the
		// contents of an effectively final variable. Building the rows must not fire a data-set
		// change.
		int[] changes = {0};
		rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		shadowOf(rows).populateItems();
		assertEquals(0, changes[0]);
		assertEquals("0.012", Download.dlist.get(0).gets360());

		click(detail, R.id.detail_list_back);
		assertEquals(RNA + ".txt", text(detail, R.id.detail_tv_filename));
		// After the move, dlist holds RNA's rows, three of them, against DS's two.
		assertEquals(3, Download.dlist.size());
		click(detail, R.id.detail_list_back);
		assertEquals(RNA + ".txt", text(detail, R.id.detail_tv_filename));
		click(detail, R.id.detail_list_forth);
		click(detail, R.id.detail_list_forth);
		click(detail, R.id.detail_list_forth);
		assertEquals(SS + ".txt", text(detail, R.id.detail_tv_filename));
	}

	@Test
	public void longPressDeletesTheResultOnlyAfterYes() throws Exception {
		Download download = downloads(DS, SS);
		ListView list = list(download);
		// The long press reports the event handled. No keeps the result, while Yes removes it from
		// the list and deletes its folder from storage.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
		click(dialog(), R.id.linear_no_button);
		assertEquals(2, Download.alist.size());

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		click(dialog(), R.id.linear_yse_button);
		assertEquals(1, Download.alist.size());
		assertEquals(SS, row(0));
		assertFalse(new File(Common.PATH_ROOT, "dsDNA 20131105 103015").exists());
	}

	@Test
	public void htmlReportShowsThePageWritesHtmlAndXlsAndTakesItsEditedHeader() throws Exception {
		File folder = save(DS);
		Download download = downloads();
		WebViewActivity report = report(detail(download, 0));
		// The page is loaded as data rather than from a URL, so its text is read from the last
		// loaded data and URI-decoded before searching.
		String page = Uri.decode(shadowOf((WebView) report.findViewById(R.id.webview)).getLastLoadData().data);
		assertTrue(page.contains("dsDNA 20131105 103015"));
		File html = new File(folder, folder.getName() + ".html");
		File xls = new File(folder, folder.getName() + ".xls");
		assertTrue(xls.isFile());
		assertTrue(new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8).contains("52.10"));
		assertNotNull(Common.saveFile(report, "", new File(folder, "missing/x.html").getPath()));

		report.findViewById(R.id.edit_button).performClick();
		Dialog edit = dialog();
		assertEquals("NanoEX Report", ((EditText) edit.findViewById(R.id.reporttitle_edittext)).getText().toString());
		((EditText) edit.findViewById(R.id.company_edittext)).setText("Acme Labs");
		click(edit, R.id.modify_layout_btn);
		assertTrue(new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8).contains("Acme Labs"));
		// JXL's getCell takes column then row, both from zero, so (6, 5) is the cell the company
		// header lands in within the XLS.
		assertEquals("Acme Labs", jxl.Workbook.getWorkbook(xls).getSheet(0).getCell(6, 5).getContents());

		report.findViewById(R.id.edit_button).performClick();
		edit = dialog();
		assertEquals("Acme Labs", ((EditText) edit.findViewById(R.id.company_edittext)).getText().toString());
		((EditText) edit.findViewById(R.id.company_edittext)).setText("Other");
		click(edit, R.id.cancel_layout_btn);
		// Cancel must not store the changed text, so the preference still holds the company saved
		// before.
		assertEquals("Acme Labs", report.getSharedPreferences(Preferences.PREFS_NAME, 0).getString(Preferences.PREFS_COMPANY, ""));
	}

	@Test
	public void reportsA360ColumnHoldsTheA360Values() throws Exception {
		File folder = save(DS);
		report(detail(downloads(), 0));
		String html = new String(Files.readAllBytes(new File(folder, folder.getName() + ".html").toPath()), StandardCharsets.UTF_8);
		assertTrue(html.contains(">0.012<") && html.contains(">0.015<"));
		jxl.Sheet sheet = jxl.Workbook.getWorkbook(new File(folder, folder.getName() + ".xls")).getSheet(0);
		// Column 5 holds the A360 header at row 14, and the two measured rows' values follow at
		// rows 15 and 16.
		assertEquals("A360", sheet.getCell(5, 14).getContents());
		assertEquals("0.012", sheet.getCell(5, 15).getContents());
		assertEquals("0.015", sheet.getCell(5, 16).getContents());
	}

	@Test
	public void printHandsTheReportToThePrinterOrSaysItIsMissing() throws Exception {
		File folder = save(DS);
		Dialog detail = detail(downloads(), 0);
		click(detail, R.id.layout_print);
		// No HTML report exists yet, so print only toasts the folder name followed by message2.
		assertTrue(toasts().contains(folder.getName() + " " + text(R.string.message2)));

		report(detail);
		click(detail, R.id.layout_print);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PrintDialogActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("text/html", intent.getType());
		assertEquals(Uri.fromFile(new File(folder, folder.getName() + ".html")), intent.getData());
		assertEquals(folder.getName() + ".html", intent.getStringExtra("title"));

		PrintDialogActivity print = Robolectric.buildActivity(PrintDialogActivity.class, intent).setup().get();
		WebView page = (WebView) print.findViewById(R.id.print_web_view);
		assertEquals(intent.getData().toString(), shadowOf(page).getLastLoadedUrl());
		// Calling onPageFinished by hand plays the end of the load, which should hand
		// PrintManagerShadow a job titled with the HTML file name.
		shadowOf(page).getWebViewClient().onPageFinished(page, intent.getData().toString());
		assertEquals(folder.getName() + ".html", PrintManagerShadow.JOBS.get(PrintManagerShadow.JOBS.size() - 1));
	}

	@Test
	public void stringSplitterGivesNineFieldsFromShortAndLongRows() {
		// Short rows are padded with empty strings and long ones cut to the count. A row without
		// the separator gives only empty fields, so "abc" with 3 yields three blanks rather than
		// "abc" first.
		assertArrayEquals(new String[] {"1", "dsDNA", "", "", "", "", "", "", ""}, Common.stringSplitter(9, "1,dsDNA", "\\,"));
		assertArrayEquals(new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9"}, Common.stringSplitter(9, "1,2,3,4,5,6,7,8,9,10", "\\,"));
		assertArrayEquals(new String[] {"", "", ""}, Common.stringSplitter(3, "abc", "\\,"));
	}
}
