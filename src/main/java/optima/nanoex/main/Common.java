/*
 * Holds app-wide static state: the message handlers, the latest measurement strings, the Bluetooth
 * adapter, connection, socket and streams, several flags and the storage root. It also offers two
 * helpers: a splitter that always yields a fixed number of fields, and a file writer that reports
 * errors as text.
 */
package optima.nanoex.main;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Common {
	/**
	 * BluetoothConnection posts state, device-name and toast messages here, so it must be set
	 * before any connection work.
	 */
	public static Handler handler;
	public static Handler register_handler;
	public static String strTime, strA260, strA280, strA260A280,
			strA360, strConc, strUnit, strMode, strNo;
	// 블루투스
	public static BluetoothAdapter mBTAdapter = null;
	public static BluetoothConnection mBTConnection = null;
	public static BluetoothSocket mBTSocket = null;
	/**
	 * The socket streams are set by BluetoothConnection.connected(). After a status-check timeout,
	 * BluetoothCommads closes inStream and sets it to null.
	 */
	public static OutputStream outStream = null;
	public static InputStream inStream = null;
	public static boolean communication = false;
	public static String DEVICE = "NanoEX-V1.0";
	
	// 파일 저장
	public static boolean is_saved = false;
	public static boolean thread = true;
	public static boolean blMode = false;

	/**
	 * Built once when the class loads, under external storage.
	 */
	public static final String PATH_ROOT = Environment.getExternalStorageDirectory() + java.io.File.separator + "NanoEX";
	
	//메시지 스플리터를 이용해 메시지 받은 List 전처리
	public static String[] stringSplitter(int requiredSize, String _buffer, String splitter) {
        // Pre-filling with "" means fields that are missing come back empty, never null.
        String[] _ret = new String[requiredSize];

        for(int i = 0 ; i < requiredSize ; i++) {
            _ret[i] = "";
        }

        Log.d("", "buffer : " + _buffer);
        
        // splitter is a regex, so the backslashes are stripped only for the plain contains() test;
        // for example "\\$" is tested as "$". Without a match, all requiredSize fields stay "".
        if(_buffer.contains(splitter.replace("\\", ""))) {
            // split() drops trailing empty fields. With requiredSize 3: "a$b$" gives [a,b], which
            // is padded to [a,b,""], and "a$b$c$d" is cut to [a,b,c].
            String[] temp = _buffer.split(splitter);

            if(temp.length == requiredSize) {
                // On an exact match the split array itself is returned, which also has
                // requiredSize entries.
                _ret = temp;
            }
            else if(temp.length < requiredSize) {
                for(int i = 0, len = temp.length ; i < len  ; i++) {
                    _ret[i] = temp[i];
                }
            }
            else {
                for(int i = 0 ; i < requiredSize  ; i++) {
                    _ret[i] = temp[i];
                }
            }
        }

        return _ret;
    }
	// 파일 저장
	public static String saveFile(Context context, String _contents, String _path) {
        String err_msg = null;
        byte[] byte_array = null;
        FileOutputStream file_stream = null;

        try {
            Log.d("", "file path : " + _path);
            File file = new File(_path);

            // Any existing file is removed first, so each call replaces the contents.
            if(file.exists()) file.delete();

            file_stream = new FileOutputStream(file);

            // getBytes() encodes with the platform default charset.
            byte_array = _contents.getBytes();

            file_stream.write(byte_array);
            file_stream.flush();

        } catch (IOException e) {
             e.printStackTrace();            
             err_msg = e.toString();
        } finally {
            // catch(Exception) also absorbs the NullPointerException when the stream was never
            // opened.
            try { file_stream.close(); } catch(Exception e) {}
        }

        // Returns null on success, or the exception's text.
        return err_msg;
    }
}
