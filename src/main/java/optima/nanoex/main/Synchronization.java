/*
 * Lets the user pull a list of entries and save chosen ones as text files under Common.PATH_ROOT.
 * Tapping the sync area, only while Common.inStream is set, runs BluetoothCommads.ReadStream on a
 * worker thread and then posts UPDATE_LIST, so updateSynTree rebuilds the static treeItems from
 * BluetoothCommads.values on the UI thread, and downloadBL is set. Tapping download needs that
 * finished sync and at least one checked row; a worker thread then runs Download, which joins each
 * checked row's fields into a name, and Save, which makes one folder per name and writes a .txt
 * file in it. Status and errors go to Common.handler as toast or tab-change messages.
 */
package optima.nanoex.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import jxl.write.WriteException;

public class Synchronization extends Activity implements View.OnClickListener {

	/**
	 * Static and replaced on every onCreate; treeAdapter wraps this same list object, so
	 * updateSynTree only has to clear and refill it and then call notifyDataSetChanged.
	 */
	public static ArrayList<SynTreeItem> treeItems;
	private SynTreeItem treeItem;
	public static SynTreeAdapter treeAdapter;
	private ListView listFile;

	/**
	 * cbBL is recomputed on each download tap. downloadBL starts false and turns true only when a
	 * sync thread ends; being static, it keeps its value while the class stays loaded, even across
	 * new activity instances.
	 */
	public static boolean cbBL = false;
	public static boolean downloadBL = false;
	public static int checkPosition = 0;

	private LinearLayout layoutSync;
	private LinearLayout layoutDownload;
	/**
	 * Holds the pieces of the value most recently split by updateSynTree; nothing else in this
	 * class reads it.
	 */
	public static String[] listvalues;
	private String[] strSaveName;
	private File[] targetFolder;
	/**
	 * The only message code this class's handler reacts to; any other code falls through to
	 * super.handleMessage.
	 */
	private final int UPDATE_LIST = 1;
	public static Dialog SyncPd;

