/*
 * Shows a two-button confirmation dialog built from the custom_dialog layout and sized from
 * resources. The no button closes the dialog, and the yes button ends the whole process. Back is
 * static and uses only the Context passed in, so the Activity base class and the empty constructor
 * play no part in it.
 */
package optima.nanoex.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BackMethod extends Activity{

	public BackMethod(final Context context) {
	}
	
	public static void Back(Context context)
	{
		final Dialog backDialog = new Dialog(context, R.style.NewDialog);
		View dialView = LayoutInflater.from(context).inflate(
					R.layout.custom_dialog, null);
			backDialog.setContentView(dialView);
			TextView BackTitle = (TextView) dialView.findViewById(R.id.custom_text_title);
			TextView BackTitleContent = (TextView) dialView.findViewById(R.id.custom_text_content);
			LinearLayout yes_button = (LinearLayout) dialView.findViewById(R.id.linear_yse_button);
			LinearLayout no_button = (LinearLayout) dialView.findViewById(R.id.linear_no_button);
			// Both texts come from string resources, so the dialog's wording changes there rather
			// than here.
			BackTitle.setText(R.string.notifications);
			no_button.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) { // 취소 버튼 누르면 다이얼로그 닫기
					backDialog.dismiss();
				}
			});
			
			BackTitleContent.setText(R.string.message14);
			yes_button.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) { // 확인 버튼 누르면 실행 되는 이벤트
					// System.exit(0) stops the process at once, without finishing any Activity, so
					// nothing after this line runs.
					System.exit(0);
				}
			});
			
			
		final Resources resources = context.getResources();
		
		WindowManager.LayoutParams dialogParams = backDialog.getWindow()
				.getAttributes();
		// The width comes from a dimension resource, so each screen-size qualifier can supply its
		// own pixel value. The y offset of -10 moves the window 10 px from the position its
		// gravity gives it.
		dialogParams.width = resources.getDimensionPixelSize(R.dimen.size300_450_600);
		dialogParams.y = -10;
		// The edited params take effect only once they are written back, which happens before
		// show().
		backDialog.getWindow()
				.setAttributes(dialogParams);
		backDialog.show();

	}

}
