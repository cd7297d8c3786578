/*
 * Shows a customer's details in a dialog and collects a date range and an amount for a payment
 * search, then hands them to a caller-supplied callback. The caller registers that callback with
 * setOnSearchListener. onCreate fills the text views from customerInfo and wires the buttons and
 * the two date fields. Each date field opens its own calendar picker, bounded to a year either
 * side of when the dialog was created, and writes the chosen date back into its text view. The
 * search button reads those text views and the amount field, runs validateInputs, and calls the
 * callback only when every check passes.
 */
package app.expiry

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.ids.ViewIds
import app.model.AgentPrefs
import app.model.CustomerInfo
import com.selbera.dpcollection.R
import com.squareup.timessquare.CalendarPickerView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * customerInfo may be null. Every text view then shows empty text, and the callback receives the
 * literal string "null" for the customer fields.
 */
class PaymentSearchDialog(context: Context, val customerInfo: CustomerInfo?) : AlertDialog(context) {

    private var pickerDialog: AlertDialog? = null
    /**
     * Replaced on each tap of either date field. The Done handler reads this field rather than a
     * local, so it uses the calendar inflated by the most recent tap.
     */
    private var calendarView: CalendarPickerView? = null
    private var maxDate: Calendar? = null
    private var minDate: Calendar? = null
    /**
     * Set from the amount field on each search tap, just before validation.
     */
    private var amount: Double = 0.0

    /**
     * Arguments arrive in this order: from-date text, to-date text, the raw amount text as typed,
     * then the customer's CAN, expiry id and mobile number.
     */
    private var resultListener: ((fromDate: String, toDate: String, amount: String, customerCan: String, expiryId: String, mobileNo: String) -> Unit)? = null

    fun setOnSearchListener(listener: (fromDate: String, toDate: String, amount: String, customerCan: String, expiryId: String, mobileNo: String) -> Unit) {
        resultListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The transparent background lets the layout draw its own. Clearing the two focus flags
        // that AlertDialog windows carry by default allows the soft keyboard to open for the
        // amount field.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        setContentView(R.layout.expiry_alert_dialog)

        // Computed once per onCreate, so the picker range stays fixed while the dialog is open:
        // one year back to one year forward from the creation moment.
        maxDate = Calendar.getInstance().apply { add(Calendar.YEAR, 1) }
        minDate = Calendar.getInstance().apply { add(Calendar.YEAR, -1) }

        // Set customer info
        findViewById<TextView>(ViewIds.textViewName)?.text = customerInfo?.customerName
        findViewById<TextView>(ViewIds.textViewAddress)?.text = customerInfo?.address
        findViewById<TextView>(ViewIds.textViewState)?.text = customerInfo?.state
        findViewById<TextView>(ViewIds.textViewCan)?.text = customerInfo?.customerCan
        findViewById<TextView>(ViewIds.textViewMobile)?.text = customerInfo?.mobileNo
        findViewById<TextView>(ViewIds.textViewPack)?.text = customerInfo?.planName
        findViewById<TextView>(ViewIds.textViewDueDate)?.text = customerInfo?.expiryDate
        findViewById<TextView>(ViewIds.textViewDueAmount)?.text = customerInfo?.rate
        findViewById<TextView>(ViewIds.textViewStatus)?.text = customerInfo?.paymentStatus

        // Cancel button
        findViewById<Button>(ViewIds.btnCancel)?.setOnClickListener {
            dismiss()
        }

        // Search button
        findViewById<Button>(ViewIds.btnSearch)?.setOnClickListener {
            val amountEditText = findViewById<EditText>(ViewIds.editTextAmount)
            // Only an empty or non-numeric field is caught here. The zero and negative amounts are
            // rejected later in validateInputs.
            if (amountEditText?.text.toString().toDoubleOrNull() == null) {
                AlertHelper.showMessageDialog(context,
                    context.getString(R.string.Error),
                    context.getString(R.string.valid_amount_error)
                )
            } else {
                // The parsed value feeds validation only. The callback gets the unparsed text, so
                // "050" validates as 50.0 but is passed on as "050".
                amount = amountEditText?.text.toString().toDouble()
                // Both dates are whatever DateUtil.formatDate wrote into the views.
                // isDateRangeValid needs that text to parse with the pattern yyyy-MM-dd.
                val fromDate = findViewById<TextView>(ViewIds.textViewFromTime)?.text.toString()
                val toDate = findViewById<TextView>(ViewIds.textViewToTime)?.text.toString()

                if (validateInputs(fromDate, toDate, amount)) {
                    if (resultListener != null) {
                        // The callback returns Unit, which is never null, so the dialog dismisses
                        // after every callback call. A failed check or an absent listener leaves
                        // it open.
                        val result = resultListener!!(
                            fromDate,
                            toDate,
                            amountEditText?.text.toString(),
                            customerInfo?.customerCan.toString(),
                            customerInfo?.expiryId.toString(),
                            customerInfo?.mobileNo.toString()
                        )
                        if (result != null) {
                            dismiss()
                        }
                    }
                }
            }
        }

        // From date click
        findViewById<TextView>(ViewIds.textViewFromTime)?.setOnClickListener {view->
            AppUtils.disableViewBriefly(view)
            calendarView = View.inflate(context,R.layout.calendar_dialog,null) as? CalendarPickerView
            // The picker opens on today, which lies inside the one-year window.
            calendarView?.init(minDate?.time,maxDate?.time)?.withSelectedDate(Date())
            pickerDialog = AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.select_start_date))
                .setView(calendarView)
                .setNeutralButton(context.getString(R.string.done)) { dialog, _ ->
                    val selectedDate = DateUtil.formatDate(calendarView?.getSelectedDate())
                    findViewById<TextView>(ViewIds.textViewFromTime)?.text = selectedDate
                    dialog.dismiss()
                }
                .create()

