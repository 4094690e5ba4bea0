/*
 * Shows the signed-in user's messages from a SOAP web service and lets the user post a text
 * message or upload a picked or captured image or video. In onCreate, the user id is read from
 * local SQLite and BindComment is started; it fetches the comments, and bindData shows them
 * through UserAdapter. Sending text sets the shared fields sChatText, CommentType and videourl,
 * then calls SaveComment, which reloads the list when the call succeeds. The media menu items
 * start a picker or camera with request code 200, and onActivityResult resolves a file path and
 * calls upload2Server. After an HTTP 200 response, upload2Server sets the message fields and calls
 * SaveComment. The async tasks read these activity fields when they run, so each step must set
 * them before starting the next task.
 */
package com.mivibex.hellospeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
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
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MessageActivity extends Activity {
	public static final int MEDIA_TYPE_VIDEO = 2;
	public static TextView output;
	/**
	 * Assigned only when the gallery menu item is chosen; it holds the application context, not
	 * this activity.
	 */
	public static Context ActivityContext = null;
	private static int RESULT_LOAD_IMAGE = 1;
	String SOAP_ACTION;
	BindComment bindcomments;
	UserScans user;
	ProgressBar progress;
	StringBuilder sb;
	private Uri fileUri;
	VideoView mVideoView;
	private SQLiteDatabase newDB;
	/**
	 * Local table that holds user rows; openAndQueryDatabase takes userid from the row with the
	 * highest _id.
	 */
	private String tableName = "UserDetail_hellospeed";
	private ArrayList<UserDisplay> m_comments = null;
	String URL = "http://video.example/MobileService.asmx";
	private UserAdapter m_adapter;
	final String NAMESPACE = "http://tempuri.org/";
	String METHOD_GETNEWS = "getVideoDetailsByVideoID";
	String METHOD_SaveComments = "SaveComment";
	String METHOD_GetComments = "GetComments";
	/**
	 * userid comes from openAndQueryDatabase and stays "" if the table is empty; sChatText is the
	 * message text that SaveComment sends from its background thread.
	 */
	String userid = "", VideoID = "", sChatText = "", uploadtype = "";
	MediaController mc;
	/**
	 * Sent as CommentType: 2 for typed text, 3 for an uploaded video and 4 for an uploaded image,
	 * as set in onClick and onActivityResult.
	 */
	int CommentType = 2;
    String filetype;
    String videourl;
   
    
    VideoView videoView = null;
    ProgressBar progressBar = null;
    Menu mainMenu = null;
    String videoPath = "";
    /**
     * Set to the multipart length in upload2Server before the request is sent, so progress
     * callbacks can turn bytes sent into a percentage.
     */
    float totalSize = 0;

 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// permitAll removes the StrictMode thread checks, so disk or network work on the main
		// thread is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#4285f4")));
		getActionBar().setTitle(
				Html.fromHtml("<font size=\"5dp\" color=\"#ffffff\"> Messages</font>"));

		setContentView(R.layout.activity_message);
		// When offline, only the no-connection views are shown; progress, userid and the send
		// button listener are never set up.
		boolean IsConnected = CheckInternet();
		if (IsConnected == false) {
			
			RelativeLayout relative = (RelativeLayout) findViewById(R.id.noconnection);
			relative.setVisibility(View.VISIBLE);
			TextView txt = (TextView) findViewById(R.id.list_empty);
			txt.setVisibility(View.VISIBLE);
			txt.setText("Please connect to a wifi or enable data connection.");
		} else {
			// progress must be assigned before BindComment starts, because its onPreExecute and
			// onPostExecute use it.
			progress = (ProgressBar) findViewById(R.id.progressbarNews);
			getActionBar().setHomeButtonEnabled(true);
			// Runs synchronously so that userid is filled before BindComment copies it into its
			// request.
			openAndQueryDatabase();
			bindcomments = new BindComment();
			bindcomments.execute();//  Async task
			Button btnSend = (Button) findViewById(R.id.btnSend);
			btnSend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EditText tv = (EditText) findViewById(R.id.txtChat);
					// Input made only of whitespace is ignored, but the untrimmed text is what
					// gets sent.
					if (!tv.getText().toString().trim().equals("")) {
						sChatText = tv.getText().toString();
						// Resetting the type and clearing videourl stops values from an earlier
						// media upload from going out with a text message.
						CommentType = 2;
						videourl = null;
						// The box is cleared at once; if sending fails, SaveComment's
						// onPostExecute puts sChatText back.
						tv.setText("");
						SaveComment();
						
					}

				}
			});

		}

	}

	public boolean CheckInternet() {
		// Get Connectivity Manager class object from Systems Service
		ConnectivityManager connec = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check for network connections
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Either network type may be absent on the device
		if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
			return true;
		} else {
			return false;
		}

	}

	/************* Open and Query in Database **********************/
	private void openAndQueryDatabase() {
		SQLiteHelper dbHelper = new SQLiteHelper(this.getApplicationContext());
		newDB = dbHelper.getWritableDatabase();
		// Descending order by _id makes moveToFirst land on the newest row.
		Cursor ckey = newDB.rawQuery("SELECT * FROM " + tableName
				+ " order by _id desc", null);
		if (ckey != null) {
			if (ckey.moveToFirst()) {
				userid = ckey.getString(ckey.getColumnIndex("userid"));
			}
			ckey.close();
		}
		// Each call opens a new helper and closes the database when done, so no connection is held
		// between calls.
		newDB.close();
	}

	////////////////////////////////////// Add COmment
	public void SaveComment() {

		new AsyncTask<Void, Void, Void>() {
			// Created when the task object is built, which happens on the calling thread before
			// execute.
			ProgressDialog dialog = new ProgressDialog(MessageActivity.this);
			boolean failed = false;

			// This will be executed in UI Thread
			protected void onPreExecute() {
				dialog.setMessage("Sending...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}

			// This will executed in background
			protected Void doInBackground(Void... params) {
				// SOAP_ACTION is a shared field that BindComment also writes, so each task sets it
				// just before its own call.
				SOAP_ACTION = NAMESPACE + METHOD_SaveComments;

				try {
					SoapObject request = new SoapObject(NAMESPACE,
							METHOD_SaveComments);
					request.addProperty("UserID", userid);
					// The service receives userid as its VideoID value, the same way BindComment
					// sends it.
					request.addProperty("VideoID", userid);
					request.addProperty("Comment", sChatText);
					
					// videourl is null for text messages and the uploaded file name for media
					// messages.
					request.addProperty("videoUrl", videourl);
					request.addProperty("CommentType", CommentType);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					// dotNet makes ksoap2 encode the envelope in the style that .NET ASMX services
					// expect.
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							URL);

					// The response is not read; any exception sets failed, so success only means
					// the call returned.
					androidHttpTransport.call(SOAP_ACTION, envelope);

				} catch (Exception ex) {
					failed = true;
				}

				return null;
			}

			// Once task is complted, this will be executed
			protected void onPostExecute(Void result) {
				if (failed) {
					Show("Message not sent, please try again.");
					// Only typed text is restored; for media messages sChatText holds the upload
					// label and not user input.
					if (CommentType == 2) {
						((EditText) findViewById(R.id.txtChat)).setText(sChatText);
					}
				} else {
					// A new BindComment is built each time because an AsyncTask instance can run
					// only once.
					bindcomments = new BindComment();
					bindcomments.execute();
				}
				dialog.dismiss();
			}

			protected void onCancelled() {
				dialog.dismiss();
				super.onCancelled();
			}

			protected void onProgressUpdate(Void... progress) {

			}
		}.execute((Void[]) null);
	}

	/********************* Bind Data **************************/
	public void bindData() {

		// the comment request may have failed before the list was built
		if (m_comments == null) {
			// An empty list still lets the adapter be built, so the "No messages." text appears
			// instead of a stale list.
			m_comments = new ArrayList<UserDisplay>();
		}
		ListView listView = (ListView) findViewById(R.id.listView);
		// The adapter keeps the same list object that BindComment built.
		m_adapter = new UserAdapter(MessageActivity.this,R.layout.activity_detail,
				m_comments);
		listView.setAdapter(m_adapter);

		TextView txt = (TextView) findViewById(R.id.list_empty);
		// With zero comments the empty text shows; with one or more it is hidden.
		if (m_comments.size() <= 0) {
			txt.setVisibility(View.VISIBLE);
			txt.setText("No messages.");
		} else {
			txt.setVisibility(View.GONE);
		}
	}

	/*************************** Set Menu **********************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		mainMenu = menu;
		// Refresh is hidden, but its case in onOptionsItemSelected still starts a new load if the
		// item is triggered.
		MenuItem item = menu.findItem(R.id.action_refresh);
		item.setVisible(false);
		return true;
	}

	/************** Action for Menu key *****************/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the hardware menu key is handled here; all other keys go to the default handling.
		if (keyCode != KeyEvent.KEYCODE_MENU) {
			return super.onKeyDown(keyCode, event);
		}
		mainMenu.performIdentifierAction(R.id.empty, 0);
		return true;
	}

	
   public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu choice first cancels a running comment load; refresh then starts a new one.
		if (bindcomments != null) {
			bindcomments.cancel(true);
		}
		int menuItemSelected = item.getItemId();
		switch (menuItemSelected) {
		case android.R.id.home:
			Intent intenta = new Intent(this, MainActivity.class);
			// CLEAR_TOP brings back an existing MainActivity and removes the activities above it
			// instead of stacking a new copy.
			intenta.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intenta);
			// Zero animation resources turn off the transition animation.
			overridePendingTransition(0, 0);
			return true;

		case R.id.action_refresh:
			bindcomments = new BindComment();
			bindcomments.execute();
			return true;
		case R.id.action_gallery:// gallery
			ActivityContext = getApplicationContext();
			Intent photoLibraryIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			photoLibraryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			photoLibraryIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*", "video/*" });
			// All three media actions use request code 200; onActivityResult tells them apart by
			// the text of the returned URI.
			startActivityForResult(photoLibraryIntent,
					CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
			return true;
		case R.id.action_camera:// Camera

			Intent intentc = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intentc.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			intentc.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(intentc,
					CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);

			return true;
		case R.id.action_video:// video

			Intent intentv = new Intent(

			MediaStore.ACTION_VIDEO_CAPTURE);
			intentv.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			intentv.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

			startActivityForResult(intentv,
					CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);

			return true;
		case R.id.action_home:
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(0, 0);
			return true;
		case R.id.action_Messagess:

			Intent i = new Intent(getApplicationContext(),
					MessageActivity.class);
			startActivity(i);
			overridePendingTransition(0, 0);

			return true;

		case R.id.action_About:

			Intent i1 = new Intent(getApplicationContext(),
					AbountActivity.class);
			startActivity(i1);
			overridePendingTransition(0, 0);

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Shared request code for gallery, photo capture and video capture results.
	 */
	private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;

	// Warn when there is no internet connection
	public void RecordVideo() {
		boolean IsConnected = CheckInternet();
		if (IsConnected == false) {
			alertbox("No Internet connection",
					"Please enable internet connection, before recording video.");
		} else {
		}
	}

	/**
	 * Shows a dismissable dialog whose neutral OK button closes it and does nothing else.
	 */
	protected void alertbox(String title, String mymessage) {
		new AlertDialog.Builder(this).setMessage(mymessage).setTitle(title)
				.setCancelable(true)
				.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

					}

				}).show();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// Cancelled or failed picks are ignored, so no upload starts.
		if (resultCode == RESULT_OK) {
			Uri selectedMediaUri = intent.getData();
			// With no data URI, the result carries a bitmap in the "data" extra; it is saved to
			// MediaStore so it gets a content URI.
			if (selectedMediaUri == null) {

				Bitmap photo = (Bitmap) intent.getExtras().get("data");
				selectedMediaUri = getImageUri(MessageActivity.this, photo);
			}

			if (selectedMediaUri.toString().contains("images")) {
				CommentType =4;
                filetype = "Image";
				uploadtype = "Uploaded an image";
				// The image's file path comes from the MediaStore DATA column, and upload2Server
				// reads it from sourceFileUri.
				sourceFileUri = getPathforImage(selectedMediaUri);
				TextView txt = (TextView) findViewById(R.id.txttemp);
				txt.setText(sourceFileUri);
				try {
					upload2Server();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ((selectedMediaUri.toString().contains("video"))) {
				// Videos are uploaded only for request code 200, which every media action in
				// onOptionsItemSelected uses.
				if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
					filetype = "Video";
					CommentType =3;
					uploadtype = "Uploaded an video";
					// getPath resolves the video's file path from the same DATA column.
					sourceFileUri = getPath(selectedMediaUri);
					TextView txt = (TextView) findViewById(R.id.txttemp);
					txt.setText(sourceFileUri);
					try {
						upload2Server();
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			
		}
	}

	/**
	 * insertImage adds the bitmap to the MediaStore and returns its new content URI as a string,
	 * which is parsed into a Uri.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * With no cursor, the URI's own path is returned, as for a file URI; otherwise the DATA column
	 * of the first row is used.
	 */
	private String getPathforImage(Uri contentURI) {
		Cursor cursor = getContentResolver().query(contentURI, null, null,
				null, null);
		if (cursor == null) {
			return contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor
					.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA);
			String result = cursor.getString(idx);
			cursor.close();
			return result;
		}
	}

	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION };
		// managedQuery ties the cursor to the activity lifecycle, so it is not closed here.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		cursor.moveToFirst();
		String filePath = cursor.getString(cursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
		int fileSize = cursor.getInt(cursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
		int duration = cursor.getInt(cursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

		duration = (int) TimeUnit.MILLISECONDS.toSeconds(duration);

		return filePath;

	}

	// Upload Video to Server
	String sourceFileUri;
	/**
	 * Holds the HTTP status of the last upload; 0 marks an exception so onPostExecute treats it as
	 * a failure.
	 */
	private int serverResponseCode;

	public void upload2Server() {
		

		new AsyncTask<String, Integer, String>() {
			ProgressDialog dialog = new ProgressDialog(MessageActivity.this);

			// This will be executed in UI Thread
			protected void onPreExecute() {
				// Horizontal determinate style shows a 0–100 bar that onProgressUpdate moves.
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setCancelable(false);
				dialog.setIndeterminate(false);

				dialog.setMessage("Uploading Please wait...");
				// Cancel dismisses the dialog and cancels the task; the progress listener then
				// aborts the POST on its next callback.
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								cancel(true);
							}
						});

				dialog.show();
				dialog.setProgress(0);
			}

			// This will executed in background
			protected String doInBackground(String... params) {
				HttpClient httpclient = new DefaultHttpClient();

				HttpContext httpContext = new BasicHttpContext();
				HttpPost httppost = new HttpPost(
						"http://video.example/UploadMoblie.ashx");
				try {
					CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
							new CustomMultiPartEntity.ProgressListener() {
								@Override
								public void transferred(long num) {
									if (isCancelled()) {
										httppost.abort();
									}
									// Float division: with totalSize 2048000 and 512000 bytes
									// sent, 512000/2048000 = 0.25, so 25 is published.
									publishProgress((int) ((num / totalSize) * 100));
								}
							});

					// The file at sourceFileUri goes in the "uploaded_file" part, and the user id
					// goes in a UTF-8 text part.
					FileBody file1 = new FileBody(new File(sourceFileUri));
					multipartContent.addPart("uploaded_file", file1);

					multipartContent.addPart("userid", new StringBody(userid,
							"text/plain", Charset.forName("UTF-8")));

					// Measured after all parts are added and before sending, so the percentage
					// uses the full body size.
					totalSize = multipartContent.getContentLength();

					// Send it
					httppost.setEntity(multipartContent);
					HttpResponse response = httpclient.execute(httppost,

					httpContext);
					// Only this status code decides success in onPostExecute.
					serverResponseCode = response.getStatusLine().getStatusCode();
					String json_string = EntityUtils
							.toString(response.getEntity());

				} catch (Exception e) {
					// something went wrong. connection with the server error
					e.printStackTrace();
					serverResponseCode = 0;
				}
				return null;

			}// Once task is complted, this will be executed
			protected void onPostExecute(String result) {
				// Any status other than 200, including the 0 set after an exception, reports
				// failure and skips the message.
				if (serverResponseCode != 200) {
					Show(filetype + " upload failed, please try again.");
					dialog.dismiss();
					return;
				}
				// The upload label becomes the message text for the media message.
				sChatText=uploadtype;
                
				FileBody file1 = new FileBody(new File(sourceFileUri));
				// The stored file name is userid, "_" and the local file name; for example user 42
				// uploading clip.mp4 gives "42_clip.mp4".
				videourl= userid+"_"+file1.getFilename();
				Show(filetype + " uploaded successfully.");
				dialog.dismiss();
				// SaveComment sends the media message with the CommentType set in
				// onActivityResult: 3 for video and 4 for image.
				SaveComment();
			}

			// A cancelled task runs this instead of onPostExecute, so no message is saved.
			protected void onCancelled() {
				dialog.dismiss();
				super.onCancelled();
			}

			protected void onProgressUpdate(Integer... progress) {
				dialog.setProgress(progress[0]);
			}
		}.execute((String[]) null);

	}

	public void Show(String msg) {
		Toast t = Toast.makeText(MessageActivity.this, msg, Toast.LENGTH_LONG);
		t.show();
	}

	/************************* Bind Comment to Soap ****************/
	public class BindComment extends AsyncTask<Void, Void, Void> {
		/**
		 * Set when the call or the parsing throws; onPostExecute then replaces the empty-list
		 * text.
		 */
		boolean failed = false;
	
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		
		}

		protected Void doInBackground(Void... params) {
			SOAP_ACTION = NAMESPACE + METHOD_GetComments;
			try {
				SoapObject request = new SoapObject(NAMESPACE, METHOD_GetComments);

				request.addProperty("UserID", userid);
				request.addProperty("VideoID", userid);
				// The request asks for comment type "3".
				request.addProperty("iType", "3");
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapObject response = (SoapObject) envelope.getResponse();

				// A new list is assigned only after the call returns; if the call throws,
				// m_comments keeps its previous value, which is null on the first load.
				m_comments = new ArrayList<UserDisplay>();

				for (int i = 0; i < response.getPropertyCount(); i++) {
					SoapObject soap = (SoapObject) response.getProperty(i);

					// Each child must have Name, Detail and Date; if one is missing, an exception
					// sets failed, and the rows added so far are still shown.
					UserDisplay user = new UserDisplay(soap
							.getProperty("Name").toString(), soap
							.getProperty("Detail").toString(), soap
							.getProperty("Date").toString());

					m_comments.add(user);
				}
			} catch (Exception ex) {
			   failed = true;
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			// bindData runs first so that the failure message can overwrite the text it set.
			bindData();
			if (failed) {
				TextView txt = (TextView) findViewById(R.id.list_empty);
				txt.setVisibility(View.VISIBLE);
				txt.setText("Messages could not be loaded.");
			}
			progress.setVisibility(View.GONE);
		}

		/**
		 * Runs instead of onPostExecute when a menu choice cancels the load, so only the progress
		 * bar is hidden.
		 */
		protected void onCancelled() {
			progress.setVisibility(View.GONE);
			super.onCancelled();
		}

		protected void onProgressUpdate(Void... progress) {

		}
	}

	/********************* Bind Data UI design **************************/
	private class UserAdapter extends ArrayAdapter<UserDisplay> {
		/**
		 * The same list that was passed to the ArrayAdapter constructor; getView reads rows from
		 * it.
		 */
		private ArrayList<UserDisplay> items;

		public UserAdapter(Context context, int textViewResourceId,
				ArrayList<UserDisplay> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused; a new one is inflated from row_comments only when none is
			// given.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_comments, null);
			}
			UserDisplay o = items.get(position);
			// A null entry leaves the row's views as they were, which may be text from a recycled
			// row.
			if (o != null) {

				TextView txtName = (TextView) v.findViewById(R.id.txtName);
				txtName.setText(o.getName());

				TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
				txtDate.setText(o.getDate());

				TextView txtCompany = (TextView) v
						.findViewById(R.id.txtCompany);
				txtCompany.setText(o.getDetail());

			}
			return v;
		}

	}
}
