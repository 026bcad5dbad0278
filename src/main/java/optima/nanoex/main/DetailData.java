/*
 * Holds one measurement record as nine strings, all set together by the constructor. Each field
 * has a getter and a setter, and the s260, s280 and s360 accessors are named with a lowercase s
 * (gets260, sets260).
 */
package optima.nanoex.main;

public class DetailData {
	/**
	 * Nothing is parsed or checked, so any text, including null, is stored as given.
	 */
	private String id, mode, conc, unit, ratio, s260, s280, s360, time;

	/** Bean(Class) 의 Constructor를 설정한다. */
	public DetailData(String id, String mode, String conc, String unit,
			String ratio, String s260, String s280, String s360, String time) {
		this.id = id;
		this.mode = mode;
		this.conc = conc;
		this.unit = unit;
		this.ratio = ratio;
		this.s260 = s260;
		this.s280 = s280;
		this.s360 = s360;
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setConc(String conc) {
		this.conc = conc;
	}

	public String getConc() {
		return this.conc;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnit() {
		return this.unit;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public String getRatio() {
		return this.ratio;
	}

	public void sets260(String s260) {
		this.s260 = s260;
	}

	public String gets260() {
		return this.s260;
	}

	public void sets280(String s280) {
		this.s280 = s280;
	}

	public String gets280() {
		return this.s280;
	}

	public void sets360(String s360) {
		this.s360 = s360;
	}

	public String gets360() {
		return this.s360;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
