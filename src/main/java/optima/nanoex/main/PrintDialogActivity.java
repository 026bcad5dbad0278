package optima.nanoex.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the document of the intent's data in print_web_view and, once it has loaded, hands it to
 * Android's print framework under the "title" extra.
 */
public class PrintDialogActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_dialog);

		final String title = getIntent().getStringExtra("title");
		webView = (WebView) findViewById(R.id.print_web_view);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
				printManager.print(title, view.createPrintDocumentAdapter(title), null);
			}
		});
		webView.loadUrl(getIntent().getData().toString());
	}
}
