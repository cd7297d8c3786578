/*
 * Lists CollectionRecord entries as rows with a customer id, an INR amount and a status icon
 * chosen from the record's status. setCollections swaps the whole list and redraws every row. For
 * EPOS rows in the pending branch, touching the id adds a ReportDetailFragment for that record to
 * the container of the hosting DummyActivity and puts it on the back stack. That cast needs the
 * stored context to be that activity.
 */
package app.expiry.adapter;

import androidx.fragment.app.FragmentTransaction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.collection.ui.ReportDetailFragment;
import app.expiry.AppLogger;
import app.model.CollectionRecord;

import com.selbera.dpcollection.DummyActivity;
import com.selbera.dpcollection.R;

import java.util.ArrayList;

public class CollectionAdapter
        extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder> {
    public ArrayList<CollectionRecord> collections;
    /**
     * Read through the static getContext so the view holder's touch handler can reach the hosting
     * activity.
     */
    public Context context;

    public CollectionAdapter(Context context, ArrayList<CollectionRecord> collections) {
        this.context = context;
        this.collections = collections;
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.collection_list_row, parent, false);
        return new CollectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CollectionViewHolder holder, int position) {
        CollectionRecord collection = collections.get(position);
        holder.bind(collection);
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    /**
     * Replaces the list reference, not its contents, then redraws all rows; from then on the
     * caller's list is shared with the adapter.
     */
    public void setCollections(ArrayList<CollectionRecord> uncollectedCollection) {
        this.collections = uncollectedCollection;
        notifyDataSetChanged();
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder {

        public TextView canNumber, amount;
        public ImageView statusIcon;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            canNumber = itemView.findViewById(R.id.tvCAN);
            amount = itemView.findViewById(R.id.tvAmount);
            statusIcon = itemView.findViewById(R.id.ivAdd);
        }

        @SuppressLint("ClickableViewAccessibility")
        public void bind(final CollectionRecord record) {
            // A null record leaves the row showing whatever the previous bind put there.
            if(record != null) {
                canNumber.setText(record.getCustomerId());
                // Example: an amount of 250 shows as INR 250.
                amount.setText(String.format("INR %s", record.getAmount()));
                statusIcon.setVisibility(View.VISIBLE);
                // A recycled row drops the icon and touch handler of the record it showed before.
                statusIcon.setImageResource(R.drawable.pending);
                canNumber.setOnTouchListener(null);
                // Status 1, 2 and 3 map to success, pending and fail. Any other value, status 4
                // included, shows pending.
                if (record.getStatus() == CollectionRecord.SUCCESS) {
                    statusIcon.setImageResource(R.drawable.success);
                } else if (record.getStatus() == CollectionRecord.FAILED) {
                    statusIcon.setImageResource(R.drawable.fail);
                } else if (record.getStatus() == 2) {
                    statusIcon.setImageResource(R.drawable.pending);
                } else if (record.getStatus() == CollectionRecord.PENDING) {
                    // Sends a remote log message with tag collectionList and value 4 each time a
                    // row reaches this branch.
                    AppLogger.logRemoteMessage("collectionList","4");
                    if(record.getPaymentMode() != null) {
                        // Only EPOS rows with a context get the CAN suffix and the touch handler.
                        if(record.getPaymentMode().equals("EPOS")) {
                            // Without a context the EPOS row keeps the plain id and gets no touch
                            // handler.
                            if(getContext(CollectionAdapter.this) != null) {
                                canNumber.setText(String.format("%s\tEPOS", record.getCustomerId()));
                                // Bound to the record captured here until the row is bound again.
                                canNumber.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        ReportDetailFragment fragment = new ReportDetailFragment(getContext(CollectionAdapter.this), record);
                                        FragmentTransaction transaction =
                                                ((DummyActivity) getContext(CollectionAdapter.this)).getSupportFragmentManager().beginTransaction();
                                        transaction.add(R.id.container, fragment);
                                        // The back stack entry lets the back button remove the
                                        // fragment again.
                                        transaction.addToBackStack(null);
                                        transaction.commit();
                                        // Returning false leaves the event unconsumed, so the
                                        // view's own touch handling still runs.
                                        return false;
                                    }
                                });

                            }
                        }
                    } else{
                        // Repeats the reset made above, so a record without a payment mode shows
                        // the pending icon.
                        statusIcon.setVisibility(View.VISIBLE);
                        statusIcon.setImageResource(R.drawable.pending);
                    }
                }
            }
        }


    }
    /**
     * Static accessor the view holder uses to read the adapter's context field.
     */
    public static Context getContext(CollectionAdapter adapter){
        return adapter.context;
    }
}
