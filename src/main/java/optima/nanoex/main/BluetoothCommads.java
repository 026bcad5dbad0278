package optima.nanoex.main;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shared state for the command exchange with the device over Common.inStream and Common.outStream.
 * Those streams must be set by BluetoothConnection.connected before any method here runs.
 */
public class BluetoothCommads {
	public static String[] values;
	public static boolean blOutStream = false;
	public static StringBuilder fileContents;
	public static byte [] recvArray = new byte[1024];
	public static boolean blQuest = false;
	public static boolean initBL = false;
	
	/**
	 * Sends the check string, then reads the reply on a worker thread. The reply ends at '@' and
	 * is split on '$' into values. The caller waits up to 2 seconds.
	 */
	public static void ReadStream() throws InterruptedException, IOException {
		if(InitWrite()) // 1. 기계 상태 체크 (기계 -> 안드로이드)
		{
			// The worker keeps this stream even after a timeout clears Common.inStream.
			final InputStream inStream = Common.inStream;
			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						StringBuilder sb = new StringBuilder();
						while(true){
							int readByte = inStream.read();
							// End of stream: the link is gone and the status check fails.
							if(readByte == -1) {
								initBL = false;
								break;
							}
							// waitTime : 2000(2초) 동안 기계에서 받은 값이 값이 없을 시
							// 기계 상태 체크 실패됨
							if(readByte == 64) {// 차례로 전기계로 부터 읽어들인 스트링 값을 저장한다. // 토탈값 마지막은 @
								values = sb.toString().split("\\$");
								Log.d("", "value " + values);
								Log.d("", "end");
								break;
							}
							// Set once any byte other than '@' arrives. The timeout below resets
							// it to false.
							initBL = true;
							Log.d("", "readByte : " + readByte);
							
							char ch1 = (char)readByte;
							sb.append(ch1);
						}
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			
			 // The lock is taken before start. A finishing thread calls notifyAll on itself, so
			 // wait(2000) returns early when the reply is complete.
			 synchronized (workThread){
				 workThread.start();
				 try {
					workThread.wait(2000);
					if(workThread.isAlive())
				 {
				// Closing the stream makes the blocked read throw, which ends the worker. A
				// closed stream ends the link, so it is reported as disconnected and later
				// actions say that it is not connected.
				Common.inStream.close();
				Common.inStream = null;
				Common.mBTConnection.stop();
				Synchronization.SyncPd.dismiss();
				System.out.println("Time Out Exceeded!");
				initBL= false;
				 }
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			 }
	 		
		}
	}
	/**
	 * Writes the ASCII digits "0123456789". Returns true only if the write did not throw, and
	 * mirrors the result in blOutStream.
	 */
	public static boolean InitWrite(){
		String checkString = "0123456789";
		
		byte []  array = checkString.getBytes();
		for (int i = 0; i < array.length; i++) {
			Log.d("", "array : " + array[i]);
		}
		boolean ret = false;
		try{
			Common.outStream.write(array);// 2. 기계 상태 체크 ( 안드로이드 -> 기계)
			blOutStream = true;
			ret = blOutStream;
		}catch(IOException e){
			blOutStream = false;
			ret = blOutStream;
			e.printStackTrace();
		}
		String str = new String(array,0,array.length);
		Log.d("", "str : " + str);
		Log.d("", "InitWrite : " + ret);
		return ret;
		
	}
	/**
	 * Frame is header bytes, then the file name with spaces turned into underscores, then trailer
	 * bytes. These bytes are ASCII, so the String round trip keeps them. The reply is read on the
	 * calling thread.
	 */
	public static void FileDownload(String StrFileName){
		
		StrFileName = StrFileName.replace(" ","_");
		
		byte [] nameBytes = StrFileName.getBytes();
		String str2 = new String(nameBytes,0,nameBytes.length);
		Log.d("", "str : " + str2);
		
		StringBuilder sb = new StringBuilder();
		
		byte[] header = {0x55,0x01,0x20};
		str2 = new String(header,0,header.length);
		byte [] headerBytes = str2.getBytes();
		sb.append(str2);
		
		for (int i = 0; i < headerBytes.length; i++) {
			Log.d("", "처음값 : " + sb.toString());
		}
		
		sb.append(StrFileName);
		
		byte[] trailer = {0x3F,0x00,0x00};
		str2 = new String(trailer,0,trailer.length);
		sb.append(str2);
		
		byte [] trailerBytes = str2.getBytes();
		
		for (int i = 0; i < trailerBytes.length; i++) {
			Log.d("", "끝값 : " + sb.toString());
		}
		
		Log.d("", "최종 : " + sb.toString());
		try {
			Common.outStream.write(sb.toString().getBytes());
			blQuest = true;
			ReadQuest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Blocks the calling thread with no timeout until '@' or end of stream. The reply goes into
	 * fileContents without the '@'.
	 */
	public static  void ReadQuest(){
		try {
			if(blQuest)
			{
				fileContents = new StringBuilder();
				while(true)
				{
					int readByte = Common.inStream.read();
					
					// 응답 끝은 @, 스트림이 끝나면 중단
					if(readByte == 0x40 || readByte == -1)
						break;
					char ch = (char) readByte;
					fileContents.append(ch);
					Log.d("", "fileContents : " + fileContents);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
