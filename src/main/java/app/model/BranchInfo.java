/*
 * Wraps one branch entry from a JSON reply and keeps its name, outstanding amount and headend id
 * as strings. The KEY_ constants name the JSON keys the constructor reads. Each value is kept only
 * when AppUtils.isValidString accepts it; a rejected or absent key leaves its field null.
 */
package app.model;

import app.expiry.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchInfo {
    public String branchName;
    public String outstanding;
    public String headendId;
    /**
     * These key names are public static and not final, so changing one alters what every later
     * constructor call reads.
     */
    public static String KEY_HEADEND_ID = "headendid";
    public static String KEY_AGENT_ID= "agentid";
    public static String KEY_AGENT_NAME ="agentname";
    public static String KEY_BRANCH_ID="branchid";
    public static String KEY_BRANCH_NAME="branchname";
    public static String KEY_OUTSTANDING="outstanding";
    public static String KEY_COLLECTION_LIMIT="collectionlimit";


    public String getBranchName() {
        return branchName;
    }

    public String getHeadendId() {
        return headendId;
    }

    public String getOutstanding() {
        return outstanding;
    }

    /**
     * A value is read only when its key exists and AppUtils.isValidString accepts it; otherwise
     * the field stays null. A JSONException is logged rather than thrown, so fields read before
     * the failing key keep their values.
     */
    public BranchInfo(JSONObject data) {
        try {
            if (data.has(KEY_BRANCH_NAME) && AppUtils.isValidString(data.getString(KEY_BRANCH_NAME).toString())) {
                this.branchName = data.getString(KEY_BRANCH_NAME);
            }
            if (data.has(KEY_OUTSTANDING) && AppUtils.isValidString(data.getString(KEY_OUTSTANDING).toString())) {
                this.outstanding = data.getString(KEY_OUTSTANDING);
            }
            if (data.has(KEY_HEADEND_ID) && AppUtils.isValidString(data.getString(KEY_HEADEND_ID).toString())) {
                this.headendId = data.getString(KEY_HEADEND_ID);
            }
            if (data.has(KEY_BRANCH_ID) && AppUtils.isValidString(data.getString(KEY_BRANCH_ID).toString())) {
                String branchId = data.getString(KEY_BRANCH_ID);
            }
            if (data.has(KEY_AGENT_NAME) && AppUtils.isValidString(data.getString(KEY_AGENT_NAME).toString())) {
                String agentName = data.getString(KEY_AGENT_NAME);
            }
            if (data.has(KEY_COLLECTION_LIMIT) && AppUtils.isValidString(data.getString(KEY_COLLECTION_LIMIT).toString())) {
                String collectionLimit = data.getString(KEY_COLLECTION_LIMIT);
            }
            if (data.has(KEY_AGENT_ID) && AppUtils.isValidString(data.getString(KEY_AGENT_ID).toString())) {
                String agentId = data.getString(KEY_AGENT_ID);
            }
        } catch (
                JSONException e) {
            e.printStackTrace();
        }

    }
}
