package optima.nanoex.main;

/**
 * One saved result as the Download list shows it, taken from its file name MODE_DATE_TIME.txt.
 */
public class CData {
	private String mode, date, time;

	public CData(String mode, String date, String time) {
		this.mode = mode;
		this.date = date;
		this.time = time;
	}

	public String getMode() {
		return mode;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}
}
