/*
 * Lists the saved measurement results kept as folders under Common.PATH_ROOT and lets the user
 * open, page through, print, view as HTML, e-mail or delete them. updateList builds the row list
 * from the text file names in each folder, and tapping a row opens a detail dialog whose table is
 * filled by DetailList from that folder's comma-separated text file. The dialog's buttons all
 * share the count and selectedFolder fields, so paging with back and forth changes which result
 * the print, HTML and e-mail actions act on. sendEmail zips the chosen folder, persists the mail
 * settings to SharedPreferences and the address to the DBOpenHelper table, then sends on a worker
 * thread that reports back through emailUpdater. A long press deletes a result's folder and its
 * row.
 */
package optima.nanoex.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the saved measurement results and lets the user view, print, e-mail
 * or delete them.
 */
public class Download extends Activity {

	/**
	 * Overwritten both by updateList for each row it builds and by DataAdapter.getView for each
	 * row it draws, so it only ever holds the last CData touched.
	 */
	private CData cData;
	private Button btnBack, btnForth;// detaillist 하단의 버튼
	private LinearLayout layoutEmail, layoutPrint,layoutHtml;
	private TextView tvFileName;
	private ListView list, detailList;
	/**
	 * Holds an absolute path under external storage in the detail, back and forth handlers, but
	 * only the bare folder name ("mode date time") in the print, HTML, delete and e-mail handlers;
	 * check which form a handler expects before reusing it.
	 */
	private String selectedFolder;
	private TextView textNo, textMode, textConc, textUnit, textA260280,
			textA260, textA280, textA360, textTime;
	private DetailData tableData;

	private DBOpenHelper mDBOpenHelper;
	/**
	 * Set once the first address is inserted into an empty table, so that branch runs at most once
	 * per activity instance.
	 */
	private boolean blInsert = false;

	/**
	 * Public and static, so the list and adapter are shared with other classes and replaced each
	 * time onCreate runs.
	 */
	public static ArrayList<CData> alist;
	public static DataAdapter adapter;

	/**
	 * Replaced with a fresh list and adapter on every DetailList call, so rows from an earlier
	 * result never carry over.
	 */
	public static ArrayList<DetailData> dlist;
	public static DetailAdapter detailAdapter;

	private DetailData dData;
	/**
	 * Activity-wide flag for the extra mail settings panel; it is not reset when a new e-mail
	 * dialog opens, so it keeps the last toggle.
	 */
	private boolean blMore = false;

	/**
	 * One field shared by the send and reset flows; whichever flow ran last owns the dialog that
	 * gets dismissed.
	 */
	private Dialog pdDialog;

	private Dialog builder;

	/**
	 * Index into adapter of the result shown in the detail dialog; back and forth move it and the
	 * e-mail and HTML actions read it.
	 */
	private int count = 0;

