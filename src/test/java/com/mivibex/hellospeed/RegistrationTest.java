/*
 * Tests registration and the code check with Robolectric. A new user is stored with status "0" and
 * a positive numeric id. Entering the code recorded as texted to that number changes the status to
 * "1" and opens ListUsers. A wrong code or a blank one leaves the status at "0" and opens nothing.
 * An empty name, a failed call or no network stores no row at all.
 */
package com.mivibex.hellospeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AppTest {

	@Test
	public void registerThenConfirmTheTextedCode() {
		OTPActivity otp = register("Meera", "9811100001");
		assertEquals("Meera", stored(SQLiteHelper.COLUMN_NAME));
		assertEquals("0", stored(SQLiteHelper.COLUMN_STATUS));
		assertTrue(Integer.parseInt(stored(SQLiteHelper.COLUMN_USERID)) > 0);

		check(otp, service().sms.get("9811100001"));
		assertEquals("1", stored(SQLiteHelper.COLUMN_STATUS));
		assertEquals(ListUsers.class.getName(), next(otp).getComponent().getClassName());
	}

	@Test
	public void aWrongOrEmptyCodeLeavesTheUserUnverified() {
		OTPActivity otp = register("Kiran", "9811100002");
		String code = service().sms.get("9811100002");
		// Picks a wrong code that can't match the one that was sent: if the real code is 123456,
		// it uses 654321.
		check(otp, code.equals("123456") ? "654321" : "123456");
		assertEquals("Invalid Code: Please enter correct code.", alert());
		// A single space counts as an empty code, because it is trimmed away.
		check(otp, " ");
		assertEquals("Message: Please enter code", alert());
		assertEquals("0", stored(SQLiteHelper.COLUMN_STATUS));
		assertNull(next(otp));
	}

	@Test
	public void anEmptyNameAFailedCallOrNoNetworkStoresNothing() {
		MainActivity main = start(MainActivity.class, null);
		type(main, R.id.txtMobile, "9811100003");
		main.findViewById(R.id.btnRegister).performClick();
		assertEquals("Message: Please enter name and mobile number.", alert());

		type(main, R.id.txtUserName, "Dev");
		// Points the call at a port where it fails, so the background task ends with the
		// "Registration failed" alert.
		main.URL = "http://service.example:81/MobileService.asmx";
		main.findViewById(R.id.btnRegister).performClick();
		waitFor(() -> alert().startsWith("Registration failed"));

		offline();
		main.findViewById(R.id.btnRegister).performClick();
		assertTrue(alert().startsWith("No Internet Connection"));
		// After all three attempts, the users table must still be empty, and no other screen may
		// have opened.
		assertNull(stored(SQLiteHelper.COLUMN_ID));
		assertNull(next(main));
	}
}
