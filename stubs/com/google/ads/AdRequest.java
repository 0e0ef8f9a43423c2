package com.google.ads;

/**
 * Stand-in for the legacy AdMob request: a request with no targeting.
 */
public class AdRequest {

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}
}
