/*
 * Shows the home screen with two controls: one opens the Manual activity, and the other posts a
 * tab-change message through Common.handler. The back key is routed to BackMethod.Back instead of
 * the activity's default handling.
 */
package optima.nanoex.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/*   
 * File Name	: HOME.java
 * Description 	: Software Main Home Class
 * 
 * */


public class Home extends Activity implements View.OnClickListener {
	private Button manualButton;
	private ImageView measureStartButton;
	
	private Dialog pdDialog;
	public static boolean blFileOpen = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// Init runs after setContentView because findViewById only finds views once the layout has
		// been set.
		Init();
	}
	
	private void Init() {
		manualButton = (Button)findViewById(R.id.manual_open);
		measureStartButton = (ImageView)findViewById(R.id.measure_start);
		
		manualButton.setOnClickListener(this);
		measureStartButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.manual_open:
			Intent manualIntent = new Intent(this, Manual.class);
			startActivity(manualIntent);
			break;
			
		case R.id.measure_start:
			// Measurement start is handed off to whatever owns Common.handler, as a Tabchange
			// to tab 1.
			Common.handler.obtainMessage(Nano_EX.Tabchange, 1, 0).sendToTarget();
			break;	
		}
	}
	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackMethod.Back(this);
			// Returning true marks the key as handled, so the activity's own back handling does
			// not also run.
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

}
