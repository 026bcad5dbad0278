/*
 * Shows one bundled HTML page in a WebView, chosen by the "position" argument and by the device
 * language, and sets the action bar title to the matching entry of the rivers string array. The
 * page and the title are both picked with the same position index.
 */
package optima.nanoex.main;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Locale;

public class RiverFragment extends Fragment {
	WebView webview;
	Uri uri;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment must be created with an arguments bundle that holds "position", because
		// getArguments() is used directly.
		int position = getArguments().getInt("position");
		String[] rivers = getResources().getStringArray(R.array.rivers);

		View v = inflater.inflate(R.layout.fragment_layout, container, false);

		WebView webview = (WebView) v.findViewById(R.id.manual_webview);
		// Only the language code decides which page set is used; the country and display country
		// are only logged.
		Locale systemLocale = getResources().getConfiguration().locale; //기기 국가언어

		String strDisplayCountry = systemLocale.getDisplayCountry(); //해당언어 국가명 (한국)
		String strCountry = systemLocale.getCountry(); //국가코드 KR, US...
		String strLanguage = systemLocale.getLanguage(); //언어코드 ko, en...

		Log.d("", "displaycountry : "+strDisplayCountry);
		Log.d("", "strcountry : "+strCountry);
		Log.d("", "strlanguage : "+strLanguage);

		// Clearing the cache, disk files included, makes the asset page load fresh each time the
		// view is created.
		webview.clearCache(true);

		// Language code "ko" picks the plain index pages, and every other language gets the en_
		// pages. Position 0 maps to index6, position 1 to index, and positions 2 to 5 to index2 to
		// index5. For example, position 3 loads index3.html on a ko device and en_index3.html
		// otherwise. Any other position loads no page.
		if(strLanguage.equals("ko")) {
 
			if (position == 0) {
				uri = Uri.parse("file:///android_asset/Html/index6.html");
				webview.loadUrl(uri.toString());
			} else if (position == 1) {
				uri = Uri.parse("file:///android_asset/Html/index.html");
				webview.loadUrl(uri.toString());
			} else if (position == 2) {
				uri = Uri.parse("file:///android_asset/Html/index2.html");
				webview.loadUrl(uri.toString());
			} else if (position == 3) {
				uri = Uri.parse("file:///android_asset/Html/index3.html");
				webview.loadUrl(uri.toString());
			} else if (position == 4) {
				uri = Uri.parse("file:///android_asset/Html/index4.html");
				webview.loadUrl(uri.toString());
			} else if (position == 5) {
				uri = Uri.parse("file:///android_asset/Html/index5.html");
				webview.loadUrl(uri.toString());
			}
		}else{

			if (position == 0) {
				uri = Uri.parse("file:///android_asset/Html/en_index6.html");
				webview.loadUrl(uri.toString());
			} else if (position == 1) {
				uri = Uri.parse("file:///android_asset/Html/en_index.html");
				webview.loadUrl(uri.toString());
			} else if (position == 2) {
				uri = Uri.parse("file:///android_asset/Html/en_index2.html");
				webview.loadUrl(uri.toString());
			} else if (position == 3) {
				uri = Uri.parse("file:///android_asset/Html/en_index3.html");
				webview.loadUrl(uri.toString());
			} else if (position == 4) {
				uri = Uri.parse("file:///android_asset/Html/en_index4.html");
				webview.loadUrl(uri.toString());
			} else if (position == 5) {
				uri = Uri.parse("file:///android_asset/Html/en_index5.html");
				webview.loadUrl(uri.toString());
			}
		}

		//Pinch Zoom Controll
		webview.getSettings().setBuiltInZoomControls(true);

		// The title comes from rivers[position], so position must also be a valid index into that
		// array, even when no page was loaded.
		getActivity().getActionBar().setTitle(rivers[position]);
		return v;
	}
}
