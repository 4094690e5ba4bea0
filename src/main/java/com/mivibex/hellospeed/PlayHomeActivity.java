/*
 * Plays a fixed promotional video stream in a VideoView with media controls and offers a button
 * that opens the main screen. onCreate styles the action bar, calls bindDetail to attach the
 * player, and wires the button. The loading progress bar stays visible until the player reports it
 * is prepared, at which point playback starts and the bar is hidden.
 */
package com.mivibex.hellospeed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

public class PlayHomeActivity extends Activity {
	VideoView mVideoView;
	MediaController mc;
	DetailActivity.BindComment bindcomments;
	String videourl;
	String video;
	VideoView videoView = null;
	ProgressBar progressBar = null; 
    ProgressBar progressList = null;
    
    int i = 0;
  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_home);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4285f4")));
		getActionBar().setTitle(Html.fromHtml("<font size=\"5dp\" color=\"#ffffff\">PROMO Video</font>"));
		
		bindDetail();
		
		Button btnRegister = (Button) findViewById(R.id.button2);
		btnRegister.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
								Intent i = new Intent(getBaseContext(),
										MainActivity.class);		 
   		 						startActivity(i);
									// Passing zero for both animations makes the switch to the
									// main screen instant.
									overridePendingTransition(0, 0);							
							}
						});
	
		
	}
	
	public void bindDetail() { 
		String videoUrl = "http://media.example/promo.mp4";
		try { 
			mVideoView = (VideoView) findViewById(R.id.videoview);
			mc = new MediaController(this);
			mVideoView.setMediaController(mc);			
			mVideoView.requestFocus();	
			// The stream loads asynchronously; playback does not begin until onPrepared calls
			// start.
			mVideoView.setVideoURI(Uri.parse(videoUrl));
			video = videoUrl;
			mc.show();
			progressBar = (ProgressBar)findViewById(R.id.progressbar);
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {						  
				@Override 
				public void onPrepared(MediaPlayer mp) {
             	 mp.start();
            	 progressBar.setVisibility(View.GONE);
            	 // Each later size report hides the progress bar again and calls start on the
            	 // player.
            	 mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
						
						@Override
						public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
							progressBar.setVisibility(View.GONE);
		                    mp.start();	
						} 
				});
				
			}
			});
			
		}catch (Exception e) {
		}
	} 
 
 	
}
