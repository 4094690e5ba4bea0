/*
 * Loads one video's details and comment list from a SOAP web service, plays the video, posts new
 * comments and can save the video file to storage. onCreate reads the video id from the intent,
 * checks for a network and reads the stored user id from SQLite. It then starts getVideos and a
 * BindComment task side by side; both send userid and VideoID, and each writes the shared
 * SOAP_ACTION field before its call. getVideos fills user, and bindDetail then starts playback and
 * records the URL in video, which startDownload later hands to DownloadFileAsync. Each successful
 * SaveComment starts a fresh BindComment to reload the list.
 */
package com.mivibex.hellospeed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DetailActivity extends Activity {
	/**
	 * Table whose newest row supplies userid in openAndQueryDatabase.
	 */
	private String tableName = "UserDetail_hellospeed";
	private SQLiteDatabase newDB;
	private ArrayList<UserDisplay> m_comments = null;
	/**
	 * Service endpoint shared by all three SOAP calls: details, comment list and comment save.
	 */
	String URL="http://media-host.example/MobileService.asmx";
	private UserAdapter m_adapter;
	UserScans user;
	String video;
	private ProgressDialog mProgressDialog;
	
	BindComment bindcomments;
	/**
	 * Each task builds its SOAP action as this namespace followed by its method name, so a comment
	 * save is sent with the action NAMESPACE + "SaveComment".
	 */
	final String NAMESPACE = "http://tempuri.org/";
	 String METHOD_GETNEWS = "getVideoDetailsByVideoID";
	 String METHOD_SaveComments ="SaveComment";
	 String METHOD_GetComments ="GetComments";
	 /**
	  * Shared by all three background calls; each task writes it immediately before its own call
	  * rather than relying on an earlier value.
	  */
	 String SOAP_ACTION;
	 VideoView mVideoView;
	 MediaController mc;
	 StringBuilder sb;
	 /**
	  * Stays empty if the SQLite table has no rows, and is then sent as an empty UserID.
	  */
	 String userid="";
	 String VideoID ="";
	 /**
	  * Holds the text being posted so the background call can send it and a failed send can put it
	  * back in the box.
	  */
	 String  sChatText="";
	 String videourl; 
	private Button startBtn;
	VideoView videoView=null;
	ProgressBar progressBar=null;
	ProgressBar progressList=null;
	/**
	 * Dialog id passed to showDialog and dismissDialog by DownloadFileAsync and built in
	 * onCreateDialog.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	
	/**
	 * Filled by onCreateOptionsMenu and used by onKeyDown for the hardware menu key.
	 */
	Menu mainMenu = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);	
		
		  getActionBar().setHomeButtonEnabled(true);
		  getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4285f4")));
		  getActionBar().setTitle(Html.fromHtml("<font size=\"5dp\" color=\"#ffffff\">Video Detail</font>"));
		  // The video id arrives under the "EventID" extra and is sent as VideoID in every
		  // request.
		  VideoID= getIntent().getExtras().getString("EventID");
		 	boolean IsConnected = CheckInternet();
    		if(IsConnected==false)
    		{
    			RelativeLayout relative = (RelativeLayout) findViewById(R.id.noconnection);
    			relative.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			// Must run before getVideos and BindComment start, since both read userid in their
    			// background work.
    			openAndQueryDatabase();
    			getVideos();
    			
    			progressList = (ProgressBar)findViewById(R.id.progressbarNews);

    			// An AsyncTask instance runs only once, so the field is replaced with a new task
    			// each time the list is reloaded; the menu handler cancels whichever one it holds.
    			bindcomments = new  BindComment();
				bindcomments.execute();
    			
    			Button btnSend = (Button)findViewById(R.id.btnSend);
    			
    			ImageView imgDownload = (ImageView)findViewById(R.id.imgDownload);
    			imgDownload.setBackgroundColor(Color.TRANSPARENT);
    			imgDownload.setOnClickListener(new View.OnClickListener() {

				    @Override
				    public void onClick(View v) {
				      startDownload();
				    
				    }
				  });
    			btnSend.setOnClickListener(new View.OnClickListener() {

				    @Override
				    public void onClick(View v) {
				    	SaveComment();
				    
				    }
				  });
    			
    			
    		}
		
	}
	
	/**
	 * Checks only the Wi-Fi and mobile network types; if neither reports connected, onCreate shows
	 * the offline panel and loads nothing.
	 */
	public boolean CheckInternet()
	{
		ConnectivityManager connec = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		  NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		  NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		  // Devices without a radio of one type report no info for it.
		  if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
			  return true;
		  }
		  else
			  return false;
	}
	

	 public void SaveComment() {
		 EditText tv = (EditText) findViewById(R.id.txtChat);
		 sChatText = tv.getText().toString();
		 	// Whitespace-only input is ignored, with no request and no dialog.
		 	if(sChatText.trim().length()!=0)
		 	{
		 		// The box is cleared before the request, so the text lives only in sChatText until
		 		// the send either succeeds or is restored on failure.
		 		tv.setText("");
			    new AsyncTask<Void, Void, Void>()  
		        {
		           ProgressDialog dialog = new ProgressDialog(DetailActivity.this);
		           boolean failed = false;
		           
		            protected void onPreExecute()
		            {
		                dialog.setMessage("Sending...");
		                dialog.setIndeterminate(true);
		                // setCancelable(false) keeps the back key from closing the dialog while
		                // the comment is being sent.
		                dialog.setCancelable(false);
		                dialog.show();
		            }
		            
		            @Override
		            protected Void doInBackground(Void... params) 
		            {
		            	SOAP_ACTION = NAMESPACE+METHOD_SaveComments;  
		                    try {
		                    	
		                        
		                    	SoapObject request = new SoapObject(NAMESPACE, METHOD_SaveComments);
		            			request.addProperty("UserID", userid);
	          					request.addProperty("VideoID", VideoID);
	          					request.addProperty("Comment", sChatText);
	          			
		            			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		            			envelope.dotNet = true;
		            			envelope.setOutputSoapObject(request);
		            			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		            			androidHttpTransport.call(SOAP_ACTION, envelope);
		            			// Any exception from the transport, including a network error,
		            			// lands in the catch and sets failed; the returned value itself is
		            			// not examined.
		            			SoapPrimitive  response = (SoapPrimitive) envelope.getResponse();
		            			
		                        
		                        
		                        
		                    }
		                    catch (Exception e)
		                    {
		                        // A failed send is told below, and the text is put back.
		                        failed = true;
		                    }
	     
		                return null;
		            }
		         
		       
		            protected void onPostExecute(Void result)
		            {
		            	if (failed) {
		            		Show("Comment not sent, please try again.");
		            		((EditText) findViewById(R.id.txtChat)).setText(sChatText);
		            	} else {
		            		// After a successful send, a new BindComment reloads the list so the
		            		// new comment appears.
		            		bindcomments = new  BindComment();
		            		bindcomments.execute();
		            	}
		                dialog.dismiss();
		            }
		            
		            protected void onCancelled() {
		                dialog.dismiss();
		                super.onCancelled();
		            }
		            
		            protected void onProgressUpdate(Void... values) 
		            {
		                
		            }
		        }.execute((Void[])null);
		 	}
	    }
	
	
	public class BindComment extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
			
			
			// The spinner stays visible until onPostExecute hides it after binding.
			progressList.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			SOAP_ACTION = NAMESPACE + METHOD_GetComments;
			try {
				SoapObject request = new SoapObject(NAMESPACE, METHOD_GetComments);
				request.addProperty("UserID", userid);
				request.addProperty("VideoID", VideoID);
				request.addProperty("iType", "1");
               
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapObject response = (SoapObject) envelope.getResponse();

				// The list is replaced only after a response arrives; if the call fails before
				// this, m_comments keeps its previous value, and bindData starts an empty one.
				m_comments = new ArrayList<UserDisplay>();
				// Each child of the response is one comment object with Name, Detail and Date. A
				// child missing one of these throws, and the catch leaves the comments added so
				// far in the list.
				for (int i = 0; i < response.getPropertyCount(); i++) {

					SoapObject soap = (SoapObject) response.getProperty(i);

					UserDisplay user = new UserDisplay(
							soap.getProperty("Name").toString(),
							soap.getProperty("Detail").toString(), soap.getProperty("Date").toString());
					m_comments.add(user);

				}

			} catch (Exception e) {
				e.getMessage();
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			
			// bindData runs here on the UI thread because it touches the ListView.
			bindData();
			
			progressList.setVisibility(View.GONE);
		}

		protected void onCancelled() {
		
			super.onCancelled();
		}

		protected void onProgressUpdate(Void... values) {

		}

	}
	
	/**
	 * Builds a new adapter every time, so the list always shows the latest m_comments.
	 */
	public void bindData() {
	
		// the comment request may have failed before the list was built
		if (m_comments == null) {
			m_comments = new ArrayList<UserDisplay>();
		}
		ListView listView = (ListView) findViewById(R.id.listView);
	
		// The layout id given to ArrayAdapter is not used for rows, because getView is overridden
		// and inflates row_comments itself.
		m_adapter = new UserAdapter(this, R.layout.activity_detail, m_comments);

		listView.setAdapter(m_adapter);
	
	}
	
	private class UserAdapter extends ArrayAdapter<UserDisplay> {

		private ArrayList<UserDisplay> items;

		public UserAdapter(Context context, int textViewResourceId,
				ArrayList<UserDisplay> items) {
			super(context, textViewResourceId, items);
			// items is the same list object passed to the constructor, so it is m_comments as it
			// was when bindData ran.
			this.items = items;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			// A recycled row view is reused as is; only a missing one is inflated from
			// row_comments.
			if (v == null) {
			
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_comments, null);
			}
			UserDisplay o = items.get(position);
			if (o != null) {
				
				
				TextView txtName = (TextView) v.findViewById(R.id.txtName);
				txtName.setText(o.getName());
				
				TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
				txtDate.setText(o.getDate());
				
				// The txtCompany view shows the comment text, taken from getDetail.
				TextView txtCompany = (TextView) v.findViewById(R.id.txtCompany);
				txtCompany.setText(o.getDetail());
				
			}
			return v;

		}
	}
	

	private void openAndQueryDatabase() {
		SQLiteHelper dbHelper=new SQLiteHelper(getApplicationContext());
		newDB = dbHelper.getWritableDatabase();
		
    	// Rows are read newest first by _id, and userid comes from the newest row.
    	Cursor ckey = newDB.rawQuery("SELECT * FROM " + tableName + " order by _id desc", null);
    	if (ckey != null) {
            if  (ckey.moveToFirst()) {
                userid = ckey.getString(ckey.getColumnIndex("userid"));
            }
            ckey.close();
        }
        // The database is closed right after the single read; nothing else in this class uses
        // newDB.
        newDB.close();
 	}
	
	public void getVideos()
	{
		new AsyncTask<Void, Void, Void>()  
        {
           ProgressDialog dialog = new ProgressDialog(DetailActivity.this);
           
            protected void onPreExecute()
            {
            }
            
            @Override
            protected Void doInBackground(Void... params) 
            {
            	 SOAP_ACTION = NAMESPACE+METHOD_GETNEWS;   
                    try {
                    	
                        
                    	SoapObject request = new SoapObject(NAMESPACE, METHOD_GETNEWS);
            			request.addProperty("UserID", userid);
          				request.addProperty("VideoID", VideoID);
          					          			
            			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            			envelope.dotNet = true;
            			envelope.setOutputSoapObject(request);
            			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            			androidHttpTransport.call(SOAP_ACTION, envelope);
            			// The response is one object whose VideoUrl, VideoId, Title, Detail and
            			// Date properties fill the UserScans fields.
            			SoapObject  response = (SoapObject) envelope.getResponse();
            			  
            			  // user is set only on success; on a failed call it stays null and
            			  // bindDetail is skipped.
            			  user = new UserScans();       
                            	 user.setVideoUrl(response.getProperty("VideoUrl").toString());
                                 user.setId(response.getProperty("VideoId").toString());
                                 user.setName(response.getProperty("Title").toString());
                                 user.setDetail(response.getProperty("Detail").toString());
                                 user.setDate(response.getProperty("Date").toString());
                        
                    }
                    catch (Exception e)
                    {
                        e.getMessage();
                    }
     
                return null;
            }
         
       
            protected void onPostExecute(Void result)
            {
            	if (user != null) {
            		bindDetail();
            	} else {
            		// A toast is the only sign of failure here. The video area stays empty and
            		// video stays null, so a later download attempt ends in the failure toast.
            		Show("Video details could not be loaded.");
            	}
            	
                
                	dialog.dismiss();
               
            	
            }
            
            protected void onCancelled() {
                dialog.dismiss();
                super.onCancelled();
            }
            
            protected void onProgressUpdate(Void... values) 
            {
                
            }
        }.execute((Void[])null);
	}
	public void bindDetail()
	{
		
		
		TextView txtv = (TextView)findViewById(R.id.txtDetail);
		// Runs on the UI thread from getVideos' onPostExecute, after user has been filled.
		txtv.setText(user.getDetail());
        
		try
    	{
			 mVideoView=(VideoView)findViewById(R.id.videoview);
			 String videourl = user.getVideoUrl();
			  mc =new MediaController(DetailActivity.this);
		     mVideoView.setMediaController(mc);
            
    		mVideoView.requestFocus();
			
			mVideoView.setVideoURI(Uri.parse(videourl));
			// The URL is kept in video so the download button fetches the same file that is
			// playing.
			video = videourl;
			mc.show();
		     progressBar = (ProgressBar)findViewById(R.id.progressbar);
		    mVideoView.setOnPreparedListener(new OnPreparedListener() {

		    	        @Override
		    	        public void onPrepared(MediaPlayer mp) {
		    	        	// Playback starts as soon as the player is prepared, and the loading
		    	        	// spinner is hidden at that point.
		    	        	mp.start();
		    	        	 progressBar.setVisibility(View.GONE);
		    	            // A size change also hides the spinner and calls start again.
		    	            mp.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {

		    	                @Override
		    	                public void onVideoSizeChanged(MediaPlayer mp, int width,
		    	                        int height) {
		    	                	progressBar.setVisibility(View.GONE);
		    	                    mp.start();
		    	                }
		    	            });
		    	        }
		    	    });
    		}catch (Exception e) {
    		}
		
		
		
	}
	
