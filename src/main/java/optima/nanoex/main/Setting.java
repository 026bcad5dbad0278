/*
 * Runs the settings screen, where one onClick switch on view id opens the system Wi-Fi settings,
 * the Manual and Update activities, a version dialog and a Bluetooth dialog. The Bluetooth dialog
 * shows the live connection from the shared Common socket and connection, plus the address and
 * name stored in SharedPreferences through the static Preferences fields. Reconnect shows a
 * progress dialog and makes sure the adapter is on, possibly by going through onActivityResult,
 * and then connects to the saved address or starts discovery. Disconnect tears down the shared
 * connection, streams and socket. onCreate sets up the preferences and editor that the later steps
 * use.
 */
package optima.nanoex.main;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

/**
 * Settings activity: Wi-Fi and Bluetooth settings, Bluetooth device
 * connection, manual, update and version check
 */
public class Setting extends Activity implements View.OnClickListener {
    /**
     * Log tag for every message this activity writes.
     */
    final String TAG = "Settings";

    /**
     * Request code passed to startActivityForResult in requestEnable and matched again in
     * onActivityResult.
     */
    private static final int ENABLE_REQUEST = 1; // 블루투스 활성화

    /**
     * Message codes understood by handler at the end of the class: PD_SHOW shows pd and PD_CANCEL
     * cancels it.
     */
    private static final int PD_SHOW = 1;
    private static final int PD_CANCEL = 2;

    /**
     * Progress dialog shared by the reconnect and save actions; each press replaces it with a new
     * Dialog, and onActivityResult dismisses whichever one is current when enabling is refused.
     */
    public static Dialog pd;
    public static Dialog pdDisconnect;

    /**
     * Public static flag that this class only ever sets to true, when reconnect is pressed.
     */
    public static boolean blSetting = false;
    /**
     * Last address read from the saved-address field by connectToDevice.
     */
    private String ADDRESS = "";
    private Button btnWifi, bluetoothbtn, btnManual, btnUpdate, btnVersion;
    private FrameLayout bluetoothSetting;
    private LinearLayout connectlayout,settinglayout ;
    /**
     * Views of the Bluetooth dialog; in this class they are assigned each time that dialog opens,
     * so they point at the newest dialog and stay null until it has opened once.
     */
    public static EditText mac_address, device_name, saved_address, saved_device;
    public static Button reconnectbtn;
    private Button bt_save, bt_delete, disconnectbtn, bt_load,
            bt_bluetooth;
    private LayoutInflater inflate;

