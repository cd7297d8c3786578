/*
 * Shows Subscriber rows whose controls depend on a mode. View mode shows a status label and hides
 * the add control. The other modes show the add control, and tapping it saves the subscriber in
 * the background, then removes the row in remove mode or marks it done in add mode. The
 * constructor loads collection records once through getStatusOneRecords, and findStatus looks up a
 * CAN there to decide whether a row offers an SMS resend. The resend reports back through the
 * ResendSmsCallback methods this adapter implements, and row taps reach the OnItemClickListener in
 * view and add mode.
 */
package app.expiry.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.agent.api.ResendSmsRequest;
import app.database.CollectionDao;
import app.database.SubscriberDao;
import app.expiry.AlertHelper;
import app.expiry.AppUtils;
import app.expiry.ProgressDialogHelper;
import app.model.AgentPrefs;
import app.model.CollectionRecord;
import app.model.Subscriber;

import com.selbera.dpcollection.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubscriberListAdapter
        extends RecyclerView.Adapter<SubscriberListAdapter.SubscriberViewHolder> implements ResendSmsRequest.ResendSmsCallback {
    /**
     * Mode values compared against the mode field. Any other mode shows the add control, which
     * then only saves, and sets no row click listener.
     */
    public static int MODE_VIEW = 1;
    public static int MODE_REMOVE = 2;
    public static int MODE_ADD = 3;

    public static Context getContext(SubscriberListAdapter subscriberListAdapter) {
        return subscriberListAdapter.context;
    }

    /**
     * Returns the live list, so removing from it changes the rows the adapter shows.
     */
    public static ArrayList getSubscribers(SubscriberListAdapter subscriberListAdapter) {
        return subscriberListAdapter.subscribers;
    }

    public static Subscriber getSubscriberAt(SubscriberListAdapter subscriberListAdapter, int i) {
        return subscriberListAdapter.getSubscriber(i);
    }

    public static int statusOf(SubscriberListAdapter subscriberListAdapter, String str) {
        return subscriberListAdapter.findStatus(str);
    }

    public int mode;
    public Context context;
    public ArrayList<Subscriber> subscribers;
    /**
     * Filled once in the constructor and not reloaded by setSubscribers, so resend visibility
     * reflects the database at construction.
     */
    public ArrayList<CollectionRecord> cachedCollections = new ArrayList<>();
    public OnItemClickListener listener;

    public SubscriberListAdapter(Context context, ArrayList<Subscriber> subscribers, int mode) {
        this(context, subscribers, mode, null);
    }

    public SubscriberListAdapter(Context context, ArrayList<Subscriber> subscribers, int mode,
            OnItemClickListener listener) {
        this.context = context;
        this.subscribers = subscribers;
        this.mode = mode;
        this.listener = listener;
        // If reading the database fails, the cache falls back to an empty list, findStatus returns
        // -1, and no row shows the resend control.
        try {
            CollectionDao dao = new CollectionDao(context);
            cachedCollections = dao.getStatusOneRecords();
            dao.close();
        } catch (Exception e) {
            cachedCollections = new ArrayList<CollectionRecord>();
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null or empty list, for index -1 and for an index equal to the size;
     * other indexes go straight to get.
     */
    public final Subscriber getSubscriber(int index) {
        if (this.subscribers != null && !this.subscribers.isEmpty() && index != -1
                && index != this.subscribers.size()) {
            return this.subscribers.get(index);
        }
        return null;
    }

    /**
     * Linear, case-insensitive search for the first cached record whose customer id matches can,
     * returning its status, or -1 if none matches. Example: for CAN12 and a cached record with id
     * can12 and status 1, it returns 1.
     */
    public final int findStatus(String can) {
        try {
            if (cachedCollections != null && !cachedCollections.isEmpty()) {
                for (int i = 0; i < cachedCollections.size(); i++) {
                    if (can.equalsIgnoreCase(cachedCollections.get(i).getCustomerId())) {
                        return cachedCollections.get(i).getStatus();
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
        return -1;
    }

    @Override
    public SubscriberViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.subscriber_list_row, viewGroup, false);
        return new SubscriberViewHolder(view);
    }

    @SuppressLint("NewApi")
    @Override
    public void onSmsResent(JSONObject response) {
        // The context is cast to Activity, so the adapter must be built with an Activity context;
        // once that activity is finishing or destroyed, the progress is not dismissed and no
        // dialog is shown.
        if (context != null && !((Activity) context).isFinishing() && !((Activity) context)
                .isDestroyed()) {
            ProgressDialogHelper.dismissProgress();
            AlertHelper.showMessageDialog(context, context.getString(R.string.success),
                    context.getString(R.string.success_resendsms));
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onError(int errorCode, String description) {
        // Same guard as onSmsResent. The description is shown exactly as received.
        if (context != null && !((Activity) context).isFinishing() && !((Activity) context)
                .isDestroyed()) {
            ProgressDialogHelper.dismissProgress();
            AlertHelper.showMessageDialog(context, context.getString(R.string.error), description);
        }
    }

    @Override
    public void onBindViewHolder(SubscriberViewHolder subscriberViewHolder, final int position) {
        try {
            // Binds only for an in-range position and a non-empty list; an
            // IndexOutOfBoundsException during bind is swallowed, so the row keeps its earlier
            // content.
            if (position >= 0 && position < getItemCount()) {
                if (subscribers != null && !subscribers.isEmpty()) {
                    subscriberViewHolder.bind(getSubscriber(position));
                }
            }
        } catch (IndexOutOfBoundsException e) {

        }
    }

    @Override
    public int getItemCount() {
        // Counts the current list, which both setSubscribers and the remove-mode click change.
        return subscribers.size();
    }

    public void setSubscribers(ArrayList<Subscriber> pendingSubscriptions) {
        // A null list is ignored; an empty one clears the rows.
        if (pendingSubscriptions != null) {
            this.subscribers = pendingSubscriptions;
            notifyDataSetChanged();
        }
    }

    /**
     * Saves one subscriber on a background thread with a Saving progress dialog around the work.
     * Only the first argument is used, and a null subscriber skips the database but still
     * dismisses the dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveSubscriberTask extends AsyncTask<Subscriber, Void, Void> {

        @Override
        public void onPreExecute() {
            ProgressDialogHelper.toggleProgress(getContext(SubscriberListAdapter.this), "Saving...");
        }

        @Override
        public Void doInBackground(Subscriber... subscribers) {
            Subscriber subscriber = subscribers[0];
            if (subscriber != null) {
                SubscriberDao dao = new SubscriberDao(getContext(SubscriberListAdapter.this));
                dao.openForWriting();
                // The code is set on the passed object itself, which is the same subscriber the
                // row was bound to.
                subscriber.setCode(1);
                dao.insert(subscriber);
                dao.close();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            ProgressDialogHelper.dismissProgress();
        }
    }

    public class SubscriberViewHolder extends RecyclerView.ViewHolder {

        public TextView canNumber, name, amount;
        public TextView status;
        public LinearLayout addLayout, resendLayout;
        public RelativeLayout subscribeLayout;

        public SubscriberViewHolder(View itemView) {
            super(itemView);
            canNumber = itemView.findViewById(R.id.tvCAN);
            name = itemView.findViewById(R.id.tvName);
            status = itemView.findViewById(R.id.tvStatus);
            addLayout = itemView.findViewById(R.id.lltAdd);
            resendLayout = itemView.findViewById(R.id.lltResendsms);
            ImageView addIcon = itemView.findViewById(R.id.ivAdd);
            subscribeLayout = itemView.findViewById(R.id.rl_subscribe);
            amount = itemView.findViewById(R.id.tvAmount);
        }

        public void bind(final Subscriber subscriber) {
            // Taken at bind time; the click handlers below act on this captured index, not on
            // wherever the subscriber sits in the list later.
            final int position = getAdapterPosition();
            if (subscriber != null) {
                if (mode == MODE_VIEW) {
                    addLayout.setVisibility(View.GONE);
                    status.setVisibility(View.VISIBLE);
                } else {
                    addLayout.setVisibility(View.VISIBLE);
                    status.setVisibility(View.GONE);
                }

                name.setText(subscriber.getSubscriberName());
                // Example: subscriber id 12 shows as CAN12, the same key that findStatus and the
                // resend request use.
                canNumber.setText("CAN" + subscriber.getSubscriberId());
                amount.setText("Amount -" + subscriber.getCurrentBalance());
                // A recycled row gets its add control back from an earlier subscriber's add.
                addLayout.setEnabled(true);
                ((ImageView) addLayout.findViewById(R.id.ivAdd)).setImageResource(android.R.drawable.ic_input_add);

                addLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (subscriber != null) {
                            // The save starts in every mode, and the row is removed or marked
                            // right away without waiting for the save to finish.
                            new SaveSubscriberTask().execute(subscriber);
                            if (mode == MODE_REMOVE) {
                                if (getSubscriberAt(SubscriberListAdapter.this, position) != null) {
                                    // Removes by the captured index from the live list, then
                                    // redraws all rows so the remaining ones are bound again.
                                    getSubscribers(SubscriberListAdapter.this).remove(position);
                                    notifyDataSetChanged();
                                }

                            } else if (mode == MODE_ADD) {
                                // Disabled until the row is bound again.
                                v.setEnabled(false);
                                ImageView addImge = v.findViewById(R.id.ivAdd);
                                addImge.setImageResource(R.drawable.success);
                            }
                        }
                    }
                });
                // Resending is offered only outside view mode, for a valid mobile number whose collection has status 1
                resendLayout.setVisibility(
                        AppUtils.isValidString(subscriber.getMobileNo()) && mode != MODE_VIEW
                                && statusOf(SubscriberListAdapter.this,
                                "CAN" + subscriber.getSubscriberId()) == CollectionRecord.SUCCESS
                                ? View.VISIBLE
                                : View.GONE);
                resendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation, showing the subscriber's mobile number in bold
                        // through Html.fromHtml; the No button just closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.title_resendsms));
                        builder.setMessage(Html.fromHtml(
                                context.getString(R.string.desc_resendsms) + " <b> " + subscriber
                                        .getMobileNo() + " </b> ?"));
                        builder.setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ProgressDialogHelper.toggleProgress(context,
                                                context.getString(R.string.pg_resendsms));
                                        // Agent prefs are reloaded from the context before the
                                        // agent id is read and sent along with the CAN.
                                        AgentPrefs.loadAgentPrefs(context);
                                        ResendSmsRequest request = new ResendSmsRequest(context,
                                                SubscriberListAdapter.this,
                                                "CAN" + subscriber.getSubscriberId(),
                                                AgentPrefs.getAgentId());
                                        // The result arrives in onSmsResent or onError, which
                                        // dismiss the progress shown above.
                                        request.resendSms();
                                    }
                                });
                        builder.setNegativeButton(android.R.string.no, null);
                        builder.show();
                    }
                });

                // In remove mode no row click listener is set here.
                if (mode == MODE_VIEW || mode == MODE_ADD) {
                    subscribeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SubscriberListAdapter.this.listener != null) {
                                // The captured position is checked against the current count
                                // first, so a row bound before the list shrank does not report an
                                // index past the end.
                                if (position >= 0 && position < getItemCount()) {
                                    SubscriberListAdapter.this.listener.onItemClick(position);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Receives the adapter position of a row tapped in view or add mode.
     */
    public interface OnItemClickListener {

        void onItemClick(int position);

    }
}
