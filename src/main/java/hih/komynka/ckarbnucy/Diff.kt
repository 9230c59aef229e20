package hih.komynka.ckarbnucy

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import hih.komynka.ckarbnucy.databinding.InitialDModBinding
import hih.komynka.ckarbnucy.initialD.InitialItem
import hih.komynka.ckarbnucy.repo.InitialStupidDatabaseTemplateForStupidMods

//включает кучу методов для работы со списком (ListAdapter)
//включает метод реагирования коллбэков адаптера
class Diff : ListAdapter<InitialItem, Diff.InitialHolder>(Diff.ClassThatRealizesCallbackOnListUpdate()) {

    //переопределяет существующие методы в классе

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InitialHolder {
        // The holder is built before the click listener so that the listener reads the holder's
        // adapterPosition when tapped, not when created; recycled views show different items over
        // time.
        val inflater = LayoutInflater.from(parent.context)
        val modBindingForCardView =
            DataBindingUtil.inflate<InitialDModBinding>(inflater, R.layout.initial_d_mod, parent, false)
        val superModHolder = InitialHolder(modBindingForCardView.root, modBindingForCardView)
        modBindingForCardView.root.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //пока список перестраивается, у карточки нет позиции (NO_POSITION): тап пропускаем
                if (superModHolder.adapterPosition == RecyclerView.NO_POSITION) return
                // Details open only while the back stack is empty, so several quick taps add one
                // fragment, not a pile. The cast assumes the host activity is amoremio; any other
                // host throws ClassCastException.
                if ((parent.context as amoremio).supportFragmentManager.backStackEntryCount == 0) {

                    (parent.context as amoremio).supportFragmentManager.beginTransaction()
                        .add(
                            R.id.mainFrame,
                            //фрагмент для показа деталей получает два параметра:
                            //сам мод из списка
                            //позиция мода в адаптере для графического обновления
                            InitialModDetailsView(
                                currentList.get(superModHolder.adapterPosition),
                                superModHolder.adapterPosition
                            )
                        )
                        .addToBackStack("chmod")
                        .commit()
                }
            }
        })
        return superModHolder
    }

    //переопределяет существующие методы в классе
    override fun onBindViewHolder(superModHolder: InitialHolder, holderPosition: Int) {
        // currentList is the list last submitted to this ListAdapter, and holderPosition indexes
        // into it.
        val allModItem = currentList.get(holderPosition)
        superModHolder.bind(allModItem)
    }

    //дальше класс - реализует методы для работы с холдером
    class InitialHolder(val iv: View, val modBindingForCardview: InitialDModBinding) :
        RecyclerView.ViewHolder(iv) {

        //отрисовка кадра/холдера
        fun bind(itemForHolderBind: InitialItem) {
            // bind runs again every time a recycled holder is reused, and the listener is replaced
            // each time, so a tap always toggles the item bound now.
            val database = InitialStupidDatabaseTemplateForStupidMods.getInitialDDatabase(iv.context)
            modBindingForCardview.setI(itemForHolderBind)
            modBindingForCardview.cosmo.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The order matters: flip the flag in place, save the item, then ask the
                    // activity to refresh this position.
                    itemForHolderBind.il = !itemForHolderBind.il
                    database.initialDao().updateInitial(itemForHolderBind)
                    (iv.context as amoremio).magithMethodThatUpdatesListOnfavoriteMode(
                        adapterPosition
                    )
                }
            })
        }
    }

    //коллбэк для сравнения элементов при обновлении списка
    class ClassThatRealizesCallbackOnListUpdate : DiffUtil.ItemCallback<InitialItem>() {
        //сравнивает старые моды с новыми и передает все это в класс выше
        override fun areItemsTheSame(oi: InitialItem, ni: InitialItem): Boolean {
            // Items with the same _ID count as the same row, so DiffUtil reports a change or move
            // rather than a removal plus an insertion.
            return oi._ID == ni._ID
        }

        override fun areContentsTheSame(oi: InitialItem, ni: InitialItem): Boolean {
            // Returning true lets DiffUtil skip rebinding this position. Returning false makes it
            // call onBindViewHolder again.
            return oi.equals(ni)
        }

    }


}
