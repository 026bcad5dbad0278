/*
 * Opens a title-less screen whose WebView loads one fixed web page as soon as the activity is
 * created, with the built-in zoom controls turned off.
 */
package optima.nanoex.main;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class Update extends Activity {

	WebView webview;
	Uri uri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update);
		
		webview = (WebView)findViewById(R.id.update_webview);
	    uri  = Uri.parse("http://downloads.example/eng/download/index_nanoex.html");   
	    webview.loadUrl(uri.toString());     
	    webview.getSettings().setBuiltInZoomControls(false);

	}

}
