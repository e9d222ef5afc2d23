// Stand-in for the Amazon Appstore IAP SDK's PurchasingService, which can't be had here:
// there is no Appstore, so a purchase answers FAILED unless a test made the sku owned with
// setOwnedForTest. Answers come to the registered listener on the UI thread.
package com.amazon.device.iap;

import java.util.HashSet;
import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

public final class PurchasingService {
	private static final Set<String> owned = new HashSet<String>();
	private static final UserData USER = new UserData("stand-in-user", "US");
	private static PurchasingListener listener;

	private PurchasingService() {
	}

	/** Test hook: makes sku owned, so that purchase(sku) answers SUCCESSFUL. */
	public static void setOwnedForTest(String sku) {
		owned.add(sku);
	}

	/** Test hook: nothing is owned any more. */
	public static void resetForTest() {
		owned.clear();
	}

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	public static RequestId getUserData() {
		final UserDataResponse r = new UserDataResponse(new RequestId(), UserDataResponse.RequestStatus.SUCCESSFUL, USER);
		post(new Runnable() {
			public void run() {
				listener.onUserDataResponse(r);
			}
		});
		return r.getRequestId();
	}

	public static RequestId getPurchaseUpdates(boolean reset) {
		final PurchaseUpdatesResponse r = new PurchaseUpdatesResponse(new RequestId(), PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER);
		post(new Runnable() {
			public void run() {
				listener.onPurchaseUpdatesResponse(r);
			}
		});
		return r.getRequestId();
	}

	public static RequestId purchase(String sku) {
		final PurchaseResponse r = owned.contains(sku)
				? new PurchaseResponse(new RequestId(), PurchaseResponse.RequestStatus.SUCCESSFUL, USER, new Receipt(sku))
				: new PurchaseResponse(new RequestId(), PurchaseResponse.RequestStatus.FAILED, USER, null);
		post(new Runnable() {
			public void run() {
				listener.onPurchaseResponse(r);
			}
		});
		return r.getRequestId();
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
