/*
 * Room database of mods, opened from a copy of the bundled asset on first use and then kept in one
 * static instance that every caller shares.
 */
package hih.komynka.ckarbnucy.repo

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import hih.komynka.ckarbnucy.initialD.InitialItem

//база модов, заполненная заранее (assets/initialD.db)
@Database(entities = [InitialItem::class], version = 1, exportSchema = false)
abstract class InitialStupidDatabaseTemplateForStupidMods : RoomDatabase() {
    abstract fun initialDao(): InitialDao

    companion object {
        //одна база на весь процесс
        private var initialDDatabase: InitialStupidDatabaseTemplateForStupidMods? = null

        fun getInitialDDatabase(context: Context): InitialStupidDatabaseTemplateForStupidMods {
            // Built with the application context so the shared instance keeps no activity alive;
            // createFromAsset copies the asset only when no database file exists yet, so saved
            // favourites survive restarts.
            if (initialDDatabase == null) {
                // Both callers write on the main thread, so main thread queries are allowed.
                initialDDatabase = Room.databaseBuilder(
                    context.applicationContext,
                    InitialStupidDatabaseTemplateForStupidMods::class.java,
                    "initialD.db"
                ).createFromAsset("initialD.db").allowMainThreadQueries().build()
            }
            return initialDDatabase!!
        }
    }
}