	private final static int DIALOG_ID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listdetail);
		Log.d("", "DownloadOnCreate");
		list = (ListView) findViewById(R.id.custom_list);

		// The adapter is bound to the empty list first so updateList can fill alist in place and
		// just call notifyDataSetChanged.
		alist = new ArrayList<CData>();
		adapter = new DataAdapter(this, alist);
		list.setAdapter(adapter);

		// The database must be open before sendEmail runs, since it reads and writes the saved
		// addresses.
		mDBOpenHelper = new DBOpenHelper(this);
		mDBOpenHelper.open();
		updateList();

		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Each tap builds a new dialog and rebinds every view field to it, so the fields
				// always point at the dialog currently shown.
				builder = new Dialog(Download.this, R.style.NewDialog);

				LayoutInflater inflater = LayoutInflater.from(Download.this);
				count = position;

				View detailView = inflater.inflate(R.layout.detaillist, null);
				builder.setContentView(detailView);

				detailList = (ListView) detailView
						.findViewById(R.id.measure_listview);

				btnBack = (Button) detailView.findViewById(R.id.detail_list_back);
				btnForth = (Button) detailView
						.findViewById(R.id.detail_list_forth);
				layoutHtml = (LinearLayout) detailView
						.findViewById(R.id.layout_html);
				
				tvFileName = (TextView) detailView
						.findViewById(R.id.detail_tv_filename);
				layoutEmail = (LinearLayout) detailView
						.findViewById(R.id.layout_email);
				layoutPrint = (LinearLayout) detailView
						.findViewById(R.id.layout_print);

				textNo = (TextView) detailView.findViewById(R.id.text_no);
				textMode = (TextView) detailView.findViewById(R.id.text_mode);
				textConc = (TextView) detailView.findViewById(R.id.text_conc);
				textUnit = (TextView) detailView.findViewById(R.id.text_unit);
				textA260280 = (TextView) detailView
						.findViewById(R.id.text_a260_a280);
				textA260 = (TextView) detailView.findViewById(R.id.text_a260);
				textA280 = (TextView) detailView.findViewById(R.id.text_a280);
				textA360 = (TextView) detailView.findViewById(R.id.text_a360);
				textTime = (TextView) detailView.findViewById(R.id.text_time);

				 layoutEmail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						sendEmail(count);
					}

				});

				// For a row with mode "A", date "B" and time "C.txt" this gives external storage +
				// "/NanoEX/A B C".
				selectedFolder = Environment.getExternalStorageDirectory()
						+ File.separator + "NanoEX" + File.separator
						+ adapter.getItem(position).getMode() + " "
						+ adapter.getItem(position).getDate() + " "
						+ adapter.getItem(position).getTime().replace(".txt", "");
				Log.d("", "selectedFolder : " + selectedFolder);

				// DetailList writes into detailList and tvFileName, so it has to run after those
				// are looked up; it also fills Common's header strings, which the following lines
				// copy into the labels.
				DetailList(selectedFolder, position);

				textNo.setText(Common.strNo);
				textMode.setText(Common.strMode);
				textConc.setText(Common.strConc);
				textUnit.setText(Common.strUnit);
				textA260280.setText(Common.strA260A280);
				textA260.setText(Common.strA260);
				textA280.setText(Common.strA280);
				textA360.setText(Common.strA360);
				textTime.setText(Common.strTime);

				 layoutPrint.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The folder is rebuilt from count rather than position, so printing
							// follows the result the user paged to.
							selectedFolder = adapter.getItem(count).getMode()
									+ " " + adapter.getItem(count).getDate()
									+ " "
									+ adapter.getItem(count).getTime()
											.replace(".txt", "");
							File source = new File(Common.PATH_ROOT
									+ File.separator + "/" + selectedFolder);
							// Opening and closing the .html only checks that it exists; a missing
							// file lands in the FileNotFoundException branch, which posts a toast
							// with the folder name.
							FileInputStream finStream = 
								new FileInputStream(new File(source.getPath(), source.getName()
								+ ".html")); 
							finStream.close();

							Uri docPath = Uri.fromFile(new File(
									Common.PATH_ROOT + File.separator
											+ selectedFolder + "/"
											+ selectedFolder + ".html"));

							Log.d("", "docPath : " + docPath.toString());

							Intent printIntent = new Intent(Download.this,
									PrintDialogActivity.class);
							printIntent.setDataAndType(docPath, "text/html");

							// The title is just the file name, e.g. "A B C.html" for folder "A B
							// C".
							printIntent
									.putExtra(
											"title",
											new File(Common.PATH_ROOT
													+ File.separator + selectedFolder + "/"
													+ selectedFolder + ".html")
													.getName()/* 프린팅하는 파일 이름 */);

							startActivity(printIntent);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Common.handler.obtainMessage(Nano_EX.MESSAGE_TOAST, selectedFolder+" "+getString(R.string.message2)).sendToTarget();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});

				layoutHtml.setOnClickListener(new OnClickListener() {
					// Activity를 실행하고
					// File type의 targetFolder와 String type의 selectedFolder를 실어보낸다.
					@Override
					public void onClick(View v) {
						// The start happens on a background thread; the target activity gets the
						// root folder as a File, the folder name and the current count.
						final Thread thread = new Thread(new Runnable() {
							public void run() {
								Log.d("", "Htmlcount : " + count);
								File targetFolder = new File(Common.PATH_ROOT+File.separator);
								selectedFolder = adapter.getItem(count).getMode()
										+ " " + adapter.getItem(count).getDate()
										+ " "
										+ adapter.getItem(count).getTime()
												.replace(".txt", "");
								Log.d("", "seleletMode : " + "file://"+targetFolder+File.separator+selectedFolder+"/"+selectedFolder+".html");
								Intent printIntent = new Intent(
										Download.this, WebViewActivity.class);
								printIntent.putExtra("position", count);
								printIntent.putExtra("targetFolder", targetFolder);
								printIntent.putExtra("selectedFolder", selectedFolder);

								startActivity(printIntent);
							}
						});
						thread.start();
					}
				});

				btnBack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stops at the first row: with count 0 the test 0 - 1 != -1 fails and
						// nothing changes.
						if (count - 1 != -1) {
							count -= 1;

							selectedFolder = Environment
									.getExternalStorageDirectory()
									+ File.separator
									+ "NanoEX"
									+ File.separator
									+ adapter.getItem(count).getMode()
									+ " "
									+ adapter.getItem(count).getDate()
									+ " "
									+ adapter.getItem(count).getTime()
											.replace(".txt", "");
							DetailList(selectedFolder, count);

							textNo.setText(Common.strNo);
							textMode.setText(Common.strMode);
							textConc.setText(Common.strConc);
							textUnit.setText(Common.strUnit);
							textA260280.setText(Common.strA260A280);
							textA260.setText(Common.strA260);
							textA280.setText(Common.strA280);
							textA360.setText(Common.strA360);
							textTime.setText(Common.strTime);

						}
					}
				});

				btnForth.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stops at the last row: with three results count can reach 2, and 2 + 1 <
						// 3 fails.
						if (count + 1 < alist.size()) {
							count += 1;

							selectedFolder = Environment
									.getExternalStorageDirectory()
									+ File.separator
									+ "NanoEX"
									+ File.separator
									+ adapter.getItem(count).getMode()
									+ " "
									+ adapter.getItem(count).getDate()
									+ " "
									+ adapter.getItem(count).getTime()
											.replace(".txt", "");
							DetailList(selectedFolder, count);

							textNo.setText(Common.strNo);
							textMode.setText(Common.strMode);
							textConc.setText(Common.strConc);
							textUnit.setText(Common.strUnit);
							textA260280.setText(Common.strA260A280);
							textA260.setText(Common.strA260);
							textA280.setText(Common.strA280);
							textA360.setText(Common.strA360);
							textTime.setText(Common.strTime);

						}
					}
				});

				// The size comes from dimension resources, so it scales with the screen bucket the
				// resources define.
				final LayoutParams lp = builder.getWindow().getAttributes();
				Resources res = getResources();
				lp.width = res.getDimensionPixelSize(R.dimen.size350_525_700);
				lp.height = res.getDimensionPixelSize(R.dimen.size480_720_960);
				builder.getWindow().setAttributes(lp);
				builder.show();
			}
		});

		list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				final Dialog alertDialog;
				alertDialog = new Dialog(Download.this, R.style.NewDialog);

				LayoutInflater inflater = LayoutInflater.from(Download.this);
				View convertView = inflater
						.inflate(R.layout.custom_dialog, null);
				alertDialog.setContentView(convertView);

				LinearLayout linear_yes = (LinearLayout) convertView
						.findViewById(R.id.linear_yse_button);
				LinearLayout linear_no = (LinearLayout) convertView
						.findViewById(R.id.linear_no_button);

				linear_yes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The folder name is rebuilt from the long-pressed position, not from
						// count, so deletion follows the row the user held.
						selectedFolder = adapter.getItem(position).getMode() + " "
								+ adapter.getItem(position).getDate() + " "
								+ adapter.getItem(position).getTime().replace(".txt", "");
						Log.d("", "deletepath : " + Common.PATH_ROOT + File.separator + selectedFolder);

						File source = new File(Common.PATH_ROOT + File.separator + selectedFolder);
						// Only plain files are deleted; File.delete removes the folder itself only
						// once it is empty, so a folder holding subfolders stays on disk while its
						// row is still removed.
						final File fileList[] = source.listFiles();
						for (File file : fileList) {
							if (!file.isDirectory()) {
								file.delete();
							}
						}
						source.delete();

						// Removing by position works because alist and adapter share the same
						// order.
						alist.remove(position);

						alertDialog.cancel();
						adapter.notifyDataSetChanged();
					}
				});

				linear_no.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.cancel();
					}
				});

				Resources res = getResources();

				final LayoutParams lp = alertDialog.getWindow()
						.getAttributes();
				lp.width = res.getDimensionPixelSize(R.dimen.size300_450_600);
				lp.y = -10;
				alertDialog.getWindow().setAttributes(lp);

				alertDialog.show();
				// Returning true consumes the long press so the normal click handler does not also
				// open the detail dialog.
				return true;
			}
		});
	}

	private void sendEmail(final int count) {
		Log.d("", "sendEmail ");
		// Holds the single result folder handed to the zip step.
		ArrayList<File> list = new ArrayList<File>();

		final Dialog alertDialog;
		alertDialog = new Dialog(Download.this, R.style.NewDialog);

		LayoutInflater inflater2 = LayoutInflater.from(Download.this);
		View convertView = inflater2.inflate(R.layout.email, null);
		alertDialog.setContentView(convertView);
		alertDialog.setCancelable(true);
		final LinearLayout layoutBtMore = (LinearLayout) convertView
				.findViewById(R.id.detail_setting_layout);
		LinearLayout btMore = (LinearLayout) convertView
				.findViewById(R.id.btn_more);

		// Each tap flips the extra settings panel between visible and gone.
		btMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!blMore) {
					layoutBtMore.setVisibility(View.VISIBLE);
					blMore = true;
				} else {
					layoutBtMore.setVisibility(View.GONE);
					blMore = false;
				}
			}
		});

		final AutoCompleteTextView etAddress = (AutoCompleteTextView) convertView
				.findViewById(R.id.address_edittext);
		// Each field is prefilled from NanoEXPrefs; a missing key yields the given default, which
		// is empty here.
		etAddress.setText(getSharedPreferences("NanoEXPrefs", MODE_PRIVATE)
				.getString("Email Address", ""));
		// Saved addresses from the database feed the autocomplete dropdown of the address field.
		String[] addresses = mDBOpenHelper.getAllItemFilter();
		for (int i = 0; i < addresses.length; i++) {
			Log.d("", "deal : " + addresses[i]);
		}
		ArrayAdapter<String> addressAdapter = new ArrayAdapter<String>(
				Download.this, android.R.layout.simple_dropdown_item_1line,
				addresses);
		etAddress.setAdapter(addressAdapter);
		etAddress.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE);
		// Enter hides the soft keyboard and is consumed, so it never reaches the field as a new
		// line.
		etAddress.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					Nano_EX.hideSoftInput(Download.this, etAddress);
					return true;
				}
				return false;
			}
		});
		final EditText etUser = (EditText) convertView
				.findViewById(R.id.userid_edittext);
		etUser.setText(getSharedPreferences("NanoEXPrefs", MODE_PRIVATE)
				.getString("Email User ID", ""));
		etUser.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE);
		etUser.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					Nano_EX.hideSoftInput(Download.this, etUser);
					return true;
				}
				return false;
			}
		});

		final EditText etUserPassword = (EditText) convertView
				.findViewById(R.id.userpassword_edittext);
		etUserPassword
				.setText(getSharedPreferences("NanoEXPrefs", MODE_PRIVATE)
						.getString("Email User PW", ""));
		etUserPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE);
		etUserPassword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					Nano_EX.hideSoftInput(Download.this, etUserPassword);
					return true;
				}
				return false;
			}
		});

		final EditText etServer = (EditText) convertView
				.findViewById(R.id.server_edittext);
		// Server and port fall back to "smtp.gmail.com" and "465" when no setting is stored.
		etServer.setText(getSharedPreferences("NanoEXPrefs", MODE_PRIVATE)
				.getString("Email Server", "smtp.gmail.com"));
		etServer.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE);
		etServer.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					Nano_EX.hideSoftInput(Download.this, etServer);
					return true;
				}
				return false;
			}
		});

		final EditText etPort = (EditText) convertView
				.findViewById(R.id.port_edittext);
		etPort.setText(getSharedPreferences("NanoEXPrefs", MODE_PRIVATE)
				.getString("Email Port", "465"));
		etPort.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE);
		etPort.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					Nano_EX.hideSoftInput(Download.this, etPort);
					return true;
				}
				return false;
			}
		});

		// Holds at most one entry, the security name of the last radio choice, because each change
		// clears it before adding.
		final ArrayList<String> listArray = new ArrayList<String>();
		RadioGroup rg = (RadioGroup) convertView.findViewById(R.id.radio_group);
		final RadioButton radioSSL = (RadioButton) convertView
				.findViewById(R.id.radio_ssl);
		RadioButton button = (RadioButton) convertView
				.findViewById(R.id.radio_ttl);
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_ssl:
					listArray.clear();
					listArray.add("SSL");
					break;
				case R.id.radio_ttl:
					listArray.clear();
					listArray.add("TTL");
					break;
				default:
					break;
				}
			}
		});

		for (int i = 0; i < listArray.size(); i++) {
			String securityName = listArray.get(i);
			if (securityName.equals(getSharedPreferences("NanoEXPrefs",
					MODE_PRIVATE).getString("Email Security", "SSL"))) {
				radioSSL.setChecked(true);
				break;
			}
		}
		// A stored security of "TTL" checks the second radio button; any other stored value leaves
		// the default selection from the layout.
		if ("TTL".equals(getSharedPreferences("NanoEXPrefs", MODE_PRIVATE)
				.getString("Email Security", "SSL"))) {
			button.setChecked(true);
		}

		final EditText etSubject = (EditText) convertView
				.findViewById(R.id.subject_edittext);
		etSubject.setText(getSharedPreferences("NanoEXPrefs", MODE_PRIVATE)
				.getString("Email Subject", "NanoEX Report"));
		etSubject.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE);
		etSubject.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					Nano_EX.hideSoftInput(Download.this, etSubject);
					return true;
				}
				return false;
			}
		});

		final EditText etContent = (EditText) convertView
				.findViewById(R.id.content_edittext);
		etContent.setText(getSharedPreferences("NanoEXPrefs", MODE_PRIVATE)
				.getString("Email Content", ""));
		etContent.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE);
		// Unlike the other fields this listener returns false, so Enter still reaches the content
		// field after the keyboard is hidden.
		etContent.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					Nano_EX.hideSoftInput(Download.this, etContent);
				}
				return false;
			}
		});

		// 압축파일 생성
		File dir = new File(Common.PATH_ROOT);
		// Lists the root so older archives can be found and deleted before the new one is written.
		File[] path = dir.listFiles();

		selectedFolder = adapter.getItem(count).getMode() + " "
				+ adapter.getItem(count).getDate() + " "
				+ adapter.getItem(count).getTime().replace(".txt", "");
		Log.d("", "E-mail SelectedFolder : " + selectedFolder);

		File file = new File(Common.PATH_ROOT, selectedFolder);
		list.add(file);

		// Every .zip directly in the root is deleted first, so at most one archive from this
		// screen is left there at a time.
		for (File f : path) {
			if (f.isFile()) {
				if (f.getName().endsWith(".zip")) {
					Log.d("", "delete = " + f + ", name = " + f.getName());
					f.delete();
				}
			}
		}

		// Date dots and time colons are stripped, e.g. 3:05:09 gives "030509" after the 8-digit
		// date and an underscore; "hh" is the 12-hour clock, so morning and afternoon times share
		// names.
		Calendar measure_date = Calendar.getInstance();
		String ZipName = DateFormat.format("yyyy.MM.dd", measure_date)
				.toString().replace(".", "")
				+ "_"
				+ DateFormat.format("hh:mm:ss", measure_date).toString()
						.replace(":", "");

		CompressionUtil cu = new CompressionUtil();
		final File zippedFile = new File(Common.PATH_ROOT, ZipName + ".zip");
		try {
			FileOutputStream fos = new FileOutputStream(zippedFile);
			// The archive is written from the one-entry folder list with EUC-KR as the name
			// encoding; a failed write is only logged, and the dialog still opens.
			cu.zip(list, fos, "EUC-KR", true);
			fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		Settings.System.putInt(Download.this.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);

		// Existence is only logged here; the send path still uses zippedFile whether or not it was
		// written.
		if (zippedFile.exists()) {
			Log.e("", "uri : " + Uri.fromFile(zippedFile));
		} else {
			Log.e("", "No File");
		}

		final EditText etFiles = (EditText) convertView
				.findViewById(R.id.files_edittext);
		// Shows the archive name, which is the file later attached by path.
		etFiles.setText(zippedFile.getName());
		etFiles.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE);
		etFiles.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					Nano_EX.hideSoftInput(Download.this, v);
					return true;
				}
				return false;
			}
		});

		// Opens a small list of preset mail providers; picking one fills server and port and
		// closes the list.
		convertView.findViewById(R.id.server_btn).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						LayoutInflater inflater = LayoutInflater
								.from(Download.this);

						View view = inflater.inflate(R.layout.email_server_list,
								null);
						final ArrayList<String> arGeneral = new ArrayList<String>();
						arGeneral.add("Google");
						arGeneral.add("Naver");
						arGeneral.add("Daum");
						arGeneral.add("Nate");

						final SynTreeAdapter emailServerAdapter = new SynTreeAdapter(
								Download.this, arGeneral);

						final Dialog emailServerBuilder = new Dialog(Download.this, R.style.NewDialog);
						emailServerBuilder.setContentView(view);

						ListView email = (ListView) view
								.findViewById(R.id.email_server_list_list);
						LinearLayout serverCancelBtn = (LinearLayout) view
								.findViewById(R.id.server_cancel_button);
						serverCancelBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								emailServerBuilder.dismiss();
							}
						});

						email.setAdapter(emailServerAdapter);

						// Each preset sets its own host and port 465, then SSL is selected after
						// the if-chain.
						email.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								String strSelected = arGeneral.get(position);
								if (strSelected != null) {
									if (strSelected.equals("Google")) {
										etServer.setText("smtp.gmail.com");
										etPort.setText("465");
										for (int i = 0; i < listArray.size(); i++) {
											String securityName = listArray.get(i);
											if (securityName.equals("SSL")) {
												radioSSL.setChecked(true);
												break;
											}
										}
									} else if (strSelected.equals("Naver")) {
										etServer.setText("smtp.naver.com");
										etPort.setText("465");
										for (int i = 0; i < listArray.size(); i++) {
											String securityName = listArray.get(i);
											if (securityName.equals("SSL")) {
												radioSSL.setChecked(true);
												break;
											}
										}
									} else if (strSelected.equals("Daum")) {
										etServer.setText("smtp.daum.net");
										etPort.setText("465");
										for (int i = 0; i < listArray.size(); i++) {
											String securityName = listArray.get(i);
											if (securityName.equals("SSL")) {
												radioSSL.setChecked(true);
												break;
											}
										}
									} else if (strSelected.equals("Nate")) {
										etServer.setText("smtp.mail.nate.com");
										etPort.setText("465");
										for (int i = 0; i < listArray.size(); i++) {
											String securityName = listArray.get(i);
											if (securityName.equals("SSL")) {
												radioSSL.setChecked(true);
												break;
											}
										}
									}
									// Every listed provider takes SSL on port 465.
									radioSSL.setChecked(true);
								}
								emailServerBuilder.dismiss();
							}
						});
						final LayoutParams lp = emailServerBuilder
								.getWindow().getAttributes();
						Resources res = getResources();
						lp.width = res.getDimensionPixelSize(R.dimen.size250_375_500);
						lp.height = res.getDimensionPixelSize(R.dimen.size260_390_520);
						emailServerBuilder.getWindow().setAttributes(lp);
						emailServerBuilder.show();
					}
				});

		convertView.findViewById(R.id.email_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every value is read and trimmed at send time, so edits made after the
						// dialog opened are used.
						final String strEmailAddress = etAddress.getText()
								.toString().trim();
						Log.d("", "strEmailAddress : " + strEmailAddress);
						final String strEmailUserId = etUser.getText()
								.toString().trim();
						final String strEmailPassWord = etUserPassword.getText()
								.toString().trim();
						final String strEmailServer = etServer.getText()
								.toString().trim();
						final String strEmailPort = etPort.getText().toString()
								.trim();
						String strEmailSecurity;
						// Security is "SSL" when that radio is checked and "TTL" otherwise, so the
						// string is never empty.
						if (radioSSL.isChecked()) { // SSL가 체크될때 SSL값 들어옴
							System.out.println("SSL 들어옴");
							strEmailSecurity = "SSL";
						} else {
							strEmailSecurity = "TTL";
						}

						final String strEmailSubject = etSubject.getText()
								.toString().trim();
						final String strEmailContent = etContent.getText()
								.toString().trim();

						// All eight values must be non-empty; otherwise nothing is saved or sent
						// and the message3 toast appears.
						if (!strEmailAddress.trim().equals("")
								&& !strEmailUserId.trim().equals("")
								&& !strEmailPassWord.trim().equals("")
								&& !strEmailServer.trim().equals("")
								&& !strEmailPort.trim().equals("")
								&& !strEmailSecurity.trim().equals("")
								&& !strEmailSubject.trim().equals("")
								&& !strEmailContent.trim().equals("")) {

							if (pdDialog != null) {
								pdDialog.dismiss();
								pdDialog = null;
							}

							// Settings are committed before sending, so they prefill the next
							// dialog even if the send fails.
							SharedPreferences.Editor editor = getSharedPreferences(
									"NanoEXPrefs", MODE_PRIVATE).edit();
							editor.putString("Email Address", strEmailAddress);
							editor.putString("Email User ID", strEmailUserId);
							editor.putString("Email User PW", strEmailPassWord);
							editor.putString("Email Server", strEmailServer);
							editor.putString("Email Port", strEmailPort);
							editor.putString("Email Security",
									strEmailSecurity);
							editor.putString("Email Subject", strEmailSubject);
							editor.putString("Email Content", strEmailContent);
							editor.commit();

							String[] addresses = mDBOpenHelper.getAllItemFilter();

							Log.d("", "delal.length : " + addresses.length);

							// With an empty table the address is inserted here; the reread then
							// finds it, so the later check adds nothing. With a table holding only
							// "a" and a typed "b", this branch is skipped and the check below
							// inserts "b".
							if (!blInsert && addresses.length == 0) {
								Log.d("", "들어오니");
								mDBOpenHelper.insertColumn(strEmailAddress);
								blInsert = true;
							}

							addresses = mDBOpenHelper.getAllItemFilter();

							Log.d("", "delal2.length : " + addresses.length);
							boolean check = false;
							for (int i = 0; i < addresses.length; i++) {
								if (addresses[i].equals(strEmailAddress)) {
									check = true;
								}
							}

							if (!check) {
								mDBOpenHelper.insertColumn(strEmailAddress);
							}

							// A new progress dialog replaces any earlier one dismissed above.
							pdDialog = new Dialog(Download.this, R.style.NewDialog);
							LayoutInflater pdInflater = LayoutInflater.from(Download.this);

							View pdView = pdInflater.inflate(R.layout.progress_dialog, null);

							TextView pdText = (TextView) pdView.findViewById(R.id.pd_text);
							pdText.setText(R.string.email_send);
							pdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							pdDialog.setContentView(pdView);

							Resources pdRes = getResources();

							final LayoutParams pdLp = pdDialog
									.getWindow().getAttributes();
							pdLp.width = pdRes
									.getDimensionPixelSize(R.dimen.size200_300_400);
							pdLp.height = pdRes
									.getDimensionPixelSize(R.dimen.size100_150_200);

							pdDialog.getWindow().setAttributes(pdLp);
							pdDialog.show();

							// The progress dialog is made before the thread that dismisses it starts.
							final String security = strEmailSecurity;
							// Sending runs off the UI thread, and the final copy of the security
							// value lets the thread read it.
							new Thread() {
								public void run() {
									EmailSend emailSend = new EmailSend(
											strEmailUserId, strEmailPassWord,
											strEmailServer, strEmailPort,
											security);

									try {

										emailSend.sendMail(strEmailSubject,
												strEmailContent, strEmailUserId,
												strEmailAddress,
												zippedFile.getPath());
										// emailUpdater is created on the UI thread, so these
										// messages are handled there: 0 for success, 1 for any
										// exception.
										emailUpdater.sendEmptyMessage(0);
									} catch (Exception e) {
										e.printStackTrace();
										emailUpdater.sendEmptyMessage(1);
									}
									if (pdDialog != null) {
										pdDialog.dismiss();
										pdDialog = null;
									}
								}

							}.start();

							// The compose dialog closes at once while the send keeps running.
							alertDialog.dismiss();
						} else {
							Common.handler.obtainMessage(Nano_EX.MESSAGE_TOAST, getString(R.string.message3)).sendToTarget();
						}
					}
				});

		convertView.findViewById(R.id.cancel_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});

		convertView.findViewById(R.id.init_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Server and port fields are left untouched by the reset.
						etAddress.setText("");
						etUser.setText("");
						etUserPassword.setText("");
						etSubject.setText("");
						etContent.setText("");

						SharedPreferences.Editor editor = getSharedPreferences(
								"NanoEXPrefs", MODE_PRIVATE).edit();
						// Putting null removes each key, so the next dialog shows the defaults
						// again: empty fields, "smtp.gmail.com", "465", "SSL" and "NanoEX Report".
						editor.putString("Email Address", null);
						editor.putString("Email User ID", null);
						editor.putString("Email User PW", null);
						editor.putString("Email Server", null);
						editor.putString("Email Port", null);
						editor.putString("Email Security", null);
						editor.putString("Email Subject", null);
						editor.putString("Email Content", null);
						editor.commit();

						// Every saved address is removed, which empties the autocomplete list.
						String[] addresses = mDBOpenHelper.getAllItemFilter();
						for (int i = 0; i < addresses.length; i++) {
							mDBOpenHelper.removeAddress(addresses[i]);
						}

						// The wait dialog below is dismissed after about 500 ms by this thread.
						new Thread() {
							@Override
							public void run() {
								try {
									sleep(500);
								} catch (Exception e) {
									e.printStackTrace();
								}

							    if(pdDialog != null) {
							    	pdDialog.dismiss();
							    	pdDialog = null;
							    }
							}
						}.start();

						pdDialog = new Dialog(Download.this,R.style.NewDialog);
						LayoutInflater pdInflater = LayoutInflater.from(Download.this);

						View pdView = pdInflater.inflate(R.layout.progress_dialog, null);

						TextView pdText = (TextView) pdView.findViewById(R.id.pd_text);
						pdText.setText(R.string.init_wait);
						pdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						pdDialog.setContentView(pdView);

						Resources pdRes = getResources();

						final LayoutParams pdLp = pdDialog.getWindow()
								.getAttributes();
						pdLp.width = pdRes
								.getDimensionPixelSize(R.dimen.size200_300_400);
						pdLp.height = pdRes
								.getDimensionPixelSize(R.dimen.size100_150_200);

						pdDialog.getWindow().setAttributes(pdLp);
						pdDialog.show();

						alertDialog.dismiss();
					}
				});

		Resources res = getResources();

		final LayoutParams lp = alertDialog.getWindow().getAttributes();
		lp.width = res.getDimensionPixelSize(R.dimen.size350_525_700);
		lp.height = res.getDimensionPixelSize(R.dimen.size420_630_840);
		alertDialog.getWindow().setAttributes(lp);
		alertDialog.show();
	}

	/**
	 * Loads the result text file of a folder: the first line fills Common's header strings through
	 * TableText, each later line becomes one row of dlist. A missing or unreadable file is only
	 * logged, leaving an empty table and the header strings from the previous call.
	 */
	private void DetailList(String selectedFolder, int position) {

		dlist = new ArrayList<DetailData>();
		detailAdapter = new DetailAdapter(Download.this, dlist);
		detailList.setAdapter(detailAdapter);

		try {
			File source = new File(selectedFolder);

			// The file name swaps spaces for underscores, e.g. folder "A B C" reads "A B
			// C/A_B_C.txt".
			FileInputStream finStream = new FileInputStream(new File(source.getPath(),source.getName().replace(" ", "_")+".txt"));
			Log.d("", "finStream : " + finStream.toString());
			InputStreamReader instreamReader = new InputStreamReader(finStream, "euc-kr");
			BufferedReader bufferReader = new BufferedReader(instreamReader);
			tvFileName.setText(source.getName().replace(" ", "_")+".txt");
			String table, body;

			table = bufferReader.readLine();

			// The header line is split into 9 fields in the order no, mode, conc, unit, ratio,
			// A260, A280, A360, time.
			String[] tabletemp = Common.stringSplitter(9, table, "\\,");
			tableData = new DetailData(tabletemp[0], tabletemp[1], tabletemp[2],
					tabletemp[3], tabletemp[4], tabletemp[5], tabletemp[6],
					tabletemp[7], tabletemp[8]);
			TableText(tabletemp[0], tabletemp[1], tabletemp[2], tabletemp[3],
					tabletemp[4], tabletemp[5], tabletemp[6], tabletemp[7],
					tabletemp[8]);

			// Reads until readLine returns null; each line is split into the same 9 fields as the
			// header.
			while (true) {
				body = bufferReader.readLine();
				if (body == null) {
					break;
				} else {
					Log.d("", "body : " + body);
					String[] temp = Common.stringSplitter(9, body, "\\,");
					for (int i = 0; i < temp.length; i++) {
						Log.d("", "temp " + temp[i]);
					}
					dData = new DetailData(temp[0], temp[1], temp[2], temp[3],
							temp[4], temp[5], temp[6], temp[7], temp[8]);
					dlist.add(dData);

				}
			}
			bufferReader.close();
			instreamReader.close();
			finStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Runs even after an error so the list shows whatever rows were read.
		detailAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies the nine header values into Common's static strings, which the detail dialog then
	 * shows as column labels.
	 */
	public void TableText(String no, String mode, String conc, String unit,
			String a260a280, String a260, String a280, String a360, String time) {
		Common.strNo = no;
		Common.strMode = mode;
		Common.strConc = conc;
		Common.strUnit = unit;
		Common.strA260A280 = a260a280;
		Common.strA260 = a260;
		Common.strA280 = a280;
		Common.strA360 = a360;
		Common.strTime = time;
	}

	// list 생성 및 객체 생성
	private void updateList() {

		// Rebuilds alist from disk: each non-.zip entry in the root is scanned for text files, and
		// each file name becomes one row. Runs from onCreate and again from onResume, so the list
		// reloads whenever the screen returns.
		if (alist != null) {
			alist.clear();
		}

		// The root folder is created when absent, so a first run shows an empty list.
		File source = new File(Common.PATH_ROOT);

		if (!source.exists()) {
			source.mkdirs(); // 디렉토리 생성
		}
		File[] fileList = source.listFiles();

		// Any NullPointerException during the scan ends it silently, keeping the rows added so
		// far.
		try {
			for (int i = 0; i < fileList.length; i++) {
				Log.d("", "fileList : " + fileList[i]);
				// The test matches ".zip" anywhere in the path, so only non-archive entries are
				// scanned.
				if (!fileList[i].toString().contains(".zip")) {
					File[] txtFiles = fileList[i].listFiles(new TxTFilter()); 
					if(txtFiles != null && txtFiles.length > 0) {
						for(File file : txtFiles) {
							// Names split on underscores, e.g. "A_B_C.txt" gives mode "A", date
							// "B" and time "C.txt"; the ".txt" is stripped later for display and
							// folder names.
							String values[] = file.getName().split("_");
							
							Log.d("", "values : " + values[0]+values[1]+values[2]);
							
							cData = new CData(values[0], values[1], values[2]);
							alist.add(cData);
						}
					}
				}
			}
		} catch (NullPointerException e) {
		}

		// Compares only the date text, ignoring case; rows with equal dates keep their scan order.
		Comparator<CData> comparator = new Comparator<CData>() {

			@Override
			public int compare(CData object1, CData object2) {
				return object1.getDate().compareToIgnoreCase(object2.getDate());
			}
		};

		// Sorting ascending and then reversing gives newest date first; ties end up in reverse
		// scan order.
		Collections.sort(alist, comparator);
		Collections.reverse(alist);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows one saved result per row as mode, date and time, with the ".txt" suffix dropped from
	 * the time.
	 */
	public class DataAdapter extends ArrayAdapter<CData> {
		private LayoutInflater mInflater;

		public DataAdapter(Context context, ArrayList<CData> object) {
			super(context, 0, object);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			View view = v;
			if (view == null) {
				view = mInflater.inflate(R.layout.result_list, null);
			}

			// Writes the row's item into the outer cData field as a side effect.
			cData = getItem(position);

			if (cData != null) {
				TextView tv1 = (TextView) view.findViewById(R.id.textView1);
				TextView tv2 = (TextView) view.findViewById(R.id.textView2);
				TextView tv3 = (TextView) view.findViewById(R.id.textView3);
				tv1.setText(cData.getMode());
				tv2.setText(cData.getDate());
				tv3.setText(cData.getTime().replace(".txt", ""));
			}

			return view;
		}

	}

	/**
	 * Draws the nine columns of each parsed line of the result file, striping rows.
	 */
	public class DetailAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<DetailData> items;
		private LayoutInflater inflater;

		public DetailAdapter(Context _context, ArrayList<DetailData> _items) {
			this.context = _context;
			this.items = _items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public DetailData getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			View view = v;
			if (view == null) {
				inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.info_detail_list, null);
			}

			dData = getItem(position);

			if (dData != null) {
				TextView tv1 = (TextView) view.findViewById(R.id.text1);
				TextView tv2 = (TextView) view.findViewById(R.id.text2);
				TextView tv3 = (TextView) view.findViewById(R.id.text3);
				TextView tv4 = (TextView) view.findViewById(R.id.text4);
				TextView tv5 = (TextView) view.findViewById(R.id.text5);
				TextView tv6 = (TextView) view.findViewById(R.id.text6);
				TextView tv7 = (TextView) view.findViewById(R.id.text7);
				TextView tv8 = (TextView) view.findViewById(R.id.text8);
				TextView tv9 = (TextView) view.findViewById(R.id.text9);
				tv1.setText(String.valueOf(dData.getId()));
				tv2.setText(dData.getMode());
				tv3.setText(dData.getConc());
				tv4.setText(dData.getUnit());
				tv5.setText(dData.getRatio());
				tv6.setText(dData.gets260());
				tv7.setText(dData.gets280());
				tv8.setText(dData.gets360());
				tv9.setText(dData.getTime());
			}

			// Even rows are white and odd rows light grey, rgb(234, 234, 234).
			if (position % 2 == 0) {
				view.setBackgroundColor(Color.WHITE);
			} else {
				view.setBackgroundColor(Color.rgb(234, 234, 234));
			}

			return view;
		}
	}

	/**
	 * Shows the preset mail provider names, one text view per row.
	 */
	class SynTreeAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<String> items;
		private LayoutInflater inflater;

		public SynTreeAdapter(Context _context, ArrayList<String> _treeItems) {
			this.context = _context;
			this.items = _treeItems;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public String getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.mail_server, null);
			}

			TextView txtName = (TextView) convertView.findViewById(R.id.text1);
			txtName.setText(items.get(position));

			return convertView;
		}
	}

	/**
	 * Turns the send thread's result into a toast through Common.handler: 0 posts message4, 1
	 * posts message5, anything else is ignored.
	 */
	private Handler emailUpdater = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Common.handler.obtainMessage(Nano_EX.MESSAGE_TOAST, getString(R.string.message4)).sendToTarget();
				break;
			case 1:
				Common.handler.obtainMessage(Nano_EX.MESSAGE_TOAST, getString(R.string.message5)).sendToTarget();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// Reloads the list before the superclass call, so folders deleted or added elsewhere show
		// on return.
		updateList();
		super.onResume();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key release by BackMethod.Back and consumed; every other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackMethod.Back(Download.this);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

}
