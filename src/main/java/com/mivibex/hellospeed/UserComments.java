package com.mivibex.hellospeed;

public class UserComments { 
	private String Name;
	private String Compnay;
	private String Date;
	private String CommentType;
	private String Url;
	
	public UserComments(String Name, String Compnay, String Date, String CommentType, String Url) {
		this.Name = Name;
		this.Compnay = Compnay;
		this.Date = Date;
		this.CommentType = CommentType;
		this.Url = Url;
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

	public void setCommentType(String commentType) {
		this.CommentType = commentType;
	}

	public String getCommentType() {
		return CommentType;
	}
	public String getUrl() {
		return Url;
	}

	public void setUrl(String Url) {
		this.Url = Url;
	}
}
