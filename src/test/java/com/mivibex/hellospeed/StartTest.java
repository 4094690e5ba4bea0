/*
 * Robolectric tests for the app's start. The splash screen opens MainActivity only once it is
 * finishing. MainActivity finishes at once for a stored user and routes by that user's status: to
 * OTPActivity before the status is "1" and to ListUsers after. The second test writes the
 * application's database through ScansDataSource and SQLiteHelper before starting the screen, so
 * MainActivity reads the user stored there.
 */
package com.mivibex.hellospeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void splashShowsItsLayoutThenOpensTheForm() {
		SpashActivity splash = start(SpashActivity.class, null);
		ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Hello Speed", ((TextView) layout.getChildAt(0)).getText().toString());
		// Nothing is launched at first; the form's Intent appears only after waitFor sees the
		// splash finishing.
		assertNull(next(splash));
		waitFor(() -> splash.isFinishing());
		Intent intent = next(splash);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity main = start(MainActivity.class, intent);
		assertNotNull(main.findViewById(R.id.btnRegister));
		assertTrue(!main.isFinishing());
	}

	@Test
	public void aStoredUserIsSentOnByStatus() {
		ScansDataSource data = new ScansDataSource(RuntimeEnvironment.getApplication());
		data.open();
		// Stores one user whose status is not yet "1", as the update below shows.
		data.createUser("Asha", "900", "5", "", "", "", "", "", "", "", "0");
		MainActivity main = start(MainActivity.class, null);
		assertTrue(main.isFinishing());
		assertEquals(OTPActivity.class.getName(), next(main).getComponent().getClassName());

		android.content.ContentValues verified = new android.content.ContentValues();
		verified.put(SQLiteHelper.COLUMN_STATUS, "1");
		SQLiteHelper helper = new SQLiteHelper(RuntimeEnvironment.getApplication());
		// A null where clause updates every row, here the single stored user.
		helper.getWritableDatabase().update(SQLiteHelper.TABLE_USERS, verified, null, null);
		// A fresh MainActivity reads the changed row again when it starts.
		main = start(MainActivity.class, null);
		assertTrue(main.isFinishing());
		assertEquals(ListUsers.class.getName(), next(main).getComponent().getClassName());

		// onUpgrade is called directly from version 1 to 2, and both tables are expected to be
		// empty afterwards.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertEquals(0, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), SQLiteHelper.TABLE_USERS));
		assertEquals(0, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), SQLiteHelper.TABLE_VIDEOS));
	}
}
