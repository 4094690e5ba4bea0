/*
 * Holds one comment entry as five strings (name, detail, date, comment type and URL), each
 * readable and replaceable through its getter and setter. Nothing is checked or parsed, so null or
 * malformed values pass through exactly as given.
 */
package com.mivibex.hellospeed;

public class UserComments { 
	private String Name;
	private String Detail;
	private String Date;
	private String CommentType;
	private String Url;
	
	public UserComments(String Name, String Detail, String Date, String CommentType, String Url) {
		this.Name = Name;
		this.Detail = Detail;
		this.Date = Date;
		this.CommentType = CommentType;
		this.Url = Url;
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
