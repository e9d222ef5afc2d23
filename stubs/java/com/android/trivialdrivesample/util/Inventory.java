// Stand-in for the TrivialDrive helper's Inventory, which can't be had here: the owned items.
package com.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase p) {
		purchases.put(p.getSku(), p);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(purchases.keySet());
	}
}
