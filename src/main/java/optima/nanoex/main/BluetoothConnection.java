/*
 * Keeps one RFCOMM link to a device, reached either by dialling out on a ConnectThread or by
 * accepting on an AcceptThread. Whichever thread gets a socket first calls connected(), which
 * cancels both threads and publishes the socket and its streams in Common for the rest of the app.
 * Each state change is posted to Common.handler. The public methods are synchronized on this
 * object, and the threads lock the same object before they hand over a socket or clear
 * mConnectThread. The constructor must run before either thread starts, because both read the
 * adapter it stores in Common.
 */
package optima.nanoex.main;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class BluetoothConnection {
    /**
     * These state values travel as arg1 of MESSAGE_STATE_CHANGE, so the handler's switch must use
     * the same numbers.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_DISCONNECTED = 4;

    private static final String TAG = "블루투스 ";

    /**
     * The same UUID serves the outgoing socket and the listening service record, so a peer must
     * use it in both directions.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Replaced by the peer's name on each connection. A later AcceptThread registers its service
     * record under this name.
     */
    private String mDeviceName = "";
    private int mState;
    private Context context;

    /**
     * Volatile because the running ConnectThread reads this field without the lock, in its
     * bond-wait loop and in its "mConnectThread != this" checks, to learn that it was cancelled or
     * replaced.
     */
    private volatile ConnectThread mConnectThread;
    private AcceptThread mAcceptThread;

    public BluetoothConnection(Context context) {
        Log.d(TAG, "블루투스 어뎁터를 얻어온다");
        this.context = context;
        // Stores the adapter in Common, where both worker threads read it.
        Common.mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
        Log.d(TAG, "블루투스 mState " + mState);
    }

    /**
     * Posts MESSAGE_STATE_CHANGE with the new state in arg1. Common.handler must be set before any
     * state change.
     */
    private synchronized void setState(int state) {
        mState = state;
        Common.handler.obtainMessage(Nano_EX.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
        Log.d(TAG, "mState : " + mState);
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * 블루투스 기능 시작
     */
    public synchronized void bluetoothStart() {
        // Closing a pending outgoing socket makes its blocked connect() throw, so the
        // ConnectThread finds mConnectThread changed and gives up quietly.
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        // A listener is started only once and only while the adapter is on. The state still
        // becomes LISTEN when the adapter is off.
        if (mAcceptThread == null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
        setState(STATE_LISTEN);
    }

    /**
     * 스레드를 시작 ConnectThread 부터
     * @param device 연결해야될 디바이스를 쓰레드에 보낸다.
     */
    public synchronized void connect(BluetoothDevice device) {
        // A pending attempt is closed only when the state is CONNECTING. The accept thread keeps
        // running, so an incoming link can still win.
        if (mState == STATE_CONNECTING) {
            if (mConnectThread != null) {
                mConnectThread.cancel();
                mConnectThread = null;
            }
        }
        Log.d(TAG, "클라이언트 연결시작");
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        // connected() is synchronized too, so even a thread that connects at once cannot post
        // CONNECTED before this CONNECTING.
        setState(STATE_CONNECTING);
    }

    /**
     * Takes over a connected socket from either thread. Both threads are cancelled, so their
     * sockets are closed unless cleared first. The socket streams are published in Common, and the
     * name goes out in MESSAGE_DEVICE_NAME under "device_name".
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice Device) {
        mDeviceName = Device.getName();
        Log.d(TAG, "deviece name = " + mDeviceName);

        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }

        Common.mBTSocket = socket;

        // If either stream getter throws, the error is only printed: Common keeps its earlier
        // streams and the state still becomes CONNECTED.
        try {
            Common.inStream = socket.getInputStream();
            Common.outStream = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "connected");

        // The name message is queued before the CONNECTED state, so the handler receives the name
        // first.
        Message msg = Common.handler.obtainMessage(Nano_EX.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", Device.getName());
        msg.setData(bundle);
        Common.handler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    public synchronized void stop() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
        // stop() ends in DISCONNECTED (4), not in NONE (0), so the handler sees a distinct
        // disconnect state.
        setState(STATE_DISCONNECTED);
    }
    
    /**
     * Returns to LISTEN and posts MESSAGE_TOAST carrying the failure text as obj.
     */
    private void connectionFailed() {
        setState(STATE_LISTEN);
        
        Log.d(TAG, "Unable to connect device");

        Common.handler.obtainMessage(Nano_EX.MESSAGE_TOAST, context.getString(R.string.message7))
                .sendToTarget();
    }
    
    private class ConnectThread extends Thread {
        private BluetoothSocket mmSocket;
        private BluetoothDevice mmDevice;

        public ConnectThread(BluetoothDevice device) {
            mmDevice = device;
            BluetoothSocket tmp = null;
            // If socket creation throws, mmSocket stays null and run() reports failure without
            // trying to connect.
            try {
                //톡신 UUID를 사용하여 RFCOMMbluetoothSocket를 초기화한다.
                tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
                Log.e(TAG, "create() failed", e);
            }
            mmSocket = tmp;
        }

        public void run() {
            setName("ConnectThread");

            // A discovery still in progress slows down a connect, so it is stopped first.
            Common.mBTAdapter.cancelDiscovery(); // 검색 종료시킴

            // No socket could be made (e.g. Bluetooth off): the attempt fails at once.
            if (mmSocket == null) {
                connectionFailed();
                // bluetoothStart() cancels this same thread entry, whose socket is null so nothing
                // is closed, and goes back to listening.
                BluetoothConnection.this.bluetoothStart();
                return;
            }

            try {
                Log.d(TAG, "mmSocket : " + mmSocket);
                mmSocket.connect(); // socket 시작
            } catch (IOException e1) {
                // A first connect often fails while pairing is still being confirmed. Every 5 s
                // the bond state is polled again until pairing ends or mConnectThread is cleared
                // by stop() or bluetoothStart().
                while (mmDevice.getBondState() == BluetoothDevice.BOND_BONDING && mConnectThread != null) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Once bonded, the same socket gets exactly one retry. For example, connect fails
                // and the state is BONDING; after 10 s it is BONDED and the retry succeeds, so the
                // code falls through to connected().
                if (mmDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    try {
                        Log.d(TAG, "re_connect");
                        mmSocket.connect();
                    } catch (IOException e2) {
                        Log.d(TAG, "re_connect fail");
                        // A cancelled attempt (stop(), bluetoothStart() or connected()) ends quietly.
                        if (mConnectThread != this) return;
                        connectionFailed();
                        // Close the socket
                        try {
                            mmSocket.close();
                        } catch (IOException e3) {
                            Log.e(TAG, "unable to close() socket during connection failure", e3);
                        }
                        // Start the service over to restart listening
                        // mode
                        BluetoothConnection.this.bluetoothStart();
                        return;
                    }
                }

                // This branch covers pairing that ended without a bond, such as a refused request,
                // as well as a first failure where no pairing was started.
                if (mmDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    if (mConnectThread != this) return;
                    connectionFailed();
                    // Close the socket
                    try {
                        mmSocket.close();
                    } catch (IOException e3) {
                        Log.e(TAG, "unable to close() socket during connection failure", e3);
                    }
                    // Start the service over to restart listening mode
                    BluetoothConnection.this.bluetoothStart();
                    return;
                }
            }

            // Reset the ConnectThread because we're done
            synchronized (BluetoothConnection.this) {
                // Cleared before connected() so that connected() does not cancel this thread and
                // close the socket that just opened.
                mConnectThread = null;
            }

            connected(mmSocket, mmDevice);
        }

        public void cancel() {
            try {
                Log.d(TAG, "mmSocket.close()");
                // Closing the socket makes a blocked connect() throw IOException, which run()
                // handles through the cancel checks.
                if (mmSocket != null) mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;

        public AcceptThread() {
            BluetoothServerSocket tmp = null;

            try {
                // listen() failing leaves mmServerSocket null, and only a log line marks it.
                tmp = Common.mBTAdapter.listenUsingRfcommWithServiceRecord(mDeviceName, MY_UUID);
                Log.d(TAG, "서버연결 들어옴");
            } catch (IOException e) {
                Log.e(TAG, "listen() failed", e);
            }
            mmServerSocket = tmp;
        }

        public void run() {
            setName("AcceptThread");
            BluetoothSocket socket = null;

            // accept() blocks. cancel() closes the server socket, which makes accept() throw and
            // breaks the loop. After connected() sets CONNECTED, the loop condition ends the
            // thread as well.
            while (mState != STATE_CONNECTED) {
                try {
                    socket = mmServerSocket.accept();
                } catch (IOException e) {
                    Log.e(TAG, "accept() failed", e);
                    break;
                }

                //블루투스에 연결하던 중 또는 대기 상태인 경우
                if (socket != null) {
                    synchronized (BluetoothConnection.this) {
                        // The switch runs under the connection lock, so mState cannot change
                        // between the check and the hand-over to connected().
                        switch (mState) {
                        // In NONE or CONNECTED an extra incoming socket is not wanted and is
                        // closed.
                        case STATE_NONE:
                        case STATE_CONNECTED:
                            // 새로운 소켓이 들어오지 않았다면 or 소켓 연결을 하지 않았다면 or 연결이 되었는데
                            // 새로운 소켓 접속이 들어오면
                            try {
                            	Log.d(TAG, "STATE_CONNECTED sever socket close");
                                socket.close();
                            } catch (IOException e) {
                                Log.e(TAG, "Could not close unwanted socket", e);
                            }
                            break;
                        case STATE_LISTEN:
                        case STATE_CONNECTING:
                            // connected() is re-entered under the lock this thread already holds.
                            // It cancels this AcceptThread, which closes only the server socket
                            // and not the accepted one.
                            connected(socket, socket.getRemoteDevice());
                            break;
                        }
                    }
                }
            }
        }

        public void cancel() {
            try {
            	Log.d(TAG, "cancel sever socket close");
                mmServerSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of server failed", e);
            }
        }
    }
}
