/*
 * Lists customers from a CAN number, an expiry spinner and a paid/unpaid spinner, loading them
 * page by page through ExpiryApi into ExpiryAdapter. Tapping a row opens PaymentSearchDialog. Its
 * search callback builds a CollectionRecord and submits a one-entry payment array through
 * CollectionRequest. The submit callbacks set the record's status and show a dialog whose OK
 * button stores the record with SaveCollectionTask. The fields page, isLoading and collection are
 * shared across these paths. onViewCreated must run setupViews before setupPaging, because the
 * scroll listener dereferences the adapter that setupViews creates.
 */
package app.collection.ui

import android.app.Activity
import android.app.AlertDialog
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.agent.api.CollectionRequest
import app.agent.api.ExpiryApi
import app.agent.api.LoginRequest
import app.database.CollectionDao
import app.expiry.AlertHelper
import app.expiry.AppLogger
import app.expiry.AppUtils
import app.expiry.PaymentSearchDialog
import app.expiry.ProgressDialogHelper
import app.expiry.ProgressHelper
import app.expiry.RecyclerHelper
import app.expiry.adapter.ExpiryAdapter
import app.ids.ViewIds
import app.model.AgentPrefs
import app.model.CollectionRecord
import app.model.CustomerInfo
import com.selbera.dpcollection.DummyActivity
import com.selbera.dpcollection.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Listens to both requests: ExpiryApi reports list pages to onLoaded/onError, and
 * CollectionRequest reports submits to onSubmitted/onSubmitError.
 */
