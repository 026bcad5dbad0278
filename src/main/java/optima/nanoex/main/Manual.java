/*
 * Fills the drawer from a string-array resource and shows a section by replacing the content
 * area's fragment with a new RiverFragment that carries the section index under "position".
 * Section 0 is shown only on first creation.
 */
package optima.nanoex.main;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The manual: its sections (R.array.rivers) in drawer_list, the chosen one's page in
 * content_frame through RiverFragment, which also sets the action bar's title.
 */
public class Manual extends Activity {
	private ListView drawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual);

		drawerList = (ListView) findViewById(R.id.drawer_list);
		drawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item,
				getResources().getStringArray(R.array.rivers)));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});

		// After a restore the fragment manager re-attaches the fragment it already had, so a
		// second replace is left out.
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}

	private void selectItem(int position) {
		Fragment fragment = new RiverFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		// replace drops the earlier page instead of stacking it, and checking the item keeps the
		// drawer's highlight in step with the page.
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		drawerList.setItemChecked(position, true);
	}
}
