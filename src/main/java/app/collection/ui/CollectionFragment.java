/*
 * Drives a payment-collection form for the current subscriber: the user fills in the period dates,
 * amount, mobile number and payment instrument, and the fragment turns these into a JSON payload.
 * Submitting runs checkFormValid, builds collectionJson in submitCollection, and either hands it
 * to a CollectionRequest that has this fragment as its callback or, when offline, marks the record
 * with status 2. The callback methods set collectionRecord's status and open showAlert, whose OK
 * button runs FinishPaymentTask to store the record and leave the screen. Static fields and the
 * SharedState maps keep earlier form values so the confirm dialog can refuse a repeat of a
 * submission the server already answered. A card result held in MyApplication.transactionResult is
 * merged into the payload, or sent by a background service if the fragment is destroyed first.
 * onAttach must set context before onCreateView, because bindViews and the listeners use it.
 */
package app.collection.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.agent.api.CollectionRequest;
import app.agent.api.LoginRequest;
import app.callback.ErrorView;
import app.database.CollectionDao;
import app.database.SubscriberDao;
import app.model.AgentPrefs;
import app.model.CollectionRecord;
import app.model.SharedState;
import app.model.Subscriber;
import app.presenter2.CollectionPresenter;
import app.expiry.AlertHelper;
import app.expiry.AppLogger;
import app.expiry.AppUtils;
import app.expiry.DateUtil;
import app.expiry.ProgressHelper;

import com.selbera.dpcollection.DummyActivity;
import com.selbera.dpcollection.EzeTapActivity;
import com.selbera.dpcollection.MyApplication;
import com.selbera.dpcollection.R;
import com.selbera.dpcollection.SplashScreen;
import com.selbera.dpcollection.services.CollectionForCardInBackgroundService;
import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two interfaces supply the overridden callbacks below. Both the presenter and the
 * CollectionRequest are given this fragment as their callback target.
 */
