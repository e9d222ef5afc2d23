/*
 * Drives the paid-issue and subscription flows through Home's and the Grid's Koop buttons, with
 * ownership set through the test hooks of IabHelper and PurchasingService, and checks what each
 * flow records in SharedPreferences and which screen follows. Every test starts from AppRun.fresh
 * and a reset Build, so a manufacturer or an ownership set by one test does not reach the next.
 */
package com.galdebex.mgname.etipboekmuziekoppapier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import com.amazon.device.iap.PurchasingService;
import com.android.trivialdrivesample.util.IabHelper;
import com.android.trivialdrivesample.util.IabResult;
import com.galdebex.mgname.entity.Magazine;


/** Jobs 10 (Buy, "Koop") and 11 (Subscription) on Home and Grid, against the billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {
	/**
	 * Product id of the paid issue, which is first in the store's list; SUBS is the yearly
	 * subscription.
	 */
	static final String PAID = "uk.co.galdebex.mgname.issue2";
	static final String SUBS = "uk.co.galdebex.vegan.subs.yearly";

	@Before
	public void reset() throws Exception {
		// Undoes the Amazon manufacturer that one test sets.
		ShadowBuild.reset();
		AppRun.fresh();
	}

	@After
	public void stop() {
		AppRun.stopStore();
		IabHelper.resetForTest();
		PurchasingService.resetForTest();
	}

	/** first launch: the Grid, then Refresh fetches the store's list */
	static GridviewActivity grid() throws Exception {
		// The first launch opens the Grid; waiting for two cells means the store's list has been
		// bound.
		AppRun.refresh(AppRun.launch());
		GridviewActivity grid = AppRun.current();
		GridView cells = grid.findViewById(R.id.gridView1);
		AppRun.waitFor(() -> cells.getChildCount() == 2);
		return grid;
	}

	/** relaunch: Home, with the paid issue (index 0) selected in the cover flow */
	static HomeActivity homeOnPaidIssue() throws Exception {
		grid();
		// With the list now stored, a second launch opens Home instead.
		HomeActivity home = (HomeActivity) AppRun.launch();
		return select(home);
	}

	static HomeActivity select(HomeActivity home) throws Exception {
		home.coverFlow.setSelection(0);
		// The cover flow reports its selection through the main looper, so the position is read
		// after the looper has run.
		AppRun.waitFor(() -> home.currentSelectedMagazinePosition == 0);
		return home;
	}

	static Button homeButton(Activity home) {
		return home.findViewById(R.id.button1);
	}

	static int purchased(String productId) {
		// A purchase is recorded as 1 under "<productId>_isPurchased" in the "Galdebex"
		// preferences; an absent key reads as 0.
		return prefs("Galdebex").getInt(productId + "_isPurchased", 0);
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static long time(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, so month 11 is set as index 10.
		c.set(year, month - 1, day, 12, 0, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void buy_homeGooglePlay_ownedIssueShowsDownload() throws Exception {
		HomeActivity home = homeOnPaidIssue();
		Button koop = homeButton(home);
		assertEquals("Koop", koop.getText().toString());

		// With nothing owned, Koop records nothing and starts no screen.
		koop.performClick();
		idle();
		assertEquals(0, purchased(PAID));
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("Koop", koop.getText().toString());

		// Once the product is owned, Koop records it, finishes Home and starts a new Home that
		// offers Download.
		IabHelper.setOwnedForTest(PAID, time(2026, 11, 2));
		koop.performClick();
		idle();
		assertEquals(1, purchased(PAID));
		assertTrue(home.isFinishing());
		HomeActivity reopened = AppRun.next(home);
		AppRun.waitFor(() -> "Download".equals(homeButton(reopened).getText().toString()));
		assertEquals("Nummer 2", reopened.textview.getText().toString());
	}

	@Test
	public void buy_gridAmazon_ownedIssueShowsDownload() throws Exception {
		// With the manufacturer set to Amazon, the Grid's Koop goes through PurchasingService.
		ShadowBuild.setManufacturer("Amazon");
		GridviewActivity grid = grid();
		View cell = ((GridView) grid.findViewById(R.id.gridView1)).getChildAt(0);
		Button koop = cell.findViewById(R.id.buttond);
		assertEquals("Koop", koop.getText().toString());

		koop.performClick();
		idle();
		assertEquals(0, purchased(PAID));
		assertNull(shadowOf(grid).getNextStartedActivity());

		PurchasingService.setOwnedForTest(PAID);
		koop.performClick();
		idle();
		assertEquals(1, purchased(PAID));
		HomeActivity home = select(AppRun.next(grid));
		assertEquals("Nummer 2", home.textview.getText().toString());
		assertEquals("Download", homeButton(home).getText().toString());
	}

	@Test
	public void buy_googlePlayResultHolding7CountsAsOwned() throws Exception {
		HomeActivity home = homeOnPaidIssue();
		homeButton(home).performClick();
		idle();
		// Response 7 with no purchase object still records the issue as bought.
		home.mPurchaseFinishedListener.onIabPurchaseFinished(
				new IabResult(7, "Item Already Owned (response: 7:Item Already Owned)"), null);
		assertEquals(1, purchased(PAID));
	}

	@Test
	public void subscription_issueFromItsMonthDownloadsWithoutBuying() throws Exception {
		IabHelper.setOwnedForTest(SUBS, time(2026, 11, 15));
		HomeActivity home = homeOnPaidIssue();
		SharedPreferences sub = prefs("com.galdebex.mgname.activities");
		assertTrue(sub.getBoolean("Subscribed_pref_key", false));
		// The subscription's purchase time is kept as a yyyy-MM-dd string beside the subscribed
		// flag.
		assertEquals("2026-11-15", sub.getString("Subscribed_pref_date", ""));

		Button button = homeButton(home);
		button.performClick();
		// The issue falls in the subscription's month, so the button downloads it straight to Open
		// with no purchase and no new screen.
		AppRun.waitFor(() -> "Open".equals(button.getText().toString()));
		assertEquals(0, purchased(PAID));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void subscription_earlierIssueStillGoesToBuying() throws Exception {
		IabHelper.setOwnedForTest(SUBS, time(2026, 12, 3));
		IabHelper.setOwnedForTest(PAID, time(2026, 12, 3));
		HomeActivity home = homeOnPaidIssue();
		Magazine november = GlobalState.listofmagazine.get(0);
		Magazine december = new Magazine();
		december.date = "2026-12-01";
		// The subscription starts after the listed issue's month, so only an issue dated in the
		// subscription's own month counts as covered.
		assertFalse(home.checkValidIssue(november));
		assertTrue(home.checkValidIssue(december));

		// The paid issue therefore still goes through buying, which records it and restarts Home.
		homeButton(home).performClick();
		idle();
		assertEquals(1, purchased(PAID));
		assertTrue(AppRun.next(home) instanceof HomeActivity);
	}
}
