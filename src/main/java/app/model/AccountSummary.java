/*
 * Holds an account summary that Gson fills from JSON: counts under "total", "active", "error" and
 * "failed", a "reason" text and an "errorcode" number. Keys missing from the JSON leave 0 or null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class AccountSummary {

	@SerializedName("total")
	public int total;

	@SerializedName("active")
	public int active;

	@SerializedName("error")
	public int error;

	@SerializedName("failed")
	public int failed;

	public int getTotal() {
		return total;
	}

	public int getActive() {
		return active;
	}

	public int getError() {
		return error;
	}

	public int getFailed() {
		return failed;
	}

	public String getReason() {
		return reason;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@SerializedName("reason")
	public String reason;

	@SerializedName("errorcode")
	public int errorCode;
}
