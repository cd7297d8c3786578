/*
 * Holds one tariff plan parsed from a JSON object, keeping its name, status, MRP tariff, NCF
 * price, tariff period and plan id. Keys are read in a fixed order, and the first JSONException,
 * such as a non-numeric mrptariff or ncfprice, ends parsing. Because planid is read last, it stays
 * null whenever any earlier key fails. A zero mrptariff or ncfprice is skipped, which leaves the
 * same 0.0 default.
 */
package app.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TariffPlan {

	public double mrpTariff;
	public String tariffPeriod;

	public double getMrpTariff() {
		return mrpTariff;
	}



	public double getNcfPrice() {
		return ncfPrice;
	}

	public double ncfPrice;

	/**
	 * Writes the id to the error log on every call before returning it, logging "null" when it is
	 * unset.
	 */
	public String getPlanId() {
		Log.e("planid", "" + planId);
		return planId;
	}

	public String planId;

	public String getPlanName() {
		return planName;
	}

	public String planName;

	public String getPlanStatus() {
		return planStatus;
	}

	public String planStatus;

	public String getTariffPeriod() {
		return tariffPeriod;
	}

	public TariffPlan(JSONObject data) {
		try {
			if (data.has("planname") && data.getString("planname") != null)
				this.planName = data.getString("planname");
			if (data.has("plantype") && data.getString("plantype") != null)
				 data.getString("plantype");
			if (data.has("plancode") && data.getString("plancode") != null)
				 data.getString("plancode");
			if (data.has("packagecode") && data.getString("packagecode") != null)
				 data.getString("packagecode");
			if (data.has("region") && data.getString("region") != null)
				 data.getString("region");
			if (data.has("planstatus") && data.getString("planstatus") != null)
				this.planStatus = data.getString("planstatus");
			if (data.has("description") && data.getString("description") != null)
				 data.getString("description");
			// getDouble also accepts a numeric string such as "199.5"; text that is not a number
			// throws and stops parsing here.
			if (data.has("mrptariff") && data.getDouble("mrptariff") != 0)
				this.mrpTariff = data.getDouble("mrptariff");
			if (data.has("customertype") && data.getString("customertype") != null)
				 data.getString("customertype");
			if (data.has("tariffperiod") && data.getString("tariffperiod") != null)
				this.tariffPeriod = data.getString("tariffperiod");
			if (data.has("ncfprice") && data.getDouble("ncfprice") != 0)
				this.ncfPrice = data.getDouble("ncfprice");
			if (data.has("created") && data.getString("created") != null)
				 data.getString("created");
			if (data.has("billingfrequency") && data.getString("billingfrequency") != null)
				 data.getString("billingfrequency");
			// Logged at error level as soon as it is stored.
			if (data.has("planid") && data.getString("planid") != null) {
				this.planId = data.getString("planid");
				Log.e("Plan","planid"+planId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves every field at its default: null strings and 0.0 prices.
	 */
	public TariffPlan() {

	}

	public void acceptPlans(ArrayList<TariffPlan> plans) {



	}
}
