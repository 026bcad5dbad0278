/*
 * Stand-in for the host (Robolectric): its own ShadowTabHost replaces TabHost.addTab and makes no
 * tab indicator. This shadow, with no methods of its own, lets the real TabHost run.
 */
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {
}
