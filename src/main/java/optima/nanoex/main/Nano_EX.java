/*
 * Runs the app's main screen: a tab host with four embedded screens, a cover layout shown until
 * the first Bluetooth attempt settles, and the code that finds and connects to the device. Startup
 * shows a loading dialog, builds the shared handler and the tabs, tears down any old link, and two
 * seconds later asks for Bluetooth to be on. A saved valid MAC address is connected directly;
 * otherwise discovery runs and mReceiver collects matching devices, connecting at once to a single
 * match or offering a choice for several. Connection states, toasts and tab switches arrive as
 * messages on the handler stored in Common.handler, which updates the status icon and removes the
 * cover. The link itself lives in static Common fields that stopBluetooth closes and nulls.
 */
package optima.nanoex.main;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 컨넥션 정보 설정과 컨넥션 생성 등에 사용되는 메인 class 입니다.
 * 4개의 화면에 사용되는 클래스의 contentView를 TabHost에 넣고
 * 하단에 위치한 탭으로 화면을 전환합니다. 
 */
public class Nano_EX extends ActivityGroup {
	private static final int DISCOVERY_REQUEST = 1;
	/**
	 * Request code for the system enable-Bluetooth prompt; onActivityResult matches it to retry
	 * the connection or give up.
	 */
	private static final int ENABLE_REQUEST = 2;
	final String TAG = "Nano_Q";


	public static final String TOAST = "toast";	

	// Handler message types

	public static final int Tabchange = 0;
	/**
	 * Message codes handled by the handler built in handlerSetting; for MESSAGE_STATE_CHANGE, arg1
	 * carries a BluetoothConnection state.
	 */
	public static final int MESSAGE_STATE_CHANGE = 3;
	/** 메시지의 핸들러의 선언 */
	public static final int MESSAGE_DEVICE_NAME = 4;
	/**
	 * For this code, msg.obj holds the text shown in the custom toast.
	 */
	public static final int MESSAGE_TOAST = 5;

	/** 지정 디바이스 선언 */
	public static final String KEY_NAME = "device_name";

	/**
	 * Set from the MESSAGE_DEVICE_NAME bundle under KEY_NAME and read only in a log line.
	 */
	private String mConnectedDeviceName = null;
	/**
	 * MAC address read from preferences in connectToDevice; empty when none was saved.
	 */
	private String address="";

	/** 토스트 관련된 객체 선언 */
	private Toast toast;
	/**
	 * One TextView is reused as the view of the shared toast, and each MESSAGE_TOAST replaces its
	 * text.
	 */
	private TextView toastText;

	/** 대화 객채 */
	private Dialog backDialog;

	/** 블루투스의 상태선언을 위한 객체 */
	private ImageView ivBluetoothState;
	/**
	 * Swapped into ivBluetoothState by the handler as the link connects or drops.
	 */
	private BitmapDrawable bdBluetoothConnected;
	private BitmapDrawable bdBluetoothDisconnected;

	/** 각화면의 기본 뷰로 지정하기 위한  */
	private View homeView, syncView, downloadView, settingView;
	/** 최초의 시작화면 디자인 */
	private RelativeLayout coverLayout;
	/** TabHost 객체 선언 */
	private TabHost tabHost;
	/** 탭바의 선택된 이미지 선언 */
	private ImageView ivHome, ivSync, ivDownload, ivSetting;
	/** 탭바의 텍스트 뷰 선언 */
	private TextView tvHome, tvSync, tvDownload, tvSetting;
	/** 탭바 아래에 바선언 레이아웃 */
	private LinearLayout tabLineLayout;
	/** 화면 크기별 치수를 가져오기 위한 리소스 객체 */
	private Resources res;
	/** Nano Q의 설정값을 위한 객체 선언 */
	private SharedPreferences prefs;

	/** 시작할때 로딩이미지 */
	private CustomDialog customDialog;

	/** 블루투스 filter를 위한 객체 선언 */
	private IntentFilter filter;

	/** 디바이스 list 선언 */
	private ArrayList<String> deviceList = new ArrayList<String>();

