/*
 * Holds one customer record that Gson fills from JSON, mapping each lowercase key such as
 * "customercan" or "expirydate" to the annotated field. Every value, rate and expiry date
 * included, is kept as the raw string from the JSON with no parsing or checks. The getters return
 * the fields unchanged.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class CustomerInfo 
{

	@SerializedName("customercan")
	public String customerCan;

	@SerializedName("planname")
	public String planName;

	@SerializedName("expiryid")
	public String expiryId;

	@SerializedName("mobileno")
	public String mobileNo;

	@SerializedName("customername")
	public String customerName;

	@SerializedName("paymentstatus")
	public String paymentStatus;

	@SerializedName("expirydate")
	public String	expiryDate;

	@SerializedName("address")
	public String	address;

	@SerializedName("state")
	public String	state;

	@SerializedName("rate")
	public String	rate;

	public String getAddress()
	{
		return address;
	}

	public String getCustomerCan()
	{
		return customerCan;
	}

	public String getExpiryDate() { return expiryDate; }

	public String getExpiryId()
	{
		return expiryId;
	}

	public String getMobileNo() { return mobileNo; }

	public String getCustomerName() {
		return customerName;
	}

	public String getPlanName(){
		return planName;
	}

	public String getRate() { return rate; }

	public String getState() { return state;  }

	public String getPaymentStatus() {
		return paymentStatus;
	}
}
