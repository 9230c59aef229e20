/*
 * Room reads every mod row and writes a changed one back, matched by its _ID primary key.
 */
package hih.komynka.ckarbnucy.repo

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Update
import hih.komynka.ckarbnucy.initialD.InitialItem

//доступ к модам в базе
@Dao
interface InitialDao {
    @Query("SELECT * FROM InitialItem")
    fun getAllInitials(): List<InitialItem>

    @Update
    fun updateInitial(initialItem: InitialItem)
}
