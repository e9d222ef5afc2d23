// Stand-in for the Amazon Appstore IAP SDK's ProductDataResponse, which can't be had here
// (nothing asks for product data, so the stand-in service never sends one).
package com.amazon.device.iap.model;

import java.util.Set;

public final class ProductDataResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
	}

	private final RequestStatus requestStatus;
	private final Set<String> unavailableSkus;

	public ProductDataResponse(RequestStatus requestStatus, Set<String> unavailableSkus) {
		this.requestStatus = requestStatus;
		this.unavailableSkus = unavailableSkus;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public Set<String> getUnavailableSkus() {
		return unavailableSkus;
	}
}