class TodaysCollectionFragment : Fragment(), ExpiryApi.ExpiryListener,
    CollectionRequest.CollectionCallback {
    /**
     * Only the scroll listener sets this; loads started by search, submit or onViewCreated leave
     * it unchanged.
     */
    private var isLoading = false
    private var adapter: ExpiryAdapter? = null
    private var fetchTask: ExpiryApi? = null
    private var rootView: View? = null
    /**
     * One-based page number of the last requested page; loadPage overwrites it with its argument.
     */
    private var page = 1
    private var expiryFilter: String? = null
    /**
     * Null until setupViews runs; SaveCollectionTask reaches it through safe calls, so it writes
     * nothing while it is null.
     */
    var repository: CollectionDao? = null
        private set
    /**
     * Assigned in the payment dialog's search callback before any submit starts; the submit
     * callbacks and SaveCollectionTask all read this same instance.
     */
    lateinit var collection: CollectionRecord
    private var expiryDialog: PaymentSearchDialog? = null
    private var collectionTask: CollectionRequest? = null

    /**
     * A next page is requested only while the item count is a multiple of this: 30 items gives 30
     * rem 15 = 0 and loads more, while 22 items gives 7 and stops.
     */
    private val pageSize = 15


    private val tag = javaClass.simpleName

    // OnClickListener to handle clicks for Submit and Search buttons
    private val clickHandler: (View) -> Unit = { view ->
        when (view.id) {
            // Unlike onSearch, the submit button reloads page 1 without checking the CAN field.
            R.id.btnSubmit -> loadPage(1)
            R.id.imageViewSearchButton -> onSearch()
        }
    }

    // Set up RecyclerView with an OnScrollListener for infinite scroll
    private fun setupPaging() {
        // Reads the fragment's view, so this must run after onCreateView has returned it.
        val rv = view?.findViewById<RecyclerView>(ViewIds.expiryRecyclerView)
        rv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val helper = RecyclerHelper.forView(recyclerView)
                val visibleCount = recyclerView.childCount
                val visiblePosition = helper.firstVisiblePosition
                // Used only in the log message below.
                val itemCount = recyclerView.layoutManager?.itemCount
                // Near-end test: with 5 children visible, the first visible at 10 and 15 items, 10
                // + 5 = 15 >= 15 - 5 = 10, so a load may start once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && visiblePosition + visibleCount >= adapter!!.itemCount - visibleCount
                    && !isLoading
                ) {
                    // A null adapter counts as remainder 1, so no page is requested.
                    if ((adapter?.itemCount?.rem(pageSize)
                            ?: 1) == 0
                    ) {
                        // Set before the request so further scroll events cannot queue the same
                        // page; onLoaded and onError clear it.
                        isLoading = true
                        page++
                        AppLogger.logRemoteMessage(
                            tag,
                            "onScrollStateChanged: " + adapter?.itemCount + " " + itemCount
                        )
                        // loadPage writes the same number back into page.
                        loadPage(page)
                    }
                }
            }
        })

    }


    override fun onDestroy() {
        // Dismisses the payment dialog and cancels both requests before the fragment goes away.
        expiryDialog?.dismiss()
        fetchTask?.cancel()
        collectionTask?.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The cast gives null when the host is not a DummyActivity.
        AppUtils.updateSummary(activity as? DummyActivity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Search / Populate into RecyclerView list
    fun onSearch() {
        val canNumber = view?.findViewById<EditText>(ViewIds.editTextCanNumber)
        // The alert appears only when rootView and context are both set; if either is null, the
        // check is skipped and page 1 loads anyway.
        if (!AppUtils.isValidString(canNumber?.text.toString()) && rootView != null && context != null) {
            AlertHelper.showMessageDialog(context, "Error", context!!.getString(R.string.empty_can))
            return
        }
        loadPage(1)
    }

    // Initialize views and set up listeners
    private fun setupViews() {
        // SaveCollectionTask writes through this repository.
        repository = CollectionDao(context)
        val searchButton = view?.findViewById<ImageView>(ViewIds.imageViewSearchButton)
        searchButton?.let { it.setOnClickListener(clickHandler) }

        val submitButton = view?.findViewById<Button>(ViewIds.btnSubmit)
        submitButton?.let { it.setOnClickListener(clickHandler) }

        // Starts empty; onLoaded and onError replace its items.
        adapter = ExpiryAdapter(ArrayList<CustomerInfo>())


        val rv = view?.findViewById<RecyclerView>(ViewIds.expiryRecyclerView)
        rv?.let { it.adapter = adapter }


        adapter?.setOnItemClickListener { expiry ->
            expiryDialog?.dismiss()
            expiryDialog = PaymentSearchDialog(context!!, expiry)
            expiryDialog?.setOnSearchListener { fromDate, toDate, amount, customerId, idExpiry, mobileNO ->
                val jsonObject = JSONObject()
                jsonObject.put("customerid", expiry.customerCan)
                jsonObject.put("mobileno", expiry.mobileNo)
                jsonObject.put("fromdate", fromDate)
                jsonObject.put("todate", toDate)
                jsonObject.put("amount", amount)
                collection = CollectionRecord(jsonObject)
                collection.stampCollectionTime()
                val payment = JSONObject()
                val data = JSONArray()
                payment.put("customerid", customerId)
                payment.put("expiryid", idExpiry)
                payment.put("fromdate", fromDate)
                payment.put("todate", toDate)
                payment.put("amount", amount)
                // Both the key and the value come from string resources.
                payment.put(context!!.getString(R.string.type), context!!.getString(R.string.subscription))
                data.put(payment)
                // Offline, the record gets status 2 and no request is made; pressing OK on the
                // dialog still stores it locally.
                if (AppUtils.isNetworkAvailable(context)) {
                    ProgressHelper.showProgress(context, "updating.......")
                    collectionTask = CollectionRequest(context, this@TodaysCollectionFragment, data)
                    collectionTask?.submitCollection()
                } else {
                    collection.setStatus(2)
                    showMessageDialog(
                        context?.getString(R.string.alert),
                        context!!.getString(R.string.nonetwork_error)
                    )
                }
            }
            expiryDialog?.apply {
                show()
            }

        }

    }

    // Load a specific page of data
    private fun loadPage(pageNumber: Int?) {
        // Throws on null; every caller shown passes a number.
        page = pageNumber!!
        // Dismissed again in onLoaded or onError.
        ProgressDialogHelper.toggleProgress(context, context?.getString(R.string.fetch))
        val spinnerDays = view?.findViewById<Spinner>(ViewIds.spinnerDays)
        var selectedDaysOrAll = ""
        selectedDaysOrAll = spinnerDays?.selectedItem.toString()

        // Maps the spinner text to a filter value. If no option matches, expiryFilter is null and
        // no filter is sent.
        expiryFilter = null
        if (selectedDaysOrAll.equals(
                context?.getString(R.string.expiry_today),
                ignoreCase = true
            )
        ) {
            expiryFilter = context?.getString(R.string.today)
        }
        selectedDaysOrAll = spinnerDays?.selectedItem.toString()
        if (selectedDaysOrAll.equals(
                context?.getString(R.string.expiry_less_than),
                ignoreCase = true
            )
        ) {
            expiryFilter = context?.getString(R.string.less_than)
        }
        selectedDaysOrAll = spinnerDays?.selectedItem.toString()
        if (selectedDaysOrAll.equals(
                context?.getString(R.string.expiry_greater_than),
                ignoreCase = true
            )
        ) {
            expiryFilter = context?.getString(R.string.greater_than)
        }
        // For a missing view, Kotlin's nullable toString sends the literal text "null" as the CAN
        // or status.
        fetchTask =  ExpiryApi(context!!, this, view?.findViewById<EditText>(
            ViewIds.editTextCanNumber)?.text.toString(), pageNumber, expiryFilter, view?.findViewById<Spinner>(
            ViewIds.spinnerPaidUnPaid)?.selectedItem.toString())

        fetchTask?.request()
    }

    /**
     * Does nothing once the fragment is detached; a null title falls back to the error string.
     * Only OK stores the record, refreshes the summary and, if the title is exactly "Success"
     * (case-sensitive), reloads page 1; Cancel closes without saving.
     */
    private fun showMessageDialog(title: String?, message: String) {
        var mTitle = title
        if (!isAdded) {
            return
        }
        if (mTitle === null) {
            mTitle = context?.getResources()?.getString(R.string.error)
        }
        if (getContext() !== null) {
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setTitle(mTitle)
            alertDialogBuilder.setMessage(message)
            alertDialogBuilder.setPositiveButton(R.string.ok, { dialog, _ ->
                SaveCollectionTask().execute()
                AppUtils.updateSummary(activity as? DummyActivity)
                if (mTitle.equals("Success", ignoreCase = false)) loadPage(1)
                dialog.cancel()
            })
            alertDialogBuilder.setNegativeButton(R.string.cancel, CancelClickListener)
            alertDialogBuilder.create().show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        setupPaging()
        // Loads the first page once the views and the scroll listener exist.
        loadPage(1)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept so that onSearch can tell whether the view was inflated.
        rootView = inflater.inflate(R.layout.fragment_todays_collection, container, false)
        return rootView
    }

    override fun onSubmitted(result: JSONObject?) {
        ProgressHelper.hideProgress()
        AppLogger.logRemoteMessage(tag, "onCollectionSuccess  result= $result")
        val activity: Activity? = activity
        if (context != null && activity != null && !activity.isFinishing) {
            ProgressHelper.hideProgress()
        }
        // A null result shows AlertHelper's dialog and then this fragment's own dialog; both
        // report the same failure.
        if (result == null) {
            if (context != null) {
                if (!activity!!.isFinishing) AlertHelper.showMessageDialog(
                    context,
                    context?.getString(R.string.error),
                    context?.getString(R.string.collection_failed)
                )
            }
            collection.setStatus(CollectionRecord.FAILED)
            showMessageDialog(context?.getString(R.string.error), context!!.getString(R.string.collection_failed))
            return
        }
        try {
            // Only the first entry of collectionlist is read. A missing subscriberid falls back to
            // an empty string, and a missing amount to the amount entered for this record.
            val collectionlist =
                result.getJSONArray(context?.getString(R.string.collectionlist))
            val subscriberid =
                if (collectionlist.getJSONObject(0).has(context?.getString(R.string.subscriberid)))
                    collectionlist.getJSONObject(0).getString(context?.getString(R.string.subscriberid))
                else
                    ""
            val amount =
                if (collectionlist.getJSONObject(0).has(context?.getString(R.string.amount)))
                    collectionlist.getJSONObject(0).getString(context?.getString(R.string.amount))
                else
                    collection.amount.toString()

            // Outcome by response: errorcode 400015 makes the record PENDING, any other errorcode
            // makes it FAILED, and no errorcode makes it SUCCESS.
            if (collectionlist.getJSONObject(0).has(context?.getString(R.string.errorcode))) {
                val errorcode = collectionlist.getJSONObject(0).getInt(context?.getString(R.string.errorcode))
                if (errorcode == 400015) {
                    // A missing collectionid throws JSONException, which the catch below turns
                    // into FAILED.
                    val collectionId = collectionlist.getJSONObject(0).getString(context?.getString(R.string.collectionid))
                    collection.setCollectionId(collectionId)
                    collection.setCustomerId(subscriberid)
                    collection.setAmount(amount.toFloat())
                    collection.setStatus(CollectionRecord.PENDING)
                    showMessageDialog(
                        context?.getString(R.string.error_msg_pendingpayment),
                        context!!.getString(R.string.collection_pending)
                    )
                } else {
                    AppLogger.logRemoteMessage("insideCollectionFragment", "Failed")
                    // Any reason, the 24-hour duplicate among them, fails the record and is shown.
                    if (collectionlist.getJSONObject(0).has(context?.getString(R.string.reason))) {
                        collection.setStatus(CollectionRecord.FAILED)
                        collection.setCustomerId(subscriberid)
                        collection.setAmount(amount.toFloat())
                        showMessageDialog(
                            context?.getString(R.string.error),
                            if (collectionlist.getJSONObject(0).has(context?.getString(R.string.reason)))
                                collectionlist.getJSONObject(0).getString("reason")
                            else
                                "Collection Failed"
                        )
                    } else {
                        collection.setStatus(CollectionRecord.FAILED)
                        collection.setCustomerId(subscriberid)
                        // Here the amount stays as entered, since only the customer id is updated.
                        showMessageDialog("Error", "Collection Failed")
                    }
                }
            } else {
                collection.setStatus(CollectionRecord.SUCCESS)
                collection.setCustomerId(subscriberid)
                collection.setAmount(amount.toFloat())

                AppLogger.logRemoteMessage("insdeSuccess", "Sucess")
                showMessageDialog(
                    context?.getString(R.string.success),
                    context!!.getString(R.string.success_msg)
                )
            }
        } catch (e: JSONException) {
            // Reached when collectionlist is absent or empty, or when a value has the wrong type;
            // the record fails and a toast precedes the dialog.
            e.printStackTrace()
            Toast.makeText(context, "Data error", Toast.LENGTH_LONG).show()
            collection.setStatus(CollectionRecord.FAILED)
            showMessageDialog(
                context?.getString(R.string.error),
                context!!.getString(R.string.collection_failed)
            )
        }
    }

    override fun onSubmitError(errorCode: Int, errorMessage: String?) {
        val activity: Activity? = activity
        if (context != null && activity != null) {
            if (!activity.isFinishing) {
                ProgressHelper.hideProgress()
            }
        }
        // Status order: code 400015 gives PENDING; otherwise a message equal, ignoring case, to
        // the connection_timeout string gives status 2; anything else gives FAILED.
        if (errorCode == 400015) collection.setStatus(CollectionRecord.PENDING) else if (context?.getString(R.string.connection_timeout).equals(errorMessage, ignoreCase = true)) collection.setStatus(
            2
        ) else collection.setStatus(CollectionRecord.FAILED)

        // The two login codes show no dialog, so nothing on this path stores the record for them.
        if (errorCode != LoginRequest.LOGIN_ERROR_CODE && errorCode != LoginRequest.LOGIN_RETRY_CODE) {
            if (errorCode == 400007) {
                // The amount is formatted to two decimals, so 1234.5 is shown as "1234.50".
                showMessageDialog(
                    context?.getString(R.string.error),
                    context?.getString(R.string.collection_limit)
                            + String.format("%.2f", AgentPrefs.getTotalAmount()) + context?.getString(
                        R.string.branch_account_restore
                    )
                )
            } else {
                showMessageDialog(context?.getString(R.string.error), errorMessage!!)
            }
        }
    }

    override fun onStatusList(array: JSONArray?) {
        TODO("not implemented")
    }

    override fun onFetchError(code: Int, message: String?) {
        TODO("not implemented")
    }

    override fun onLoaded(result: ArrayList<CustomerInfo>, page: Int) {
        isLoading = false
        ProgressDialogHelper.dismissProgress()
        // The page number is passed to the adapter with the items.
        adapter?.updateItems(result, page)
    }

    override fun onError(code: Int, message: String?, page: Int) {
        isLoading = false
        ProgressDialogHelper.dismissProgress()
        // Only an error on page 1 clears the list and shows the alert; on a later page it just
        // dismisses the progress dialog.
        if (page == 1) {
            adapter?.updateItems(ArrayList<CustomerInfo>(), 1)
            AlertHelper.showMessageDialog(context, "Error", message)
        }
    }

    private inner class SaveCollectionTask :
        AsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg params: Void?): Void? {
            // Runs on a background thread and stores whatever collection holds when execute is
            // called, which is the record from the latest search.
            repository?.openForWriting()
            repository?.insert(collection)
            repository?.close()
            return null
        }
    }

}