	/**
	 * Gate for the no-device toast when discovery ends: 1 allows it, and a connect started from
	 * discovery sets it to 0; in this class it never returns to 1 once set to 0, so later empty
	 * discoveries stay silent.
	 */
	private int count = 1;

	/**
	 * 리시버 객체 생성
	 * 
	 * 여기에서 디바이스를 찾고 페어링 된 디바이스가 널이 아닌경우 
	 * 디바이스 리스트에 담고 마지막에 컨넥션을 바로 날리면서 페어링을 연결한다.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "브로드캐스트 리시브");
			// A found device is kept only if its name equals Common.DEVICE and its address is not
			// yet in deviceList, so repeated broadcasts for one device add it once.
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				try {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);


					if(device!=null){

						// A device with no name makes getName() return null; the resulting
						// exception is swallowed by the empty catch, so such devices are skipped.
						if(device.getName().equals(Common.DEVICE)){

							for(int i=0;i<deviceList.size(); i++){


								if(deviceList.get(i).equals(device.getAddress())){

									Log.d(TAG, "디바이스 주소 : "+device.getAddress());
									return;

								}
							}

							deviceList.add(device.getAddress());

						}
					}
				} catch(Exception e){

				}

			}

			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

				// Discovery has ended, and the next step depends on how many matching addresses
				// were collected.
				System.out.println("count : "+count);
				// No match: the toast shows only while count is 1, and the cover is still dropped
				// so the tabs appear.
				if(deviceList.size()==0){

					if(count==1){
						Common.handler.obtainMessage(MESSAGE_TOAST, getString(R.string.message8)).sendToTarget();
						count=1;
					}

					/** UI 변경 */
					removeCover();

				}else if(deviceList.size()==1){//만약에 리스트가 1개이면 바로 연결을 시킨다.


					Log.d(TAG, "size=1, 주소 = "+deviceList.get(0));

					// Exactly one match connects without asking, and count goes to 0.
					BluetoothDevice device = Common.mBTAdapter.getRemoteDevice(deviceList.get(0));
					Common.mBTConnection.connect(device);
					count=0;
				
				}else{

					// Two or more matches are copied into an array for a non-cancelable dialog, so
					// the user must pick one; the copy is needed because deviceList is cleared
					// below, before any click can arrive.
					final String item[]=new String[deviceList.size()];
					deviceList.toArray(item);

					new AlertDialog.Builder(Nano_EX.this)
					.setTitle(R.string.select_connect)
					.setCancelable(false)
					.setItems(item, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							BluetoothDevice device = Common.mBTAdapter.getRemoteDevice(item[which]);
							Common.mBTConnection.connect(device);
							count=0;
						}

					})
					.show();

				}

				// Cleared at every discovery end so the next discovery starts empty; the dialog
				// above keeps its own copy.
				deviceList.clear();



			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {


				// The device's own disconnect, or any while no socket is open, clears the shared
				// connection, socket and streams. Another device (e.g. a headset) leaves the link up.
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (Common.mBTSocket == null
						|| device.getAddress().equals(Common.mBTSocket.getRemoteDevice().getAddress())) {
					stopBluetooth();
				}

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		res = getResources();
		/** 로딩이미지 설정 */
			customDialog = CustomDialog.show(this, false, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});

		/**
		 * 블루투스 필터 생성 및 등록
		 * 
		 * 디바이스를 찾기 위한
		 */
		filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		// Discovery results and ACL disconnects reach mReceiver only through this filter, which
		// onResume registers.

		/** 디바이스 사이즈에 맞게 토스트 객체 변경 */
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// Pixel dimension divided by display density; for 180 px at density 2.0 the offset is 90,
		// and the same division sizes the toast text.
		toast.setGravity(Gravity.BOTTOM, 0, (int) (res.getDimensionPixelSize(R.dimen.size90_135_180)/res.getDisplayMetrics().density));
		toastText = new TextView(this);
		toastText.setText("");
		toastText.setTextColor(Color.WHITE);
		toastText.setTextSize(res.getDimensionPixelSize(R.dimen.size15_22_30)/res.getDisplayMetrics().density);
		toastText.setBackgroundResource(R.drawable.toast_frame);
		/** UI 선언 */
		coverLayout = (RelativeLayout) findViewById(R.id.cover_layout);
		tabLineLayout = (LinearLayout) findViewById(R.id.tab_line_layout);
		tabHost = (TabHost) findViewById(R.id.TabHost);
		ivBluetoothState = (ImageView) findViewById(R.id.bluetooth_state);
		bdBluetoothConnected = (BitmapDrawable) getResources().getDrawable(R.drawable.bluetooth_state_true);
		bdBluetoothDisconnected = (BitmapDrawable) getResources().getDrawable(R.drawable.bluetooth_state_false);

		// Handler comes first so later toasts have a target; tabs come next, since the handler's
		// Tabchange case and removeCover use tabHost.
		handlerSetting();
		tabSetting();

		// Drops a connection still held in the static Common fields, so bluetoothEnable builds a
		// fresh BluetoothConnection.
		if(Common.mBTConnection!=null){
			stopBluetooth();
		}


		// Bluetooth start waits two seconds on the main thread while the loading dialog shows.
		new Handler().postDelayed(new Runnable() {
			
			public void run() {
				bluetoothEnable();
			}
		}, 2000);
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		// Paired with the registration in onResume, so discovery and disconnect broadcasts are
		// handled only while this screen is in the foreground.
		unregisterReceiver(mReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume"); 
		registerReceiver(mReceiver, filter);
		super.onResume();
	}



	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy"); 

		// Closes the shared link when the activity goes away.
		stopBluetooth();

		super.onDestroy();
	}

	/**
	 * 
	 * 블루투스 연결과 소켓, 스트림을 닫고
	 * 연결 해제 대화상자가 있으면 닫는다.
	 */
	private void stopBluetooth(){

		Log.d(TAG, "stopBluetooth : 블루투스 스탑");


		if(Common.mBTConnection!=null){
			// Each shared object is stopped or closed, then nulled; a null Common.mBTConnection
			// makes bluetoothEnable create a new one next time.
			Common.mBTConnection.stop();

			Common.mBTConnection = null;
		}

		if(Common.mBTSocket!=null){

			// Close failures are only printed; the field is still nulled and the remaining streams
			// are still closed.
			try{
				Common.mBTSocket.close();


			} catch(IOException e){
				e.printStackTrace();
			}

			Common.mBTSocket = null;
		}

		if(Common.inStream!=null){

			try {
				Common.inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			Common.inStream=null;
		}

		if(Common.outStream!=null){

			try {
				Common.outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			Common.outStream = null;
		}

		// Forgets collected discovery addresses so a later discovery starts empty.
		deviceList.clear();
		// When pdDisconnect is set, Setting.reconnectbtn must be set too.
		if(Setting.pdDisconnect!=null){
			Setting.pdDisconnect.dismiss();
			Setting.reconnectbtn.setEnabled(true);
		}
	}

	/**
	 * 
	 * 블루투스 연결상태에 따라 UI 변경
	 * 
	 * 세팅탭에서 MAC ADDRESS 값 셋팅
	 */
	private void removeCover(){
		Log.d(TAG, "removeCover : UI 교체");

		// The cover swap is started only while the cover is visible.
		if(coverLayout.getVisibility()==View.VISIBLE){

			Thread changeDesign = new Thread(new Runnable() {

				public void run() {

					try {
						// Background thread waits two seconds, dismisses the loading dialog, then
						// posts the visibility change to the UI thread, where views may be
						// changed.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(customDialog !=null && customDialog.isShowing()){

						customDialog.dismiss();
					}

					runOnUiThread(new Runnable() {

						public void run() {
							tabHost.setVisibility(View.VISIBLE);
							coverLayout.setVisibility(View.GONE);
						}
					});

				}
			});

			changeDesign.start();

		}


		// When Setting has asked for a refresh through blSetting, this fills its address and name
		// fields from the open socket or with "Not connected", closes its progress dialog and
		// clears the flag; while Common.inStream is null nothing happens and the flag stays set.
		if(Setting.blSetting){
			Log.d("","blSetting");
			if(Common.inStream!=null){
				if(Common.mBTConnection.getState()==BluetoothConnection.STATE_CONNECTED){
					Log.d(TAG, "address = "+Common.mBTSocket.getRemoteDevice().getAddress()+", name = "+Common.mBTSocket.getRemoteDevice().getName());

					Setting.mac_address.setText(Common.mBTSocket.getRemoteDevice().getAddress());
					Setting.device_name.setText(Common.mBTSocket.getRemoteDevice().getName());
				}else{
					Setting.mac_address.setText("Not connected");
					Setting.device_name.setText("Not connected");
				}
				Setting.pd.dismiss();
				Setting.blSetting = false;
			}
		}

	}


	/**
	 * 
	 * 블루투스 활성화만 되어있으면 접속 시도
	 * 
	 * 블루투스 컨넥션이 먼저 생성되어야한다.
	 * 
	 * 연결전에 맥주소를 확인하여 연결시도.
	 * 	 
	 */
	private void bluetoothEnable(){

		// With Bluetooth off, the user is asked to enable it; the answer reaches onActivityResult,
		// which calls this method again on success.
		if(!(BluetoothAdapter.getDefaultAdapter().isEnabled())){
			Log.d(TAG, "블루투스가 활성화 되어 있는지 확인");

			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), ENABLE_REQUEST);
		}else{
			Log.d(TAG, "블루투스가 활성화 되어 있음");

				Common.handler.obtainMessage(MESSAGE_TOAST, getString(R.string.message7)).sendToTarget();

			// An existing connection object is reused; either way connectToDevice needs
			// Common.mBTConnection to be non-null.
			if(Common.mBTConnection==null){

				Log.d(TAG, "커넥션이 없을 경우");

				Common.mBTConnection = new BluetoothConnection(this);
				connectToDevice();

			}else{
				Log.d(TAG, "커넥션이 있을 경우");
				connectToDevice();
			}

		}

	}

	/**
	 * 
	 * 저장되어있는 맥주소를 가져와서 블루투스 연결시킨다.
	 * 저장된 맥주소가 올바르지 않으면 전체 검색 실시
	 * 
	 */
	private void connectToDevice(){
		prefs = getSharedPreferences(Preferences.PREFS_NAME, MODE_PRIVATE);

		address = prefs.getString(Preferences.PREFS_MAC_ADDRESS, "");


		// An address that is missing or not in valid Bluetooth form starts discovery, whose
		// results arrive in mReceiver; a valid one is connected without scanning.
		if(!(BluetoothAdapter.checkBluetoothAddress(address))){

			Log.d(TAG, "맥주소가 다를경우 디바이스 검색");
			Common.communication=true;
			Common.mBTAdapter.startDiscovery();
		}else{
			Log.d(TAG, "맥주소가 같을경우");
			BluetoothDevice device = Common.mBTAdapter.getRemoteDevice(address);
			Common.mBTConnection.connect(device);
		}

	}

	/**
	 * 특정한 작업을 하고 반환된 상태를 처리를 위한 메서드 
	 * 
	 * 액티비티 리절트
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d(TAG, "액티비티리절트셋트");

		switch(requestCode) { 
		case ENABLE_REQUEST:

			// Enabled: retries through bluetoothEnable. Refused: toast, drop the cover so the tabs
			// show, and close Setting's progress dialog if it exists. Other request codes do
			// nothing.
			if(resultCode==RESULT_OK){
				Log.d(TAG, "활성화");

				bluetoothEnable();
			}
			else{
				Log.d(TAG, "비활성화");
				Common.handler.obtainMessage(MESSAGE_TOAST, getString(R.string.message9)).sendToTarget();
				removeCover();
				if(Setting.pd!=null){
					Setting.pd.dismiss();
				}
			}
			break;
		}
	}

	/**
	 * 뒤로 키는 BackMethod에서 처리한다.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyevent) {

		// Back is consumed and handed to BackMethod.Back; other keys get the default handling and
		// its result.
		boolean result = true;
	
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			BackMethod.Back(this);
			break;

		default:
			result = super.onKeyUp(keyCode, keyevent);
			break;
		}

		return result;

	}
	/**
	 * 핸들러 객체 생성
	 * 
	 * 블루투스 페어링 상태를 위한 핸들러
	 * 
	 */
	private void handlerSetting(){
		// Stored in static Common.handler so other classes can post to it; it is created on the
		// main thread here, so handleMessage runs there and may touch views.
		Common.handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				switch(msg.what){
				/** 
				 * 
				 * 메시지 번들에 담겨있는 페어링 유무상태를 받아 처리하는 부분
				 * 
				 * */
				case MESSAGE_STATE_CHANGE:
					switch (msg.arg1) {
					// STATE_NONE and STATE_LISTEN are both reported as device not found.
					case BluetoothConnection.STATE_NONE:
					case BluetoothConnection.STATE_LISTEN:

						Log.d(TAG, "장비를 찾을 수 없습니다.");
						// Not found: toast, disconnected icon, drop the cover, and close Setting's
						// progress dialog if present.
						Common.handler.obtainMessage(MESSAGE_TOAST, getString(R.string.message15)).sendToTarget();
						ivBluetoothState.setImageDrawable(bdBluetoothDisconnected);
						removeCover();
						
						if(Setting.pd!=null){
							Setting.pd.dismiss();
						}

						break;
					case BluetoothConnection.STATE_CONNECTING:

						Log.d(TAG, "연결중");

						break;
					case BluetoothConnection.STATE_CONNECTED:
						Log.d(TAG, "연결된 상태"+mConnectedDeviceName);


						// Connected: icon only; removeCover also fills Setting's fields if it
						// asked for them.
						ivBluetoothState.setImageDrawable(bdBluetoothConnected);

						removeCover();

						break;
					case BluetoothConnection.STATE_DISCONNECTED:
						Log.d(TAG, "장비 연결 해제");
						// A drop after connecting shows a toast and changes the icon only; the
						// cover and Setting's dialog are left as they are.
						Common.handler.obtainMessage(MESSAGE_TOAST, getString(R.string.message16)).sendToTarget();
						ivBluetoothState.setImageDrawable(bdBluetoothDisconnected);
						break;
					}
					break;
					/** 
					 * 
					 * 컨넥션이 완료되면 디바이스 이름을 받아서 표시한다.
					 * 
					 * */
				case MESSAGE_DEVICE_NAME:
					Log.d(TAG, "연결 완료.");
					// save the connected device's name
					mConnectedDeviceName = msg.getData().getString(KEY_NAME);
					Common.handler.obtainMessage(MESSAGE_TOAST, getString(R.string.message17)).sendToTarget();
					ivBluetoothState.setImageDrawable(bdBluetoothConnected);
					break;
					/** 
					 * 
					 * 메시지 번들에 담겨있는 값을 받아서 지정된 텍스트에 표시
					 * 
					 * */
				case MESSAGE_TOAST:
					// toString is called on msg.obj, so senders must put text in obj; the shared
					// TextView is set as the toast view before each show.
					toastText.setText(msg.obj.toString());
					toast.setView(toastText);
					toast.show();
					break;
					/** 
					 * 
					 * 메시지 번들에 담겨있는 값을 받아서 탭의 변화
					 * 
					 * */
				case Tabchange:

					// arg1 is the tab index, 0 to 3 for the four tabs added in tabSetting.
					tabHost.setCurrentTab(msg.arg1);
					break;

				}
			}

		};

	}

	/**
	 * 탭바 설정을 위한 메서드 
	 * 
	 * 각각의 화면을 TabHost에 등록을 한다.
	 * 
	 */
	private void tabSetting(){

		// Setup with the local activity manager is needed before tabs whose content is an Intent;
		// each Intent runs as an embedded activity of this ActivityGroup.
		tabHost.setup(this.getLocalActivityManager());
		/** 각 탭 등록 */
		tabHost.addTab(tabHost.newTabSpec("tab_1").setContent(new Intent(this,Home.class)).setIndicator("", null));	
		// Child index follows add order, so each tab's view is fetched right after its addTab, and
		// its look comes from the background drawable set after it.
		homeView = tabHost.getTabWidget().getChildAt(0);
		homeView.setBackgroundColor(android.R.color.white);
		tvHome = (TextView) homeView.findViewById(android.R.id.title);
		tvHome.setTextSize(res.getDimensionPixelSize(R.dimen.size15_22_30)/res.getDisplayMetrics().density);
		tvHome.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		tvHome.setPaintFlags(tvHome.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		tvHome.setTextColor(Color.BLUE);
		ivHome = (ImageView) homeView.findViewById(android.R.id.icon);
	
		tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.home_icon);

		tabHost.addTab(tabHost.newTabSpec("tab_2").setContent(new Intent(this,Synchronization.class)).setIndicator("", null));	
		syncView = tabHost.getTabWidget().getChildAt(1);
		syncView.setBackgroundColor(android.R.color.white);
		tvSync = (TextView) syncView.findViewById(android.R.id.title);
		tvSync.setTextSize(res.getDimensionPixelSize(R.dimen.size15_22_30)/res.getDisplayMetrics().density);
		tvSync.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		tvSync.setPaintFlags(tvHome.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		tvSync.setTextColor(Color.BLACK);
		ivSync = (ImageView) syncView.findViewById(android.R.id.icon);

		tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.sync_icon);

		tabHost.addTab(tabHost.newTabSpec("tab_3").setContent(new Intent(this,Download.class)).setIndicator("", null));	
		downloadView = tabHost.getTabWidget().getChildAt(2);
		downloadView.setBackgroundColor(android.R.color.white);
		tvDownload = (TextView) downloadView.findViewById(android.R.id.title);
		tvDownload.setTextSize(res.getDimensionPixelSize(R.dimen.size15_22_30)/res.getDisplayMetrics().density);
		tvDownload.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		tvDownload.setPaintFlags(tvHome.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		tvDownload.setTextColor(Color.BLACK);
		ivDownload = (ImageView) downloadView.findViewById(android.R.id.icon);

		tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.down_icon);

		tabHost.addTab(tabHost.newTabSpec("tab_4").setContent(new Intent(this,Setting.class)).setIndicator("", null));	
		settingView = tabHost.getTabWidget().getChildAt(3);
		settingView.setBackgroundColor(android.R.color.white);
		tvSetting = (TextView) settingView.findViewById(android.R.id.title);
		tvSetting.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		tvSetting.setPaintFlags(tvHome.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		tvSetting.setTextColor(Color.BLACK);
		ivSetting = (ImageView) settingView.findViewById(android.R.id.icon);

		tabHost.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.setting_icon);

		tabHost.setCurrentTab(0);

		/**
		 * Common.thread가 false이면 첫 탭의 터치 해제 이벤트를 소비한다.
		 */
		tabHost.getTabWidget().getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if(event.getAction() == MotionEvent.ACTION_UP && Common.thread == false){
					return true;
				}


				return false;


			}
		}); 
		/** 탭 높이 및 패딩값 적용 */
		for(int i=0;i<tabHost.getTabWidget().getTabCount();i++)
		{   
			// Each tab takes the TabHost's layout height, and its bottom padding is a dimension
			// divided by density.
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = tabHost.getLayoutParams().height;
			tabHost.getTabWidget().getChildAt(i).setPadding(0, 0, 0,(int) (res.getDimensionPixelSize(R.dimen.size5_7_10)/res.getDisplayMetrics().density));

		}

		// Swaps the line under the tab bar to match the selected tab id given to newTabSpec above;
		// it is registered after setCurrentTab(0), so it does not run for the initial selection.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				if(tabId.equals("tab_1")){
					tabLineLayout.setBackgroundResource(R.drawable.bottonline_home);
				}
				if(tabId.equals("tab_2")){
					tabLineLayout.setBackgroundResource(R.drawable.bottonline_sync);
				}
				if(tabId.equals("tab_3")){
					tabLineLayout.setBackgroundResource(R.drawable.bottonline_down);
				}
				if(tabId.equals("tab_4")){
					tabLineLayout.setBackgroundResource(R.drawable.bottonline_setting);

				}
			}
		});
	}

	/**
	 * 키패드를 숨기는 메서드 
	 * @param context
	 * @param view
	 */
	public static void hideSoftInput(Context context,View view){
		/** Hide Keypad*/
		((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				view.getWindowToken(), 0);
	}
}