public void Show(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	
/**
 * video is set only by bindDetail. Before that it is null, new URL(null) throws inside
 * doInBackground, and the user sees the failure toast.
 */
private void startDownload() {
    String url = video;
    new DownloadFileAsync().execute(url);
  }

/**
 * The Activity calls this the first time showDialog is given an id and reuses the returned dialog
 * for later calls, so mProgressDialog keeps pointing at the same dialog across downloads.
 */
@Override
protected Dialog onCreateDialog(int id) {
  switch (id) {
  case DIALOG_DOWNLOAD_PROGRESS: //we set this to 0
    mProgressDialog = new ProgressDialog(this);
    mProgressDialog.setMessage("Downloading video...");
    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    mProgressDialog.setCancelable(false);
    mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
         dialog.dismiss();
           }
           });
    mProgressDialog.show();
    return mProgressDialog;
  default:
    return null;
  }
}

class DownloadFileAsync extends AsyncTask<String, String, String> {

	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        showDialog(DIALOG_DOWNLOAD_PROGRESS); //wil call onCreateDialog(int id)
    }

    @Override
    protected String doInBackground(String... aurl) {
 int count;

  try {
           URL url = new URL(aurl[0]);
           URLConnection conexion = url.openConnection();
           conexion.connect();

    File SDCardRoot;
    // If external storage exists, files go in its HelloSpeed folder, created if needed; otherwise
    // a HelloSpeed folder under the data directory is used.
    if(Environment.getExternalStorageDirectory().exists())
    {
       SDCardRoot = new File(Environment.getExternalStorageDirectory(), "HelloSpeed" );
    	SDCardRoot.mkdir();
    }
    else
    	SDCardRoot = new File(Environment.getDataDirectory(), "HelloSpeed" );
    	
    // The name carries the time to the minute, so two downloads started in the same minute share a
    // name and the later one replaces the earlier file.
    String date = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
	
	File file = new File(SDCardRoot,"VID_HelloSpeed"+ date + ".mp4");
	FileOutputStream output = new FileOutputStream(file);

    // -1 when the server sends no length, or 0; no percentage is shown then.
    int lengthOfFile = conexion.getContentLength();

    // The length comes from the first connection, while the bytes are read through a second
    // connection opened by openStream.
    InputStream input = new BufferedInputStream(url.openStream());

    byte data[] = new byte[1024];

    long total = 0;

    while ((count = input.read(data)) != -1) {
              total += count;

              if (lengthOfFile > 0) {
                  // Percent done as text. total is a long, so total*100 cannot overflow; for
                  // example, 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
                  publishProgress(""+(int)((total*100)/lengthOfFile));
              }

              output.write(data, 0, count);
    }

    output.flush();
    output.close();
    input.close();
 
     // Asks the media scanner to index the new file so gallery and player apps can find it.
     sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
   } catch (Exception e) {
     // Any failure, whether a bad URL, storage or network, returns its message, which
     // onPostExecute treats as a failed download.
     return e.toString();
   }
    return null;

}
	
	protected void onProgressUpdate(String... progress) {
	  // Runs on the UI thread with the percentage passed to publishProgress.
	  mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	}
	
	@Override
    protected void onPostExecute(String failure) {
        // dismissDialog hides the managed dialog but keeps it for the next showDialog call.
        dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
        // doInBackground returns the error of a failed download.
        Show(failure == null ? "Video downloaded successfully." : "Video download failed, please try again.");
      }
}
	
protected void onDestroy() 
{
	    try
	    {
	    // mVideoView is null when bindDetail never ran, after an offline start or failed details,
	    // and the catch absorbs that case.
	    mVideoView.stopPlayback();
	    }
	    catch (Exception e)
	    {

	    }

	    super.onDestroy();
}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept for onKeyDown, as in the other screens; the attach and refresh entries of the
        // shared menu are hidden here.
        mainMenu = menu;
        MenuItem item = menu.findItem(R.id.action_attach);
    	item.setVisible(false);
    	MenuItem  action_refresh = menu.findItem(R.id.action_refresh);
    	action_refresh.setVisible(false);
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
        if(bindcomments!=null)
        {
        	// Any menu selection, including ones passed to super, first cancels the comment load;
        	// a cancelled task skips onPostExecute, so the list is not rebound, and cancel(true)
        	// may interrupt the background call.
        	bindcomments.cancel(true);
        }
        switch (item.getItemId()) {
        // Same routing as the about screen: home and action_home return to MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP and no transition animation.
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
