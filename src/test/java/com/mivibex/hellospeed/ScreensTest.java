/*
 * Robolectric tests that drive the app's screens by clicks, menu actions and the menu key, and
 * check which screen each action would open through the Intent that next returns for the acting
 * screen. The tests do not follow a launch by themselves, so each later screen is built with start
 * from the Intent just read. opened reduces that Intent to its component's class name.
 * menusOnEveryScreen runs check on four screens, and check reads each screen's mainMenu field by
 * reflection.
 */
package com.mivibex.hellospeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

	/**
	 * Throws NullPointerException when next gives null or an Intent with no component, so a call
	 * here also requires that an explicit launch was made.
	 */
	static String opened(Activity activity) {
		return next(activity).getComponent().getClassName();
	}

	@Test
	public void promoVideoFromTheFormAndBack() {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.btnPromo).performClick();
		Intent intent = next(main);
		assertEquals(PlayHomeActivity.class.getName(), intent.getComponent().getClassName());
		// The promo screen is started from the Intent the form sent, so whatever that Intent
		// carries reaches PlayHomeActivity as it would in the app.
		PlayHomeActivity promo = start(PlayHomeActivity.class, intent);
		// Robolectric's shadow reports the URI the screen gave its VideoView; nothing is played.
		assertEquals("http://media.example/promo.mp4", shadowOf((VideoView) promo.findViewById(R.id.videoview)).getVideoURIString());
		promo.findViewById(R.id.button2).performClick();
		assertEquals(MainActivity.class.getName(), opened(promo));
	}

	@Test
	public void aboutFromTheMenu() {
		ListUsers news = start(ListUsers.class, null);
		// Runs the About entry by id, as a selection would, without opening the menu.
		news.mainMenu.performIdentifierAction(R.id.action_About, 0);
		Intent intent = next(news);
		assertEquals(AbountActivity.class.getName(), intent.getComponent().getClassName());
		AbountActivity about = start(AbountActivity.class, intent);
		assertEquals("About Hello Speed", about.getActionBar().getTitle().toString().trim());
		// The first child of the content frame is the root of the screen's layout; the about text
		// is expected as that root's second child.
		ViewGroup layout = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(about.getString(R.string.about_text), ((TextView) layout.getChildAt(1)).getText().toString());
	}

	/** Each screen's menu: what it shows, where its entries lead, and the menu key's sub-menu. */
	@Test
	public void menusOnEveryScreen() throws Exception {
		ListUsers news = start(ListUsers.class, null);
		// Waits until the news progress bar is GONE, so the menu is read only after the list has
		// finished loading.
		waitFor(() -> news.findViewById(R.id.progressbarNews).getVisibility() == View.GONE);
		// Refresh is expected only on ListUsers and attach only on the messages screen; every
		// screen shows the empty item.
		check(news, true, false);
		check(NewsTest.detail("V1002"), false, false);
		check(MessagesTest.messages(), false, true);
		check(start(AbountActivity.class, null), false, false);
	}

	static void check(Activity screen, boolean refresh, boolean attach) throws Exception {
		// getDeclaredField finds only a field declared by the screen's own class, and without
		// setAccessible that field must be reachable from this package.
		Menu menu = (Menu) screen.getClass().getDeclaredField("mainMenu").get(screen);
		String name = screen.getClass().getSimpleName();
		// The screen's simple name is the assertion message, so a failure names the screen.
		assertEquals(name, refresh, menu.findItem(R.id.action_refresh).isVisible());
		assertEquals(name, attach, menu.findItem(R.id.action_attach).isVisible());
		assertTrue(name, menu.findItem(R.id.empty).isVisible());

		menu.performIdentifierAction(R.id.action_home, 0);
		assertEquals(name, MainActivity.class.getName(), opened(screen));
		menu.performIdentifierAction(R.id.action_Messagess, 0);
		assertEquals(name, MessageActivity.class.getName(), opened(screen));
		menu.performIdentifierAction(R.id.action_About, 0);
		assertEquals(name, AbountActivity.class.getName(), opened(screen));

		// onKeyDown must return true for the menu key; the sub-menu it opens is read from the last
		// ListPopupWindow that Robolectric recorded for the application.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		ListAdapter popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView().getAdapter();
		// Exactly three entries, in the order Home, Messages, About, so refresh, attach and the
		// empty item are not among them.
		assertEquals(name, 3, popup.getCount());
		assertEquals(name, "Home", ((MenuItem) popup.getItem(0)).getTitle().toString());
		assertEquals(name, "Messages", ((MenuItem) popup.getItem(1)).getTitle().toString());
		assertEquals(name, "About", ((MenuItem) popup.getItem(2)).getTitle().toString());
	}
}
