/*
 * Holds name, detail and date strings, set in the constructor and replaceable later; values are
 * stored as given, with no checks.
 */
package com.mivibex.hellospeed;

public class UserDisplay {
	private String Name;
	private String Detail;
	private String Date;

	public UserDisplay(String Name, String Detail, String Date) {
		this.Name = Name;
		this.Detail = Detail;
		this.Date = Date;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String Detail) {
		this.Detail = Detail;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String Date) {
		this.Date = Date;
	}

}