            // fixDialogDimens runs from the show listener, once the calendar is attached to a
            // showing window.
            pickerDialog?.setOnShowListener {
                calendarView?.fixDialogDimens()
            }
            pickerDialog?.show()
        }
        // To date click
        findViewById<TextView>(ViewIds.textViewToTime)?.setOnClickListener {view->
            AppUtils.disableViewBriefly(view)
            calendarView = View.inflate(context,R.layout.calendar_dialog,null) as CalendarPickerView
            calendarView?.init(minDate?.time,maxDate?.time)?.withSelectedDate(Date())
            pickerDialog = AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.select_end_date))
                .setView(calendarView)
                .setNeutralButton(context.getString(R.string.done)) { dialog, _ ->
                    val selectedDate = DateUtil.formatDate(calendarView?.getSelectedDate())
                    // Only the to-date view changes here. The pair is compared only when Search is
                    // tapped.
                    findViewById<TextView>(ViewIds.textViewToTime)?.text = selectedDate
                    dialog.dismiss()
                }
                .create()

            pickerDialog?.setOnShowListener {
                calendarView?.fixDialogDimens()
            }
            pickerDialog?.show()
        }
    }

    /**
     * Both strings are parsed with the pattern yyyy-MM-dd, and any parse failure returns false.
     * before is strict, so equal from and to dates are rejected, as is a from-date later than the
     * to-date. SimpleDateFormat is lenient by default, and parse(String) ignores text after the
     * date, so out-of-range fields roll over and trailing characters are dropped.
     */
    private fun isDateRangeValid(fromDate: String, toDate: String): Boolean {
        return try {
            val from = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(fromDate)
            val to = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(toDate)
            from!!.before(to)
        } catch (e: ParseException) {
            false
        } catch (e: NullPointerException) {
            false
        }
    }

    /**
     * The check uses >=, so reaching the limit exactly also counts. With totalAmount 900 and
     * collectionLimit 1000, an amount of 100 gives 1000 and is refused, while 99.5 gives 999.5 and
     * passes.
     */
    private fun exceedsLimit(amount: Double): Boolean {
        return (AgentPrefs.totalAmount + amount) >= AgentPrefs.collectionLimit
    }

    /**
     * Checks run in this order and stop at the first failure, which shows one error dialog and
     * returns false: from date empty, to date empty, range invalid, amount not positive, limit
     * reached. An amount of 0 or less never reaches the limit check.
     */
    private fun validateInputs(fromDate: String, toDate: String, amount: Double): Boolean {
        when {
            fromDate.isEmpty() -> {
                AlertHelper.showMessageDialog(context,
                    context.getString(R.string.Error),
                    context.getString(R.string.from_date_error)
                )
                return false
            }
            toDate.isEmpty() -> {
                AlertHelper.showMessageDialog(context,
                    context.getString(R.string.Error),
                    context.getString(R.string.to_date_error)
                )
                return false
            }
            !isDateRangeValid(fromDate, toDate) -> {
                AlertHelper.showMessageDialog(context,
                    context.getString(R.string.Error),
                    context.getString(R.string.todate_fromdate_error)
                )
                return false
            }
            amount <= 0 -> {
                try {
                    AlertHelper.showMessageDialog(context,
                        context.getString(R.string.Error),
                        context.getString(R.string.error_msg_zero_amount)
                    )
                    return false
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
            exceedsLimit(amount) -> {
                AlertHelper.showMessageDialog(context,
                    context.getString(R.string.Error),
                    context.getString(R.string.amount_exceed_limit) +
                            String.format("%.2f", AgentPrefs.totalAmount) +
                            context.getString(R.string.branch_account_restore)
                )
                return false
            }
        }
        // Reached when no check above returned false.
        return true
    }
}
