/*
 * Stand-in for the host (Robolectric): with no methods of its own, it lets the real
 * TabHost.TabSpec run in place of Robolectric's ShadowTabSpec.
 */
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class TabSpecShadow {
}
