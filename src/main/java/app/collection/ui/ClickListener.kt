/*
 * Adapts a Kotlin lambda to View.OnClickListener, passing the clicked view through.
 */
package app.collection.ui

import android.view.View

class ClickListener(private val listener: (View?) -> Unit) : View.OnClickListener {
    override fun onClick(view: View?) {
        listener(view)
    }
}
