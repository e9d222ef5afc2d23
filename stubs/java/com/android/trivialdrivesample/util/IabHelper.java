// Stand-in for Google's TrivialDrive in-app billing helper (IabHelper), which can't be had
// here: billing is not available, so setup succeeds, the inventory holds nothing and a
// purchase fails, unless a test made an item owned with setOwnedForTest. Callbacks come on
// the UI thread.
package com.android.trivialdrivesample.util;

import java.util.LinkedHashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
	static final Map<String, Long> owned = new LinkedHashMap<String, Long>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Test hook: makes sku owned, bought at purchaseTime (millis). */
	public static void setOwnedForTest(String sku, long purchaseTime) {
		owned.put(sku, purchaseTime);
	}

	/** Test hook: nothing is owned any more. */
	public static void resetForTest() {
		owned.clear();
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void flagEndAsync() {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		for (Map.Entry<String, Long> e : owned.entrySet())
			inv.addPurchase(new Purchase(e.getKey(), e.getValue()));
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		final Long time = owned.get(sku);
		handler.post(new Runnable() {
			public void run() {
				if (time != null)
					listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Success"), new Purchase(sku, time));
				else
					listener.onIabPurchaseFinished(new IabResult(IabResult.ERROR, "Billing is not available here."), null);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		owned.remove(purchase.getSku());
		handler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(IabResult.OK, "Successful consume."));
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
