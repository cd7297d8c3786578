/*
 * Holds one activation record parsed from a JSON object. The constructor copies each recognised
 * lowercase key into the matching public String field, and the getters return those fields
 * unchanged. A field whose key is absent stays null, so callers must check each value before using
 * it. Values are kept exactly as text; nothing is converted or validated here.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationDetails {
    /**
     * Fields are public as well as exposed through getters, so any caller can change a value after
     * parsing.
     */
    public String customerType;
    public String planName;
    public String contractNo;
    public String entityType;
    public String initiatorId;
    public String reason;
    public String activationType;
    public String headendId;
    public String branchId;
    /**
     * Copied as the raw string from the JSON; no date parsing happens here, so any format checks
     * fall to the caller.
     */
    public String created;
    public String customerId;
    public String activationId;
    public String planType;
    public String planId;
    public String errorCode;
    public String activationStatus;
    public String branchName;

    public String getCustomerType() {
        return customerType;
    }

    public String getPlanName() {
        return planName;
    }

    public String getContractNo() {
        return contractNo;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getInitiatorId() {
        return initiatorId;
    }

    public String getReason() {
        return reason;
    }

    public String getActivationType() {
        return activationType;
    }

    public String getHeadendId() {
        return headendId;
    }

    public String getBranchId() {
        return branchId;
    }

    public String getCreated() {
        return created;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getActivationId() {
        return activationId;
    }

    public String getPlanType() {
        return planType;
    }

    public String getPlanId() {
        return planId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getActivationStatus() {
        return activationStatus;
    }

    /**
     * Keys are matched exactly in lowercase: an input carrying "customerId" instead of
     * "customerid" leaves customerId null. The order of the reads matters only on failure. Fields
     * read before a throwing key keep their values, and every field after it stays null.
     */
    public ActivationDetails(JSONObject activationDetailsJson) {
        try {
            // The has() test guards the read, because getString on a missing key throws
            // JSONException, and that would end the whole constructor at this key.
            if (activationDetailsJson.has("activationid") && activationDetailsJson.getString("activationid") != null) {
                this.activationId = activationDetailsJson.getString("activationid");
            }
            if (activationDetailsJson.has("customerid") && activationDetailsJson.getString("customerid") != null) {
                this.customerId = activationDetailsJson.getString("customerid");
            }
            if (activationDetailsJson.has("customertype") && activationDetailsJson.getString("customertype") != null) {
                this.customerType = activationDetailsJson.getString("customertype");
            }
            if (activationDetailsJson.has("planid") && activationDetailsJson.getString("planid") != null) {
                this.planId = activationDetailsJson.getString("planid");
            }
            if (activationDetailsJson.has("planname") && activationDetailsJson.getString("planname") != null) {
                this.planName = activationDetailsJson.getString("planname");
            }
            if (activationDetailsJson.has("plantype") && activationDetailsJson.getString("plantype") != null) {
                this.planType = activationDetailsJson.getString("plantype");
            }
            if (activationDetailsJson.has("activationstatus") && activationDetailsJson.getString("activationstatus") != null) {
                this.activationStatus = activationDetailsJson.getString("activationstatus");
            }
            if (activationDetailsJson.has("contractno") && activationDetailsJson.getString("contractno") != null) {
                this.contractNo = activationDetailsJson.getString("contractno");
            }
            if (activationDetailsJson.has("entitytype") && activationDetailsJson.getString("entitytype") != null) {
                this.entityType = activationDetailsJson.getString("entitytype");
            }
            if (activationDetailsJson.has("initiatorid") && activationDetailsJson.getString("initiatorid") != null) {
                this.initiatorId = activationDetailsJson.getString("initiatorid");
            }
            if (activationDetailsJson.has("activationtype") && activationDetailsJson.getString("activationtype") != null) {
                this.activationType = activationDetailsJson.getString("activationtype");
            }

            if (activationDetailsJson.has("errorcode") && activationDetailsJson.getString("errorcode") != null) {
                this.errorCode = activationDetailsJson.getString("errorcode");
            }
            if (activationDetailsJson.has("reason") && activationDetailsJson.getString("reason") != null) {
                this.reason = activationDetailsJson.getString("reason");
            }
            if (activationDetailsJson.has("branchid") && activationDetailsJson.getString("branchid") != null) {
                this.branchId = activationDetailsJson.getString("branchid");
            }
            if (activationDetailsJson.has("branchname") && activationDetailsJson.getString("branchname") != null) {
                this.branchName = activationDetailsJson.getString("branchname");
            }
            if (activationDetailsJson.has("headendid") && activationDetailsJson.getString("headendid") != null) {
                this.headendId = activationDetailsJson.getString("headendid");
            }
            if (activationDetailsJson.has("created") && activationDetailsJson.getString("created") != null) {
                this.created = activationDetailsJson.getString("created");
            }
        } catch (JSONException e) {
            // The exception is only logged, so construction still succeeds. The caller gets a
            // partly filled object with no sign that parsing stopped early.
            e.printStackTrace();
        }


    }

    /**
     * Works like the other getters even though it sits after the constructor; the value comes from
     * the "branchname" key.
     */
    public String getBranchName() {
        return branchName;
    }
}
