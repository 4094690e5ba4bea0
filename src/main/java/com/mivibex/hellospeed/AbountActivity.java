/*
 * Shows a static about screen under a coloured action bar and shares the app's navigation menu.
 * onCreateOptionsMenu inflates the common menu, hides the attach and refresh entries and keeps the
 * Menu in mainMenu. onKeyDown then uses mainMenu so the hardware menu key opens the overflow, and
 * onOptionsItemSelected maps the other entries to screens.
 */
package com.mivibex.hellospeed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

public class AbountActivity extends Activity {
	Menu mainMenu = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abount);
		
		  // Enabling the home button makes the app icon deliver android.R.id.home to
		  // onOptionsItemSelected.
		  getActionBar().setHomeButtonEnabled(true);
		  getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4285f4")));
		  getActionBar().setTitle(Html.fromHtml("<font size=\"5dp\" color=\"#ffffff\"> About Hello Speed</font>"));
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_attach);
    	item.setVisible(false);
    	MenuItem  action_refresh = menu.findItem(R.id.action_refresh);
    	action_refresh.setVisible(false);
        // Kept so onKeyDown can trigger menu actions; it is null until the options menu has been
        // created.
        mainMenu = menu;
        return true;
    }
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// The hardware menu key opens the overflow menu.
		boolean retval = true;
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_MENU:
				mainMenu.performIdentifierAction(R.id.empty, 0);
				break;
		default:
			retval = super.onKeyDown(keyCode, event);
		}
		return retval;
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
    	// Handle item selection.
        switch (item.getItemId()) {
        // Home and action_home do the same thing. FLAG_ACTIVITY_CLEAR_TOP finishes any activities
        // above an existing MainActivity instead of stacking a new one, and
        // overridePendingTransition(0, 0) turns off the switch animation.
        case android.R.id.home:
          	Intent intenta = new Intent(this, MainActivity.class);
        	intenta.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intenta);
        	overridePendingTransition(0, 0);
        	break;
        case R.id.action_home:
        	Intent intent = new Intent(this, MainActivity.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intent);
        	overridePendingTransition(0, 0);
            break;        
        case R.id.action_Messagess:
        	Intent i = new Intent(getApplicationContext(), MessageActivity.class);
	 	    startActivity(i);   
	 	    overridePendingTransition(0, 0);
            break;
        // No flags are set, so choosing About here pushes another instance of this screen onto the
        // stack.
        case R.id.action_About:
        	Intent io = new Intent(getApplicationContext(), AbountActivity.class);
	 	    startActivity(io);   
	 	    overridePendingTransition(0, 0);        
            break;
        default:
            retval = super.onOptionsItemSelected(item);
        }
        
         return retval;
    }
}
