/*
 * Wraps an array of UserScans; the getter returns the same array reference the setter stored.
 */
package com.mivibex.hellospeed;

public class UserDataSet {
	private UserScans[] posts;


	public UserScans[] getDataset() {
		return posts;
	}

	public void setDataset(UserScans[] posts) {
		this.posts = posts;
	}
}
