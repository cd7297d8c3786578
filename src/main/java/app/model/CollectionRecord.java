/*
 * Holds one payment collection record, built either from a database Cursor row or from a JSON
 * object, with getters and a few setters. Both building constructors copy a source value only when
 * hasValue accepts it, so blank text and the literal strings "null" and "__NULL__" leave the field
 * at its declared default. For cursor rows the numeric status comes from the stored status column.
 * JSON input instead supplies a collectionstatus word, which parseStatus turns into SUCCESS,
 * FAILED or PENDING. stampCollectionTime writes the current local time into collectionTime.
 */
package app.model;

import android.database.Cursor;

import app.expiry.AppUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionRecord implements Serializable {

	/**
	 * Collection related data.
	 */
	public String customerId = null;
	public String collectionId = null;
	public String fromDate = null;
	public String toDate = null;
	/**
	 * Stays 0.00 unless the source supplies a parsable amount, so a real zero amount looks the
	 * same as a missing one.
	 */
	public float amount = 0.00f;
	public String mobileNo = null;
	public String email = null;
	public String collectionTime = null;
	public String chequeNo = null;
	public String chequeDate = null;
	public String bankName = null;
	public String bankBranch = null;
	/**
	 * Filled from the source key or column named "mid".
	 */
	public String merchantId = null;
	public String transactionId = null;
	public String cardNo = null;
	public String cardBrand = null;
	public String referenceNo = null;
	/**
	 * Defaults to 0, which matches none of SUCCESS, FAILED or PENDING, so a record whose source
	 * gave no status reads as none of them.
	 */
	public int status;
	/**
	 * Set only by the JSON constructor; a record read from a Cursor keeps this null even when
	 * status holds a number.
	 */
	public String collectionStatus = null;
	public String paymentMode = null;
	public String eposNumber = null;
	public String remarks = null;
	public String type = null;
	public String extra = null;

	/**
	 * Codes held in status; parseStatus maps the words SUCCESS, FAILURE and PENDING to these three
	 * values.
	 */
	public static final int SUCCESS = 1;
	public static final int FAILED = 3;
	public static final int PENDING = 4;

	/**
	 * Each line assigns a field to itself, so a record made here keeps the declared defaults: null
	 * strings, amount 0.00 and status 0. It has to be filled through the setters or the public
	 * fields.
	 */
	public CollectionRecord(){
		this.customerId = this.customerId;
		this.fromDate = this.fromDate;
		this.toDate = this.toDate;
		this.amount = this.amount;
		this.mobileNo = this.mobileNo;
		this.email = this.email;
		this.collectionTime = this.collectionTime;
		this.status = this.status;
		this.chequeNo = this.chequeNo;
		this.chequeDate = this.chequeDate;
		this.bankName = this.bankName;
		this.bankBranch = this.bankBranch;
		this.transactionId = this.transactionId;
		this.merchantId = this.merchantId;
		this.cardBrand = this.cardBrand;
		this.cardNo = this.cardNo;
		this.referenceNo = this.referenceNo;
		this.collectionId = this.collectionId;
		this.paymentMode = this.paymentMode;
		this.extra = this.extra;
	}

	/**
	 * Returns false for null, for an empty string and for the exact texts "null" and "__NULL__",
	 * all of which are treated as absent. The match is case-sensitive, so "NULL" or a single space
	 * counts as a value.
	 */
	public static boolean hasValue(String data)
	{
		if( data == null || data.length() == 0 || data.contentEquals("null") || data.contentEquals("__NULL__") )
			return false;
		return true;
	}

	/**
	 * Reads one row. The cursor must already be on a row and must have every column named below,
	 * because getColumnIndexOrThrow throws IllegalArgumentException for a missing column rather
	 * than returning -1. Each value is first fetched as a string for the hasValue test, then read
	 * again with the typed getter where one is used.
	 */
	public CollectionRecord(Cursor cursor)
	{
		if( cursor.getColumnIndexOrThrow("customerid") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("customerid"))))
			this.customerId = cursor.getString(cursor.getColumnIndexOrThrow("customerid"));

		if( cursor.getColumnIndexOrThrow("mobileno") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("mobileno"))))
			this.mobileNo = cursor.getString(cursor.getColumnIndexOrThrow("mobileno"));

		if( cursor.getColumnIndexOrThrow("email") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("email"))))
			this.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));

		if( cursor.getColumnIndexOrThrow("fromdate") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("fromdate"))))
			this.fromDate = cursor.getString(cursor.getColumnIndexOrThrow("fromdate"));

		if( cursor.getColumnIndexOrThrow("todate") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("todate"))))
			this.toDate = cursor.getString(cursor.getColumnIndexOrThrow("todate"));

		// Presence is tested on the string form, but the value is stored through getFloat, so a
		// stored "150.75" becomes 150.75f.
		if( cursor.getColumnIndexOrThrow("amount") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("amount"))))
			this.amount = cursor.getFloat(cursor.getColumnIndexOrThrow("amount"));

		if( cursor.getColumnIndexOrThrow("collectiontime") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("collectiontime"))))
			this.collectionTime = cursor.getString(cursor.getColumnIndexOrThrow("collectiontime"));

		// The stored integer is copied as it is; this path does not map it through parseStatus.
		if( cursor.getColumnIndexOrThrow("status") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("status"))))
			this.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));

		if( cursor.getColumnIndexOrThrow("chequeno") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("chequeno"))))
			this.chequeNo = cursor.getString(cursor.getColumnIndexOrThrow("chequeno"));

		if( cursor.getColumnIndexOrThrow("chequedate") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("chequedate"))))
			this.chequeDate = cursor.getString(cursor.getColumnIndexOrThrow("chequedate"));

		if( cursor.getColumnIndexOrThrow("bankname") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("bankname"))))
			this.bankName = cursor.getString(cursor.getColumnIndexOrThrow("bankname"));

		if( cursor.getColumnIndexOrThrow("bankbranch") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("bankbranch"))))
			this.bankBranch = cursor.getString(cursor.getColumnIndexOrThrow("bankbranch"));

		if( cursor.getColumnIndexOrThrow("transactionid") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("transactionid"))))
			this.transactionId = cursor.getString(cursor.getColumnIndexOrThrow("transactionid"));

		if( cursor.getColumnIndexOrThrow("mid") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("mid"))))
			this.merchantId = cursor.getString(cursor.getColumnIndexOrThrow("mid"));

		if( cursor.getColumnIndexOrThrow("cardno") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("cardno"))))
			this.cardNo = cursor.getString(cursor.getColumnIndexOrThrow("cardno"));

		if( cursor.getColumnIndexOrThrow("cardbrand") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("cardbrand"))))
			this.cardBrand = cursor.getString(cursor.getColumnIndexOrThrow("cardbrand"));

		if( cursor.getColumnIndexOrThrow("referenceno") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("referenceno"))))
			this.referenceNo = cursor.getString(cursor.getColumnIndexOrThrow("referenceno"));

		if( cursor.getColumnIndexOrThrow("collectionid") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("collectionid"))))
			this.collectionId = cursor.getString(cursor.getColumnIndexOrThrow("collectionid"));

		if( cursor.getColumnIndexOrThrow("paymentmode") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("paymentmode"))))
			this.paymentMode = cursor.getString(cursor.getColumnIndexOrThrow("paymentmode"));
		
		if( cursor.getColumnIndexOrThrow("remarks") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("remarks"))))
			this.remarks = cursor.getString(cursor.getColumnIndexOrThrow("remarks"));
		
		if( cursor.getColumnIndexOrThrow("type") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("type"))))
			this.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
		
		if( cursor.getColumnIndexOrThrow("eposnumber") != -1 && hasValue( cursor.getString(cursor.getColumnIndexOrThrow("eposnumber"))))
			this.eposNumber = cursor.getString(cursor.getColumnIndexOrThrow("eposnumber"));


	}

	/**
	 * Fields are set in the order listed. A JSONException stops parsing, and fields set before it
	 * keep their values. A non-numeric "amount" leaves the amount at 0 and parsing goes on.
	 */
	public CollectionRecord(JSONObject data)
	{
		try {
			if( data.has("customerid")  && hasValue(data.getString("customerid")))
				this.customerId = data.getString("customerid");

			if( data.has("fromdate")  && hasValue(data.getString("fromdate")))
				this.fromDate = data.getString("fromdate");

			if( data.has("todate")  && hasValue(data.getString("todate")))
				this.toDate = data.getString("todate");

			// Float.valueOf accepts forms such as "150", "150.75" or "1.5e2", the last giving
			// 150.0f.
			if( data.has("amount")  && hasValue(data.getString("amount")))
			{
				try {
					this.amount = Float.valueOf(data.getString("amount"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			if( data.has("mobileno")  && hasValue(data.getString("mobileno")))
				this.mobileNo = data.getString("mobileno");

			if( data.has("email")  && hasValue(data.getString("email")))
				this.email = data.getString("email");
			
			if( data.has("errorcode")  && hasValue(data.getString("errorcode")))
			{
				data.getString("errorcode");
			}

			if( data.has("chequeno")  && hasValue(data.getString("chequeno")))
				this.chequeNo = data.getString("chequeno");

			if( data.has("chequedate")  && hasValue(data.getString("chequedate")))
				this.chequeDate = data.getString("chequedate");

			if( data.has("bankname")  && hasValue(data.getString("bankname")))
				this.bankName = data.getString("bankname");

			if( data.has("bankbranch")  && hasValue(data.getString("bankbranch")))
				this.bankBranch = data.getString("bankbranch");

			if( data.has("transactionid")  && hasValue(data.getString("transactionid")))
				this.transactionId = data.getString("transactionid");

			if( data.has("mid")  && hasValue(data.getString("mid")))
				this.merchantId = data.getString("mid");

			if( data.has("cardno")  && hasValue(data.getString("cardno")))
				this.cardNo = data.getString("cardno");

			if( data.has("cardbrand")  && hasValue(data.getString("cardbrand")))
				this.cardBrand = data.getString("cardbrand");

			if( data.has("referenceno")  && hasValue(data.getString("referenceno")))
				this.referenceNo = data.getString("referenceno");

			if( data.has("collectionid") && hasValue(data.getString("collectionid")) )
				this.collectionId = data.getString("collectionid");

			if( data.has("paymentmode") && hasValue(data.getString("paymentmode")))
				this.paymentMode = data.getString("paymentmode");

			if( data.has("eposnumber") && hasValue(data.getString("eposnumber")))
				this.eposNumber = data.getString("eposnumber");

			if( data.has("type") && hasValue(data.getString("type")))
				this.type = data.getString("type");

			if( data.has("remarks") && hasValue(data.getString("remarks")))
				this.remarks = data.getString("remarks");
			
			if( data.has("agentnumber") && hasValue(data.getString("agentnumber")) )
			{
				data.getString("agentnumber");
			}

			// collectionStatus keeps the raw word and status is derived from it. A word other than
			// the three known ones leaves status at its current value, which is 0 for a freshly
			// parsed record.
			if( data.has("collectionstatus") && hasValue(data.getString("collectionstatus"))) {
				this.collectionStatus = data.getString("collectionstatus");
				this.status = parseStatus( this.collectionStatus );
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Updates the status field as a side effect and returns it. Only an exact, case-sensitive
	 * match changes it: "SUCCESS" gives 1, "FAILURE" gives 3 and "PENDING" gives 4, while
	 * "success" or "FAILED" leave the previous value. Input rejected by AppUtils.isValidString
	 * also returns the status unchanged.
	 */
	public int parseStatus(String data) {
		if( AppUtils.isValidString(data))
		{
			if( data.contentEquals("SUCCESS"))
			{
				status = SUCCESS;
			} else if( data.contentEquals("FAILURE")) {
				status = FAILED;
			} else if( data.contentEquals("PENDING")) {
				status = PENDING;
			}
		}

		return status;

	}

	public String getBankName() {
		return bankName;
	}

	public String getBankBranch() {
		return bankBranch;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getChequeDate() {
		return chequeDate;
	}

	public String getChequeNo() {
		return chequeNo;
	}
	
	public String getCollectionId() {
		return collectionId;
	}

	public String getCollectionStatus() {
		return collectionStatus;
	}
	
	public String getCollectionTime() {
		return collectionTime;
	}

	public String getEmail() {
		return email;
	}
	
	public String getEposNumber() {
		return eposNumber;
	}

	public String getFromDate() {
		return fromDate;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public String getPaymentMode() {
		return paymentMode;
	}

	public String getReferenceNo() {
		return referenceNo;
	}

	public String getRemarks() {
		return remarks;
	}

	/**
	 * Values come from parseStatus, the stored cursor column or setStatus, so codes other than 1,
	 * 3 and 4 can appear through the last two.
	 */
	public int getStatus() {
		return status;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getToDate() {
		return toDate;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getType() {
		return type;
	}

	/**
	 * Formats with the device's default time zone and a 12-hour clock with an English AM/PM
	 * marker, so a time of 14:05:09 is stored with the time part 02:05:09 PM.
	 */
	public void stampCollectionTime() {
		java.util.Date date = new java.util.Date();

		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH );
		this.collectionTime =  sdf.format(date);
	}

	public void setCollectionId(String collectionID){
		this.collectionId = collectionID;
	}

	public String getCardBrand() {
		return cardBrand;
	}

	public String getCardNo() {
		return cardNo;
	}

	public float getAmount() {
		return amount;
	}

	/**
	 * Sets the code directly without touching collectionStatus, so the two can disagree
	 * afterwards.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public void ignoreText(String string) {
		
	}
}
