/*
 * Carries one item's id, name, detail, date and video URL as strings set by its setters; of these,
 * only detail and video URL can be read back.
 */
package com.mivibex.hellospeed;

public class UserScans {
	private String Id;
	private String Name;
	private String Detail;
	private String Date;
	private String VideoUrl;

	public void setId(String Id) {
		this.Id = Id;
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

	public void setDate(String Date) {
		this.Date = Date;
	}

	public String getVideoUrl() {
		return VideoUrl;
	}

	public void setVideoUrl(String VideoUrl) {
		this.VideoUrl = VideoUrl;
	}
}
