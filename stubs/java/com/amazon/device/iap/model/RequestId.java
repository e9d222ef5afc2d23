// Stand-in for the Amazon Appstore IAP SDK's RequestId, which can't be had here.
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
	private final String id = UUID.randomUUID().toString();

	public String toString() {
		return id;
	}
}
