/*
 * Shows every mod from the prefilled database in a vertical RecyclerView driven by the Diff
 * adapter, whose rows are redrawn by position when a mod object is edited in place.
 */
package hih.komynka.ckarbnucy

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hih.komynka.ckarbnucy.repo.InitialStupidDatabaseTemplateForStupidMods

//стартовая активити: список модов
class amoremio : FragmentActivity() {

    val diff = Diff()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amoremio)
        val mods = findViewById<RecyclerView>(R.id.mods)
        mods.layoutManager = LinearLayoutManager(this)
        mods.adapter = diff
        // The query runs synchronously on the main thread, and the submitted list holds the very
        // objects that are later edited in place.
        diff.submitList(
            InitialStupidDatabaseTemplateForStupidMods.getInitialDDatabase(this).initialDao()
                .getAllInitials()
        )
    }

    //мод меняется на месте, поэтому DiffUtil не видит разницы: строку обновляем сами
    fun magithMethodThatUpdatesListOnfavoriteMode(position: Int) {
        diff.notifyItemChanged(position)
    }
}
