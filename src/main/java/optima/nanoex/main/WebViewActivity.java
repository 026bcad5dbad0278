/*
 * Builds a report from the position and folder extras of the starting intent and from the header
 * fields stored in the "NanoEXPrefs" preferences. createReport shows the report as HTML in the
 * WebView, saves the same HTML into the selected folder and then writes an Excel version through
 * ExcelReport. The edit button opens a dialog filled from those preferences; Modify commits the
 * new values and calls createReport again, so the view and both files are rebuilt, while Cancel
 * only closes the dialog. createReport runs on the UI thread, both in onCreate and on each Modify.
 */
package optima.nanoex.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class WebViewActivity extends Activity implements View.OnClickListener {

	private WebView webview;
	private LinearLayout btnEdit;
	private LinearLayout btnModify;
	private LinearLayout btnCancel;
	private EditText editTitle;
	private EditText editCompany;
	private EditText editDepartment;
	private EditText editPerson;
	private EditText editETC;
	/**
	 * Reassigned to a new dialog on every edit tap; the Modify and Cancel listeners dismiss
	 * whichever dialog is current.
	 */
	private Dialog builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);

		webview = (WebView) findViewById(R.id.webview);
		btnEdit = (LinearLayout) findViewById(R.id.edit_button);

		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setSupportZoom(true);
		WebSettings settings = webview.getSettings();
		// The page is passed below with an explicit UTF-8 charset, so non-ASCII text in the header
		// fields displays as sent.
		settings.setDefaultTextEncodingName("utf-8");
		// All four checked exceptions are only printed, so the screen still opens and the edit
		// button is still wired when the report fails.
		try {
			createReport();
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		btnEdit.setOnClickListener(this);
	}

	private void createReport() throws RowsExceededException, NumberFormatException, WriteException, IOException {
		Intent intent = getIntent();

		// The extras and all three keys must be present; a missing one throws
		// NullPointerException, which no catch here or in the callers handles.
		String position = intent.getExtras().get("position").toString();
		String targetFolder = intent.getExtras().get("targetFolder").toString();
		String selectedFolder = intent.getExtras().get("selectedFolder").toString();

		// Defaults: title "NanoEX Report", all other fields empty. The edit dialog prefills with
		// the same defaults.
		String title = getSharedPreferences("NanoEXPrefs", Context.MODE_PRIVATE).getString("TITLE", "NanoEX Report");
		String company = getSharedPreferences("NanoEXPrefs", Context.MODE_PRIVATE).getString("COMPANY", "");
		String department = getSharedPreferences("NanoEXPrefs", Context.MODE_PRIVATE).getString("DEPARTMENT", "");
		String person = getSharedPreferences("NanoEXPrefs", Context.MODE_PRIVATE).getString("PERSON", "");
		String etc = getSharedPreferences("NanoEXPrefs", Context.MODE_PRIVATE).getString("ETC", "");

		try {
			// URLEncoder writes each space as "+", which loadData would show literally, so "+" is
			// turned back into a space; a real "+" was already written as "%2B" and is untouched.
			// Example: "a+b c" becomes "a%2Bb+c" and then "a%2Bb c".
			webview.loadData(
					URLEncoder.encode(HtmlReport.makeReport(this, title, company, department, person, etc, Integer.valueOf(position)), "utf-8").
															replaceAll("\\+", " "), "text/html; charset=UTF-8", null);
		} catch (NumberFormatException e){
			// A non-numeric position is caught only for the display; the same parse for the save
			// below throws again to the caller, so neither the HTML file nor the Excel file is
			// written.
			e.printStackTrace();
		}
		// The report is built a second time for the file. Its path is targetFolder, separator,
		// selectedFolder, "/", selectedFolder + ".html", so "T" and "S" give "T/S/S.html". A
		// non-null result is treated as an error text and shown as a toast.
		String err_msg = Common.saveFile(this, HtmlReport.makeReport(this, title, company, department, person, etc, Integer.valueOf(position)), targetFolder + File.separator + selectedFolder + "/" + selectedFolder + ".html");
		if (err_msg != null) {
			Common.handler.obtainMessage(Nano_EX.MESSAGE_TOAST, err_msg).sendToTarget();
		}
		// Runs last, so an exception from the Excel step leaves the HTML file already saved and
		// the page already shown.
		ExcelReport.makeExcel(this, targetFolder, selectedFolder, title, company, department, person, etc, Integer.valueOf(position));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_button:
			// A fresh layout is inflated on each tap and the EditText fields are rebound to it, so
			// the listeners below read the dialog that is open now.
			LayoutInflater inflater = LayoutInflater.from(WebViewActivity.this);
			View decorView = inflater.inflate(R.layout.report_setting, null);
			builder = new Dialog(WebViewActivity.this, R.style.NewDialog);			
			builder.setContentView(decorView);

			btnModify = (LinearLayout)decorView.findViewById(R.id.modify_layout_btn);
			btnCancel = (LinearLayout)decorView.findViewById(R.id.cancel_layout_btn);
			editTitle = (EditText)decorView.findViewById(R.id.reporttitle_edittext);
			editCompany = (EditText)decorView.findViewById(R.id.company_edittext);
			editDepartment = (EditText)decorView.findViewById(R.id.department_edittext);
			editPerson = (EditText)decorView.findViewById(R.id.person_edittext);
			editETC = (EditText)decorView.findViewById(R.id.etc_edittext);

			editTitle.setText(getSharedPreferences("NanoEXPrefs", Context.MODE_PRIVATE).getString("TITLE", "NanoEX Report"));
			editCompany.setText(getSharedPreferences("NanoEXPrefs", Context.MODE_PRIVATE).getString("COMPANY", ""));
			editDepartment.setText(getSharedPreferences("NanoEXPrefs", Context.MODE_PRIVATE).getString("DEPARTMENT", ""));
			editPerson.setText(getSharedPreferences("NanoEXPrefs", Context.MODE_PRIVATE).getString("PERSON", ""));
			editETC.setText(getSharedPreferences("NanoEXPrefs", Context.MODE_PRIVATE).getString("ETC", ""));

			btnModify.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor = WebViewActivity.this.getSharedPreferences("NanoEXPrefs", Context.MODE_PRIVATE).edit();
					editor.putString("TITLE", editTitle.getText().toString());
					editor.putString("COMPANY", editCompany.getText().toString());
					editor.putString("DEPARTMENT", editDepartment.getText().toString());
					editor.putString("PERSON", editPerson.getText().toString());
					editor.putString("ETC", editETC.getText().toString());
					// commit writes synchronously, so createReport below already reads the new
					// values from the same preferences.
					editor.commit();

					try {
						createReport();
					} catch (RowsExceededException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (WriteException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Closes the dialog after createReport even if it failed, because its
					// exceptions are caught just above.
					builder.dismiss();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});

			// The dialog's size comes from dimension resources and is applied to its window before
			// show.
			WindowManager.LayoutParams params = builder.getWindow().getAttributes();
			Resources res = getResources();
			params.width = res.getDimensionPixelSize(R.dimen.size350_525_700);
			params.height = res.getDimensionPixelSize(R.dimen.size250_375_500);
			builder.getWindow().setAttributes(params);
			builder.show();
			break;
		}
	}
}
