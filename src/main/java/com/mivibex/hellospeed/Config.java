package com.mivibex.hellospeed;

/**
 * CONFIGURATION FILE
 * */

public interface Config{
	
	
	// Application server URL
	 static final String YOUR_SERVER_URL =  "http://localhost:2258/WebSite1/DefaultSend.aspx";
	
	// Google project id
	static final String GOOGLE_SENDER_ID = "YOUR_GOOGLE_SENDER_ID"; 

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "GCM Android Example";

	/**
	 * Broadcast action name used to hand a received message to the screen that shows it; sender
	 * and receiver must use the same string.
	 */
	static final String DISPLAY_MESSAGE_ACTION =
			"com.androidexample.gcm.DISPLAY_MESSAGE";

	/**
	 * Key of the intent extra that carries the message text with DISPLAY_MESSAGE_ACTION.
	 */
	static final String EXTRA_MESSAGE = "message";
	
	
}
