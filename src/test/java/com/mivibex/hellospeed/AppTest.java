package com.mivibex.hellospeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInService;

/** What the tests share: the stand-in service, the stored user, and waiting for the app. */
abstract class AppTest {
	/**
	 * Any failure starting the service fails the test as an AssertionError.
	 */
	static StandInService service() {
		try {
			return StandInService.start();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, as background work finishes. */
	static void waitFor(BooleanSupplier condition) {
		// Gives up after 15 seconds, polling every 20 ms. The looper is idled on each round so
		// that posted results such as onPostExecute can run.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The stored user's field, as the screens read it: the newest row's. */
	static String stored(String column) {
		Cursor row = new SQLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT " + column + " FROM " + SQLiteHelper.TABLE_USERS + " order by _id desc", null);
		// Null when no users row exists.
		String value = row.moveToFirst() ? row.getString(0) : null;
		row.close();
		return value;
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Formatted as "title: message", or null if no alert has been shown.
		return dialog == null ? null : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	/** Fills the form and registers; returns the OTPActivity that opens. */
	static OTPActivity register(String name, String mobile) {
		MainActivity main = start(MainActivity.class, null);
		type(main, R.id.txtUserName, name);
		type(main, R.id.txtMobile, mobile);
		type(main, R.id.txtCity, "Pune");
		main.findViewById(R.id.btnRegister).performClick();
		// MainActivity finishes only after a successful registration, so this waits out the SOAP
		// call.
		waitFor(() -> main.isFinishing());
		Intent intent = next(main);
		assertEquals(OTPActivity.class.getName(), intent.getComponent().getClassName());
		return start(OTPActivity.class, intent);
	}

	/** Types the code into the open OTPActivity and waits for its answer. */
	static void check(OTPActivity otp, String code) {
		// Remembered so the wait ends only on a new alert. A progress dialog does not count as the
		// answer.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		type(otp, R.id.txtKey, code);
		otp.findViewById(R.id.btnValidate).performClick();
		waitFor(() -> otp.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
	}

	/** Registers and confirms the code that the SMS stand-in carried; returns the user's name. */
	static String verifiedUser() {
		// Nano-time gives each call a fresh mobile number, so repeated registrations don't
		// collide.
		String mobile = String.valueOf(System.nanoTime());
		OTPActivity otp = register("Ravi " + mobile, mobile);
		check(otp, service().sms.get(mobile));
		assertEquals("1", stored(SQLiteHelper.COLUMN_STATUS));
		return "Ravi " + mobile;
	}

	static ShadowConnectivityManager connectivity() {
		return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	/**
	 * Only mobile data is marked disconnected. CheckInternet also accepts Wi-Fi, so this relies on
	 * Wi-Fi not being connected.
	 */
	static void offline() {
		connectivity().setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/** The controller of the activity that start() made last. */
	static ActivityController<?> started;

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Ensures the service is running before the activity's onCreate can call it.
		service();
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		started = controller;
		// setup() runs create, start and resume, so the returned activity is already visible.
		return controller.setup().get();
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
