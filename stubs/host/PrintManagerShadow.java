/*
 * Stand-in for the printer, a device: under Robolectric PrintManager.print reaches no print
 * service. This one takes the jobs handed to it and lets a run read each job's name.
 */
package host;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PrintManager.class)
public class PrintManagerShadow {
	public static final List<String> JOBS = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
		JOBS.add(printJobName);
		return null;
	}
}
