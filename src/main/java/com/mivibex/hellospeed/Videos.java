/*
 * Holds one video entry as six strings (id, video id, title, description, date and thumbnail),
 * with a getter and setter for each. It does no checks, so any field stays null until it is set.
 */
package com.mivibex.hellospeed;

public class Videos {
	private String Id;
	private String VideoId;
	private String Title;
	private String Desc;
	private String Date;
	private String VideoThumb;

	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getVideoId() {
		return VideoId;
	}

	public void setVideoId(String VideoId) {
		this.VideoId = VideoId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public String getDesc() {
		return Desc;
	}

	public void setDesc(String Desc) {
		this.Desc = Desc;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String Date) {
		this.Date = Date;
	}

	public String getVideoThumb() {
		return VideoThumb;
	}

	public void setVideoThumb(String VideoThumb) {
		this.VideoThumb = VideoThumb;
	}
}
