// Stand-ins for the classes that the data binding compiler would generate from the layouts
// initial_d_mod and fragment_initial_det: the views the code uses, and setI, which applies the
// layouts' bindings through the app's @BindingAdapter functions ("app:img", "app:like").
package hih.komynka.ckarbnucy.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import hih.komynka.ckarbnucy.R
import hih.komynka.ckarbnucy.initialD.InitialItem
import hih.komynka.ckarbnucy.setStupidModImagePreview
import hih.komynka.ckarbnucy.setStupidModLikeStatus

class InitialDModBinding(root: View) : ViewDataBinding(root) {
    val preview: ImageView = root.findViewById(R.id.preview)
    val cosmo: ImageView = root.findViewById(R.id.cosmo)

    /**
     * This stub applies the adapters at once; generated bindings only request a rebind, applied on
     * the next frame or by executePendingBindings.
     */
    fun setI(i: InitialItem) {
        preview.setStupidModImagePreview(i)
        cosmo.setStupidModLikeStatus(i.il)
    }
}

class FragmentInitialDetBinding(root: View) : ViewDataBinding(root) {
    val preview: ImageView = root.findViewById(R.id.preview)
    val db: View = root.findViewById(R.id.db)
    val lk: ImageView = root.findViewById(R.id.lk)
    val squirtButton: View = root.findViewById(R.id.squirtButton)
    val squirtTextView: TextView = root.findViewById(R.id.squirtTextView)

    fun setI(i: InitialItem) {
        preview.setStupidModImagePreview(i)
        lk.setStupidModLikeStatus(i.il)
    }
}
