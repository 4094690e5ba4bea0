/*
 * Runs Robolectric tests for MessageActivity: the no-connection banner, sending text messages, a
 * failed or cancelled upload, and attaching gallery photos, camera shots and recorded videos. Each
 * test first creates a verified user. Media is registered under the "media" authority, so
 * MediaStore inserts, queries and file opens reach real files in the cache directory. attach
 * clicks a menu item, answers the request it started and waits until the list grows by one row.
 * uploaded then reads the sent file back over HTTP by stored user id and file name, so it can be
 * compared byte for byte with the local file.
 */
package com.mivibex.hellospeed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTest {

	/** Plays the host's media provider: each row is a real file, named by its DATA column. */
	public static class Media extends ContentProvider {
		/**
		 * A row's id is its position plus one, so a URI ending in 1 maps to rows.get(0).
		 */
		final List<File> rows = new ArrayList<>();

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			String data = values.getAsString(MediaStore.MediaColumns.DATA);
			// Without a DATA value, the file is named after the current row count. In the
			// attachment test, the photo is row 1, so the camera insert that follows gets
			// camera1.jpg and id 2.
			rows.add(data != null ? new File(data) : new File(getContext().getCacheDir(), "camera" + rows.size() + ".jpg"));
			return ContentUris.withAppendedId(uri, rows.size());
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every argument other than the id is ignored. An id that was never inserted throws
			// IndexOutOfBoundsException.
			File file = rows.get((int) ContentUris.parseId(uri) - 1);
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
					MediaStore.Video.VideoColumns.DURATION });
			// The size is read from disk at query time, so a file written after insert reports its
			// real length. The duration is always 4000.
			cursor.addRow(new Object[] { file.getPath(), file.length(), 4000 });
			return cursor;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Opens the real file in the requested mode, so whatever the activity writes through
			// the resolver lands on disk.
			return ParcelFileDescriptor.open(rows.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Reports one changed row but stores nothing.
			return 1;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public String getType(Uri uri) {
			return null;
		}
	}

	static MessageActivity messages() {
		MessageActivity messages = start(MessageActivity.class, null);
		// The adapter is set once the first load finishes, so the tests start from a loaded list.
		waitFor(() -> ((ListView) messages.findViewById(R.id.listView)).getAdapter() != null);
		return messages;
	}

	/** Sends what the menu item asked for back as the host's answer, and waits for the list to show it. */
	static String attach(MessageActivity messages, int item, String action, Intent result) {
		// The menu item must start an activity for a result. The request it made is taken from the
		// shadow so the same intent can be answered below.
		shadowOf(messages).clickMenuItem(item);
		ShadowActivity.IntentForResult asked = shadowOf(messages).getNextStartedActivityForResult();
		assertEquals(action, asked.intent.getAction());
		// Only ACTION_PICK has to point at the images collection; the two capture actions are
		// expected to carry no data URI.
		assertEquals(action.equals(Intent.ACTION_PICK) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : null, asked.intent.getData());
		ListView list = (ListView) messages.findViewById(R.id.listView);
		// The count is taken before the result is delivered, so the wait below needs exactly one
		// new row. With 2 rows before, the new row's text is read at position 2.
		int count = list.getAdapter().getCount();
		shadowOf(messages).receiveResult(asked.intent, Activity.RESULT_OK, result);
		waitFor(() -> list.getAdapter().getCount() == count + 1);
		return NewsTest.row(list, count, R.id.txtCompany);
	}

	static byte[] uploaded(File file) throws Exception {
		// The path is the stored user id, an underscore and the local file name, e.g.
		// "17_harbour.jpg" for user 17.
		try (InputStream in = new URL("http://video.example/" + stored(SQLiteHelper.COLUMN_USERID) + "_" + file.getName()).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void messagesListAndSend() {
		String name = verifiedUser();
		// With mobile data removed and no wifi, the screen has to show its no-connection view.
		connectivity().setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals(View.VISIBLE, start(MessageActivity.class, null).findViewById(R.id.noconnection).getVisibility());
		connectivity().setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MessageActivity messages = messages();
		TextView empty = (TextView) messages.findViewById(R.id.list_empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("No messages.", empty.getText().toString());

		// Pressing Send with an empty chat field must open no dialog at all.
		int dialogs = ShadowDialog.getShownDialogs().size();
		messages.findViewById(R.id.btnSend).performClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		ListView list = (ListView) messages.findViewById(R.id.listView);
		// The adapter seen before sending is kept, so the wait can tell when the list has been
		// rebuilt.
		ListAdapter before = list.getAdapter();
		type(messages, R.id.txtChat, "Is the metro open on Sunday?");
		messages.findViewById(R.id.btnSend).performClick();
		// The field is cleared as soon as Send is pressed, before the call comes back.
		assertEquals("", ((TextView) messages.findViewById(R.id.txtChat)).getText().toString());
		waitFor(() -> list.getAdapter() != before && list.getAdapter().getCount() == 1);
		assertEquals(name, NewsTest.row(list, 0, R.id.txtName));
		assertEquals("Is the metro open on Sunday?", NewsTest.row(list, 0, R.id.txtCompany));
		assertEquals(View.GONE, empty.getVisibility());

		// Points later calls at a port where the call fails. The text must then stay in the field,
		// and the list must keep its single row.
		messages.URL = "http://video.example:81/MobileService.asmx";
		type(messages, R.id.txtChat, "And on holidays?");
		messages.findViewById(R.id.btnSend).performClick();
		waitFor(() -> "Message not sent, please try again.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("And on holidays?", ((TextView) messages.findViewById(R.id.txtChat)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aFailedOrCancelledUploadPostsNothing() throws Exception {
		verifiedUser();
		Robolectric.setupContentProvider(Media.class, "media");
		MessageActivity messages = messages();
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg");
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, photo.getPath());
		// The file is registered but not yet written, so the first upload of this pick must fail.
		Intent picked = new Intent().setData(messages.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
		shadowOf(messages).clickMenuItem(R.id.action_gallery);
		Intent pick = shadowOf(messages).getNextStartedActivityForResult().intent;
		shadowOf(messages).receiveResult(pick, Activity.RESULT_OK, picked);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Image upload failed, please try again.", ShadowToast.getTextOfLatestToast());

		// The file now has 40000 bytes, and the same pick is delivered again; its progress dialog
		// is then cancelled with the negative button.
		Files.write(photo.toPath(), new byte[40000]);
		shadowOf(messages).receiveResult(pick, Activity.RESULT_OK, picked);
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		type(messages, R.id.txtChat, "Sent after the cancel");
		messages.findViewById(R.id.btnSend).performClick();
		ListView list = (ListView) messages.findViewById(R.id.listView);
		// Only the text message may appear afterwards, so the cancelled upload must add no row and
		// show no success toast.
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Sent after the cancel", NewsTest.row(list, 0, R.id.txtCompany));
		assertFalse(ShadowToast.showedToast("Image uploaded successfully."));
	}

	@Test
	public void attachmentsAreUploadedAndAnnounced() throws Exception {
		verifiedUser();
		Robolectric.setupContentProvider(Media.class, "media");
		MessageActivity messages = messages();
		File dir = RuntimeEnvironment.getApplication().getCacheDir();

		File photo = new File(dir, "harbour.jpg");
		Files.write(photo.toPath(), new byte[40000]);
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, photo.getPath());
		Uri picked = messages.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		assertEquals("Uploaded an image", attach(messages, R.id.action_gallery, Intent.ACTION_PICK, new Intent().setData(picked)));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), uploaded(photo));
		// At least one of the progress dialogs shown must have reached 100 percent.
		boolean followed = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			followed |= dialog instanceof ProgressDialog && ((ProgressDialog) dialog).getProgress() == 100;
		}
		assertTrue(followed);

		// A camera result carries an 8 by 8 bitmap in the "data" extra and no URI. The activity
		// has to save it through the media provider, which names it camera1.jpg.
		Intent camera = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		assertEquals("Uploaded an image", attach(messages, R.id.action_camera, MediaStore.ACTION_IMAGE_CAPTURE, camera));
		File taken = new File(dir, "camera1.jpg");
		assertTrue(taken.length() > 0);
		assertArrayEquals(Files.readAllBytes(taken.toPath()), uploaded(taken));

		File clip = new File(dir, "clip.mp4");
		Files.write(clip.toPath(), new byte[70000]);
		row.put(MediaStore.MediaColumns.DATA, clip.getPath());
		Uri recorded = messages.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		// The video goes into the video collection, and its row is announced with the text
		// "Uploaded an video".
		assertEquals("Uploaded an video", attach(messages, R.id.action_video, MediaStore.ACTION_VIDEO_CAPTURE, new Intent().setData(recorded)));
		assertArrayEquals(Files.readAllBytes(clip.toPath()), uploaded(clip));
	}
}
