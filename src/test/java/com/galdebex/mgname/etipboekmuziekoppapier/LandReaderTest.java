/*
 * Drives the landscape magazine reader under Robolectric. The shared setup launches the app,
 * refreshes the grid and downloads the free issue, saves the dedicated-landscape setting, then
 * opens the issue and keeps the reader in a field. Each test then works on that reader: toolbar
 * scrubbers and icons, the auto-hiding toolbar, bookmarks kept in shared preferences, the share
 * dialogs, back navigation, rotation and page links. Static helpers find views by id or by their
 * shown text, read the next started activity and advance the main looper's clock. Call ready on
 * every newly opened reader before touching its lists.
 */
package com.galdebex.mgname.etipboekmuziekoppapier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.galdebex.mgname.utills.Utills;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


/** The Land reader (jobs 16, 19-22) on the free issue, downloaded and opened from the Grid. */
@RunWith(RobolectricTestRunner.class)
public class LandReaderTest {
	/**
	 * The landscape reader opened by openReader; every test starts from it.
	 */
	MagazineDetailLandActivity reader;

	@Before
	public void openReader() throws Exception {
		AppRun.fresh();
		Activity grid = AppRun.launch();
		AppRun.refresh(grid);
		grid = AppRun.current();
		View cell = AppRun.find(grid.getWindow().getDecorView(), "Nummer 1");
		// Climbs from the text view up to the grid's direct child, because the download button
		// sits in the cell rather than beside the text.
		while (!(cell.getParent() instanceof GridView)) {
			cell = (View) cell.getParent();
		}
		Button button = (Button) cell.findViewById(R.id.buttond);
		// The first click downloads the issue, and the label turning to "Open" marks the download
		// as done; the second click opens the issue.
		button.performClick();
		AppRun.waitFor(() -> "Open".equals(button.getText().toString()));
		// Saved before the second click so that opening the issue is expected to start the
		// landscape reader.
		Utills.saveDedicatedLandscape("dedicatedLandscape", "true", grid);
		button.performClick();
		reader = ready(AppRun.next(grid));
	}

	@After
	public void stop() {
		AppRun.stopStore();
	}

	/** waits until the thumbnails strip and the sections list are filled */
	static MagazineDetailLandActivity ready(MagazineDetailLandActivity r) throws Exception {
		// The free issue yields three thumbnails and three section entries; waiting for both keeps
		// tests from clicking children before the lists are filled.
		AppRun.waitFor(() -> list(r, R.id.magazine_scrubber).getChildCount() == 3
				&& list(r, R.id.vertical_scrubber1).getChildCount() == 3);
		return r;
	}

	static ViewGroup list(Activity r, int id) {
		return (ViewGroup) r.findViewById(id);
	}

	/** the list's entry that shows the text */
	static View entry(ViewGroup list, String text) {
		// Climbs to the list's direct child, the row that takes clicks; the text must be shown
		// inside this list.
		View v = AppRun.find(list, text);
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		return v;
	}

	static void click(Activity r, int id) {
		r.findViewById(id).performClick();
	}

	static String started(Activity r) {
		// Robolectric hands out each recorded started intent once, so successive calls see
		// successive starts.
		return shadowOf(r).getNextStartedActivity().getComponent().getClassName();
	}