public class CollectionFragment extends Fragment implements CollectionRequest.CollectionCallback,
		ErrorView {

	/**
	 * The most recent date-picker dialog and its calendar. Each tap on a date field replaces both,
	 * through the static helpers at the end of the class.
	 */
	public AlertDialog dateDialog;
	public CalendarPickerView calendarPicker;
	/**
	 * onCreate sets these to one year after and one year before creation time, and they bound
	 * every calendar shown.
	 */
	public Calendar maxDate, minDate;
	/**
	 * Created and opened in bindViews; FinishPaymentTask opens it again, inserts the record and
	 * closes it.
	 */
	public CollectionDao collectionDao;
	public final String TAG = CollectionFragment.class.getSimpleName();
	/**
	 * Set in onAttach. Most dialog and progress code checks it for null before use.
	 */
	public Context context;
	public Dialog dialog;
	/**
	 * The form methods refresh these from the fields on each call. bankName and remarks are set by
	 * the spinner listeners, and are swapped for the typed text when the "other" entry is chosen.
	 */
	public String mobileNumber, chequeNumber, chequeDate, bankName, branchName, remarks;
	/**
	 * Set only by the date pickers. isDateBefore parses them as yyyy-MM-dd, so the form checks
	 * fail for text in any other form.
	 */
	public String fromDate = null, toDate = null;
	/**
	 * The instrument spinner sets these: position 0 gives isCash, 1 gives isCheque, 3 gives
	 * isEpos, and position 2 leaves all three false.
	 */
	public boolean isCheque = false, isCash = false;
	public boolean isEpos = false;
	/**
	 * Set by onReferenceNumber just before it calls submitCollection. It is sent only when isEpos
	 * is true.
	 */
	public String referenceNumber;
	/**
	 * Built in submitCollection from collectionJson, given a status by the callbacks, then stored
	 * by FinishPaymentTask.
	 */
	public CollectionRecord collectionRecord;

	public Button cancelButton;
	public Button submitButton;
	public EditText subscriberIdField;
	public EditText nameField;
	public EditText mobileField;
	public EditText emailField;
	public EditText amountField;
	public EditText chequeNoField;
	public EditText bankNameField;
	public EditText branchNameField;
	public EditText remarksField;
	public TextView fromDateView;
	public TextView toDateView;
	public TextView chequeDateView;

	public Spinner remarksSpinner;
	public Spinner instrumentSpinner;
	public Spinner bankSpinner;
	public Spinner collectionTypeSpinner;

	public LinearLayout chequeLayout;

	/**
	 * Static, so it outlives this instance. It turns true when the server answers with error code
	 * 400015, and from then on the confirm dialog compares the form with snapshot key 0.
	 */
	public static boolean pendingPaymentSeen;
	public CollectionPresenter presenter;
	public CollectionRequest collectionSender;
	/**
	 * Holds only one object per online attempt, because submitCollection replaces it with a new
	 * array each time.
	 */
	public JSONArray collectionArray;
	public JSONObject collectionJson;

	/**
	 * savedFromDate, savedToDate, savedAmount and savedMobile are set only when a rejection's
	 * reason equals the same_collection_within_24hrs string. Once all four are set, the confirm
	 * dialog refuses a submission whose text matches them exactly.
	 */
	public static String savedFromDate;

	public static String savedToDate;

	public static String savedAmount;
	public static String savedMobile;

	public View rootView;

	/**
	 * Set by the confirm dialog when the form matches snapshot 0, and cleared as soon as its toast
	 * has been shown once.
	 */
	public static boolean blockedDuplicate;

	/**
	 * Key used by saveCollectionSnapshot. It grows by one after each 400015 response, but the
	 * duplicate check only ever reads key 0.
	 */
	public static int collectionAttempt = 0;

	/**
	 * Stores the form under key collectionAttempt: the to-date, from-date, amount and mobile
	 * number each go into the SharedState map named after them.
	 */
	public final void saveCollectionSnapshot() {
		// Values are trimmed here, and the confirm dialog compares them with trimmed field text.
		SharedState.toDateMap.put(collectionAttempt, toDateView.getText().toString().trim());
		SharedState.fromDateMap.put(collectionAttempt, fromDateView.getText().toString().trim());
		SharedState.amountMap.put(collectionAttempt, amountField.getText().toString().trim());
		SharedState.mobileMap.put(collectionAttempt, mobileField.getText().toString().trim());
	}

	/**
	 * Used by the cancel button. It opens DummyActivity with activity type 1 and closes the host
	 * activity, leaving this collection unsaved.
	 */
	public void openDummyActivity() {

		Intent intent = new Intent(context, DummyActivity.class);
		intent.putExtra(context.getString(R.string.activitytype), 1);
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * Reached only through promptConfirm, when the instrument is isEpos. Yes validates the form,
	 * runs two duplicate checks and then calls presenter.collect. No clears the mobile number.
	 */
	public final void showConfirmDialog() {

		mobileField.setEnabled(true);
		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);

		// Putting the mobile number into the question lets the user check it before any request is
		// made.
		alertDialogBuilder.setMessage(context.getString(R.string.are_sure) + "\t"
				+ mobileField.getText().toString() + "\t"
				+ "?")
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int id) {
								// checkFormValid shows its own error dialog on failure. Whatever
								// the result, this dialog is cancelled at the end.
								if (checkFormValid()) {
									// An empty map means no 400015 snapshot has been taken yet, so
									// there is nothing to compare and only a log message is sent.
									if (SharedState.toDateMap.isEmpty()) {
										AppLogger.logRemoteMessage("checkingnull", "checkingnull");
									} else if (pendingPaymentSeen) {
										// All four trimmed values must match snapshot key 0 to
										// block. Example: snapshot amount "500" and field "500 "
										// match after trimming; a field of "501" leaves
										// blockedDuplicate unchanged.
										if (SharedState.amountMap.size() > 0 && SharedState.amountMap.get(0).contentEquals(amountField.getText().toString().trim())) {
											if (SharedState.toDateMap.get(0).contentEquals(toDateView.getText().toString().trim())) {
												if (SharedState.fromDateMap.get(0).contentEquals(fromDateView.getText().toString().trim())) {
													if (SharedState.mobileMap.get(0).contentEquals(mobileField.getText().toString().trim())) {
														blockedDuplicate = true;
													}
												}
											}
										}
									}

									// When all four saved values exist, this branch decides alone,
									// comparing untrimmed text as it was stored; blockedDuplicate
									// is neither read nor cleared here.
									if (AppUtils.isValidString(savedToDate) && AppUtils.isValidString(savedFromDate) && AppUtils.isValidString(savedAmount) && AppUtils.isValidString(savedMobile)) {
										if (toDateView.getText().toString().contentEquals(savedToDate) && fromDateView.getText().toString().contentEquals(savedFromDate) && amountField.getText().toString().contentEquals(savedAmount) && mobileField.getText().toString().contentEquals(savedMobile)) {
											AppLogger.logRemoteMessage("insidethe metho", "insidethemethos");

											Toast.makeText(contextOf(CollectionFragment.this), "Can not be processed", Toast.LENGTH_LONG).show();

										} else {

											// A name made only of letters and spaces is sent as
											// typed. Any other name has its dots removed, so "J.
											// Smith" becomes "J Smith", while other characters
											// stay.
											if (nameField.getText().toString().matches("[a-zA-Z ]*")) {
												presenter.collect(nameField.getText().toString(), mobileField.getText().toString(), Float.parseFloat(amountField.getText().toString()));
											} else {
												String newName = nameField.getText().toString().replace(".", "");
												presenter.collect(newName, mobileField.getText().toString(), Float.parseFloat(amountField.getText().toString()));
											}

										}

									} else {
										// The block applies to one tap only. Pressing Yes again
										// with the same values sets it again, because
										// pendingPaymentSeen is still true.
										if (blockedDuplicate) {
											Toast.makeText(contextOf(CollectionFragment.this), "Can not be processed", Toast.LENGTH_LONG).show();

											blockedDuplicate = false;
										} else {
											if (nameField.getText().toString().matches("[a-zA-Z ]*")) {
												presenter.collect(nameField.getText().toString(), mobileField.getText().toString(), Float.parseFloat(amountField.getText().toString()));
											} else {
												String newName = nameField.getText().toString().replace(".", "");
												presenter.collect(newName, mobileField.getText().toString(), Float.parseFloat(amountField.getText().toString()));
											}
										}

									}
								}

								dialog.cancel();
							}
						})
				.setNegativeButton(context.getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								mobileField.setText("");
								dialog.cancel();
							}
						});

		android.app.AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Shown for the login error codes. OK goes back to SplashScreen without storing the collection
	 * record.
	 */
	public final void showInvalidAgentDialog() {

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.Error));

		builder.setMessage(context.getString(R.string.invalid_agent));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Intent intent = new Intent(contextOf(CollectionFragment.this), SplashScreen.class);
				startActivity(intent);
				getActivity().finish();
			}
		});

		// Shares the dialog field with showAlert; whichever dialog was created last is kept there.
		dialog = builder.create();
		dialog.show();

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Save a reference to the parent Activity.
		this.context = context;
	}

	@Override
	public void onDestroy() {

		// a finished card payment that was never submitted is sent in the background
		if (MyApplication.transactionResult != null) {
			startCardCollectionService();

		}

		// The presenter is detached here, before the preferences are cleared and the request is
		// cancelled.
		presenter.detachView();

		// getPreferences is the host activity's own private file, and every key in it is cleared
		// whenever this fragment is destroyed.
		SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.clear();

		prefsEditor.commit();
		// Dialogs and progress are dismissed only while the activity is alive and not finishing.
		if (context != null && getActivity() != null && !getActivity().isFinishing()) {
			AlertHelper.dismissDialog();
			ProgressHelper.hideProgress();
		}

		// Null until submitCollection first sends a request online.
		if (collectionSender != null)

			collectionSender.cancel();

		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (context != null && getActivity() != null && !getActivity().isFinishing()) {
			ProgressHelper.hideProgress();
		}

		cancelButton.setClickable(MyApplication.transactionResult == null);

		float alpha;

		alpha = MyApplication.transactionResult == null ? 1.0f : 0.3f;

		cancelButton.setAlpha(alpha);

		if (instrumentSpinner.getSelectedItemPosition() == 2
				&& MyApplication.transactionResult == null) {
			submitButton.setClickable(false);

		} else {
			submitButton.setClickable(true);
		}

		submitButton.setAlpha(instrumentSpinner.getSelectedItemPosition() == 2
				&& MyApplication.transactionResult == null ? 0.3f : 1.0f);

		// Making the amount unfocusable stops it from being edited after a card has already been
		// charged for it.
		amountField.setFocusableInTouchMode(MyApplication.transactionResult == null);
		amountField.setFocusable(MyApplication.transactionResult == null);

		amountField.setBackgroundResource(MyApplication.transactionResult == null
				? R.drawable.editbox_background : R.drawable.border_shadow);
		instrumentSpinner.setClickable(MyApplication.transactionResult == null);
		instrumentSpinner.setAlpha(MyApplication.transactionResult != null ? 0.3f : 1.0f);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (context != null && getActivity() != null && !getActivity().isFinishing()) {
			ProgressHelper.hideProgress();
		}
	}

	@Override
	public void onReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
		submitCollection();

	}

	@Override
	public void hideProgress() {
		if (context != null) {
			ProgressHelper.hideProgress();
		}
	}

	@Override
	public void showProgress(String message) {
		if (context != null) {
			ProgressHelper.showProgress(context, message);
		}
	}

	@Override
	public void onSubmitted(JSONObject result) {
		AppLogger.logRemoteMessage("hiiiiii", "coming or not");

		// Recorded before the result is parsed, so failed and pending attempts also update it.
		SharedState.lastMobileNumber = mobileField.getText().toString();

		AppLogger.logRemoteMessage(TAG, "onCollectionSuccess  result= " + result);
		if (context != null && getActivity() != null && !getActivity().isFinishing()) {
			ProgressHelper.hideProgress();
		}
		// A null result shows both a message dialog and the alert whose OK saves the FAILED
		// record.
		if (result == null) {
			if (context != null && !getActivity().isFinishing()) {
				AlertHelper.showMessageDialog(context,
						context.getString(R.string.error),
						context.getString(R.string.collection_failed));
			}
			collectionRecord.setStatus(CollectionRecord.FAILED);

			showAlert(context.getString(R.string.error),
					context.getString(R.string.collection_failed));
		} else {
			try {

				// getJSONArray and getJSONObject throw JSONException if the key or element is
				// missing. The catch below then marks the record FAILED.
				JSONArray collectionDetailsArray = result.getJSONArray(context.getString(R.string.collectionlist));

				if (collectionDetailsArray.getJSONObject(0).has(context.getString(R.string.errorcode))) {

					if (collectionDetailsArray.getJSONObject(0).getInt(context.getString(R.string.errorcode)) == 400015) {
						pendingPaymentSeen = true;
						// Both branches end the same way: a snapshot is stored under the current
						// collectionAttempt and the counter is then raised. Example: the first
						// 400015 response stores key 0 and the counter becomes 1; a second one
						// stores key 1.
						if (SharedState.toDateMap.isEmpty()) {
							SharedState.toDateMap.clear();
							if (SharedState.toDateMap.size() == 0) {
								saveCollectionSnapshot();
							}
							collectionAttempt++;

						} else {
							saveCollectionSnapshot();
							collectionAttempt++;
						}

						// For cheques the status becomes FAILED only if the element has "error",
						// or a "status" of PENDING or FAILED; otherwise the record keeps the
						// status it was built with.
						if (isEpos) {
							collectionRecord.setStatus(CollectionRecord.PENDING);
						} else if (isCheque) {
							AppLogger.logRemoteMessage("Insidethe checquq", "insidechecuq");
							if (collectionDetailsArray.getJSONObject(0).has("error")) {

								collectionRecord.setStatus(CollectionRecord.FAILED);
							}
							if (collectionDetailsArray.getJSONObject(0).has("status")) {
								String status = collectionDetailsArray.getJSONObject(0).
										getString("status");

								getString(R.string.collection_failed);
								if (status.equals("PENDING")
										|| status.equals("FAILED")) {
									collectionRecord.setStatus(CollectionRecord.FAILED);
								}
							}
						} else {
							AppLogger.logRemoteMessage("Insidethe else", "insideelse");
							collectionRecord.setStatus(CollectionRecord.PENDING);
						}


						// If collectionid is missing, the exception comes after the snapshot and
						// status were already set, and the catch then overrides the status with
						// FAILED.
						String collectionId = collectionDetailsArray.getJSONObject(0).
								getString(context.getString(R.string.collectionid));
						collectionRecord.setCollectionId(collectionId);
						// A cheque gets the generic failure alert, while every other instrument
						// gets the pending-payment message.
						if (isCheque) {

							showAlert(context.getString(R.string.error),
									getString(R.string.collection_failed));
						} else {
							showAlert(context.getString(R.string.error_msg_pendingpayment),
									context.getString(R.string.collection_pending));
						}
						// Cash is added to the agent's running total even when the payment is
						// pending, just as on success. isWithinLimit reads this total.
						if (isCash)
							AgentPrefs.setTotalAmount(AgentPrefs.getTotalAmount()
									+ collectionRecord.getAmount());

						// Sets the subscriber's code to 0, as the success path does.
						if (MyApplication.currentSubscriber != null)
							MyApplication.currentSubscriber.setCode(0);

					} else {

						AppLogger.logRemoteMessage("insideCollectionFragment", "Failed");
						// Any other error code fails the entry, and the alert shows the reason.
						collectionRecord.setStatus(CollectionRecord.FAILED);
						if (collectionDetailsArray.getJSONObject(0).has(context.getString(R.string.reason))) {
							String reason = collectionDetailsArray.getJSONObject(0)
									.getString(context.getString(R.string.reason));
							// Only this reason saves the duplicate-check fields.
							if (reason.contentEquals(context.getString(R.string.same_collection_within_24hrs))) {
								// Saved untrimmed, and compared untrimmed in showConfirmDialog.
								savedToDate = toDateView.getText().toString();
								savedFromDate = fromDateView.getText().toString();
								savedAmount = amountField.getText().toString();
								savedMobile = mobileField.getText().toString();
							}

						}
						// Falls back to "Collection Failed" when the element carries no reason.
						showAlert(context.getString(R.string.error), collectionDetailsArray.getJSONObject(0)
								.has(context.getString(R.string.reason))
								? collectionDetailsArray.getJSONObject(0).
								getString("reason")
								: "Collection Failed");
					}

					// The subscriber is saved for every errorcode response. The null-result path
					// and the parse-error path do not save it.
					SaveSubscriberTask saveSubscriberTask = new SaveSubscriberTask();
					saveSubscriberTask.execute();
				} else {
					// An element without an errorcode key counts as success.
					collectionRecord.setStatus(CollectionRecord.SUCCESS);
					AppLogger.logRemoteMessage("insdeSuccess", "Sucess");

					if (isCash)
						AgentPrefs.setTotalAmount(AgentPrefs.getTotalAmount()
								+ collectionRecord.getAmount());
					if (MyApplication.currentSubscriber != null)
						MyApplication.currentSubscriber.setCode(0);
					SaveSubscriberTask saveSubscriberTask = new SaveSubscriberTask();
					saveSubscriberTask.execute();
					showAlert(context.getString(R.string.success),
							context.getString(R.string.success_msg));
				}
			} catch (JSONException e) {
				// Any JSON error while reading the response shows a toast, marks the record FAILED
				// and still opens the alert that saves it.
				e.printStackTrace();
				Toast.makeText(context, "Data error", Toast.LENGTH_LONG).show();
				collectionRecord.setStatus(CollectionRecord.FAILED);
				showAlert(context.getString(R.string.error),
						context.getString(R.string.collection_failed));
			}
		}

	}

	/**
	 * Sends a collection from onDestroy, when a card result exists but was never submitted. It
	 * builds the same fields as submitCollection except the cheque details, checks them with
	 * isFormComplete, which shows no dialogs, and hands the payload to a background service. It
	 * returns without sending if the remarks are too long or no card result is present.
	 */
	public final void startCardCollectionService() {
		JSONObject collectionDetailsJson = new JSONObject();

		String canNo = "";

		// The subscriber field still holds whatever onViewCreated wrote there, including the can
		// prefix.
		canNo = subscriberIdField.getText().toString();

		String amount = amountField.getText().toString();
		mobileNumber = mobileField.getText().toString();
		chequeNumber = chequeNoField.getText().toString();

		// Replaces the "other bank" choice with the typed name, as checkFormValid and
		// submitCollection do.
		if (bankName != null && bankName.contentEquals(context.getString(R.string.other_bank))) {
			bankName = bankNameField.getText().toString();
		}

		if (isFormComplete()) {
			try {
				collectionDetailsJson.put(context.getString(R.string.customerid), canNo);
				collectionDetailsJson.put(context.getString(R.string.fromdate),
						fromDate);
				collectionDetailsJson.put(context.getString(R.string.todate), toDate);
				collectionDetailsJson.put(context.getString(R.string.amount), amount);
				// The key resource here is mobileno, while submitCollection uses mobilenumber.
				collectionDetailsJson.put(context.getString(R.string.mobileno), mobileNumber);
				if (isEpos) {
					try {
						collectionDetailsJson.put(context.getString(R.string.referencenumber),
								referenceNumber);
						collectionDetailsJson.put(context.getString(R.string.eposnumber), mobileNumber);
						collectionDetailsJson.put(context.getString(R.string.paymentmode), context.getString(R.string.epos));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (collectionTypeSpinner.getSelectedItemPosition() == 0) {
					collectionDetailsJson.put(context.getString(R.string.type),
							context.getString(R.string.subscription));
				} else {
					collectionDetailsJson.put(context.getString(R.string.type),
							context.getString(R.string.outstanding));
				}
				// Position 0 sends the literal "Subscription"; any other position sends the
				// selected spinner item itself.
				if (remarksSpinner.getSelectedItemPosition() == 0) {
					collectionDetailsJson.put("remarks",
							"Subscription");
				} else {
					collectionDetailsJson.put("remarks",
							remarksSpinner.getSelectedItem());
				}

				// Remarks set to the "Others" entry are replaced with the typed text. More than
				// 250 characters ends the method without sending anything.
				if (hasText(remarks)) {

					if (remarks.contentEquals(context.getString(R.string.Others))) {
						remarks = remarksField.getText().toString().trim();
					}
					if (hasText(remarks)) {

						if (remarks.length() > 250) {
							return;
						}
						collectionDetailsJson.put(context.getString(R.string.remarks), remarks);
					}
				}

				if (instrumentSpinner.getSelectedItemPosition() == 2 &&
						MyApplication.transactionResult == null) {
					return;
				}

				// Copies whichever of the five card fields are present, then clears the result so
				// it cannot be sent a second time.
				if (MyApplication.transactionResult != null) {

					if (MyApplication.transactionResult.has("transactionid"))
						collectionDetailsJson.put("transactionid",
								MyApplication.transactionResult.getString("transactionid"));
					if (MyApplication.transactionResult.has("mid"))
						collectionDetailsJson.put("mid", MyApplication.transactionResult.getString("mid"));
					if (MyApplication.transactionResult.has("cardbrand"))
						collectionDetailsJson.put("cardbrand",
								MyApplication.transactionResult.getString("cardbrand"));
					if (MyApplication.transactionResult.has("cardno"))
						collectionDetailsJson.put("cardno",
								MyApplication.transactionResult.getString("cardno"));
					if (MyApplication.transactionResult.has("referenceno"))
						collectionDetailsJson.put("referenceno",
								MyApplication.transactionResult.getString("referenceno"));
					MyApplication.transactionResult = null;
				}

				Intent intent = new Intent(context, CollectionForCardInBackgroundService.class);
				intent.putExtra("collectionjsonobject", collectionDetailsJson.toString());
				// isAmountSet carries isCash, so the service is told whether this is a cash
				// collection.
				intent.putExtra("isAmountSet", isCash);

				// The amount goes as a Float; Float.valueOf throws NumberFormatException for text
				// that is not a number.
				intent.putExtra("amount", Float.valueOf(amount));
				context.startService(intent);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the same field checks as checkFormValid, without name, cheque or zero-amount checks and
	 * without showing dialogs. It also refreshes mobileNumber. Example of the limit rule: a total
	 * of 9000, a limit of 10000 and an amount of 1500 is over the limit, but it fails only when
	 * there is no network.
	 */
	public final boolean isFormComplete() {


		String subscriberId = subscriberIdField.getText().toString();

		String amount = amountField.getText().toString();
		mobileNumber = mobileField.getText().toString();

		if (!hasText(subscriberId)) {
			return false;
		} else if (!hasText(mobileNumber) || (mobileNumber.length() != 10)) {
			return false;
		} else if (!hasText(fromDate)) {
			return false;
		} else if (!hasText(toDate)) {
			return false;
		} else if (!isDateBefore(fromDate, toDate)) {
			return false;
		} else if (!hasText(amount) || amount.trim().equals(".")) {
			return false;
		} else if (!isWithinLimit(amount) && !AppUtils.isNetworkAvailable(context)) {
			return false;
		}

		return true;
	}

	@Override
	public void onFetchError(int errorCode, String errorMessage) {
	}

	@Override
	public void onSubmitError(int errorCode, String errorMessage) {

		if (context != null && getActivity() != null && !getActivity().isFinishing()) {
			ProgressHelper.hideProgress();
		}


		if (errorCode == 400015) {
			collectionRecord.setStatus(CollectionRecord.PENDING);
		} else if (context.getString(R.string.connection_timeout).equalsIgnoreCase(errorMessage)) {
			collectionRecord.setStatus(2);
		} else {
			collectionRecord.setStatus(CollectionRecord.FAILED);
		}

		if (errorCode == LoginRequest.LOGIN_ERROR_CODE
				|| errorCode == LoginRequest.LOGIN_RETRY_CODE) {
			showInvalidAgentDialog();
		} else if (errorCode == 400007) {
			// Shows the total to two decimals; for example 1234.5 becomes "1234.50".
			showAlert(context.getString(R.string.error),
					context.getString(R.string.collection_limit) +
							String.format("%.2f", AgentPrefs.getTotalAmount()) + context.getString(R.string.branch_account_restore));
		} else {
			showAlert(context.getString(R.string.error), errorMessage);
		}

	}

	/**
	 * Runs the checks in a fixed order: name, subscriber id, a 10-character mobile number, both
	 * dates with from before to, amount, cheque number, limit, then cheque date or zero amount.
	 * The first failure shows its message and returns false. It also refreshes mobileNumber,
	 * chequeNumber, branchName and possibly bankName.
	 */
	public final boolean checkFormValid() {
		String subscriberId = subscriberIdField.getText().toString();
		String amount = amountField.getText().toString();
		mobileNumber = mobileField.getText().toString();
		chequeNumber = chequeNoField.getText().toString();
		String name = nameField.getText().toString();

		if (bankName != null && bankName.contentEquals(context.getString(R.string.other_bank))) {
			bankName = bankNameField.getText().toString();
		}
		branchName = branchNameField.getText().toString();

		if (!hasText(name)) {

			if (context != null && !getActivity().isFinishing()) {
				AlertHelper.showMessageDialog(context,
						context.getString(R.string.Error),
						context.getString(R.string.customername_error));
			}
			return false;
		} else if (!hasText(subscriberId)) {

			if (context != null && !getActivity().isFinishing()) {
				AlertHelper.showMessageDialog(context,
						context.getString(R.string.Error),
						context.getString(R.string.can_error));
			}
			return false;
		} else if (!hasText(mobileNumber) || (mobileNumber.length() != 10)) {

			if (context != null && !getActivity().isFinishing()) {
				AlertHelper.showMessageDialog(context,
						context.getString(R.string.Error),
						context.getString(R.string.mobile_error));
			}
			return false;
		} else if (!hasText(fromDate)) {

			if (context != null && !getActivity().isFinishing()) {

				AlertHelper.showMessageDialog(context,
						context.getString(R.string.Error),
						context.getString(R.string.from_date_error));
			}
			return false;
		} else if (!hasText(toDate)) {

			if (context != null && !getActivity().isFinishing()) {
				AlertHelper.showMessageDialog(context,
						context.getString(R.string.Error),
						context.getString(R.string.to_date_error));
			}
			return false;
		} else if (!isDateBefore(fromDate, toDate)) {

			if (context != null && !getActivity().isFinishing()) {
				AlertHelper.showMessageDialog(context,
						context.getString(R.string.Error),
						context.getString(R.string.todate_fromdate_error));
			}
			return false;
		} else if (!hasText(amount) || amount.trim().equals(".")) {

			if (context != null && !getActivity().isFinishing()) {
				AlertHelper.showMessageDialog(context,
						context.getString(R.string.Error),
						context.getString(R.string.valid_amount_error));
			}
			return false;

		} else if (isCheque && !hasText(chequeNoField.getText().toString().trim())) {

			if (context != null && !getActivity().isFinishing()) {
				AlertHelper.showMessageDialog(context,
						context.getString(R.string.Error),
						context.getString(R.string.chequq_number_error));
			}
			return false;

		} else if (isCheque && !(chequeNoField.getText().toString().trim().length() <= 10)) {

			if (context != null && !getActivity().isFinishing()) {
				AlertHelper.showMessageDialog(context,
						context.getString(R.string.Error),
						context.getString(R.string.chequq_limit_exceed_error));
			}

			return false;

		} else if (!isWithinLimit(amount) && !AppUtils.isNetworkAvailable(context)) {

			if (context != null && !getActivity().isFinishing()) {
				AlertHelper.showMessageDialog(context,
						context.getString(R.string.Error),
						context.getString(R.string.amount_exceed_limit) +
								String.format("%.2f", AgentPrefs.getTotalAmount()) + context.getString(R.string.branch_account_restore));
			}

			return false;
		} else if (isCheque) {

			SimpleDateFormat dateFormatter =
					new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			String formattedDate = dateFormatter.format(new Date());
			AppLogger.logRemoteMessage("date", formattedDate);

			// a post-dated cheque is rejected
			if (chequeDate != null && (chequeDate.compareTo(formattedDate) > 0)) {
				if (context != null && !getActivity().isFinishing()) {
					AlertHelper.showMessageDialog(context,
							context.getString(R.string.Error),
							getString(R.string.chequq_date_validity) + "\t" + formattedDate);
				}
				return false;
			}
		} else if (amount.equals("0")) {

			if (context != null && !getActivity().isFinishing()) {
				AlertHelper.showMessageDialog(context,
						context.getString(R.string.Error),
						context.getString(R.string.error_msg_0_amt));
			}

			return false;
		}
		return true;
	}

	/**
	 * Builds collectionJson and sends it. collectionJson is created once in bindViews, so keys are
	 * overwritten on each call; each online attempt sends it in a fresh collectionArray.
	 */
	public void submitCollection() {
		String canNo = "";

		canNo = subscriberIdField.getText().toString();

		String amount = amountField.getText().toString();
		mobileNumber = mobileField.getText().toString();
		chequeNumber = chequeNoField.getText().toString();
		// Read from the view, so the post-dated check in checkFormValid uses the date that is
		// shown on screen.
		chequeDate = chequeDateView.getText().toString();

		if (bankName != null && bankName.contentEquals(context.getString(R.string.other_bank))) {
			bankName = bankNameField.getText().toString();
		}

		if (checkFormValid()) {
			try {
				collectionJson.put(context.getString(R.string.customerid), canNo);
				collectionJson.put(context.getString(R.string.fromdate),
						fromDate);
				collectionJson.put(context.getString(R.string.todate), toDate);
				collectionJson.put(context.getString(R.string.amount), amount);
				collectionJson.put(context.getString(R.string.mobilenumber), mobileNumber);
				if (collectionTypeSpinner.getSelectedItemPosition() == 0) {
					collectionJson.put(context.getString(R.string.type),
							context.getString(R.string.subscription));
				} else {
					collectionJson.put(context.getString(R.string.type),
							context.getString(R.string.outstanding));
				}
				if (remarksSpinner.getSelectedItemPosition() == 0) {
					collectionJson.put("remarks",
							"Subscription");
				} else {
					collectionJson.put("remarks",
							remarksSpinner.getSelectedItem());
				}

				if (collectionTypeSpinner.getSelectedItemPosition() == 0) {
					collectionJson.put(context.getString(R.string.type),
							context.getString(R.string.subscription));
				} else {
					collectionJson.put(context.getString(R.string.type),
							context.getString(R.string.outstanding));
				}
				// referenceNumber comes from onReferenceNumber, which sets it just before calling
				// this method.
				if (isEpos) {
					try {
						collectionJson.put(context.getString(R.string.referencenumber),
								referenceNumber);
						collectionJson.put(context.getString(R.string.eposnumber), mobileNumber);
						collectionJson.put(context.getString(R.string.paymentmode), context.getString(R.string.epos));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (isCheque) {

					AppLogger.logRemoteMessage("thedetails", chequeNumber + "\t" + chequeDate + "\t" + bankName + "\t" + branchName);

					// This message appears when any of the four cheque fields is empty, or no bank
					// is chosen.
					if (!hasText(chequeNumber) || !hasText(chequeDate) || !hasText(bankName) || !hasText(branchName)) {
						if (context != null && !getActivity().isFinishing()) {
							AlertHelper.showMessageDialog(context,
									"Error",
									" You need to enter all fields of Cheque Details i.e Cheque No, Cheque Date, Bank Name & Branch Name to proceed further");
						}
						return;
					} else if (!isChequeDateValid(chequeDate)) {
						if (context != null && !getActivity().isFinishing()) {
							AlertHelper.showMessageDialog(context,
									"Error",
									"Cheque validity is over. It must be issued in last 3 months.");
						}
						return;

					} else if (branchName.length() > 35) {

						if (context != null && !getActivity().isFinishing()) {
							AlertHelper.showMessageDialog(context,
									"Error",
									"Branch name can not exceed 35 characters. Please shorten and re-enter.");
						}
						return;
					}
					// The cheque keys are literal strings, unlike most keys here, which come from
					// string resources.
					collectionJson.put("chequeno", chequeNumber);
					collectionJson.put("chequedate", chequeDate);
					collectionJson.put("bankname", bankName);
					collectionJson.put("bankbranch", branchName);
				}


				// Same remarks handling as startCardCollectionService, except that remarks over
				// 250 characters show a message before returning.
				if (hasText(remarks)) {

					if (remarks.contentEquals(context.getString(R.string.Others))) {
						remarks = remarksField.getText().toString().trim();
					}
					if (hasText(remarks)) {
						if (remarks.length() > 250) {
							if (context != null && !getActivity().isFinishing()) {
								AlertHelper.showMessageDialog(context,
										context.getString(R.string.Error),
										context.getString(R.string.remark_data_error));
							}
							return;
						}
						collectionJson.put(context.getString(R.string.remarks), remarks);
					}
				}

				// Card selected with no card result yet: submission stops, and the user is told to
				// change the payment method.
				if (instrumentSpinner.getSelectedItemPosition() == 2 &&
						MyApplication.transactionResult == null) {
					if (context != null && !getActivity().isFinishing()) {
						AlertHelper.showMessageDialog(context,
								context.getString(R.string.error),
								context.getString(R.string.error_change_payment));
					}
					return;
				}

				// Clearing the result after merging it stops onDestroy from sending it again
				// through the background service.
				if (MyApplication.transactionResult != null) {

					if (MyApplication.transactionResult.has("transactionid"))
						collectionJson.put("transactionid",
								MyApplication.transactionResult.getString("transactionid"));
					if (MyApplication.transactionResult.has("mid"))
						collectionJson.put("mid", MyApplication.transactionResult.getString("mid"));
					if (MyApplication.transactionResult.has("cardbrand"))
						collectionJson.put("cardbrand",
								MyApplication.transactionResult.getString("cardbrand"));
					if (MyApplication.transactionResult.has("cardno"))
						collectionJson.put("cardno",
								MyApplication.transactionResult.getString("cardno"));
					if (MyApplication.transactionResult.has("referenceno"))
						collectionJson.put("referenceno",
								MyApplication.transactionResult.getString("referenceno"));
					MyApplication.transactionResult = null;
				}
				// The record is built and time-stamped before the network check, so an offline
				// attempt also produces a record to store.
				collectionRecord = new CollectionRecord(collectionJson);
				collectionRecord.stampCollectionTime();
				if (AppUtils.isNetworkAvailable(context)) {
					// A new array with just this object is made for each online attempt. The
					// progress dialog cannot be cancelled, and the outcome arrives through the
					// callbacks.
					collectionArray = new JSONArray().put(collectionJson);
					ProgressHelper.showProgress(context,
							context.getString(R.string.progress_collection), false);
					collectionSender = new CollectionRequest(context, this, collectionArray);
					collectionSender.submitCollection();
				} else {
					// Offline, the record gets status 2, the same value as a connection timeout.
					// Cash is added to the total straight away, and the alert's OK stores the
					// record.
					collectionRecord.setStatus(2);
					if (isCash)
						AgentPrefs.setTotalAmount(AgentPrefs.getTotalAmount()
								+ Float.valueOf(amount));
					showAlert(context.getString(R.string.alert), context.getString(R.string.nonetwork_error));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Strictly before: equal dates return false, so a from-date equal to the to-date fails
	 * validation. Unparseable text also returns false. Callers check hasText first.
	 */
	public final boolean isDateBefore(String fromDate, String toDate) {
		try {
			SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			Date frmDate = sdfFrom.parse(fromDate);

			SimpleDateFormat sdfTo = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			Date todate = sdfTo.parse(toDate);

			return frmDate.before(todate);
		} catch (ParseException e) {
			return false;
		}
	}

	@Override
	public void showMessage(String message) {

		if (context != null && !getActivity().isFinishing()) {
			AlertHelper.showMessageDialog(context, context.getString(R.string.paynimo_error),
					message);
		}
	}

	/**
	 * Every alert opened here ends the screen: OK runs FinishPaymentTask, which stores
	 * collectionRecord and moves to DummyActivity. Nothing is shown once the fragment is no longer
	 * added.
	 */
	public final void showAlert(String title, String message) {
		if (isAdded()) {
			if (title == null) {
				title = context.getResources().getString(R.string.error);
			}
			Context alertContext = context;
			if (alertContext != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(alertContext);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						new FinishPaymentTask().execute();
						dialogInterface.cancel();
					}
				});
				// Kept in the shared dialog field, which replaces any dialog
				// showInvalidAgentDialog stored there.
				dialog = builder.create();
				dialog.show();
			}
		}
	}

	/**
	 * Saves the current subscriber with the last mobileNumber read from the form. It does nothing
	 * if there is no current subscriber, the fragment has lost its context or its activity is
	 * finishing.
	 */
	public class SaveSubscriberTask extends AsyncTask<Void, Void, Void> {

		@Override
		public Void doInBackground(Void... params) {

			Subscriber subscriber = MyApplication.currentSubscriber;
			if (subscriber == null || contextOf(CollectionFragment.this) == null || getActivity() == null || getActivity().isFinishing()) {
				return null;
			}
			SubscriberDao subscriberDao = new SubscriberDao(contextOf(CollectionFragment.this));
			subscriberDao.openForWriting();

			// mobileNumber holds whatever the last validation or payload method read from the
			// mobile field.
			subscriber.setMobileNo(mobileNumber);
			subscriberDao.insert(subscriber);
			subscriberDao.close();
			return null;
		}

		@Override
		public void onPreExecute() {
			// Shows a progress dialog that cannot be cancelled while the database write runs;
			// onPostExecute hides it.
			ProgressHelper.showProgress(contextOf(CollectionFragment.this), contextOf(CollectionFragment.this).getString(R.string.saving), false);
		}

		@Override
		public void onPostExecute(Void aVoid) {
			ProgressHelper.hideProgress();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Inserts collectionRecord with its final status on a background thread. Then, on the main
	 * thread, it saves the agent preferences, which hold the running total, and opens
	 * DummyActivity with type 4 and the record's status.
	 */
	public class FinishPaymentTask extends AsyncTask<Void, Void, Void> {

		@Override
		public Void doInBackground(Void... params) {

			collectionDao.openForWriting();
			collectionDao.insert(collectionRecord);
			collectionDao.close();
			return null;
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute(Void aVoid) {
			// The preferences are saved even if the fragment has already left its activity; only
			// the navigation is skipped then.
			AgentPrefs.saveAgentPrefs(getActivity());
			Intent intent = new Intent(contextOf(CollectionFragment.this), DummyActivity.class);
			intent.putExtra("activity_type", 4);
			intent.putExtra(contextOf(CollectionFragment.this).getString(R.string.status), collectionRecord.getStatus());
			if (isAdded() && getActivity() != null) {
				startActivity(intent);
				getActivity().finish();
			}

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * True when the running total plus this amount does not exceed the limit. Example: 9000 plus
	 * 1000 against a limit of 10000 is within it, while 9000 plus 1000.5 is not.
	 */
	public final boolean isWithinLimit(String amount) {
		if (AgentPrefs.getTotalAmount() + Float.valueOf(amount) > AgentPrefs.getCollectionLimit())
			return false;
		else
			return true;
	}

	/**
	 * Text that is only whitespace counts as empty.
	 */
	public final boolean hasText(String entry) {

		return (entry != null && !entry.trim().isEmpty());
	}

	public final void setupListeners() {
		// Only isEpos goes through the confirm dialog first; every other instrument submits at
		// once.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEpos) {
					mobileField.setEnabled(true);
					promptConfirm(CollectionFragment.this);
				} else {
					submitCollection();

				}
			}
		});


		// Every selection re-enables a dimmed submit button, resets the instrument flags and
		// cheque layout, and discards any card result. Choosing position 2 checks the form and
		// remarks, then opens the card activity with name, mobile, email and amount. If the checks
		// fail, the selection goes back to position 0.
		instrumentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Undoes the dimming that onResume applies while card is chosen and no card result
				// exists.
				if (!submitButton.isClickable() && submitButton.getAlpha() != 1.0f) {
					submitButton.setClickable(true);
					submitButton.setAlpha(1.0f);

				}

				if (position == 1) {
					isCheque = true;
				} else {
					isCheque = false;
				}
				isCash = (position == 0);
				if (position == 3) {
					isEpos = true;


				} else {
					isEpos = false;
				}

				chequeLayout.setVisibility((position == 1) ? View.VISIBLE : View.GONE);

				// Changing the instrument always drops a pending card result, including the reset
				// to position 0 below.
				MyApplication.transactionResult = null;

				// position 2 is card payment through EzeTap
				if (position == 2) {
					if (checkFormValid()) {
						if (hasText(remarks)) {
							// Compares with the literal "Others", whereas the remarks spinner
							// listener compares with the Others string resource.
							if (remarks.contentEquals("Others")) {
								remarks = remarksField.getText().toString().trim();
							}
							if (hasText(remarks)) {
								if (remarks.length() > 250) {
									if (context != null && !getActivity().isFinishing()) {
										AlertHelper.showMessageDialog(getActivity(),
												"Error",
												"Remark can not exceed 250 characters. Please shorten and re-enter.");
									}
									// setSelection(0) fires this listener again, which sets isCash
									// and discards any card result.
									instrumentSpinner.setSelection(0);
									isCheque = false;
									chequeLayout.setVisibility(View.GONE);
									return;
								}
							}
						}

						Intent intent = new Intent(contextOf(CollectionFragment.this), EzeTapActivity.class);
						intent.putExtra("name", nameField.getText().toString().trim());
						intent.putExtra("mobileNo", mobileField.getText().toString().trim());
						intent.putExtra("email", emailField.getText().toString().trim());
						intent.putExtra("amount", amountField.getText().toString().trim());
						startActivity(intent);

					} else {
						instrumentSpinner.setSelection(0);
						isCheque = false;
						chequeLayout.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				isCheque = false;
				isEpos = false;
				chequeLayout.setVisibility(View.GONE);
			}
		});



		// Position 0 clears bankName. The literal "Other Bank" shows the field for typing a bank
		// name, which the form methods later use in its place.
		bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					bankName = null;
				} else {
					bankName = (String) bankSpinner.getItemAtPosition(position);
					if (bankName != null && bankName.contentEquals("Other Bank")) {
						bankNameField.setVisibility(View.VISIBLE);
					} else {
						bankNameField.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				bankName = null;
			}
		});


		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDummyActivity();

			}
		});


		// Position 0 clears remarks. The Others entry shows the field whose text replaces remarks
		// when the payload is built.
		remarksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					remarks = null;
				} else {
					remarks = (String) remarksSpinner.getItemAtPosition(position);

					if (remarks != null && remarks.contentEquals(contextOf(CollectionFragment.this).getString(R.string.Others))) {
						remarksField.setVisibility(View.VISIBLE);
					} else {
						remarksField.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				remarks = null;
			}
		});

		// Each tap builds a fresh calendar and dialog, stores both through the static helpers,
		// limits the choice to minDate to maxDate and preselects today.
		fromDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.disableViewBriefly(v);
				View calendarLayout = View.inflate(contextOf(CollectionFragment.this), R.layout.calendar_dialog, null);
				setCalendarView(CollectionFragment.this, (CalendarPickerView) calendarLayout);

				calendarOf(CollectionFragment.this).init(minDateOf(CollectionFragment.this).getTime(), maxDateOf(CollectionFragment.this).getTime())
						.withSelectedDate(new Date());


				AlertDialog.Builder builder = new AlertDialog.Builder(contextOf(CollectionFragment.this))
						.setTitle(contextOf(CollectionFragment.this).getString(R.string.select_start_date))
						.setView(calendarOf(CollectionFragment.this))
						.setNeutralButton(contextOf(CollectionFragment.this).getString(R.string.done), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

								// Today is preselected, so Done always has a selected date to
								// format, even if the user never taps one.
								fromDate = DateUtil.formatDate(calendarOf(CollectionFragment.this).getSelectedDate());
								fromDateView.setText(fromDate);

								dialogInterface.dismiss();
							}
						});
				setDateDialog(CollectionFragment.this, builder.create());
				dateDialogOf(CollectionFragment.this).setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogInterface) {
						// fixDialogDimens runs once the dialog is on screen, for a calendar shown
						// inside a dialog.
						calendarOf(CollectionFragment.this).fixDialogDimens();
					}
				});


				dateDialogOf(CollectionFragment.this).show();
			}
		});

		toDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.disableViewBriefly(v);

				View calendarLayout = View.inflate(contextOf(CollectionFragment.this), R.layout.calendar_dialog, null);
				setCalendarView(CollectionFragment.this, (CalendarPickerView) calendarLayout);
				calendarOf(CollectionFragment.this).init(minDateOf(CollectionFragment.this).getTime(), maxDateOf(CollectionFragment.this).getTime())
						.withSelectedDate(new Date());


				AlertDialog.Builder builder = new AlertDialog.Builder(contextOf(CollectionFragment.this))
						.setTitle(contextOf(CollectionFragment.this).getString(R.string.select_end_date))
						.setView(calendarOf(CollectionFragment.this))
						.setNeutralButton(contextOf(CollectionFragment.this).getString(R.string.done), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Sets both the field used for validation and the visible text.
								toDate = DateUtil.formatDate(calendarOf(CollectionFragment.this).getSelectedDate());
								toDateView.setText(toDate);

								dialogInterface.dismiss();
							}
						});
				setDateDialog(CollectionFragment.this, builder.create());
				dateDialogOf(CollectionFragment.this).setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogInterface) {
						calendarOf(CollectionFragment.this).fixDialogDimens();
					}
				});


				dateDialogOf(CollectionFragment.this).show();
			}
		});

		// Any date within a year either way can be picked. checkFormValid rejects dates after
		// today, and submitCollection rejects dates older than 90 days.
		chequeDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View calendarLayout = View.inflate(contextOf(CollectionFragment.this), R.layout.calendar_dialog, null);
				setCalendarView(CollectionFragment.this, (CalendarPickerView) calendarLayout);
				calendarOf(CollectionFragment.this).init(minDateOf(CollectionFragment.this).getTime(), maxDateOf(CollectionFragment.this).getTime())
						.withSelectedDate(new Date());


				AlertDialog.Builder builder = new AlertDialog.Builder(contextOf(CollectionFragment.this))
						.setTitle(contextOf(CollectionFragment.this).getString(R.string.select_cheque_date))
						.setView(calendarOf(CollectionFragment.this))
						.setNeutralButton(contextOf(CollectionFragment.this).getString(R.string.done), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								chequeDate = DateUtil.formatDate(calendarOf(CollectionFragment.this).getSelectedDate());
								chequeDateView.setText(chequeDate);

								dialogInterface.dismiss();
							}
						});
				setDateDialog(CollectionFragment.this, builder.create());
				dateDialogOf(CollectionFragment.this).setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogInterface) {
						calendarOf(CollectionFragment.this).fixDialogDimens();
					}
				});


				dateDialogOf(CollectionFragment.this).show();
			}
		});


	}

	/**
	 * Static wrappers that let outside code run the instance checks.
	 */
	public static boolean checkHasText(CollectionFragment fragment, String s) {
		return fragment.hasText(s);
	}

	public static boolean isFormValid(CollectionFragment fragment) {
		return fragment.checkFormValid();
	}


	// a cheque is valid only if dated within the last 90 days
	public final boolean isChequeDateValid(String chequeDateString) {
		try {
			SimpleDateFormat sdfTo = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			Date chequeDate = sdfTo.parse(chequeDateString);

			Date now = new Date();
			// Dividing by 1000 drops the milliseconds. 90 × 24 × 60 × 60 is 7,776,000 seconds, and
			// multiplying by 1000 gives back milliseconds. The cutoff is exactly 90 days of 24
			// hours before now, and the cheque must be strictly after it.
			now.setTime((now.getTime() / 1000 - 90 * 24 * 60 * 60) * 1000);

			return chequeDate.after(now);
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Sets up the calendar range once, when the fragment is created; the date pickers read it
	 * through minDateOf and maxDateOf.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		maxDate = Calendar.getInstance();
		maxDate.add(Calendar.YEAR, 1);
		minDate = Calendar.getInstance();
		minDate.add(Calendar.YEAR, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_collection, container, false);
		// The views must be bound before setupListeners registers listeners on them.
		bindViews(rootView);
		setupListeners();

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Subscriber subscriber = MyApplication.currentSubscriber;

		if (subscriber == null) {
			return;
		}
		if (subscriber.getSubscriberId() != null) {
			subscriberIdField.setText(context.getString(R.string.can)
					+ MyApplication.currentSubscriber.getSubscriberId());
		}

		if (subscriber.getSubscriberName() != null) {
			// Also copies the name into SharedState for use outside this fragment.
			SharedState.subscriberName = subscriber.getSubscriberName();
			nameField.setText(subscriber.getSubscriberName());
		}

		if (subscriber.getMobileNo() != null) {
			mobileField.setText(subscriber.getMobileNo());
			mobileField.setEnabled(true);
		}
		if (subscriber.getEmail() != null) {
			emailField.setText(subscriber.getEmail());
		}

	}

	@Override
	public void showNoInternet(Context context) {
		if (context != null && !getActivity().isFinishing()) {
			AlertHelper.showErrorDialog(context);
		}
	}

	@Override
	public void onStatusList(JSONArray statusList) {

	}

	/**
	 * Looks up every view, then creates the presenter, a fresh collectionArray and collectionJson,
	 * and an open collectionDao. All of these use context, so onAttach must have run first.
	 */
	public final void bindViews(View rootView) {
		cancelButton = (Button) rootView.findViewById(R.id.button_cancel_collection);
		submitButton = (Button) rootView.findViewById(R.id.button_submit_collection);
		subscriberIdField = (EditText) rootView.findViewById(R.id.etSubscriberId);
		nameField = (EditText) rootView.findViewById(R.id.etName);
		mobileField = (EditText) rootView.findViewById(R.id.etMobileNo);
		emailField = (EditText) rootView.findViewById(R.id.etEmail);
		amountField = (EditText) rootView.findViewById(R.id.etAmount);
		chequeNoField = (EditText) rootView.findViewById(R.id.etChequeNo);
		bankNameField = (EditText) rootView.findViewById(R.id.etBankName);
		branchNameField = (EditText) rootView.findViewById(R.id.etBranchName);
		remarksField = (EditText) rootView.findViewById(R.id.etRemarks);
		fromDateView = (TextView) rootView.findViewById(R.id.etFromDate);
		toDateView = (TextView) rootView.findViewById(R.id.etToDate);
		chequeDateView = (TextView) rootView.findViewById(R.id.etChequeDate);

		remarksSpinner = (Spinner) rootView.findViewById(R.id.spinnerRemarks);
		instrumentSpinner = (Spinner) rootView.findViewById(R.id.spinnerInstrument);
		bankSpinner = (Spinner) rootView.findViewById(R.id.spinnerBank);
		collectionTypeSpinner = (Spinner)rootView.findViewById(R.id.spinnerCollectionType);
		presenter = new CollectionPresenter(context, this);
		collectionArray = new JSONArray();
		collectionJson = new JSONObject();
		collectionDao = new CollectionDao(context);
		collectionDao.openForWriting();
		mobileField.setEnabled(true);

		chequeLayout = (LinearLayout) rootView.findViewById(R.id.lltCheque);
	}

	/**
	 * Static accessors used by the anonymous listeners above to reach this fragment's fields and
	 * methods.
	 */
	public static void promptConfirm(CollectionFragment fragment) {

		fragment.showConfirmDialog();
	}

	public static Context contextOf(CollectionFragment fragment) {
		return fragment.context;
	}

	public static CalendarPickerView setCalendarView(CollectionFragment fragment,
											  CalendarPickerView view) {
		fragment.calendarPicker = view;
		return view;
	}

	public static CalendarPickerView calendarOf(CollectionFragment fragment) {
		return fragment.calendarPicker;
	}

	public static Calendar minDateOf(CollectionFragment fragment) {
		return fragment.minDate;
	}

	public static Calendar maxDateOf(CollectionFragment fragment) {
		return fragment.maxDate;
	}

	/**
	 * Stores and returns the same dialog, so the caller can keep chaining on it.
	 */
	public static AlertDialog setDateDialog(CollectionFragment fragment, AlertDialog dialog) {
		fragment.dateDialog = dialog;
		return dialog;
	}

	public static AlertDialog dateDialogOf(CollectionFragment fragment) {
		return fragment.dateDialog;
	}



}