	/**
	 * Built with the no-argument Handler constructor while the activity is being created, so it is
	 * bound to that thread's looper and updateSynTree runs there rather than on the sync worker
	 * thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_LIST:
					updateSynTree();
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.synchronization);
		Log.d("","synchronization onCreate");
		
		// The list and its adapter must exist before the ListView is bound and before any sync can
		// post UPDATE_LIST, since updateSynTree assumes both are set.
		treeItems = new ArrayList<SynTreeItem>();	
		treeAdapter = new SynTreeAdapter(this, treeItems);

		listFile = (ListView)findViewById(R.id.syn_list);
		listFile.setAdapter(treeAdapter);

		layoutDownload = (LinearLayout)findViewById(R.id.layout_download);
		layoutSync = (LinearLayout)findViewById(R.id.layout_synchroniza);

		layoutSync.setOnClickListener(this);
		layoutDownload.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_synchroniza:

			// Without an input stream no dialog or thread starts; the user only sees the message10
			// toast.
			if(Common.inStream!=null){

				SyncPd = new Dialog(this, R.style.NewDialog);
				LayoutInflater inflater = LayoutInflater.from(Synchronization.this);
				View decorView = inflater.inflate(R.layout.progress_dialog, null);
				TextView textView = (TextView)decorView.findViewById(R.id.pd_text);
				textView.setText(R.string.synchronizing);
				SyncPd.requestWindowFeature(Window.FEATURE_NO_TITLE);
				SyncPd.setContentView(decorView);
				Resources res=getResources();
				WindowManager.LayoutParams params=SyncPd.getWindow().getAttributes();
				params.width=res.getDimensionPixelSize(R.dimen.size200_300_400);
				params.height=res.getDimensionPixelSize(R.dimen.size100_150_200);
				SyncPd.getWindow().setAttributes(params);
				SyncPd.show();


				// The dismiss, the UPDATE_LIST post and downloadBL = true all run after ReadStream
				// returns or throws, because both catches only print, so a failed read still
				// enables download.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							BluetoothCommads.ReadStream();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}


						// The list is rebuilt through the handler instead of here because
						// updateSynTree changes the adapter's data, which the ListView expects on
						// the UI thread.
						handler.sendEmptyMessage(UPDATE_LIST);
						SyncPd.dismiss();
						downloadBL = true;


					}
				}).start();

			}else{

				Common.handler.obtainMessage(Nano_EX.MESSAGE_TOAST, getString(R.string.message10)).sendToTarget();
			}


			break;
		case R.id.layout_download:
			// Download is refused with message12 until a sync thread has finished at least once.
			if(downloadBL){

				cbBL = false;

				// Scans every row with no early exit; a single checked row is enough to set cbBL.
				for(int i = 0; i < treeItems.size(); i++){

					if(treeItems.get(i).isCheck()){
						cbBL = true;	
					}
				}

				System.err.print("체크박스 상태 확인 : "+cbBL);

				if(cbBL){

					final Dialog downloadPd = new Dialog(this, R.style.NewDialog);
					LayoutInflater inflater = LayoutInflater.from(Synchronization.this);
					View decorView = inflater.inflate(R.layout.progress_dialog, null);
					TextView textView = (TextView)decorView.findViewById(R.id.pd_text);
					textView.setText(R.string.downloading);
					downloadPd.requestWindowFeature(Window.FEATURE_NO_TITLE);
					downloadPd.setContentView(decorView);
					Resources res=getResources();
					WindowManager.LayoutParams params=downloadPd.getWindow().getAttributes();
					params.width=res.getDimensionPixelSize(R.dimen.size200_300_400);
					params.height=res.getDimensionPixelSize(R.dimen.size100_150_200);
					downloadPd.getWindow().setAttributes(params);
					downloadPd.show();

					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Common.inStream is tested again on the worker thread; if it is
								// now null, the dialog closes and message10 is shown instead of
								// downloading.
								if(Common.inStream!=null){

									Download();	
									downloadPd.dismiss();
									// Sent only after Download returns normally; a WriteException
									// jumps to the catch, so neither the dismiss nor this tab
									// change happens.
									Common.handler.obtainMessage(Nano_EX.Tabchange, 2, 0).sendToTarget();
								}else{
									downloadPd.dismiss();
									Common.handler.obtainMessage(Nano_EX.MESSAGE_TOAST, getString(R.string.message10)).sendToTarget();								
								}
							} catch (WriteException e) {
								e.printStackTrace();
							}

						}
					}).start();


				}else{

					Common.handler.obtainMessage(Nano_EX.MESSAGE_TOAST, getString(R.string.message11)).sendToTarget();

				}



			}else{

				Common.handler.obtainMessage(Nano_EX.MESSAGE_TOAST, getString(R.string.message12)).sendToTarget();

			}

			break;
		}
	}

	/**
	 * strSaveName is indexed like the adapter. Unchecked rows stay null, and Save skips them.
	 * Example: a row made from "A_B_C.txt" holds "A ", "B ", "C ", so its name is "A B C ".
	 */
	private void Download() throws WriteException{
		strSaveName = new String[treeAdapter.getCount()];

		for(int i = 0; i<treeAdapter.getCount(); i++){

			Log.d("","treeAdapter.getCount()"+treeAdapter.getCount());

			if(treeAdapter.getItem(i).isCheck()){
				strSaveName[i] = treeAdapter.getItem(i).getName() + treeAdapter.getItem(i).getDate() + treeAdapter.getItem(i).getCount();


				for(int j = 0; j < strSaveName.length; j++){	
					Log.d("","strSaveName : " + strSaveName[j]);
				}				
			}
		}

		Save(strSaveName);

		// Checked after Save; when the list is empty the name array holds no entries, so Save
		// writes nothing and only this message13 toast appears.
		if(treeItems.size() == 0){

			Common.handler.obtainMessage(Nano_EX.MESSAGE_TOAST, getString(R.string.message13)).sendToTarget();
		}

	}

