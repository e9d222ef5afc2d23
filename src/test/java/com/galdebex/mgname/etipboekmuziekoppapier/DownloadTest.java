/*
 * Exercises downloading, opening, updating and archiving issue 101 of magazine 1 against the local
 * store server that AppRun starts, checking button labels, progress views, the download flag and
 * the files under the issue's folder. Each test begins from AppRun.fresh, so no issue is on disk
 * and the store serves its bundled data; the last two tests call Utills directly on a bare
 * Activity.
 */
package com.galdebex.mgname.etipboekmuziekoppapier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.galdebex.mgname.entity.Magazine;
import com.galdebex.mgname.utills.AppConstants;
import com.galdebex.mgname.utills.Utills;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 6 to 9: download, open, update and archive an issue, against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Magazine id 1 and issue id 101, in the folder layout AppConstants gives.
	 */
	final File issue = new File(AppConstants.FOLDER_HIDDEN_CONTENTS + "1/101/");
	/**
	 * A non-empty images folder is what isMagazineDownloaded counts as downloaded.
	 */
	final File images = new File(issue, "MagazineContents/images");

	@Before
	public void reset() throws Exception {
		AppRun.fresh();
	}

	@After
	public void stop() {
		AppRun.stopStore();
	}

	/** first launch opens the Grid, Refresh fetches the list; returns that Grid */
	static Activity refreshedGrid() throws Exception {
		AppRun.refresh(AppRun.launch());
		return AppRun.current();
	}

	/** relaunch after a Refresh: Home with the free issue 101 selected */
	static Activity home() throws Exception {
		refreshedGrid();
		// The list is stored after the Refresh, so this second launch opens Home rather than the
		// Grid.
		return AppRun.launch();
	}

	static Button tapAndWait(Activity home, String label) throws Exception {
		Button button = home.findViewById(R.id.button1);
		button.performClick();
		// Waits because the label changes after the background work finishes.
		AppRun.waitFor(() -> label.equals(button.getText().toString()));
		return button;
	}

	/** taps a dialog button; the dialog runs its listener from the main looper */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean consumesMove(GridView grid) {
		long now = SystemClock.uptimeMillis();
		MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0);
		// Hands a move to the grid's own touch listener; true means the listener consumed it.
		return shadowOf(grid).getOnTouchListener().onTouch(grid, move);
	}

	@Test
	public void download_freeIssueBecomesOpen() throws Exception {
		Activity grid = refreshedGrid();
		GridView gridView = grid.findViewById(R.id.gridView1);
		// The second cell is free issue 101, so it offers Download rather than Koop.
		View cell = gridView.getChildAt(1);
		Button button = cell.findViewById(R.id.buttond);
		assertEquals("Download", button.getText().toString());

		button.performClick();
		assertEquals(View.VISIBLE, cell.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.textViewProgressGrid).getVisibility());
		assertTrue(GlobalState.isDownloadInProgress);
		// While the download runs the grid consumes moves; afterwards it lets them through.
		assertTrue(consumesMove(gridView));

		AppRun.waitFor(() -> !GlobalState.isDownloadInProgress);
		assertEquals("Open", button.getText().toString());
		assertEquals(View.INVISIBLE, cell.findViewById(R.id.progressBar1).getVisibility());
		assertTrue(images.isDirectory());
		assertTrue(Utills.isMagazineDownloaded("101", grid));
		assertFalse(consumesMove(gridView));
	}

	@Test
	public void open_downloadedIssueStartsReader() throws Exception {
		Activity home = home();
		tapAndWait(home, "Open").performClick();
		Intent reader = shadowOf(home).getNextStartedActivity();
		assertEquals(MagazineDetailActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("101", ((Magazine) reader.getSerializableExtra("magazine")).id);

		home = AppRun.launch();
		// With dedicatedLandscape saved as "true", Open starts the landscape reader instead; both
		// readers get the issue as the "magazine" extra.
		Utills.saveDedicatedLandscape("dedicatedLandscape", "true", home);
		home.findViewById(R.id.button1).performClick();
		reader = shadowOf(home).getNextStartedActivity();
		assertEquals(MagazineDetailLandActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("101", ((Magazine) reader.getSerializableExtra("magazine")).id);
	}

	@Test
	public void update_newerStoreVersionOffersUpdate() throws Exception {
		// A copy of the store's data in a temporary folder lets the test give issue 101 a newer
		// version_date.
		File store = AppRun.startStoreCopy(tmp.newFolder("magazines"));
		tapAndWait(home(), "Open");
		String newer = "{\"version_date\":\"2026-10-15T10:00:00+02:00\"}";
		Files.write(new File(store, "1/101/MagazineContents/meta.json").toPath(), newer.getBytes());

		// The Refresh compares the store's version_date with the local meta.json and flags 101 for
		// update, which shows the overlay.
		AppRun.refresh(AppRun.current());
		Activity home = AppRun.current();
		assertTrue(Utills.RetriveUpdateStatus(home, "101"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.imageOverlay).getVisibility());

		home.findViewById(R.id.button1).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("View Existing", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// "View Existing" opens the current copy in the reader and leaves the update flag set, so
		// the overlay still shows after a relaunch.
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(MagazineDetailActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home = AppRun.launch();
		assertEquals(View.VISIBLE, home.findViewById(R.id.imageOverlay).getVisibility());
		home.findViewById(R.id.button1).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update Now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// "Update Now" downloads again; afterwards the flag is cleared, the local version date
		// matches the store's and the overlay is gone.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		AppRun.waitFor(() -> !GlobalState.isDownloadInProgress);
		Button button = home.findViewById(R.id.button1);
		assertEquals("Open", button.getText().toString());
		assertFalse(Utills.RetriveUpdateStatus(home, "101"));
		assertTrue(Utills.isMagazineDownloaded("101", home));
		assertEquals("2026-10-15T10:00:00+02:00", Utills.getMagazineVersionDate(home, "101"));
		assertEquals(View.GONE, AppRun.launch().findViewById(R.id.imageOverlay).getVisibility());
	}

	@Test
	public void archive_zipsIssueAndDownloadRestoresIt() throws Exception {
		Activity home = home();
		Button button = tapAndWait(home, "Open");
		File zip = new File(issue, "101_archive.zip");

		// The zip button and its confirmation pack the issue into 101_archive.zip and remove its
		// images, so the issue reads as not downloaded.
		home.findViewById(R.id.zip).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		AppRun.waitFor(() -> "Download".equals(button.getText().toString()));
		assertTrue(zip.isFile());
		assertFalse(images.exists());
		assertFalse(Utills.isMagazineDownloaded("101", home));

		AppRun.stopStore(); // restoring needs no store
		// Open on an archived issue unpacks the archive and deletes it.
		tapAndWait(home, "Open");
		assertFalse(zip.exists());
		assertTrue(Utills.isMagazineDownloaded("101", home));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void download_failsWhenStoreStopped() throws Exception {
		Activity home = home();
		AppRun.stopStore();
		Button button = home.findViewById(R.id.button1);
		button.performClick();
		// A refused connection ends the task with the flag cleared, the label unchanged, both
		// progress views hidden and no 101.zip left in the issue folder.
		AppRun.waitFor(() -> !GlobalState.isDownloadInProgress);
		assertEquals("Download", button.getText().toString());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.textViewProgress).getVisibility());
		assertFalse(Utills.isMagazineDownloaded("101", home));
		assertFalse(new File(issue, "101.zip").exists());
	}

	@Test
	public void update_serverDateComparedWithMetaJson() throws Exception {
		// A bare Activity gives Utills a Context without any of the app's screens.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Sets magazine id 1, so the content path for 101 is the issue folder above.
		Utills.saveMagazineID("MagazineID", 1, act);
		File meta = new File(Utills.createMagazineContentPath("101", act), "meta.json");
		Files.write(meta.toPath(), "{\"version_date\":\"2026-10-01T10:00:00+02:00\"}".getBytes());

		// the offset is dropped: the time is read as UTC
		assertEquals(new Date(1790848800000L), Utills.getDate("2026-10-01T10:00:00+02:00"));
		assertEquals(new Date(1790848800000L), Utills.getDate("2026-10-01T10:00:00-05:00"));
		assertEquals(new Date(1790848800000L), Utills.getDate("2026-10-01T10:00:00Z"));
		assertNull(Utills.getDate(""));
		// Only a strictly later server time counts as an update, offsets being ignored: one second
		// later returns true, an equal or earlier time false.
		assertTrue(Utills.getUpdateStatus(act, "101", "2026-10-01T10:00:01-05:00"));
		assertFalse(Utills.getUpdateStatus(act, "101", "2026-10-01T10:00:00+02:00"));
		assertFalse(Utills.getUpdateStatus(act, "101", "2026-09-30T10:00:00+02:00"));
		assertFalse(Utills.getUpdateStatus(act, "102", "2026-10-01T10:00:00+02:00")); // not downloaded
		// An empty server date gives no Date and so no update.
		assertFalse(Utills.getUpdateStatus(act, "101", ""));
		assertFalse(Utills.getUpdateStatus(act, "101", "null")); // a JSON null, as getString reads it
	}

	@Test
	public void download_emptyImagesFolderIsNotDownloaded() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Utills.saveMagazineID("MagazineID", 1, act);
		assertTrue(images.mkdirs());
		// An empty images folder does not count; one file in it is enough, whatever its bytes.
		assertFalse(Utills.isMagazineDownloaded("101", act));
		Files.write(new File(images, "page.png").toPath(), new byte[11]);
		assertTrue(Utills.isMagazineDownloaded("101", act));
	}
}