	static void idle(long millis) {
		// Advances the paused main looper's clock, which runs delayed posts such as the toolbar's
		// hide timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void toolbar_scrubbersGoToPagesAndIconsOpenTheirViews() throws Exception {
		// Child 2 is the third thumbnail, so the pager moves to item 2.
		list(reader, R.id.magazine_scrubber).getChildAt(2).performClick();
		assertEquals(2, reader.pager.getCurrentItem());
		click(reader, R.id.bookmarkIcon);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.bookmark_scrubber_root).getVisibility());
		click(reader, R.id.listIcon);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.vertical_scrubber_root).getVisibility());
		// The "Foto" section starts at pager item 1.
		entry(list(reader, R.id.vertical_scrubber1), "Foto").performClick();
		assertEquals(1, reader.pager.getCurrentItem());

		click(reader, R.id.emailIcon);
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", email.getData().getScheme());
		click(reader, R.id.homeIcon);
		assertEquals(HomeActivity.class.getName(), started(reader));
	}

	@Test
	public void toolbar_hidesAfterSixSecondsAndATapShowsIt() throws Exception {
		View toolbar = reader.findViewById(R.id.rlayoutToolBar);
		View strip = reader.findViewById(R.id.magazine_scrubber_root);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		// 7000 ms passes the six-second hide delay, which leaves the toolbar INVISIBLE and the
		// thumbnail strip GONE.
		idle(7000);
		assertEquals(View.INVISIBLE, toolbar.getVisibility());
		assertEquals(View.GONE, strip.getVisibility());

		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point count as a tap; it shows the strip and
		// restarts the timer: still visible after 4500 ms, hidden after 6000 ms.
		reader.pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		reader.pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.VISIBLE, strip.getVisibility());
		idle(4500);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		idle(1500);
		assertEquals(View.INVISIBLE, toolbar.getVisibility());
	}

	/** goes to the page by its thumbnail and bookmarks it */
	static void bookmark(MagazineDetailLandActivity r, int page) throws Exception {
		ViewGroup marks = list(r, R.id.bookmark_scrubber_linLayout);
		// The size is read before adding, so the wait checks for exactly one new entry.
		int count = marks.getChildCount();
		list(r, R.id.magazine_scrubber).getChildAt(page).performClick();
		click(r, R.id.addBookmark);
		AppRun.waitFor(() -> marks.getChildCount() == count + 1);
	}

	static String saved(Activity r) {
		// Bookmarked page indices are stored as one comma-terminated string under this key.
		return r.getSharedPreferences("GaldebexPref", Context.MODE_PRIVATE).getString("bookmarkedIndexString", null);
	}

	@Test
	public void bookmarks_keptAcrossLaunchesTapGoesThereLongPressRemoves() throws Exception {
		bookmark(reader, 0);
		bookmark(reader, 1);
		// Labels are 1-based: after bookmarking pages 0 and 1, removing "Page - 1" drops page 0
		// and leaves "1,".
		entry(list(reader, R.id.bookmark_scrubber_linLayout), "Page - 1").performLongClick();
		assertEquals("1,", saved(reader));
		bookmark(reader, 2);

		// a new Land reader lists the saved ones, with thumbnails
		MagazineDetailLandActivity again = ready(AppRun.open(reader.getIntent()));
		ViewGroup marks = list(again, R.id.bookmark_scrubber_linLayout);
		AppRun.waitFor(() -> marks.getChildCount() == 2);
		assertNotNull(((ImageView) entry(marks, "Page - 2").findViewById(R.id.image_view_bookmark)).getDrawable());
		// After page 2 was added the saved string is "1,2,"; removing "Page - 2" (page 1) leaves
		// "2,".
		entry(marks, "Page - 2").performLongClick();
		assertEquals("2,", saved(again));
		entry(marks, "Page - 3").performClick();
		assertEquals(2, again.pager.getCurrentItem());
		entry(marks, "Page - 3").performLongClick();
		assertEquals(0, marks.getChildCount());
		// Removing the last bookmark stores an empty string, not null.
		assertEquals("", saved(again));
	}

	@Test
	public void share_signInIsRefusedAndTheAppSaysSo() throws Exception {
		click(reader, R.id.twitterIcon);
		// Runs the work posted by the sign-in, which ends in an alert saying the login was
		// cancelled.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Twitter Login Canceled", String.valueOf(shadowOf(cancelled).getMessage()));
		assertTrue(cancelled.isShowing());

		click(reader, R.id.facebookIcon);
		// The progress dialog is showing right after the click and is dismissed once the looper
		// runs.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wait.isShowing());
	}

	@Test
	public void back_toHomeOrGridByTheCoverFlowSetting() throws Exception {
		reader.onBackPressed();
		// With the cover-flow setting at its default, back goes to Home.
		assertEquals(HomeActivity.class.getName(), started(reader));
		// Saved before reopening so the new reader reads "false" and back goes to the Grid.
		Utills.saveCoverFlow("CoverFlow", "false", reader);
		MagazineDetailLandActivity again = ready(AppRun.open(reader.getIntent()));
		again.onBackPressed();
		assertEquals(GridviewActivity.class.getName(), started(again));
	}

	static MagazineDetailLandActivity rotate(MagazineDetailLandActivity r) throws Exception {
		// Copies the current configuration with landscape orientation; the change finishes the
		// reader and starts a new one, which ready waits for.
		Configuration land = new Configuration(r.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		AppRun.last.configurationChange(land);
		assertTrue(r.isFinishing());
		return ready(AppRun.next(r));
	}

	@Test
	public void rotate_reopensOnTheSameSpread() throws Exception {
		// Moves to item 1, which the reopened reader must still show.
		list(reader, R.id.magazine_scrubber).getChildAt(1).performClick();
		assertEquals(1, rotate(reader).pager.getCurrentItem());
	}

	/** the buttons the page places for its links, in order */
	static ArrayList<Button> links(MagazineDetailLandActivity r, int page) {
		// A short idle lets posted page work finish before the pager's children are read.
		idle(100);
		ArrayList<Button> found = new ArrayList<>();
		for (int i = 0; i < r.pager.getChildCount(); i++) {
			View view = r.pager.getChildAt(i);
			ViewGroup parent = (ViewGroup) view.findViewById(R.id.magazine_parent);
			// The pager keeps neighbouring pages as children, and only the child whose left edge
			// equals page × pager width belongs to that item; the check sits in the loop
			// condition, so other children add nothing.
			for (int k = 0; view.getLeft() == page * r.pager.getWidth() && k < parent.getChildCount(); k++) {
				if (parent.getChildAt(k) instanceof Button) {
					found.add((Button) parent.getChildAt(k));
				}
			}
		}
		return found;
	}

	@Test
	public void hyperlinks_toAPageMovesThePagerAndBackFromTheWebLandsOnTheSamePage() throws Exception {
		// The first link on page 0 goes to item 2.
		links(reader, 0).get(0).performClick();
		assertEquals(2, reader.pager.getCurrentItem());

		// rotated, the reader opens on page 2; on page 0 again, its web link
		MagazineDetailLandActivity turned = rotate(reader);
		// Taken before the web activity starts, because AppRun.last then points to that activity.
		ActivityController<?> controller = AppRun.last;
		list(turned, R.id.magazine_scrubber).getChildAt(0).performClick();
		links(turned, 0).get(1).performClick();
		// Pausing and stopping the reader before the web page opens, then restarting and resuming
		// it after, mimics leaving the reader and coming back; it must land on item 0 again.
		controller.pause().stop();
		Activity web = AppRun.next(turned);
		assertEquals(WebViewActivity.class, web.getClass());
		web.finish();
		controller.restart().resume();
		assertEquals(0, turned.pager.getCurrentItem());
	}
}
