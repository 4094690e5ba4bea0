/*
 * Shows a list of videos kept in a local SQLite table and adds newer ones fetched from a SOAP web
 * service. On create, it checks for a wifi or mobile connection and, if there is none, only shows
 * a notice. Otherwise bindDefaultValues reads the latest user id and the stored videos into
 * videosList and binds the adapter, and then BindVideos runs. BindVideos sends the user id and the
 * first listed video's id to the service on a background thread, saves returned videos through
 * ScansDataSource, and on the UI thread puts the new ones at the head of videosList. Tapping a row
 * opens DetailActivity; the menu navigates elsewhere, or clears the video table and reloads.
 */
package com.mivibex.hellospeed;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ListUsers extends ListActivity {
	private VideosAdapter m_adapter;
	private ScansDataSource datasource;
	private SQLiteDatabase newDB;
	private String tableName = "UserDetail_hellospeed";
	private String tableVideos = "Videos_hellospeed";
	private ArrayList<String> results = new ArrayList<String>();
	/**
	 * Shared by the adapter, bindDefaultValues and BindVideos; onCreate must fill it before
	 * BindVideos starts, because the request reads its first element.
	 */
	private ArrayList<Videos> videosList = null;
	String URL = "http://media-host.example/MobileService.asmx";
	String SOAP_ACTION;
	final String NAMESPACE = "http://tempuri.org/";
	String METHOD_GETNEWS = "getVideoDetails";
	BindVideos bindvideos;
	/**
	 * Stays as set here when the user table has no rows, and is then sent unchanged as the
	 * request's userid.
	 */
	String userid = "";
	ProgressBar progress;

	/**
	 * The order matters: progress is looked up before BindVideos.onPreExecute shows it, and
	 * bindDefaultValues sets the adapter before onPostExecute calls notifyDataSetChanged on it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_events);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#4285f4")));
		getActionBar().setTitle(
				Html.fromHtml("<font size=\"5dp\" color=\"#ffffff\">News List</font>"));
		getListView().setOnItemClickListener(listlistener);
		videosList = new ArrayList<Videos>();
		progress = (ProgressBar) findViewById(R.id.progressbarNews);
		getActionBar().setHomeButtonEnabled(true);
		boolean IsConnected = CheckInternet();
		// With no connection, nothing is read from the database and no adapter is set.
		if (!IsConnected) {
			RelativeLayout relative = (RelativeLayout) findViewById(R.id.noconnection);
			relative.setVisibility(View.VISIBLE);
			TextView txt = (TextView) findViewById(R.id.list_empty);
			txt.setVisibility(View.VISIBLE);
			txt.setText("Please connect to a wifi or enable data connection.");
		} else {
			bindDefaultValues();
			bindvideos = new BindVideos();
	        bindvideos.execute();
		}
	}

	/**
	 * Returns true if either the wifi or the mobile network is connected; getNetworkInfo returns
	 * null for a network type the device lacks, hence the null checks.
	 */
	public boolean CheckInternet() {
		ConnectivityManager connec = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// ARE WE CONNECTED TO THE NET
		NetworkInfo wifi = connec
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the id from the row's list_eventid view, which getView fills with getVideoId, and
	 * passes it to DetailActivity under the key "EventID".
	 */
	private AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("EventID",
					((TextView) v.findViewById(R.id.list_eventid)).getText()
							.toString());
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}

	};

	private void bindDefaultValues() {

		SQLiteHelper dbHelper = new SQLiteHelper(getApplicationContext());
		newDB = dbHelper.getWritableDatabase();
		
		// Descending _id puts the most recently inserted user row first, so userid comes from that
		// row.
		Cursor ckey = newDB.rawQuery("SELECT * FROM " + tableName
				+ " order by _id desc", null);
		if (ckey != null) {
			if (ckey.moveToFirst()) {
				userid = ckey.getString(ckey.getColumnIndex("userid"));
			}
			ckey.close();
		}
		
		// DISTINCT over every column drops only rows identical in all columns, _id included. With
		// stored _id values 3, 7 and 5, the list is built as 7, 5, 3, and BindVideos later sends
		// "7" as lastvideoid.
		Cursor cursor_videos = newDB.rawQuery("SELECT DISTINCT * FROM "
				+ tableVideos + " order by _id desc", null);
		if (cursor_videos != null) {
			if (cursor_videos.moveToFirst()) {
				do {
					Videos video = new Videos();
					video.setId(cursor_videos.getString(cursor_videos.getColumnIndex("_id")));
					video.setVideoId(cursor_videos.getString(cursor_videos.getColumnIndex("videoid")));
					video.setTitle(cursor_videos.getString(cursor_videos.getColumnIndex("title")));
					video.setDesc(cursor_videos.getString(cursor_videos.getColumnIndex("desc")));
					video.setDate(cursor_videos.getString(cursor_videos.getColumnIndex("date")));
					video.setVideoThumb(cursor_videos.getString(cursor_videos.getColumnIndex("thumb")));
					videosList.add(video);
				} while (cursor_videos.moveToNext());
			}
			cursor_videos.close();
		}
		// The database is closed before binding; the adapter works only on the in-memory list.
		newDB.close();
		bindList();
	}

	public void bindList() {

		// The adapter wraps videosList itself, so later changes to the list show after
		// notifyDataSetChanged. getView always inflates R.layout.row, so this layout id is not
		// used to build rows.
		m_adapter = new VideosAdapter(this, R.layout.activity_list_events,
				videosList);
		setListAdapter(m_adapter);
		// Connectivity is checked again because the adapter is bound either way; only the
		// empty-list notice depends on it.
		boolean IsConnected = CheckInternet();
		if (!IsConnected) {
			TextView txt = (TextView) findViewById(R.id.list_empty);
			txt.setVisibility(View.VISIBLE);
			txt.setText("Please connect to a wifi or enable data connection.");
		}
	}

	public void Show(String msg) {
		Toast toast = Toast.makeText(ListUsers.this, msg, Toast.LENGTH_SHORT);
		toast.show();

		// Cancel the toast after 2 seconds.
		final Toast myToast = toast;
		// The Handler posts to the calling thread's looper, so the toast is cancelled after 2000
		// ms on the UI thread that showed it.
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				myToast.cancel();
			}
		};
		handler.postDelayed(runnable, 2000);
	}

	private class VideosAdapter extends ArrayAdapter<Videos> {

		private ArrayList<Videos> items;

		public VideosAdapter(Context context, int textViewResourceId,
				ArrayList<Videos> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled row view when one is given and inflates R.layout.row only when
			// none is available.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row, null);
			}
			final Videos o = items.get(position);
			if (o != null) {
				TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
				txtTitle.setText(o.getTitle());
				TextView list_eventid = (TextView) v
						.findViewById(R.id.list_eventid);
				list_eventid.setText(o.getVideoId());
				TextView txtDate = (TextView) v
						.findViewById(R.id.txtDate);
				txtDate.setText(o.getDate());
				TextView txtDesc = (TextView) v
						.findViewById(R.id.txtDesc);
				txtDesc.setText(o.getDesc());
			}
			return v;
		}
	}
	
	Menu mainMenu = null;
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept so that onKeyDown can trigger a menu action; it stays null until this method has
        // run.
        mainMenu = menu;
        menu.findItem(R.id.action_attach).setVisible(false);
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean key_handled = false;
        switch(keyCode){
            case KeyEvent.KEYCODE_MENU:
                // The menu key performs the action bound to R.id.empty on the stored menu. This
                // depends on onCreateOptionsMenu having set mainMenu.
                mainMenu.performIdentifierAction(R.id.empty, 0);
                key_handled = true;
                break;
        }
        return key_handled ? true :super.onKeyDown(keyCode, event);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Any menu selection cancels a running fetch first. A cancelled AsyncTask does not call
		// onPostExecute, so its results are not merged into the list.
		if(bindvideos != null)
			bindvideos.cancel(true);
		switch (item.getItemId()) {
		case R.id.action_home:
			{
				Intent intent = new Intent(this,MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(0,0);
			}
			
			break;
		case android.R.id.home:
			{
				Intent intenta = new Intent(this,MainActivity.class);
				intenta.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intenta);
				overridePendingTransition(0,0);
			}
			
			break;
		// Deletes every stored video and then calls onCreate directly. The rebuilt empty
		// videosList makes the next request send lastvideoid "1".
		case R.id.action_refresh:
			SQLiteHelper dbHelper = new SQLiteHelper(getApplicationContext());
			newDB = dbHelper.getWritableDatabase();
			
			newDB.execSQL("delete FROM "+ tableVideos);
			newDB.close();
			this.onCreate(null);
			break;
		case R.id.action_Messagess:
			Intent i1 = new Intent(getApplicationContext(),
					MessageActivity.class);
			startActivity(i1);
			overridePendingTransition(0, 0);
			break;
		case R.id.action_About:
			Intent i = new Intent(getApplicationContext(),
					AbountActivity.class);
			startActivity(i);
			overridePendingTransition(0, 0);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
    
	class BindVideos extends AsyncTask<Void, Void, Void> {
		// The new videos, newest first; the list shown is changed only on the UI thread.
		ArrayList<Videos> fresh = new ArrayList<Videos>();
		/**
		 * Holds the exception text; a non-null value means the request or parsing failed.
		 */
		String er;

		/**
		 * Runs on the UI thread before doInBackground, so the data source is open before videos
		 * are saved; onPostExecute closes it.
		 */
		protected void onPreExecute() {
			datasource = new ScansDataSource(getApplicationContext());
			datasource.open();
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			SOAP_ACTION = NAMESPACE + METHOD_GETNEWS;

			try {
				SoapObject Req = new SoapObject(NAMESPACE, METHOD_GETNEWS);
				Req.addProperty("userid", userid);
				// Uses the first list entry, which is the highest stored _id after
				// bindDefaultValues, or "1" when nothing is stored.
				if (videosList.size() > 0) {
					String videoid = videosList.get(0).getId();
					Req.addProperty("lastvideoid", videoid);
				} else{
					Req.addProperty("lastvideoid","1");
				}
					
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				// Switches ksoap2 to the .NET serialization style for the request and response.
				envelope.dotNet = true;

				envelope.setOutputSoapObject(Req);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

				androidHttpTransport.call(SOAP_ACTION, envelope);

				// Get the SoapResult from the envelope body.
				SoapObject response = (SoapObject) envelope.getResponse();

				
				// Each response property is read as a video object. Any exception here ends the
				// loop, and the videos already parsed stay in fresh.
				for (int i = 0; i < response.getPropertyCount(); i++) {
					SoapObject obj = (SoapObject) response.getProperty(i);
					Videos video = new Videos();
					video.setId(obj.getProperty("Id").toString());
					video.setVideoId(obj.getProperty("VideoId").toString());
					video.setTitle(obj.getProperty("Title").toString());
					video.setDesc(obj.getProperty("Dscp").toString());
					video.setDate(obj.getProperty("Date").toString());
					video.setVideoThumb(obj.getProperty("VideoThumb").toString());
					// Inserting at index 0 reverses the service's order: a response of A, B, C
					// leaves fresh as C, B, A.
					fresh.add(0,video);
					
					// Video 715 is listed but not stored locally
					if(!video.getId().equals("715"))
					datasource.addVideos(video.getId(),video.getVideoId(), video.getTitle(), video.getDesc(), video.getDate(), video.getVideoThumb());
				}

			} catch (Exception e) {
				// Keeping only the text lets onPostExecute report the failure on the UI thread
				// instead of the task failing in the background.
				er = e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, which is why the shared list and adapter are changed here
			// rather than in doInBackground. It merges fresh even after an error, so partial
			// results appear along with the toast.
			progress.setVisibility(View.GONE);
			datasource.close();
			if (er != null) {
				Show("Videos could not be loaded.");
			}
			videosList.addAll(0, fresh);
			m_adapter.notifyDataSetChanged();
			TextView tView = (TextView) findViewById(R.id.list_empty);
			// The empty notice shows only when neither stored nor fetched videos exist.
			if (videosList.size() <= 0) {
				tView.setVisibility(View.VISIBLE);
			} else {
				tView.setVisibility(View.GONE);
			}
		}
	}
}
