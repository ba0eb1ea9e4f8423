/*
 * Unchecked exception JsonConverter throws when building a JSONObject response fails.
 */
package com.weltatra.android.sdk.event.converter;

public class ApiException extends RuntimeException {
	public ApiException(int resultCode, String msg) {
	}

}
