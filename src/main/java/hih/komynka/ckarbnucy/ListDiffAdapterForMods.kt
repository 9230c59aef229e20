package hih.komynka.ckarbnucy

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import hih.komynka.ckarbnucy.initialD.InitialItem

//адаптер для установки изображения в список
@BindingAdapter("app:img")
fun ImageView.setStupidModImagePreview(ii: InitialItem) {
    // The image is read from assets under "zelenka/" + InitialImage on every bind. open throws
    // IOException if that file is missing.
    val inputStream = context.assets.open("zelenka/" + ii.InitialImage)
    inputStream.use { this.setImageDrawable(Drawable.createFromStream(it, null)) }
}

//адаптер для смены изображения избранное/не избранное в списке
@BindingAdapter("app:like")
fun ImageView.setStupidModLikeStatus(il: Boolean) {
    // Each bind sets one of the two drawables, so a recycled view never keeps the previous item's
    // icon.
    if (il) {
        this.setImageResource(R.drawable.cosmo_l)
    } else if (!il) {
        this.setImageResource(R.drawable.cosmo_u)
    }

}