	/**
	 * Each non-null name gets a folder under the root, and any files already in it are deleted
	 * first. FileDownload receives the name before spaces become underscores. Whatever is in
	 * BluetoothCommads.fileContents is then written as EUC-KR text. Example: "A B C " gives folder
	 * "A B C " holding "A_B_C_.txt".
	 */
	private void Save(String[] name) throws WriteException{

		// Parallel to name: index i holds the folder for name[i], and stays null for unchecked
		// rows.
		targetFolder = new File[name.length];

		for (int i = 0; i < name.length; i++){

			if(name[i] != null)
			{	
				// ".csv" is removed wherever it occurs in the name, not only at the end: "X.csv 1
				// 2 " gives folder "X 1 2 ".
				targetFolder[i] = new File(Common.PATH_ROOT +File.separator+ name[i].replace(".csv", ""));

				Log.d("","targetFolder "+targetFolder[i]);

				// A name that resolves outside the root, for example one holding "../", is skipped
				// before any folder is made or cleared.
				if(!isUnderRoot(targetFolder[i])){
					continue;
				}

				if(!targetFolder[i].exists()){
					targetFolder[i].mkdirs();
				}
				else{
					// Only plain files and empty subfolders go away here; File.delete returns
					// false for a subfolder that still has content, so it stays.
					for (File f : targetFolder[i].listFiles()){
						f.delete();
					}
				}	

				BluetoothCommads.FileDownload(name[i]);

				try
				{		
					if(!"".equals(name[i])&&name[i] != null )
					{	
						Log.d("","name "+ i + " : " + name[i]);
						// Underscores are applied only to the file name; the folder made above
						// keeps the spaces.
						name[i]=name[i].replace(" ", "_");

						File targetFile = new File (targetFolder[i]+File.separator+ name[i].replace(".csv", "") + ".txt" );
						// Tested again because this path is built from the changed name, not the
						// folder's.
						if(!isUnderRoot(targetFile)){
							continue;
						}

						FileOutputStream foutStream = new FileOutputStream(targetFile);

						// 같은 파일이 있으면, 데이터 넣어주기..
						OutputStreamWriter outstreamWriter = new OutputStreamWriter(foutStream, "euc-kr");
						outstreamWriter.append(BluetoothCommads.fileContents);

						outstreamWriter.flush(); // 버퍼의 내용을 출력
						outstreamWriter.close();
						foutStream.close();			
					}
				}		
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}	
	}

	/**
	 * Compares canonical paths, so "." and ".." and symbolic links are resolved before the prefix
	 * test. The base gets a trailing separator so a sibling such as "/d/root2/x" does not pass for
	 * base "/d/root" (prefix "/d/root/"). An IOException returns false, which makes Save skip that
	 * entry.
	 */
	private static boolean isUnderRoot(File target) {
		try {
			String basePath = new File(Common.PATH_ROOT + File.separator).getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** SynTree Adapter */
	class SynTreeAdapter extends BaseAdapter {

		private Context context;
		/**
		 * The same list object the activity passed in, not a copy, so changes to treeItems show up
		 * after notifyDataSetChanged.
		 */
		private ArrayList<SynTreeItem> items;
		private LayoutInflater inflater;

		public SynTreeAdapter (Context context, ArrayList<SynTreeItem> items)
		{
			this.context=context;
			this.items=items;
		}

		public int getCount()
		{ 
			return items.size(); 
		}

		public SynTreeItem getItem(int position) 
		{ 
			return items.get(position); 
		}
		
		public long getItemId(int position) 
		{ 
			return position; 
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 처음 생성할 때 inflate 시킨다.
			if(convertView == null){
				// Inflates only when the ListView offers no recycled row; a recycled row is
				// rebound below.
				inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.explorer_listitem, null);
			}

			// 체크 박스 버튼을 클릭/클릭 해제 시 해당 배열의 상태를 변경한다.
			final View row = convertView;
			final CheckBox chkSelect = (CheckBox)convertView.findViewById(R.id.technel_explorer_chk_select);

			// checkBox에 focus가 가지 않게 설정한다.
			chkSelect.setFocusable(false);

			// Set from the model on every bind, because a recycled row still shows the colour of
			// whatever item it showed before.
			changeBackground(context, convertView, items.get(position).isCheck());

			// The new listener is installed before setChecked below; otherwise the listener left
			// on a recycled row would fire for its old position and write this row's state into
			// the wrong item.
			chkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Stores the state in the item, which is what the download tap and Download
					// read, so a checkbox's state survives scrolling.
					items.get(position).setCheck(isChecked);
					changeBackground(context, row, isChecked);
					checkBoxBoolean(position);

				}
			});
			if(items.get(position).isCheck()){
				chkSelect.setChecked(true);
			}
			else{ 
				chkSelect.setChecked(false);
			}

			TextView txtName = (TextView)convertView.findViewById(R.id.explorer_name);
			txtName.setText(items.get(position).getName());

			TextView txtDate = (TextView)convertView.findViewById(R.id.explorer_date);
			txtDate.setText(items.get(position).getDate());

			TextView txtCount = (TextView)convertView.findViewById(R.id.explorer_count);
			txtCount.setText(items.get(position).getCount());

			return convertView;
		}

