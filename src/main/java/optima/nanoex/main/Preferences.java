/*
 * Holds the name of the preferences file and the key strings used to read and write settings in
 * it: the saved device address and name, contact fields, email settings and a mode key, plus
 * static slots for a shared preferences object and editor.
 */
package optima.nanoex.main;

import android.content.SharedPreferences;

/**
 * 어플리케이션 전반적으로 사용되는 값 설정 class
 * 
 * 블루투스 연결값, 이메일 값, 등등의 키가 설정된다.
 */
public class Preferences {

    public static final String PREFS_NAME = "NanoEXPrefs"; // 프리퍼런스 파일의 이름
    /**
     * Nano_EX reads this key with an empty default, and a value failing checkBluetoothAddress
     * leads to discovery.
     */
    public static final String PREFS_MAC_ADDRESS = "MAC_ADDRESS";
    public static final String PREFS_DEVICE_NAME = "DEVICE_NAME";
    

    public static final String PREFS_COMPANY = "COMPANY";
    public static final String PREFS_DEPARTMENT = "DEPARTMENT";
    public static final String PREFS_PERSON = "PERSON";
    
    public static final String PREFS_TITLE = "TITLE";
    public static final String PREFS_ETC = "ETC";
    
    public static final String EMAIL_ADDRESS="Email Address";
    public static final String EMAIL_USER_ID ="Email User ID";
    public static final String EMAIL_USER_PW ="Email User PW";
    public static final String EMAIL_SUBJECT ="Email Subject";
    public static final String EMAIL_CONTENT ="Email Content";
    public static final String EMAIL_SERVER ="Email Server";
    public static final String EMAIL_SECURITY="Email Security";
    public static final String EMAIL_PORT="Email Port";
    
    public static final String NANOQ_MODE ="NanoEXMode";   
	
	/**프리퍼런스 객체 생성*/
	public static SharedPreferences prefe;
	/**
	 * Static holders with no initializer; each stays null until some code assigns it.
	 */
	public static SharedPreferences.Editor prefEditor;
}
