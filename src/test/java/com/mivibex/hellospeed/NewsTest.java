/*
 * Runs Robolectric tests for the news list (ListUsers), the video detail screen and downloads. The
 * helpers count stored video rows, render a single list row to read one of its TextViews, and open
 * DetailActivity for a video id, waiting until both its detail text and its comment adapter are
 * set. The tests check several things: served news is stored once and not duplicated on a reopen
 * or refresh; the offline banner appears; comments post; failure toasts show when the service
 * can't be reached; and a download is saved under a minute-stamped name with the served bytes.
 */
package com.mivibex.hellospeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTest {

	static long storedVideos() {
		// Counts the rows of the videos table through a fresh helper, so it reads what the
		// activities wrote.
		return DatabaseUtils.queryNumEntries(new SQLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(),
				SQLiteHelper.TABLE_VIDEOS);
	}

	static String row(ListView list, int position, int id) {
		// A null convertView makes the adapter inflate a new row, so any position can be read
		// without scrolling the list.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static DetailActivity detail(String videoId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("EventID", videoId);
		DetailActivity detail = start(DetailActivity.class, intent);
		// Both conditions are needed, because the detail text and the comments arrive separately.
		waitFor(() -> ((TextView) detail.findViewById(R.id.txtDetail)).length() > 0
				&& ((ListView) detail.findViewById(R.id.listView)).getAdapter() != null);
		return detail;
	}

	@Test
	public void newsListLoadsStoresAndAsksOnlyForNewer() {
		verifiedUser();
		ListUsers news = start(ListUsers.class, null);
		// Three news items are expected, and all three must also be stored.
		waitFor(() -> news.getListAdapter().getCount() == 3);
		assertEquals("Monsoon arrives early", row(news.getListView(), 0, R.id.txtTitle));
		assertEquals("2026-12-10", row(news.getListView(), 0, R.id.txtDate));
		assertEquals("Forecasters expect heavy rain all week.", row(news.getListView(), 0, R.id.txtDesc));
		assertEquals("City marathon draws record crowd", row(news.getListView(), 2, R.id.txtTitle));
		assertEquals(3, storedVideos());

		ListUsers again = start(ListUsers.class, null);
		// A second open shows the three stored rows right away. After the fetch ends (progress bar
		// gone), the count is still three, so nothing was added twice.
		assertEquals(3, again.getListAdapter().getCount());
		waitFor(() -> again.findViewById(R.id.progressbarNews).getVisibility() == View.GONE);
		assertEquals(3, again.getListAdapter().getCount());
		assertEquals(3, storedVideos());

		ListView list = again.getListView();
		// The second row opens DetailActivity with that item's id in the EventID extra.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent open = next(again);
		assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("V1003", open.getStringExtra("EventID"));

		ContentValues stale = new ContentValues();
		stale.put(SQLiteHelper.VIDEOS_TITLE, "Stale title");
		// Changes one stored title directly. After a refresh, the count must stay three and the
		// first row must still show the served title.
		new SQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.update(SQLiteHelper.TABLE_VIDEOS, stale, SQLiteHelper.VIDEOS_ID + " = ?", new String[] { "4" });
		shadowOf(again).clickMenuItem(R.id.action_refresh);
		waitFor(() -> again.findViewById(R.id.progressbarNews).getVisibility() == View.GONE);
		assertEquals(3, again.getListAdapter().getCount());
		assertEquals(3, storedVideos());
		assertEquals("Monsoon arrives early", row(again.getListView(), 0, R.id.txtTitle));
	}

	@Test
	public void offlineTheListSaysSo() {
		// With no connection, both the no-connection view and the empty-list view must show.
		offline();
		ListUsers news = start(ListUsers.class, null);
		assertEquals(View.VISIBLE, news.findViewById(R.id.noconnection).getVisibility());
		assertEquals(View.VISIBLE, news.findViewById(R.id.list_empty).getVisibility());
	}

	@Test
	public void detailPlaysTheVideoAndPostsComments() {
		String name = verifiedUser();
		DetailActivity detail = detail("V1003");
		assertEquals("The east metro line opened this morning with six new stations.",
				((TextView) detail.findViewById(R.id.txtDetail)).getText().toString());
		VideoView video = (VideoView) detail.findViewById(R.id.videoview);
		assertEquals("http://media.example/news3.mp4", shadowOf(video).getVideoURIString());
		ListView comments = (ListView) detail.findViewById(R.id.listView);
		assertEquals(0, comments.getAdapter().getCount());

		// A comment of only spaces must not be sent, and the field must keep it unchanged.
		type(detail, R.id.txtChat, "   ");
		detail.findViewById(R.id.btnSend).performClick();
		assertEquals("   ", ((TextView) detail.findViewById(R.id.txtChat)).getText().toString());

		ListAdapter before = comments.getAdapter();
		type(detail, R.id.txtChat, "Good news for commuters");
		detail.findViewById(R.id.btnSend).performClick();
		assertEquals("", ((TextView) detail.findViewById(R.id.txtChat)).getText().toString());
		waitFor(() -> comments.getAdapter() != before && comments.getAdapter().getCount() == 1);
		assertEquals(name, row(comments, 0, R.id.txtName));
		assertEquals("Good news for commuters", row(comments, 0, R.id.txtCompany));

		// Destroying the activity must stop the video.
		started.destroy();
		assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void anUnreachableServiceLeavesTheDetailScreenUsable() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("EventID", "V1002");
		ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent);
		// The URL is changed before setup, so the calls made while the screen is being created
		// already go to the failing address.
		controller.get().URL = "http://video.example:81/MobileService.asmx";
		DetailActivity detail = controller.setup().get();
		ListView comments = (ListView) detail.findViewById(R.id.listView);
		waitFor(() -> comments.getAdapter() != null && ShadowToast.getTextOfLatestToast() != null);
		// On failure the comment list is still set, but empty, and a toast explains what happened;
		// the download button must then report its own failure.
		assertEquals(0, comments.getAdapter().getCount());
		assertEquals("Video details could not be loaded.", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.imgDownload).performClick();
		waitFor(() -> "Video download failed, please try again.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void downloadSavesTheVideo() throws Exception {
		verifiedUser();
		DetailActivity detail = detail("V1002");
		detail.findViewById(R.id.imgDownload).performClick();
		waitFor(() -> "Video downloaded successfully.".equals(ShadowToast.getTextOfLatestToast()));
		// The last dialog shown is the download progress, and it must end at 100.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100, progress.getProgress());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "HelloSpeed").listFiles();
		assertEquals(1, saved.length);
		// The file name carries a minute stamp. The name for the previous minute is also accepted,
		// because the minute can change between saving and this check.
		SimpleDateFormat minute = new SimpleDateFormat("'VID_HelloSpeed'yyyyMMddHHmm'.mp4'");
		long now = System.currentTimeMillis();
		assertTrue(saved[0].getName().equals(minute.format(new Date(now))) || saved[0].getName().equals(minute.format(new Date(now - 60000))));
		// The saved bytes must equal the local media file that the service serves for this video.
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/media/news2.mp4")), Files.readAllBytes(saved[0].toPath())));
	}
}
