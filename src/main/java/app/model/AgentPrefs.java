/*
 * Keeps the signed-in agent's profile in static fields shared across the process. It moves that
 * profile between a JSON reply (updateFromJson), the private preferences file "imcl.dpca.agent"
 * (loadAgentPrefs and saveAgentPrefs), and callers reading the getters. loadAgentPrefs replaces
 * every field with the stored values, so a JSON update must be saved before the next load or it is
 * lost. The password is held as text from CipherHelper.encrypt and is decrypted only on read. A
 * device identifier lives in a separate preferences file with its own save and load calls.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;

import app.expiry.CipherHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentPrefs {

    public static String agentId;
    public static String agentName;
    public static String branchId;
    public static String branchName;
    public static String region;
    public static String contactNo;
    /**
     * Reads as 0 after loadAgentPrefs when no value was ever stored. updateFromJson leaves it
     * unchanged when the key is missing.
     */
    public static float collectionLimit;
    public static String currency;
    public static float totalAmount;
    public static String agentCan;
    /**
     * When set through setPassword, this holds the output of cipher.encrypt; getPassword decrypts
     * it.
     */
    public static String password;
    /**
     * Holds the raw JSON array text; getHeadendIds parses it again on every call.
     */
    public static String headendIds;
    public static String branchNames;
    /**
     * One shared helper serves both password accessors, so encryption and decryption go through
     * the same instance.
     */
    public static CipherHelper cipher=CipherHelper.getInstance();

    public static String getBranchName() {
        return branchName;
    }

    public static float getCollectionLimit() {
        return collectionLimit;
    }

    public static float getTotalAmount() {
        return totalAmount;
    }

    /**
     * Filled only by loadUniqueId. saveUniqueId writes to preferences but does not update this
     * field.
     */
    public static String uniqueId;

    /**
     * Writes to the separate "PREF_UNIQUE_ID" file, so loadAgentPrefs never reads this value and
     * saveAgentPrefs never overwrites it. commit() writes synchronously on the calling thread.
     */
    public static void saveUniqueId(Context context, String uniqueidTemp) {
        SharedPreferences pref = context.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("UNIQUE_ID", uniqueidTemp);
        editor.commit();
    }

    /**
     * Overwrites every field, including those with nothing stored: a missing string becomes null
     * and a missing float becomes 0, which discards any unsaved in-memory change. A null context
     * returns with the fields untouched.
     */
    public static void loadAgentPrefs(Context context) {
        if (context == null)
            return;
        SharedPreferences prefs = context.getSharedPreferences("imcl.dpca.agent", Context.MODE_PRIVATE);
        agentId = prefs.getString("agentid", null);
        agentName = prefs.getString("agentname", null);
        branchId = prefs.getString("branchid", null);
        branchName = prefs.getString("branchname", null);
        region = prefs.getString("region", null);
        contactNo = prefs.getString("contactno", null);
        collectionLimit = prefs.getFloat("collectionlimit", 0f);
        currency = prefs.getString("currency", null);
        totalAmount = prefs.getFloat("totalamount", 0f);
        agentCan = prefs.getString("agentcan", null);
        password = prefs.getString("password", null);
        headendIds = prefs.getString("headendids", null);
        branchNames = prefs.getString("branchnames", null);
    }

    /**
     * Null string fields are skipped, so a value saved earlier under that key stays in the file
     * rather than being cleared. The two floats are always written, so an in-memory 0 replaces a
     * stored limit or total.
     */
    public static void saveAgentPrefs(Context context) {
        if (context == null)
            return;
        SharedPreferences prefs = context.getSharedPreferences("imcl.dpca.agent", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (agentId != null)
            editor.putString("agentid", agentId);
        if (agentName != null)
            editor.putString("agentname", agentName);
        if (branchId != null)
            editor.putString("branchid", branchId);
        if (branchName != null)
            editor.putString("branchname", branchName);
        if (region != null)
            editor.putString("region", region);
        if (contactNo != null)
            editor.putString("contactno", contactNo);
        editor.putFloat("collectionlimit", collectionLimit);
        if (currency != null)
            editor.putString("currency", currency);
        editor.putFloat("totalamount", totalAmount);
        if (agentCan != null)
            editor.putString("agentcan", agentCan);
        if (password != null)
            editor.putString("password", password);
        if (headendIds != null)
            editor.putString("headendids", headendIds);
        if (branchNames != null)
            editor.putString("branchnames", branchNames);
        editor.commit();
    }


    /**
     * Returns null when nothing has been saved under "UNIQUE_ID". The context is used without a
     * null check, so it must be non-null.
     */
    public static String loadUniqueId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE);
        uniqueId = prefs.getString("UNIQUE_ID", null);

        return uniqueId;
    }


    /**
     * Updates only keys that are present and pass isPresent, so a reply with "region": "" or
     * "null" keeps the current region. The password key is not read here. Nothing is persisted;
     * saveAgentPrefs must run afterwards to keep the changes.
     */
    public static void updateFromJson(JSONObject jsonData) {

        try {

            if (jsonData.has("agentid") && isPresent(jsonData.getString("agentid")))
                agentId = jsonData.getString("agentid");

            if (jsonData.has("agentname") && isPresent(jsonData.getString("agentname")))
                agentName = jsonData.getString("agentname");

            if (jsonData.has("branchid") && isPresent(jsonData.getString("branchid")))
                branchId = jsonData.getString("branchid");

            if (jsonData.has("branchname") && isPresent(jsonData.getString("branchname")))
                branchName = jsonData.getString("branchname");
            if (jsonData.has("region") && isPresent(jsonData.getString("region")))
                region = jsonData.getString("region");
            if (jsonData.has("contactno") && isPresent(jsonData.getString("contactno")))
                contactNo = jsonData.getString("contactno");
            // The text must parse as a float: "2500.50" gives 2500.5. A non-numeric string throws
            // NumberFormatException, which the JSONException handler below does not catch.
            if (jsonData.has("collectionlimit") && isPresent(jsonData.getString("collectionlimit")))
                collectionLimit = Float.valueOf(jsonData.getString("collectionlimit"));
            if (jsonData.has("currency") && isPresent(jsonData.getString("currency")))
                currency = jsonData.getString("currency");
            if (jsonData.has("totalamount") && isPresent(jsonData.getString("totalamount")))
                totalAmount = Float.valueOf(jsonData.getString("totalamount"));
            if (jsonData.has("agentcan") && isPresent(jsonData.getString("agentcan")))
                agentCan = jsonData.getString("agentcan");

            if (jsonData.has("headendids") && isPresent(jsonData.getString("headendids")))
                headendIds = jsonData.getString("headendids");
            if (jsonData.has("branchnames") && isPresent(jsonData.getString("branchnames")))
                branchNames = jsonData.getString("branchnames");

        } catch (JSONException e) {
            // Processing stops at the failing key; fields assigned before it keep their new
            // values.
            e.printStackTrace();
        }
    }

    public static String getAgentId() {
        return agentId;
    }

    public static void setContactNo(String value) {
        contactNo = value;
    }

    public static void setCollectionLimit(float value) {
        collectionLimit = value;
    }

    public static String getAgentName() {
        return agentName;
    }

    public static String getRegion() {
        return region;
    }

    public static String getContactNo() {
        return contactNo;
    }

    public static String getPassword() {
        // Returns null when no password is held, and otherwise the decrypted text.
        return password != null ? cipher.decrypt(password) : null;
    }

    public static void setPassword(String passd) {
        // Blank input, and the strings "null" and "__NULL__", leave the current password in place
        // rather than clearing it.
        if (isPresent(passd))
            password = cipher.encrypt(passd);
    }

    public static void setTotalAmount(float value) {
        totalAmount = value;
    }

    public static String getAgentCan() {
        return agentCan;
    }

    public static boolean isPresent(String stringValue) {
        // Null, the empty string and the literal texts "null" and "__NULL__" all count as absent.
        // For example, isPresent("null") is false while isPresent("0") is true.
        return stringValue != null && stringValue.length() != 0 && !stringValue.contentEquals("null") && !stringValue.contentEquals("__NULL__");
    }

    /**
     * Turns the stored JSON array text into one entry per paragraph: ["H1","H2"] gives
     * "H1\n\nH2\n\n", with a trailing blank line. If the text does not parse as an array, the
     * exception is logged and "" is returned.
     */
    public static String getHeadendIds(){
        String result="";

        try {
            JSONArray headends = new JSONArray(headendIds);
            for (int j = 0; j < headends.length(); j++) {
                result = result + headends.get(j) + "\n\n";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Uses the same paragraph formatting as getHeadendIds, applied to branchNames.
     */
    public static String getBranchNames(){
        String result="";
        try {
            JSONArray branchs = new JSONArray(branchNames);
            for (int j = 0; j < branchs.length(); j++) {
                result = result + branchs.get(j) + "\n\n";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
