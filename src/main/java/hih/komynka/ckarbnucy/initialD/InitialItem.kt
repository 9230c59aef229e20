package hih.komynka.ckarbnucy.initialD

import androidx.room.Entity
import androidx.room.PrimaryKey

//мод из базы: файл мода, картинка превью и отметка избранного (il)
@Entity
data class InitialItem(
    @PrimaryKey val _ID: Int,
    val InitialFile: String,
    val InitialImage: String,
    var il: Boolean
)
