/*
 * Fetches one page of plan-expiry customer records from the agent server and reports them to an
 * ExpiryListener. request checks the network, builds a fresh client with persisted cookies and the
 * configured timeout, then sends the customer id, expiry, page and payment status as GET query
 * parameters. A JSON array reply is decoded into CustomerInfo rows and passed to onLoaded. Object
 * bodies, whether they arrive as success or as failure, are read as error payloads and end in
 * onError. On a 401 this object is handed to SessionHandler as a RequestTask, whose execute
 * repeats request and whose onError reports the failure.
 */
package app.agent.api

import android.content.Context
import android.util.Log
import app.expiry.AlertHelper
import app.expiry.AppLogger
import app.expiry.AppUtils
import app.expiry.ServerConfig
import app.model.CustomerInfo
import com.google.gson.Gson
import com.selbera.dpcollection.R
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.PersistentCookieStore
import com.loopj.android.http.RequestParams
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * can is sent as customerid, and expiry may be null. The response handlers pass page back in each
 * listener call, so the caller can tell the first page from later ones.
 */
class ExpiryApi(var context: Context,var listener: ExpiryListener?,private var can:String,
									var page:Int,private var expiry:String?,private var paidType: String) : SessionHandler.RequestTask{

	/**
	 * Both callbacks carry the page the request was made for, so results can be replaced or
	 * appended.
	 */
	interface ExpiryListener{

		fun onLoaded(list:ArrayList<CustomerInfo>,page:Int)
		fun onError(code:Int,message:String?,page:Int)
	}

	/**
	 * request replaces this client on every call, so cancel acts on the client from the most
	 * recent request.
	 */
	private var client:AsyncHttpClient=AsyncHttpClient()



	private val tag="ExpiryApi"

	fun cancel(){
		// Stops requests tied to this context, interrupting any that are already running.
		client.cancelRequests(context,true)

	}

	fun request() {

		// Without a network an error dialog is shown and no listener method is called.
		if(!AppUtils.isNetworkAvailable(context)){
			AlertHelper.showErrorDialog(context)
			return
		}

		val url = "${ServerConfig.getBaseUrl(context)}/agent/v1/plan/expiry"

		AppLogger.logRemote(tag,"Request URL->$url")
		client= AsyncHttpClient()
		// The persistent store keeps cookies from earlier responses in shared preferences, so they
		// go with this request.
		var myCookieStore = PersistentCookieStore(context)

		client.setCookieStore(myCookieStore)
		// The timeout comes from an integer resource and is given in milliseconds.
		client.setTimeout(context.resources.getInteger(R.integer.timeout))

		val requestParams=RequestParams()
		// These are sent as the query string. For example, page 2 with paidType "PAID" adds
		// page=2&paymentstatus=PAID.
		requestParams.put("customerid",can)
		requestParams.put("expiry",expiry)
		requestParams.put("page",page)
		requestParams.put("paymentstatus",paidType)

		Log.d(ExpiryApi::class.java.simpleName,"requestParams$requestParams")

		// The handler picks an overload by the shape of the body: array, object or plain text.
		client.get(context,url,requestParams,object : JsonHttpResponseHandler(){

			override fun onFailure(statusCode: Int, headers: Array<out org.apache.http.Header>?, e: Throwable?, response: JSONArray?) {
				super.onFailure(statusCode, headers, e, response)
				AppLogger.logJson(this@ExpiryApi.tag,response)
				// An array-bodied failure goes through the text overload, so it shares the 401
				// renewal and the error mapping.
				onFailure(statusCode,headers,response?.toString(),e)
			}

			override fun onSuccess(statusCode: Int, headers: Array<out org.apache.http.Header>?, response: JSONArray?) {
				super.onSuccess(statusCode, headers, response)

				AppLogger.logRemote("----hii",response?.length().toString())
				response?.run {
					// The token's type is ArrayList<CustomerInfo>, which makes the cast below hold. A
					// null array body reaches no listener.
					val list=Gson().fromJson<List<CustomerInfo>>(response.toString(), ExpiryListToken().type)!!
					listener?.onLoaded(list as ArrayList<CustomerInfo>,page)
				}

			}

			// Every failure that has a body ends here.
			override fun onFailure(statusCode: Int, headers: Array<out org.apache.http.Header>?, responseString: String?, e: Throwable?) {
				super.onFailure(statusCode, headers, responseString, e)

				AppLogger.logRemote(this@ExpiryApi.tag,responseString)

				// execute re-runs this request; onError reports page 1.
				if(statusCode==401){
					SessionHandler(context,this@ExpiryApi).renewSession()
				}else{


					// The marker "responseBody" means the server's own text is shown instead of
					// the mapped message.
					var message: String? =AppUtils.getErrorMessage(statusCode,context)

					if(message=="responseBody"){
						message=responseString
					}

					listener?.onError(statusCode,message,page)
				}
			}


			// A successful object body is still an error report. For example,
			// {"error":403,"reason":"x"} gives onError(403,"x",page).
			override fun onSuccess(statusCode: Int, headers: Array<out org.apache.http.Header>?, jsonObject: JSONObject?) {
				super.onSuccess(statusCode, headers, jsonObject)

				AppLogger.logRemote(this@ExpiryApi.tag,jsonObject?.length().toString())


				try {

					// If "reason" is present, "error" holds the integer code. Otherwise
					// "errorcode" holds the code and "error" holds the text.
					if(jsonObject?.optString("reason", null)!=null){
						var errorCode=jsonObject.getInt("error")
						var error=jsonObject.getString("reason")
						listener?.onError(errorCode,error,page)
						return
					}

					val errorCode=jsonObject!!.getInt("errorcode")
					val message=jsonObject.getString("error")
					listener?.onError(errorCode,message,page)

				} catch (e: JSONException) {
					// thrown when an expected key is missing
					e.printStackTrace()
					listener?.onError(0,jsonObject?.toString(),page)
				}


			}



			// An object-bodied failure is handled like a text-bodied one; with no body (no
			// connection) it is reported as a timeout with code 0.
			override fun onFailure(statusCode: Int, headers: Array<out org.apache.http.Header>?, e: Throwable?, jsonObject: JSONObject?) {
				super.onFailure(statusCode, headers, e, jsonObject)

				AppLogger.logJson(this@ExpiryApi.tag,jsonObject)
				if(jsonObject!=null){
					onFailure(statusCode,headers,jsonObject.toString(),e)
				}else{
					listener?.onError(0,context.getString(R.string.connection_timeout),page)
				}
			}

			// A plain-text success body is only logged, and the listener gets no call.
			override fun onSuccess(statusCode: Int, headers: Array<out org.apache.http.Header>?, responseString: String?) {
				super.onSuccess(statusCode, headers, responseString)

				AppLogger.logRemote(this@ExpiryApi.tag,responseString)
			}

		})
	}

	/**
	 * SessionHandler calls this after a 401, and it rebuilds the client and sends the request
	 * again.
	 */
	override fun execute() {
		request()
	}

	override fun onError(code: Int, errorMsg: String) {
		listener?.onError(code,errorMsg,1)
	}

}
