// Stand-in for the Amazon Appstore IAP SDK's Receipt, which can't be had here.
package com.amazon.device.iap.model;

public final class Receipt {
	private final String sku;

	public Receipt(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	/**
	 * Gives only the sku, as a String; the Amazon SDK's toJSON gives a JSONObject.
	 */
	public String toJSON() {
		return "{\"sku\":\"" + sku + "\"}";
	}
}
