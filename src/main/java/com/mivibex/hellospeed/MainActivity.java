/*
 * Decides at startup which screen the user sees, from the newest stored user row: status "1" opens
 * ListUsers, any other non-null status opens OTPActivity, and the registration form appears only
 * when there is no row or its status is null. On Register, it checks that name and mobile are
 * filled in and that a network is up, then calls the SaveUser SOAP operation on a background
 * thread. A non-blank id in the answer is stored with status "0" before OTPActivity opens. The
 * form values sit in fields that the click handler fills and that the task's background and UI
 * callbacks then read.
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Registration form; a user already stored is sent on to the code check or, once verified, to the
 * news list.
 */
public class MainActivity extends Activity {

	SQLiteHelper dbHelper;
	private SQLiteDatabase newDB;
	private ScansDataSource datasource;
	final String NAMESPACE = "http://tempuri.org/";
	String METHOD_NAME = "SaveUser";
	/**
	 * Built once when the object is made, from the values NAMESPACE and METHOD_NAME have then; a
	 * later change to METHOD_NAME does not change it.
	 */
	String SOAP_ACTION = NAMESPACE + METHOD_NAME;
	/**
	 * Not final, and read only when a call is made, so a new value takes effect on the next
	 * registration.
	 */
	String URL = "http://service.example/MobileService.asmx";
	/**
	 * UserID holds the answer of the last call. It is set back to null before each call, so a
	 * failed call leaves it null. res keeps the message of the exception, if any.
	 */
	String res, UserID;
	String name, mobile, email, dob, country, city, pincode, zone, subzone;
	private String tableNameData = SQLiteHelper.TABLE_USERS;

	/**
	 * Returns true when wifi or mobile data is connected. No other network type is looked at, so a
	 * device that is online only through some other kind of network counts as offline.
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
	protected void alertbox(String title, String mymessage) {
		// The OK button's listener does nothing; pressing it just closes the dialog.
		// setCancelable(true) also lets the back key close it.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new SQLiteHelper(getApplicationContext());
		newDB = dbHelper.getWritableDatabase();

		String status = null;
		// Rows are sorted newest first, and only the first one is read, so a newer registration
		// overrides an older one.
		Cursor ckey = newDB.rawQuery("SELECT * FROM " + tableNameData + " order by _id desc", null);
		if (ckey != null && ckey.moveToFirst()) {
			status = ckey.getString(ckey.getColumnIndex(SQLiteHelper.COLUMN_STATUS));
		}
		ckey.close();
		// Any stored status skips the form. redirect finishes this activity, and the return stops
		// the layout from being set up for a screen that is closing.
		if (status != null) {
			redirect("1".equals(status) ? ListUsers.class : OTPActivity.class);
			return;
		}

		setContentView(R.layout.activity_main);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4285f4")));
		getActionBar().setTitle(Html.fromHtml("<font size=\"5dp\" color=\"#ffffff\"> Registration</font>"));

		Button btnPromo = (Button) findViewById(R.id.btnPromo);
		btnPromo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike redirect, this leaves MainActivity open underneath.
				startActivity(new Intent(MainActivity.this, PlayHomeActivity.class));
				overridePendingTransition(0, 0);
			}
		});

		/** Defining Button Click Listener for Register Button */
		Button btnRegister = (Button) findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				name = text(R.id.txtUserName);
				mobile = text(R.id.txtMobile);
				// Both values are trimmed by text(), so a field holding only spaces counts as
				// empty.
				if (name.equals("") || mobile.equals("")) {
					alertbox("Message", "Please enter name and mobile number.");
				} else if (!CheckInternet()) {
					alertbox(
							"No Internet Connection",
							"Please check your wifi or mobile data connection is enabled.");
				} else {
					// The other fields are read only after both checks pass and may be empty
					// strings. They are stored in fields because the task's callbacks read them
					// later.
					email = text(R.id.txtEmail);
					dob = text(R.id.txtDob);
					country = text(R.id.txtCountry);
					city = text(R.id.txtCity);
					pincode = text(R.id.txtPincode);
					zone = text(R.id.txtZone);
					subzone = text(R.id.txtSubzone);
					// onPreExecute and onPostExecute run on the UI thread and doInBackground on a
					// worker thread, so the network call never blocks the screen.
					new AsyncTask<Void, Void, Void>() {
						ProgressDialog dialog = new ProgressDialog(MainActivity.this);

						@Override
						protected void onPreExecute() {
							dialog.setMessage("Registering please wait...");
							dialog.setIndeterminate(true);
							// A dialog that can't be cancelled keeps the user from pressing
							// Register again while the call is still running.
							dialog.setCancelable(false);
							dialog.show();
						}

						@Override
						protected Void doInBackground(Void... params) {
							UserID = null;
							try {
								SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
								request.addProperty("name", name);
								request.addProperty("mobile", mobile);
								request.addProperty("email", email);
								request.addProperty("dob", dob);
								request.addProperty("country", country);
								request.addProperty("city", city);
								request.addProperty("pincode", pincode);
								request.addProperty("zone", zone);
								request.addProperty("subzone", subzone);
								SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
								// Makes ksoap2 format the request the way .NET web services
								// expect.
								envelope.dotNet = true;
								envelope.setOutputSoapObject(request);
								HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
								androidHttpTransport.call(SOAP_ACTION, envelope);
								// If the answer is not a primitive, this cast throws. The
								// exception is caught below, and UserID stays null.
								SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
								UserID = response.toString();
							} catch (Exception e) {
								// Any failure, whether network, SOAP fault or a cast, ends up
								// here. The message is kept in res, and the user only sees the
								// generic failure alert.
								res = e.getMessage();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							dialog.dismiss();
							// A blank or whitespace-only id counts as a failure. An answer such as
							// " 42 " is stored as "42".
							if (UserID != null && !UserID.trim().equals("")) {
								datasource = new ScansDataSource(getApplicationContext());
								datasource.open();
								// Status "0" marks the user as not yet verified, so the next
								// onCreate sends them to OTPActivity rather than to the form.
								datasource.createUser(name, mobile, UserID.trim(), email, dob, country, city, pincode, zone, subzone, "0");
								redirect(OTPActivity.class);
							} else {
								alertbox("Registration failed", "Please try again.");
							}
						}
					}.execute((Void) null);
				}
			}
		});
	}

	private String text(int id) {
		// Trims surrounding spaces, so " Pune " is sent and stored as "Pune".
		return ((TextView) findViewById(id)).getText().toString().trim();
	}

	/**
	 * finish() takes this screen off the back stack, so pressing back from the next screen does
	 * not return to the form. The (0, 0) transition switches screens without animation.
	 */
	public void redirect(Class<?> next) {
		Intent intent = new Intent(MainActivity.this, next);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
}
