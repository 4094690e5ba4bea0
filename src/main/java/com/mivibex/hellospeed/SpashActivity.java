/*
 * Shows a splash layout, waits three seconds on a background thread, then opens the main screen
 * with no transition animation. It finishes itself so that back does not return here.
 */
package com.mivibex.hellospeed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SpashActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spash); 
		
		 Thread background = new Thread() {
             public void run() {
                  
                 try {
                     //Thread will sleep for 3 seconds
                     sleep(3*1000);
                      
                     Intent i = new Intent(getBaseContext(), MainActivity.class);
	        		 startActivity(i);
					 overridePendingTransition(0, 0);
                      
                     
                     finish();
                      
                 } catch (Exception e) {
                      
                 }
             }
         };
          
         background.start();
		
	}
	
}
