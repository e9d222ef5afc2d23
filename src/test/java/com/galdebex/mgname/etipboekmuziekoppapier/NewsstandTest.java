/*
 * Checks the newsstand screens, starting each test from AppRun.fresh and stopping the store
 * afterwards. The first launch opens the grid and stores default settings. Refresh loads the issue
 * list from the store into the database, downloads covers and rebuilds the grid, so later launches
 * open Home with the stored issues in a cover flow. Further tests cover issue details in the cover
 * flow and the grid cells, switching between the two views, the tech specs screen and the password
 * lock on both screens.
 */
package com.galdebex.mgname.etipboekmuziekoppapier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.carouseldemo.controls.CoverFlow;
import com.galdebex.mgname.dbhelper.ItemsData;
import com.galdebex.mgname.utills.AppConstants;
import com.galdebex.mgname.utills.Utills;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** The newsstand: start, Refresh, cover flow, grid, switching views, tech specs, password lock. */
@RunWith(RobolectricTestRunner.class)
public class NewsstandTest {
	/**
	 * Application context used to read the preferences and the database directly.
	 */
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppRun.fresh();
	}

	@After
	public void tearDown() {
		AppRun.stopStore();
	}

	/** first launch: the grid, refreshed; the next launch opens Home on the stored issues */
	Activity refreshedAndRelaunched() throws Exception {
		// The first launch is the grid; after its refresh, the second launch opens Home, which is
		// returned.
		AppRun.refresh(AppRun.launch());
		return AppRun.launch();
	}

	@Test
	public void start_opensGridFirstThenHomeOnStoredIssues() throws Exception {
		Activity first = AppRun.launch();
		assertTrue(first instanceof GridviewActivity);
		// First-launch defaults: the hidden contents folder exists, magazine id 1, cover flow
		// "true" and the app's name.
		assertTrue(new File(AppConstants.FOLDER_HIDDEN_CONTENTS).isDirectory());
		assertEquals(1, Utills.RetreiveMagazineID(context));
		assertEquals("true", Utills.RetreiveCoverFlow(context));
		assertEquals(context.getString(R.string.app_name), Utills.retreiveMagazineName(context));

		AppRun.refresh(first);
		// Cleared so the next assertions prove the launch reloads the issues from storage rather
		// than keeping what refresh left in memory.
		GlobalState.listofmagazine = new ArrayList<>();
		Activity next = AppRun.launch();
		assertTrue(next instanceof HomeActivity);
		assertEquals(2, GlobalState.listofmagazine.size());
		// Issue "102" comes first in the loaded list.
		assertEquals("102", GlobalState.listofmagazine.get(0).id);
	}

	@Test
	public void refresh_storesListDownloadsCoversAndRebuildsGrid() throws Exception {
		Activity grid = AppRun.launch();
		AppRun.refresh(grid);

		ItemsData data = new ItemsData(context);
		data.open();
		assertEquals(2, data.getMagazineList().size());
		data.close();
		// Covers are stored under the magazine id, then the issue id, then cover/.
		assertTrue(new File(AppConstants.FOLDER_HIDDEN_CONTENTS + "1/101/cover/portrait_large.png").isFile());
		assertTrue(new File(AppConstants.FOLDER_HIDDEN_CONTENTS + "1/102/cover/landscape_large.png").isFile());
		assertEquals(2, ((GridView) AppRun.current().findViewById(R.id.gridView1)).getCount());
	}

	@Test
	public void refresh_unknownMagazineLeavesListEmpty() throws Exception {
		Activity grid = AppRun.launch();
		// Magazine id 9 has no issues in the store, so refresh leaves the list empty.
		Utills.saveMagazineID("MagazineID", 9, context);
		AppRun.refresh(grid);
		assertTrue(GlobalState.listofmagazine.isEmpty());
	}

	@Test
	public void refresh_offlineKeepsTheStoredIssues() throws Exception {
		Activity home = refreshedAndRelaunched();
		// Stopping the store makes refresh fail: a toast appears, the carousel keeps both issues,
		// and a relaunch still loads two from storage.
		AppRun.stopStore();
		AppRun.refresh(home);
		assertEquals("Could not load the issues", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((CoverFlow) AppRun.current().findViewById(R.id.carousel)).getCount());
		AppRun.launch();
		assertEquals(2, GlobalState.listofmagazine.size());
	}

	@Test
	public void coverFlow_selectionShowsTheIssue() throws Exception {
		HomeActivity home = (HomeActivity) refreshedAndRelaunched();
		CoverFlow carousel = (CoverFlow) home.findViewById(R.id.carousel);
		assertEquals(2, carousel.getCount());
		// The carousel starts on position 1, which shows issue "Nummer 1", the free one labelled
		// Download.
		assertEquals(1, carousel.getSelectedItemPosition());
		assertIssueShown(home, "Nummer 1", "Oktober 2026", "Gratis", "Download");

		carousel.setSelection(0);
		// The details update after the selection changes, not at once, hence the wait.
		AppRun.waitFor(() -> ((TextView) home.findViewById(R.id.textView2)).getText().toString().equals("Nummer 2"));
		assertIssueShown(home, "Nummer 2", "November 2026", "€ 4,99", "Koop");
		assertNotNull(((ImageView) home.findViewById(R.id.imageView3)).getDrawable());
		assertEquals(View.GONE, home.findViewById(R.id.imageOverlay).getVisibility());
	}

	void assertIssueShown(Activity home, String name, String subtitle, String price, String label) {
		assertEquals(name, ((TextView) home.findViewById(R.id.textView2)).getText().toString());
		assertEquals(subtitle, ((TextView) home.findViewById(R.id.textView3)).getText().toString());
		assertEquals(price, ((TextView) home.findViewById(R.id.txtVwPrice)).getText().toString());
		assertEquals(label, ((Button) home.findViewById(R.id.button1)).getText().toString());
	}

	@Test
	public void grid_showsACellPerIssue() throws Exception {
		AppRun.refresh(AppRun.launch());
		GridView grid = (GridView) AppRun.current().findViewById(R.id.gridView1);
		// Asking the adapter for a fresh view with no view to reuse checks a cell without relying
		// on the grid's layout.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Nummer 2", ((TextView) cell.findViewById(R.id.textView1)).getText().toString());
		assertEquals("November 2026", ((TextView) cell.findViewById(R.id.textViewSub)).getText().toString());
		assertEquals("€ 4,99", ((TextView) cell.findViewById(R.id.priceTxtView)).getText().toString());
		assertEquals("Koop", ((Button) cell.findViewById(R.id.buttond)).getText().toString());
		assertTrue(((ImageView) cell.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.GONE, cell.findViewById(R.id.imageOverlay).getVisibility());
		cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("Download", ((Button) cell.findViewById(R.id.buttond)).getText().toString());
	}

	@Test
	public void switchViews_homeToGridAndBack() throws Exception {
		Activity home = refreshedAndRelaunched();
		// Each switch finishes the current screen and starts the other.
		AppRun.find(home.getWindow().getDecorView(), "Grid").performClick();
		assertTrue(home.isFinishing());
		Activity grid = AppRun.next(home);
		assertTrue(grid instanceof GridviewActivity);

		AppRun.find(grid.getWindow().getDecorView(), "Cover flow").performClick();
		assertTrue(grid.isFinishing());
		assertTrue(AppRun.next(grid) instanceof HomeActivity);
	}

	@Test
	public void switchViews_gridToHomeWithNoIssuesShowsTheGrid() throws Exception {
		Activity grid = AppRun.launch();
		AppRun.find(grid.getWindow().getDecorView(), "Cover flow").performClick();
		// With no stored issues, the Home started from the grid starts the grid again, so the grid
		// is two starts away.
		assertTrue(AppRun.next(AppRun.next(grid)) instanceof GridviewActivity);
	}

	@Test
	public void techSpecs_showDensityWidthAndHeight() throws Exception {
		Activity home = refreshedAndRelaunched();
		AppRun.find(home.getWindow().getDecorView(), "Specs").performClick();
		Activity specs = AppRun.next(home);
		float density = home.getResources().getDisplayMetrics().density;
		// Each value is the String.valueOf of the matching display metric.
		assertEquals(String.valueOf(density), ((TextView) specs.findViewById(R.id.dpiValTxtView)).getText().toString());
		assertEquals(String.valueOf(home.getResources().getDisplayMetrics().widthPixels),
				((TextView) specs.findViewById(R.id.widthVal)).getText().toString());
		assertEquals(String.valueOf(home.getResources().getDisplayMetrics().heightPixels),
				((TextView) specs.findViewById(R.id.heightVal)).getText().toString());
	}

	@Test
	public void passwordLock_asksOnBothScreensUntilTheRightOne() throws Exception {
		refreshedAndRelaunched();
		// Stores the MD5-hashed form, which the lock dialog is expected to match against the typed
		// password.
		Utills.savePassword("password", HomeActivity.cryptWithMD5("secret"), context);
		for (Class<?> screen : new Class<?>[] { HomeActivity.class, GridviewActivity.class }) {
			// Reset to false before each screen so the lock dialog appears when the screen opens.
			Utills.savePasswordEnabled("passwordEnable", false, context);
			AppRun.open(new Intent(context, screen));
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			EditText entry = (EditText) dialog.findViewById(R.id.password);
			// Empty, wrong and right entries in turn, each with its toast; the dialog stays open
			// after the first two (i < 2) and closes on the right one.
			String[] entries = { "", "wrong", "secret" };
			String[] messages = { "Enter the password", "Password does not Matched !", "Password Matched !" };
			for (int i = 0; i < entries.length; i++) {
				entry.setText(entries[i]);
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				assertEquals(screen.getSimpleName(), messages[i], ShadowToast.getTextOfLatestToast());
				assertEquals(i < 2, dialog.isShowing());
			}
			// A correct entry sets the enabled flag, so reopening the screen shows no dialog.
			assertTrue(Utills.RetreivePasswordEnabled(context));
			// Cleared so the check below only sees a dialog from the reopened screen.
			ShadowAlertDialog.reset();
			AppRun.open(new Intent(context, screen));
			assertFalse(ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		}
	}
}
