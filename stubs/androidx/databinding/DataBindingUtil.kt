// Stand-in for the data binding runtime (androidx.databinding:databinding-runtime), which no
// registry here serves: ViewDataBinding holds the root view, and DataBindingUtil.inflate inflates a
// layout and returns the binding written for it in stubs/.
package androidx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import hih.komynka.ckarbnucy.R
import hih.komynka.ckarbnucy.databinding.FragmentInitialDetBinding
import hih.komynka.ckarbnucy.databinding.InitialDModBinding

abstract class ViewDataBinding(val root: View)

object DataBindingUtil {
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewDataBinding> inflate(
        inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean
    ): T {
        // Attached to a parent, this stub binds the parent itself; the library binds the newly
        // added children.
        val root = inflater.inflate(layoutId, parent, attachToParent)
        return when (layoutId) {
            R.layout.initial_d_mod -> InitialDModBinding(root)
            R.layout.fragment_initial_det -> FragmentInitialDetBinding(root)
            else -> throw IllegalArgumentException("no binding for layout $layoutId")
        } as T
    }
}
