/*
 * Validates a code typed by the user against a SOAP web service. On success it marks the locally
 * stored user with status 1 and moves to the user list. A click on the validate button first
 * checks connectivity and that the entry is not blank. It then runs a background task that reads
 * the mobile number from the newest users row and sends it with the code as a CheckOTP call. The
 * reply or exception message is kept in fields, which onPostExecute reads on the UI thread to
 * choose between updating the database, showing the error, or reporting a wrong code.
 */
package com.mivibex.hellospeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class OTPActivity extends Activity {

	SQLiteHelper dbHelper;
	private SQLiteDatabase newDB;
	private ScansDataSource datasource;
	final String NAMESPACE = "http://tempuri.org/";
	String METHOD_NAME = "CheckOTP";
	String SOAP_ACTION = NAMESPACE + METHOD_NAME;
	String URL ="http://service.example/MobileService.asmx";
	/**
	 * res holds the exception message of the last failed call and ValidateOTP the service reply.
	 * Both are written on the background thread and read in onPostExecute.
	 */
	String res, ValidateOTP;
	String code = "";
	private String tableNameData = SQLiteHelper.TABLE_USERS;

	/**
	 * Returns true when either Wi-Fi or mobile data reports connected; it does not test whether
	 * the service itself can be reached.
	 */
	public boolean CheckInternet() {
		ConnectivityManager connec = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connec
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Either network type may be absent on the device
		if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
			return true;

		}
		return false;
	}
	/**
	 * Shows a cancellable dialog whose single OK button only closes it.
	 */
	protected void alertbox(String title, String mymessage) {
		new AlertDialog.Builder(this)
		.setMessage(mymessage)
		.setTitle(title)
		.setCancelable(true)
		.setNeutralButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}
	public void Show(String msg){
		Toast.makeText(this, msg,
				Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otp);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4285f4")));
		getActionBar().setTitle(Html.fromHtml("<font size=\"5dp\" color=\"#ffffff\"> OTP Validation</font>"));
		Button btnValidate = (Button) findViewById(R.id.btnValidate);

		dbHelper = new SQLiteHelper(getApplicationContext());
		// This one writable connection is shared by the background query and the later status
		// update.
		newDB = dbHelper.getWritableDatabase();	

		/** Defining Button Click Listener for Validate Button */
		View.OnClickListener saveListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean IsConnected = CheckInternet();
				if (!IsConnected) {
					alertbox(
							"No Internet Connection",
							"Please check your wifi or mobile data connection is enabled.");
				} else {
					TextView txtKey = (TextView) findViewById(R.id.txtKey);
					// Blank or whitespace-only input stops here without a network call; non-blank
					// input is sent untrimmed.
					if (txtKey.getText().toString().trim().equals("")) {
						alertbox("Message", "Please enter code");
					} else {

						code = txtKey.getText().toString();						
						new AsyncTask<Void, Void, Void>() {
							ProgressDialog dialog = new ProgressDialog(OTPActivity.this);

							@Override
							protected void onPreExecute() {
								dialog.setMessage("Validating please wait...");
								dialog.setIndeterminate(true);
								dialog.setCancelable(false);
								dialog.show();
							}

							@Override
							protected Void doInBackground(Void... params) {
								String mobile = "";
								// Clearing res on each run keeps an earlier error message from
								// reaching a later onPostExecute.
								res = null;
								SOAP_ACTION = NAMESPACE + METHOD_NAME;
								try { 
									// Rows are sorted by _id descending, so the first row is the
									// most recently inserted user. With no rows the mobile number
									// sent is the empty string.
									Cursor ckey = newDB.rawQuery("SELECT * FROM " + tableNameData+" order by _id desc",
											null);
									if (ckey != null && ckey.moveToFirst()) {
										mobile = ckey.getString(ckey.getColumnIndex(SQLiteHelper.COLUMN_MOBILE));
									} 
									ckey.close();
									SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
									request.addProperty("mobile", mobile); 
									request.addProperty("otp",code);
									SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
									// dotNet mode makes ksoap2 send namespace-qualified parameters
									// in the form ASP.NET web services expect.
									envelope.dotNet = true;
									envelope.setOutputSoapObject(request);
									HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
									androidHttpTransport.call(SOAP_ACTION, envelope);
									// The reply is cast to a primitive, so a complex reply throws
									// and is caught below, ending up in res.
									SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
									ValidateOTP  = response.toString();
								} catch (Exception e) {
									res = e.getMessage();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// Any reply other than "0" counts as success: "1" updates the
								// database and redirects, while "0" falls through, where a stored
								// exception message is shown before the generic invalid-code
								// alert.
								if (ValidateOTP != null && !ValidateOTP.trim().equals("0")) { 									
									ContentValues data = new ContentValues();									
									data.put(SQLiteHelper.COLUMN_STATUS, 1);
									// An empty where clause applies the update to every row of the
									// users table; the text status column stores the number 1 as
									// '1'.
									newDB.update(tableNameData, data, "" , null);

									redirect();

								} else if (res != null) {
									alertbox("Validation failed", res);
								} else {
									alertbox("Invalid Code", "Please enter correct code." ); 
								}
								dialog.dismiss();
							}

							@Override
							protected void onCancelled() {
								dialog.dismiss();
								super.onCancelled();
							}

							@Override
							protected void onProgressUpdate(Void... values) {
							}
						}.execute((Void) null);						
					}

				}

			}
		};
		btnValidate.setOnClickListener(saveListener);

	}


	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing ListUsers in the back stack forward and removes
	 * the activities above it, then this screen finishes.
	 */
	public void redirect() { 
		Intent intent = new Intent(OTPActivity.this,  ListUsers.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		super.onBackPressed();
	} 


}