    // 초기화
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);

        // Opens the private NanoEXPrefs file and one shared editor; the Bluetooth dialog, save,
        // load and delete all read or write through these two fields.
        Preferences.prefe = getSharedPreferences("NanoEXPrefs",
                Activity.MODE_PRIVATE);
        Preferences.prefEditor = Preferences.prefe.edit();

        bluetoothSetting = (FrameLayout) findViewById(R.id.settings_layout);
        inflate = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // This copy of connect_layout is inflated without a parent and is only toggled by
        // viewChange; the Bluetooth dialog inflates its own copy.
        connectlayout = (LinearLayout) inflate.inflate(
                R.layout.connect_layout, null);

        settinglayout = (LinearLayout) findViewById(R.id.setting_main_layout);
        btnWifi = (Button) findViewById(R.id.setting_wifi_btn);
        bluetoothbtn = (Button) findViewById(R.id.bluetooth_btn);
        btnManual = (Button) findViewById(R.id.setting_manual_btn);
        btnUpdate = (Button) findViewById(R.id.setting_update_btn);
        btnVersion = (Button) findViewById(R.id.check_version);


        btnWifi.setOnClickListener(this);
        bluetoothbtn.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        btnManual.setOnClickListener(this);
        btnVersion.setOnClickListener(this);

        // Starts in the main settings view.
        viewChange(1);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Cases 1 and 3 show the main settings view and hide connectlayout, and case 2 does the
     * reverse; any other value leaves both unchanged.
     */
    private void viewChange(int i) {
        switch (i) {
            case 1:
                connectlayout.setVisibility(View.GONE);
                settinglayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                connectlayout.setVisibility(View.VISIBLE);
                settinglayout.setVisibility(View.GONE);
                break;
            case 3:
                connectlayout.setVisibility(View.GONE);
                settinglayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the main buttons and, once the Bluetooth dialog is open, its buttons
        // too, dispatching on the view id.
        switch (v.getId()) {
            case R.id.setting_manual_btn:
	/* Manual Button */

                Intent manualIntent = new Intent(Setting.this, Manual.class);
                startActivity(manualIntent);
                break;
            case R.id.setting_update_btn:
		/* Software update */
                Intent intent = new Intent(Setting.this, Update.class);
                // REORDER_TO_FRONT brings an already running Update activity forward instead of
                // stacking a second instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;

            case R.id.setting_wifi_btn:

                Intent wifiSettings = new Intent(
                        Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiSettings);
                break;

            case R.id.bluetooth_btn:

                final Dialog alertDialog = new Dialog(this,
                        R.style.NewDialog);
                LayoutInflater inflater1 = LayoutInflater.from(this);
                View convertView1 = inflater1.inflate(
                        R.layout.connect_layout, null);

                // The no-title feature has to be requested before setContentView, because a window
                // rejects feature requests once content has been added.
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                mac_address = (EditText) convertView1
                        .findViewById(R.id.mac_address_edit);
                device_name = (EditText) convertView1
                        .findViewById(R.id.deviece_name_edit);
                saved_address = (EditText) convertView1
                        .findViewById(R.id.mac_address_edit1);
                saved_device = (EditText) convertView1
                        .findViewById(R.id.deviece_name_edit2);

                bt_save = (Button) convertView1.findViewById(R.id.bt_save);
                bt_delete = (Button) convertView1.findViewById(R.id.bt_delete);
                disconnectbtn = (Button) convertView1.findViewById(R.id.disconnect);
                reconnectbtn = (Button) convertView1.findViewById(R.id.reconnect);
                bt_load = (Button) convertView1.findViewById(R.id.bt_load);
                bt_bluetooth = (Button) convertView1.findViewById(R.id.bt_bluetooth);

                // The lower pair shows what is stored in preferences, with empty text when nothing
                // has been saved.
                saved_address.setText(Preferences.prefe.getString(
                        "MAC_ADDRESS", ""));
                saved_device.setText(Preferences.prefe.getString("DEVICE_NAME",
                        ""));

                alertDialog.setContentView(convertView1);

                bt_save.setOnClickListener(this);
                bt_delete.setOnClickListener(this);
                disconnectbtn.setOnClickListener(this);
                reconnectbtn.setOnClickListener(this);
                bt_load.setOnClickListener(this);
                bt_bluetooth.setOnClickListener(this);

                // The live address and name are shown only when a socket exists and the connection
                // state is STATE_CONNECTED. Otherwise both fields read "Not connected".
                if (Common.mBTSocket != null) { // 블루투스 기기와 연결된 경우
                    if (Common.mBTConnection.getState() == BluetoothConnection.STATE_CONNECTED) {
                        Log.d(TAG, "address = "
                                + Common.mBTSocket.getRemoteDevice()
                                .getAddress() + ", name = "
                                + Common.mBTSocket.getRemoteDevice().getName());
                        mac_address.setText(Common.mBTSocket.getRemoteDevice()
                                .getAddress());
                        device_name.setText(Common.mBTSocket.getRemoteDevice()
                                .getName());

                    } else {
                        mac_address.setText("Not connected");
                        device_name.setText("Not connected");
                    }
                } else {
                    mac_address.setText("Not connected");
                    device_name.setText("Not connected");
                }

                // Width and height come from dimension resources, so the dialog size can differ
                // per screen configuration.
                Resources res1 = getResources();
                WindowManager.LayoutParams params1 = alertDialog
                        .getWindow().getAttributes();
                params1.width = res1
                        .getDimensionPixelSize(R.dimen.size350_525_700);
                params1.height = res1
                        .getDimensionPixelSize(R.dimen.size480_720_960);

                alertDialog.getWindow().setAttributes(params1);

                alertDialog.show();
                break;

            case R.id.check_version :

                // Plain dialog without the NewDialog style, sized to wrap its content.
                final Dialog alertDialog2 = new Dialog(this);
                LayoutInflater inflater2 = LayoutInflater.from(this);
                View convertView2 = inflater2.inflate(
                        R.layout.versioncheck, null);

                alertDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);

                alertDialog2.setContentView(convertView2);

                WindowManager.LayoutParams params2 = alertDialog2
                        .getWindow().getAttributes();
                params2.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params2.height = WindowManager.LayoutParams.WRAP_CONTENT;

                alertDialog2.getWindow().setAttributes(params2);

                alertDialog2.show();
                break;

            case R.id.bt_bluetooth:

                Intent intent_bt = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent_bt);

                break;
            case R.id.bt_load:
                // Reloads the stored address and name into the saved fields, for example after a
                // save made from the live fields.
                saved_address.setText(Preferences.prefe.getString(
                        "MAC_ADDRESS", ""));
                saved_device.setText(Preferences.prefe.getString("DEVICE_NAME",
                        ""));
                break;
            case R.id.reconnect: // 재접속
                // The progress dialog is shown before enabling starts; in this class it is
                // dismissed only when the user refuses to turn Bluetooth on.
                pd = new Dialog(Setting.this, R.style.NewDialog);
                LayoutInflater inflater_pd2 = LayoutInflater.from(Setting.this);
                View convertView_pd2 = inflater_pd2.inflate(
                        R.layout.progress_dialog, null);

                pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pd.setContentView(convertView_pd2);

                Resources res_pd2 = getResources();
                WindowManager.LayoutParams params_pd2 = pd.getWindow()
                        .getAttributes();
                params_pd2.width = res_pd2
                        .getDimensionPixelSize(R.dimen.size270_405_540);
                params_pd2.height = res_pd2
                        .getDimensionPixelSize(R.dimen.size100_150_200);

                pd.getWindow().setAttributes(params_pd2);

                pd.show();
                // Made non-cancelable after show, so the back key cannot close it while
                // connecting.
                pd.setCancelable(false);

                // Then checks that the adapter is on and starts the connection.
                blSetting = true;
                requestEnable();
                break;

            case R.id.bt_save: // 디바이스 저장

                pd = new Dialog(Setting.this, R.style.NewDialog);
                LayoutInflater inflater_pd = LayoutInflater
                        .from(Setting.this);
                View convertView_pd = inflater_pd.inflate(
                        R.layout.progress_dialog, null);

                TextView pd_text = (TextView) convertView_pd
                        .findViewById(R.id.pd_text);
                pd_text.setText(R.string.saving);

                pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pd.setContentView(convertView_pd);

                Resources res_pd = getResources();
                WindowManager.LayoutParams params_pd = pd.getWindow()
                        .getAttributes();
                params_pd.width = res_pd
                        .getDimensionPixelSize(R.dimen.size200_300_400);
                params_pd.height = res_pd
                        .getDimensionPixelSize(R.dimen.size100_150_200);

                pd.getWindow().setAttributes(params_pd);

                pd.show();
                pd.setCancelable(false);

                // Saving runs on a new thread and stores the trimmed text of the connected-device
                // fields, not the saved fields; when no device is connected those fields hold "Not
                // connected", and that text is what gets stored.
                new Thread(new Runnable() {
                    public void run() {

                        // 블루투스 데이터 저장
                        String macaddress, devicename;

                        macaddress = mac_address.getText().toString()
                                .trim();
                        devicename = device_name.getText().toString()
                                .trim();

                        Preferences.prefEditor.putString("MAC_ADDRESS",
                                macaddress);
                        Preferences.prefEditor
                                .putString("DEVICE_NAME", devicename);
                        // commit writes synchronously and returns when done, which happens on this
                        // worker thread.
                        Preferences.prefEditor.commit();

                        runOnUiThread(new Runnable() {
                            public void run() {

                            }
                        });
                        try {
                            // The one-second pause keeps the saving dialog on screen before it is
                            // dismissed.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        pd.dismiss();
                    }
                }).start();

                break;

            case R.id.bt_delete:

                // Confirmation dialog: yes clears both stored keys to empty strings and empties
                // the saved fields, and no just cancels.
                final Dialog customDialog = new Dialog(this, R.style.NewDialog);
                LayoutInflater customInflater = LayoutInflater
                        .from(Setting.this);
                View customView = customInflater.inflate(
                        R.layout.custom_dialog, null);

                customDialog.setContentView(customView);

                LinearLayout linear_yes, linear_no;

                linear_yes = (LinearLayout) customView
                        .findViewById(R.id.linear_yse_button);
                linear_no = (LinearLayout) customView
                        .findViewById(R.id.linear_no_button);

                linear_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Preferences.prefEditor.putString("MAC_ADDRESS",
                                "");
                        Preferences.prefEditor.putString("DEVICE_NAME", "");
                        Preferences.prefEditor.commit();

                        saved_address.setText("");
                        saved_device.setText("");

                        customDialog.dismiss();
                    }
                });
                linear_no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        customDialog.cancel();
                    }
                });

                Resources custom_res = getResources();
                WindowManager.LayoutParams custom_params = customDialog
                        .getWindow().getAttributes();
                // Only the width is overridden; the height keeps the window's existing value.
                custom_params.width = custom_res
                        .getDimensionPixelSize(R.dimen.size300_450_600);

                customDialog.getWindow().setAttributes(custom_params);

                customDialog.show();

                break;

            case R.id.disconnect: // 연결끊기

                // Reconnect is disabled before the teardown starts.
                reconnectbtn.setEnabled(false);
                pdDisconnect = new Dialog(Setting.this, R.style.NewDialog);
                LayoutInflater inflater_pd3 = LayoutInflater.from(Setting.this);
                View convertView_pd3 = inflater_pd3.inflate(
                        R.layout.progress_dialog, null);

                pdDisconnect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pdDisconnect.setContentView(convertView_pd3);

                Resources res_pd3 = getResources();
                WindowManager.LayoutParams params_pd3 = pdDisconnect
                        .getWindow().getAttributes();

                TextView pd3_text = (TextView) convertView_pd3
                        .findViewById(R.id.pd_text);
                pd3_text.setText(this.getString(R.string.device_disconnecting));

                params_pd3.width = res_pd3
                        .getDimensionPixelSize(R.dimen.size270_405_540);
                params_pd3.height = res_pd3
                        .getDimensionPixelSize(R.dimen.size100_150_200);

                pdDisconnect.getWindow().setAttributes(params_pd3);

                // The disconnect dialog is shown only while an input stream exists, that is before
                // stopBluetooth below clears it; with no stream the teardown still runs, just
                // without a dialog.
                if (Common.inStream != null) {
                    pdDisconnect.show();
                }
                pdDisconnect.setCancelable(false);
                stopBluetooth();
                break;
            default:
                break;
        }
    }

    // 장치의 블루투스 활성화
    private void requestEnable() {
        Log.d(TAG, "request enable");

        // When the adapter is off, the system enable prompt starts and the answer comes back in
        // onActivityResult, which calls this method again on RESULT_OK, so the second pass takes
        // the enabled branch.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) { // 블루투스 비활성화의 경우
            Intent intent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, ENABLE_REQUEST); // 블루투스 활성화 요청
        } else { // 블루투스 활성화의 경우
            // Posts a toast request to the shared Common.handler before connecting.
            Common.handler.obtainMessage(Nano_EX.MESSAGE_TOAST,
                    getString(R.string.message7)).sendToTarget();
            // A BluetoothConnection is created once and reused; stopBluetooth sets it back to
            // null, so the next reconnect builds a fresh one. Both branches then call
            // connectToDevice.
            if (Common.mBTConnection == null) { // BluetoothConnection 초기화
                Log.d(TAG, "request enable mBTConnection == null");

                Common.mBTConnection = new BluetoothConnection(this);
                connectToDevice(); // 블루투스 디바이스 주소 체크 및 데이터 송수신 요청
            } else { // BluetoothConnection이 초기화 된 경우
                Log.d(TAG, "request enable mBTConnection != null");
                connectToDevice(); // 블루투스 디바이스 주소 체크 및 데이터 송수신 요청
            }
        }
    }

    // 블루투스 디바이스 주소 체크 및 데이터 송수신 요청
    private void connectToDevice() {

        Log.d(TAG, "connectToDevice");

        // Reads the saved field, so the Bluetooth dialog must have been opened first; the trimmed
        // text is kept in ADDRESS.
        ADDRESS = saved_address.getText().toString().trim();

        // checkBluetoothAddress accepts only the upper-case colon form, such as 00:11:22:AA:BB:CC;
        // an empty, lower-case or otherwise malformed value starts discovery on Common.mBTAdapter
        // instead of a connect.
        if (!BluetoothAdapter.checkBluetoothAddress(ADDRESS)) { // 블루투스 디바이스 주소가 올바르지 않은 경우
            Common.mBTAdapter.startDiscovery();
        } else { // 블루투스 디바이스의 주소가 올바른 경우
            BluetoothDevice device = Common.mBTAdapter
                    .getRemoteDevice(ADDRESS);
            // Hands the device to the shared connection, which requestEnable has made non-null
            // before this call.
            Common.mBTConnection.connect(device); // 데이터 송수신 요청
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");

        // Only ENABLE_REQUEST is handled; other request codes are ignored.
        switch (requestCode) {
            case ENABLE_REQUEST:
                if (resultCode == Activity.RESULT_OK) { // 블루투스 활성화 요청 확인의 경우
                    Log.d(TAG, "활성화");

                    requestEnable();
                } else {
                    // On refusal a toast is posted and the reconnect progress dialog is dismissed,
                    // if one was made.
                    Common.handler.obtainMessage(Nano_EX.MESSAGE_TOAST,
                            getString(R.string.message9)).sendToTarget();
                    Log.d(TAG, "비활성화");
                    if (pd != null) {
                        pd.dismiss();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tears down in order: the connection object, the input stream, the output stream and the
     * socket, then resets the live fields. A failed close is only printed, so the later steps
     * still run.
     */
    private void stopBluetooth(){
        Log.d(TAG, "Setting 스탑 블루투스");
        if (Common.mBTConnection != null) { // BluetoothConnection이 초기화 된 경우
            Common.mBTConnection.stop(); // 모든 스레드 소멸
            // Setting it to null makes requestEnable create a new BluetoothConnection on the next
            // reconnect.
            Common.mBTConnection = null;
        }
        if (Common.inStream != null) { // 버퍼 데이터 읽기 스트림이 아직 소멸되지 않았을 경우
            try {
                Common.inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Common.inStream = null;
        }
        if (Common.outStream != null) { // 버퍼 데이터 쓰기 스트림이 아직 소멸되지 않았을 경우
            try {
                Common.outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Common.outStream = null;
        }
        if (Common.mBTSocket != null) { // 블루투스 소켓이 아직 소멸되지 않았을 경우
            try {
                Common.mBTSocket.close();
                // The socket reference is cleared only when close succeeds; on IOException it
                // stays set.
                Common.mBTSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // After teardown the live fields read Not connected, matching what the dialog shows when
        // no socket exists.
        mac_address.setText("Not connected");
        device_name.setText("Not connected");
    }

    // 뒤로 가기 버튼을 클릭한 경우
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean returnKey;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed and handed to BackMethod.Back; other keys fall through to the
                // default handling.
                BackMethod.Back(this);
                returnKey = true;
                break;
            default:
                returnKey = super.onKeyUp(keyCode, event);
                break;
        }

        return returnKey;
    }

    // 진행 대화상자 표시/취소
    Handler handler = new Handler() {

        // Runs on the thread that created the activity and shows or cancels the static pd, so pd
        // must be assigned before a PD_SHOW or PD_CANCEL message arrives.
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case PD_SHOW:
                    pd.show();
                    break;

                case PD_CANCEL:
                    pd.cancel();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
