/*
 * Holds one billing plan: its id, name, status, MRP tariff, NCF price, tariff period, and a
 * selected flag that callers toggle through setSelected. The JSON constructor reads keys in a
 * fixed order. The first JSONException, such as a non-numeric price, ends parsing and keeps the
 * fields set before it, so planid, which is read last, stays null in that case. A zero price is
 * skipped, which leaves the same 0.0 default.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingPlan {
	
	public String planId;
	public String planStatus;
	public String planName;
	public double mrpTariff;
	public double ncfPrice;
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String tariffPeriod;
	/**
	 * False by default, and neither constructor sets it; only setSelected changes it.
	 */
	public boolean selected;

	public double getNcfPrice() {
		return ncfPrice;
	}

	public String getPlanId() {
		return planId;
	}

	public String getPlanName() {
		return planName;
	}

	public String getPlanStatus() {
		return planStatus;
	}

	public String getTariffPeriod() {
		return tariffPeriod;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Leaves every field at its default: null strings, 0.0 prices and not selected.
	 */
	public BillingPlan() {

	}

	public BillingPlan(JSONObject data) {
		try {
			if (data.has("plancode") && data.getString("plancode") != null)
				  data.getString("plancode");
			if (data.has("planname") && data.getString("planname") != null)
				this.planName = data.getString("planname");
			if (data.has("plantype") && data.getString("plantype") != null)
				  data.getString("plantype");
			if (data.has("region") && data.getString("region") != null)
				  data.getString("region");
			if (data.has("planstatus") && data.getString("planstatus") != null)
				this.planStatus = data.getString("planstatus");
			// getDouble also accepts a numeric string such as "199.5"; text that is not a number
			// throws and ends parsing here.
			if (data.has("mrptariff") && data.getDouble("mrptariff") != 0)
				this.mrpTariff = data.getDouble("mrptariff");
			if (data.has("ncfprice") && data.getDouble("ncfprice") != 0)
				this.ncfPrice = data.getDouble("ncfprice");
			if (data.has("tariffperiod") && data.getString("tariffperiod") != null)
				this.tariffPeriod = data.getString("tariffperiod");
			if (data.has("customertype") && data.getString("customertype") != null)
				  data.getString("customertype");
			if (data.has("created") && data.getString("created") != null)
				  data.getString("created");
			if (data.has("planid") && data.getString("planid") != null)
				this.planId = data.getString("planid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public double getMrpTariff() {
		return mrpTariff;
	}

	public void acceptPlans(ArrayList<BillingPlan> plans) {



	}
}
