/*
 * Mutable static fields shared by all code in the process: the last mobile number, a subscriber
 * name that starts as "-", and four Integer-keyed string maps for dates, amounts and mobile
 * numbers. The maps are plain HashMaps with no synchronization.
 */
package app.model;

import java.util.HashMap;

public class SharedState
{
	public static String lastMobileNumber;
	public static String subscriberName = "-"; /* Do not make it blank */

	public static HashMap<Integer, String> toDateMap = new HashMap<Integer, String>();
	public static HashMap<Integer, String> fromDateMap = new HashMap<Integer, String>();
	public static HashMap<Integer, String> amountMap = new HashMap<Integer, String>();
	public static HashMap<Integer, String> mobileMap = new HashMap<Integer, String>();
}
