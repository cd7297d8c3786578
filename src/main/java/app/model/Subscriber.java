/*
 * Holds a subscriber's profile, filled either from a JSON object or from explicit constructor
 * arguments. The JSON constructor copies each key only when hasValue accepts its text, so absent
 * or placeholder values leave the declared defaults. A JSONException stops parsing and keeps the
 * fields set before it. The documents field holds JSON array text, which getDocumentUrl searches
 * by file type, caching the match in documentUrl. getDeviceId builds an identifier from the CAN
 * device code and the subscriber id.
 */
package app.model;

import app.expiry.AppUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subscriber implements Serializable
	{

		/**
		 * Defaults differ by field: subscriberId, customerType and region start null, mobilePhone
		 * starts as a single space, and the other strings start empty, so callers must allow for
		 * null on those three.
		 */
		public String subscriberId 		= null;
		public String subscriberName 	= "";
		public String subscriberStatus 	= "";
		public String mobileNo 			= "";
		public String addrLine1			= "";
		public String addrLine2  		= "";
		public String email 				= "";
		public String mobilePhone 		= " ";
		public String customerType 		= null;
		public String region 			= null;
		public boolean updatable;
		public String documents 			= "";
		public String documentUrl 		= "";
		public String currentBalance = "";

		public String getCurrentBalance() {
			return currentBalance;
		}

		public String firstName 			= "";
		public String lastName 			= "";
		public long sequenceNumber		= 0;
		public int code = 0;

		public void setCode(int code){
			this.code=code;
		}



		/**
		 * Same rules as CollectionRecord.hasValue: null, empty, "null" and "__NULL__" are
		 * rejected, case-sensitively.
		 */
		public static boolean hasValue(String data)
		{
			if( data == null || data.length() == 0 || data.contentEquals("null") || data.contentEquals("__NULL__") )
				return false;
			return true;
		}

		public enum DeviceType {
			CAN, SMC, STB;

			/**
			 * Returns the constant's own name. The default branch is never reached for any of the
			 * three constants, and a null argument throws NullPointerException at the switch.
			 */
			public static String toCode(DeviceType deviceType) {
				switch (deviceType) {
				case CAN:
					return "CAN";
				case SMC:
					return "SMC";
				case STB:
					return "STB";
				default:
					return "CAN";
				}
			}
		}

		public Subscriber(JSONObject data) {
			try {
				if( data.has("subscriberid")  && hasValue(data.getString("subscriberid")))
					this.subscriberId = data.getString("subscriberid");

				 if( data.has("fname")  && hasValue(data.getString("fname")))
					this.firstName = data.getString("fname");

				if( data.has("lname")  && hasValue(data.getString("lname")))
					this.lastName = data.getString("lname");

				if( data.has("subscribername")  && hasValue(data.getString("subscribername")))
					this.subscriberName = data.getString("subscribername");

				if( data.has("subscriberstatus")  && hasValue(data.getString("subscriberstatus")))
					this.subscriberStatus = data.getString("subscriberstatus");

				if( data.has("mobileno")  && hasValue(data.getString("mobileno")))
					this.mobileNo = data.getString("mobileno");

				if( data.has("mobilephone")  && hasValue(data.getString("mobilephone")))
					this.mobilePhone = data.getString("mobilephone");

				if( data.has("addrline1")  && hasValue(data.getString("addrline1")))
					this.addrLine1 = data.getString("addrline1");

				if( data.has("addrline2")  && hasValue(data.getString("addrline2")))
					this.addrLine2 = data.getString("addrline2");

				if( data.has("email")  && hasValue(data.getString("email")))
					this.email = data.getString("email");

				if( data.has("customertype")  && hasValue(data.getString("customertype")))
					this.customerType = data.getString("customertype");

				if( data.has("region")  && hasValue(data.getString("region")))
					this.region = data.getString("region");

				// "YES" in any case sets true and every other non-blank text sets false; a missing
				// key leaves the default false.
				if( data.has("update")  && hasValue(data.getString("update")))
					this.updatable = (data.getString("update").equalsIgnoreCase("YES"))?true:false;

				if( data.has("documents") && hasValue(data.getString("documents")))
					this.documents = data.getString("documents");

				if( data.has("currentbalance") && hasValue(data.getString("currentbalance")))
					this.currentBalance = data.getString("currentbalance");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Parses documents as a JSON array on each call and scans every entry without stopping, so
		 * when several entries share the file type (compared ignoring case) the url of the last
		 * one wins. For [{"filetype":"ID","url":"a"},{"filetype":"id","url":"b"}] and type "Id"
		 * the result is "b". With no match or a null type, the previously cached documentUrl is
		 * returned, which is "" until some call has found a url. A JSONException stops the scan
		 * and returns whatever documentUrl holds at that point.
		 */
		public String getDocumentUrl(String type) {

			if( AppUtils.isValidString(documents) )
			{
				try {
					JSONArray docs = new JSONArray(documents);
					for( int i = 0; i < docs.length(); i ++ )
					{
						JSONObject doc = docs.getJSONObject(i);
						if( doc.has("filetype"))
						{
							String _type = doc.getString("filetype");
							if( AppUtils.isValidString(_type) && _type.equalsIgnoreCase(type) )
							{
								if( doc.has("url") )
									this.documentUrl = doc.getString("url");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return this.documentUrl;
		}

		/**
		 * Sets only the listed fields. firstName, lastName, the address lines, mobilePhone,
		 * documents and updatable keep their defaults, and the int sequence number is widened to
		 * long.
		 */
		public Subscriber(String subscriberId, String mobileNo, String emailId, String subscriberName, String subscriberStatus, String customerType, String region, int sequenceNumber, int code,String currentBalance) {
			this.subscriberId = subscriberId;
			this.mobileNo = mobileNo;
			this.email = emailId;
		    this.subscriberName = subscriberName;
		    this.subscriberStatus = subscriberStatus;
		    this.customerType = customerType;
		    this.region = region;
			this.sequenceNumber = sequenceNumber;
			this.code = code;
			this.currentBalance = currentBalance;
		}

		public void setMobileNo(String mobileNo) {
			this.mobileNo = mobileNo;
		}

		public String getCustomerType() {
			return customerType;
		}
		public String getEmail() {
			return email;
		}
		public String getFirstName() {
			return firstName;
		}
		public String getLastName() {
			return lastName;
		}
		public long getSequenceNumber() {
			return sequenceNumber;
		}
		public String getMobileNo() {
			return mobileNo;
		}
		public String getMobilePhone() {
			return mobilePhone;
		}
		public String getRegion() {
			return region;
		}
		public int getCode() {
			return code;
		}
		public String getSubscriberId() {
			return subscriberId;
		}
		public String getSubscriberName() {
			return subscriberName;
		}
		public String getSubscriberStatus() {
			return subscriberStatus;
		}
		public boolean isUpdatable() {
			return updatable;
		}
		public String getAddrLine2() {
			return addrLine2;
		}
		/**
		 * Prefixes the id with "CAN", so subscriberId "1001" gives "CAN1001"; a null id gives
		 * "CANnull" through string concatenation.
		 */
		public String getDeviceId() {
			return DeviceType.toCode(DeviceType.CAN) + subscriberId;
		}
		public String getAddrLine1() {
			return addrLine1;
		}

	}
