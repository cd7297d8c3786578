/*
 * Shows CustomerInfo rows in a RecyclerView, each with a name, address, payment status and a
 * collect button. updateItems either replaces or extends the list and then redraws every row. The
 * callback set through setOnItemClickListener receives a row's record when its collect button is
 * tapped.
 */
package app.expiry.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.model.CustomerInfo
import com.selbera.dpcollection.R

class ExpiryAdapter(private var items: ArrayList<CustomerInfo>) :
    RecyclerView.Adapter<ExpiryAdapter.ViewHolder>() {

    /**
     * Stays null until it is set, so taps before then do nothing.
     */
    private var listener: ((CustomerInfo) -> Unit)? = null

    fun setOnItemClickListener(listener: (CustomerInfo) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size


    // the first page replaces the list, later pages are appended to it
    fun updateItems(list:ArrayList<CustomerInfo>,page:Int){

        if(page==1){
            // Page 1 keeps the caller's list object itself, and later pages grow that same list.
            // For example, 20 rows and then 20 more gives 40.
            items=list
        }else{
            if(items==null)
                items=ArrayList<CustomerInfo>()

            items.addAll(list)
        }


        notifyDataSetChanged()

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_expiry, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            // Binding reads the holder's current adapter position. At NO_POSITION the row is left
            // as it is.
            val position = adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                val info = items[position]
                itemView.findViewById<TextView?>(ViewIds.textViewName)?.text = info.customerName
                itemView.findViewById<TextView?>(ViewIds.textViewAddress)?.text = info.address
                itemView.findViewById<TextView?>(ViewIds.textViewStatus)?.text = info.paymentStatus
                val collectButton = itemView.findViewById<Button?>(ViewIds.btnCollect)
                // The match ignores case, so "paid" also hides the button. Both branches set
                // visibility because holders are reused for other rows.
                if (info.paymentStatus.equals("PAID", true)) {
                    collectButton?.visibility = View.GONE
                } else {
                    collectButton?.visibility = View.VISIBLE
                }
                // The handler is set again on every bind, so a reused holder reports its current
                // row.
                collectButton?.setOnClickListener {
                    listener?.invoke(info)
                }
            }
        }
    }
}
