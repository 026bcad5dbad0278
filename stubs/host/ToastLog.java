/*
 * Stand-in for the host (Robolectric): the app shows every message through one Toast and one
 * TextView, so Robolectric's record of shown toasts keeps only the newest text. This keeps the
 * text each toast showed.
 */
package host;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class ToastLog extends ShadowToast {
	public static final List<String> TEXTS = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	@Override
	protected void show() {
		View view = getView();
		TEXTS.add(view instanceof TextView ? ((TextView) view).getText().toString() : String.valueOf(view));
		super.show();
	}
}
