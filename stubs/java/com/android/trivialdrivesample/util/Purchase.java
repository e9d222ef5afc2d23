// Stand-in for the TrivialDrive helper's Purchase, which can't be had here: an owned item.
package com.android.trivialdrivesample.util;

public class Purchase {
	private final String sku;
	private final long purchaseTime;

	Purchase(String sku, long purchaseTime) {
		this.sku = sku;
		this.purchaseTime = purchaseTime;
	}

	public String getSku() {
		return sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}
}
