/*
 * show() builds a dialog with the NewDialog2 style and the customdialog layout, applies the
 * back-button and cancel settings, shows it, and returns it so the caller can dismiss it.
 */
package optima.nanoex.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class CustomDialog extends Dialog {

	private static final String TAG = "CustomDialog";

	public CustomDialog(Context context) {
		super(context, R.style.NewDialog2);
	}

	public static CustomDialog show(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		Log.d(TAG, "onCancelListener");
		CustomDialog dlg = new CustomDialog(context);

		dlg.setContentView(R.layout.customdialog);
		dlg.setCancelable(cancelable); // 백버튼으로 닫을 수 있는지 여부
		dlg.setOnCancelListener(cancelListener);

		dlg.show();

		return dlg;
	}
}
