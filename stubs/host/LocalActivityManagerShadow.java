/*
 * Stand-in for the host (Robolectric): the real LocalActivityManager.startActivity reaches a
 * package manager call that Robolectric does not support. This one makes each tab's activity with
 * Robolectric's ActivityController, keeps one per tab id, and on a switch pauses the resumed one
 * and resumes the chosen one, as the real manager does.
 */
package host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {
	private final Map<String, ActivityController<? extends Activity>> activities = new HashMap<>();
	private ActivityController<? extends Activity> current;
	private boolean resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> chosen = activities.get(id);
		if (chosen == null || chosen != current) {
			dispatchPause(false);
			if (chosen == null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// not visible(): TabHost puts the window's decor view into its tab content
				chosen = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
				activities.put(id, chosen);
			}
			current = chosen;
		}
		dispatchResume();
		return current.get().getWindow();
	}

	@Implementation
	protected void dispatchResume() {
		if (current != null && !resumed) {
			current.resume();
			resumed = true;
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (current != null && resumed) {
			current.pause();
			resumed = false;
		}
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = activities.get(id);
		return controller == null ? null : controller.get();
	}
}
