package com.mivibex.hellospeed;

public class UserDisplay {
	private String Name;
	private String Compnay;
	private String Date;

	public UserDisplay(String Name, String Compnay, String Date) {
		this.Name = Name;
		this.Compnay = Compnay;
		this.Date = Date;
	}

	public String getName() {
		return Name;
	}

	public void setImage(String Name) {
		this.Name = Name;
	}

	public String getCompnay() {
		return Compnay;
	}

	public void setCompnay(String Compnay) {
		this.Compnay = Compnay;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String Date) {
		this.Date = Date;
	}

}