		private void changeBackground(Context context, View convertView, boolean check) {
			if(check) {
				// Checked rows are light grey, unchecked rows white.
				convertView.setBackgroundColor(Color.rgb(213, 213, 213));
			} else {
				convertView.setBackgroundColor(Color.WHITE);
			}
		}	
	}

	class SynTreeItem {

		/**
		 * The string fields hold display text; rows built by updateSynTree carry a trailing space
		 * on each.
		 */
		private boolean isCheck;
		private String name;
		private String date;
		private String count;

		public SynTreeItem (boolean isCheck, String name, String date, String count){	
			this.isCheck=isCheck;			
			this.name=name;
			this.date=date;
			this.count=count;
		}

		public boolean isCheck(){
			return isCheck;
		}

		public void setCheck(boolean isCheck){
			this.isCheck = isCheck;
		}

		public String getName(){
			return name;
		}

		public void setName(String name){
			this.name=name;
		}

		public String getDate(){
			return date;
		}

		public void setDate(String date){
			this.date=date;
		}

		public String getCount(){
			return count;
		}

		public void setCount(String count){
			this.count=count;
		}

	}

	// list view에 항목 등록 하기.
	private void updateSynTree(){

		// Cleared first so a repeated sync replaces the rows instead of appending duplicates.
		treeItems.clear();

		Log.d("","initBL : "+BluetoothCommads.initBL);

		// When initBL is false the list stays empty and the view is refreshed to show that.
		if(BluetoothCommads.initBL){

			for(int x=0; x<BluetoothCommads.values.length; x++) {

				Log.d("", "values[" + x + "]" + BluetoothCommads.values[x]);
				// Each value needs at least three "_"-separated pieces, or listvalues[1] or
				// listvalues[2] throws ArrayIndexOutOfBoundsException.
				listvalues = BluetoothCommads.values[x].split("_");


				// An empty value, or one starting with "_", splits to an empty first piece and
				// adds no row.
				if (!listvalues[0].equals("")) {

					for (int i = 0; i < listvalues.length; i++) {
						Log.d("", "listvalues[" + i + "]" + listvalues[i]);

						// Only pieces 0 to 2 are used, so one item is added per value:
						// "P1_0412_3.txt" gives name "P1 ", date "0412 ", count "3 ".
						treeItem = new SynTreeItem(false, listvalues[0]+" ", listvalues[1]+" ", listvalues[2].replace(".txt"," "));
					}
					treeItems.add(treeItem);
				}
			}
			treeAdapter.notifyDataSetChanged();

		}else{

			treeAdapter.notifyDataSetChanged();
		}
	}

	private int checkBoxBoolean(int position){
		return position;
	}
	
	/**
	 * Returning true marks the back key as handled, so super.onKeyUp's default back handling does
	 * not run and BackMethod.Back decides what happens.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {	

			BackMethod.Back(Synchronization.this);
			return true;
		}
		else {

			return super.onKeyUp(keyCode, event);
		}
	}

}
