/*
 * Represents one plan built from a JSON object, whose keys the constructor copies into public
 * fields. Identity rests on planCode alone: equals and hashCode both use it, so two objects with
 * the same code count as one plan in sets and maps even when their names or prices differ. The
 * active flag is not read from JSON and changes only through setActive or direct assignment. The
 * no-argument constructor leaves every field at its default.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanInfo {


    public String planId;

    public String getPlanId() {
        return planId;
    }

    public String planName;
    public String planStatus;

    public String getPlanName() {
        return planName;
    }

    public String getPlanStatus() {
        return planStatus;
    }

    public String getTariffPeriod() {
        return tariffPeriod;
    }

    public double getNcfPrice() {
        return ncfPrice;
    }

    public String tariffPeriod;
    public double mrpTariff;
    /**
     * Stays 0.0 when the key is missing or its value is 0.
     */
    public double ncfPrice;

    public double getMrpTariff() {
        return mrpTariff;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean active;

    /**
     * Requires the exact class PlanInfo, so an instance of a subclass never equals a PlanInfo. The
     * comparison calls planCode.equals, so this object's planCode must be non-null.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null)
            return false;
        Class cls = obj.getClass();
        if (PlanInfo.class != cls)
            return false;

        PlanInfo otherPlanInfo = (PlanInfo) obj;
        return planCode.equals(otherPlanInfo.planCode);

    }

    /**
     * Hashes planCode only, which matches equals; planCode must be non-null.
     */
    @Override
    public int hashCode() {
        return planCode.hashCode();
    }

    /**
     * String keys are copied whenever they are present, but the two numeric keys are copied only
     * when their value is non-zero. A non-numeric "mrptariff" makes getDouble throw JSONException.
     * That exception is logged and ends the parse, leaving ncfPrice, tariffPeriod and planId
     * unset.
     */
    public PlanInfo(JSONObject plansInfos) {

        try {

            if (plansInfos.has("plancode") && plansInfos.getString("plancode") != null) {
                this.planCode = plansInfos.getString("plancode");
            }
            if (plansInfos.has("planname") && plansInfos.getString("planname") != null) {
                this.planName = plansInfos.getString("planname");
            }
            if (plansInfos.has("plantype") && plansInfos.getString("plantype") != null) {
                String planType = plansInfos.getString("plantype");
            }
            if (plansInfos.has("plancode") && plansInfos.getString("plancode") != null) {
                this.planCode = plansInfos.getString("plancode");
            }
            if (plansInfos.has("region") && plansInfos.getString("region") != null) {
                String region = plansInfos.getString("region");
            }
            if (plansInfos.has("planstatus") && plansInfos.getString("planstatus") != null) {
                this.planStatus = plansInfos.getString("planstatus");
            }
            if (plansInfos.has("planstatus") && plansInfos.getString("planstatus") != null) {
                this.planStatus = plansInfos.getString("planstatus");
            }
            if (plansInfos.has("mrptariff") && plansInfos.getDouble("mrptariff") != 0) {
                this.mrpTariff = plansInfos.getDouble("mrptariff");
            }
            if (plansInfos.has("ncfprice") && plansInfos.getDouble("ncfprice") != 0) {
                this.ncfPrice = plansInfos.getDouble("ncfprice");
            }
            if (plansInfos.has("tariffperiod") && plansInfos.getString("tariffperiod") != null) {
                this.tariffPeriod = plansInfos.getString("tariffperiod");
            }
            if (plansInfos.has("created") && plansInfos.getString("created") != null) {
                String created = plansInfos.getString("created");
            }
            if (plansInfos.has("planid") && plansInfos.getString("planid") != null) {
                this.planId = plansInfos.getString("planid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Used as the key by equals and hashCode; it is set from "plancode" and stays null when that
     * key is missing.
     */
    public String planCode;

    /**
     * Leaves planCode null, so planCode must be assigned before this object is compared or hashed.
     */
    public PlanInfo() {
    }


    public void setPlanList(ArrayList<PlanInfo> plans) {
    }

}
