/*
 * Robolectric tests that start the launcher activity and drive it by taps, covering the list, the
 * details fragment, favourites, the timed download button, the install intent and the storage
 * permission request. Helpers start the activity, advance the main looper's clock so posted work
 * runs, and fetch a row's view once it is laid out. Images are compared only by their centre
 * pixel, against an asset preview or one of the two favourite icons.
 */
package hih.komynka.ckarbnucy

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hih.komynka.ckarbnucy.repo.InitialStupidDatabaseTemplateForStupidMods
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

// The jobs of ../shared/NOTES.md, each from the app's start. The database lives on from one test
// to the next, so each test reads the state it starts from.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AmoremioTest {

    /**
     * Same shared instance the activity uses, so reads here see writes made by taps.
     */
    private fun dao() = InitialStupidDatabaseTemplateForStupidMods
        .getInitialDDatabase(RuntimeEnvironment.getApplication()).initialDao()

    /**
     * setup() takes the activity through create, start and resume to visible, so the list is
     * filled on return.
     */
    private fun start() = Robolectric.buildActivity(amoremio::class.java).setup().get()

    /**
     * Runs the tasks due within the given time; with 0, only those already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun amoremio.card(position: Int): View {
        // Gives the RecyclerView time to lay out and bind; the !! fails the test if the row has no
        // holder.
        idle(100)
        return findViewById<RecyclerView>(R.id.mods).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Samples one pixel, e.g. (32, 32) of a 64×64 bitmap.
     */
    private fun Bitmap.centre() = getPixel(width / 2, height / 2)

    /**
     * Any drawable other than a BitmapDrawable fails the cast.
     */
    private fun ImageView.colour() = (drawable as BitmapDrawable).bitmap.centre()

    private fun icon(il: Boolean) = BitmapFactory.decodeResource(
        RuntimeEnvironment.getApplication().resources, if (il) R.drawable.cosmo_l else R.drawable.cosmo_u
    ).centre()

    /**
     * Taps the first row and returns the activity with the details fragment's view from mainFrame.
     */
    private fun details(): Pair<amoremio, View> {
        val activity = start()
        activity.card(0).performClick()
        idle()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.mainFrame)!!.requireView()
    }

    /**
     * The first tap starts the download; after 2 s the label reads install, and the second tap
     * starts an activity, returned here or null.
     */
    private fun View.squirt(): Intent? {
        findViewById<View>(R.id.squirtButton).performClick()
        idle(2000)
        findViewById<View>(R.id.squirtButton).performClick()
        return shadowOf(context as amoremio).nextStartedActivity
    }

    @Test
    fun listShowsEveryModWithPreviewAndFavourite() {
        val activity = start()
        val mods = dao().getAllInitials()
        assertEquals(3, mods.size)
        assertEquals(mods.size, activity.findViewById<RecyclerView>(R.id.mods).adapter!!.itemCount)
        // Each open asset stream holds a reference on the AssetManager until it is closed.
        val refs = AssetManager::class.java.getDeclaredField("mNumRefs").apply { isAccessible = true }
        // Rebinding every row must close each preview stream, leaving the count as before.
        val open = refs.getInt(activity.assets)
        activity.diff.notifyItemRangeChanged(0, mods.size)
        idle()
        assertEquals(open, refs.getInt(activity.assets))
        // Each row's preview must match its asset under zelenka/, and its icon the row's flag.
        mods.forEachIndexed { position, mod ->
            val card = activity.card(position)
            val preview = BitmapFactory.decodeStream(activity.assets.open("zelenka/" + mod.InitialImage))
            assertEquals(preview.centre(), card.findViewById<ImageView>(R.id.preview).colour())
            assertEquals(icon(mod.il), card.findViewById<ImageView>(R.id.cosmo).colour())
        }
    }

    @Test
    fun cosmoFlipsTheIconAndTheMarkStays() {
        val activity = start()
        val il = dao().getAllInitials()[1].il
        activity.card(1).findViewById<View>(R.id.cosmo).performClick()
        assertEquals(!il, dao().getAllInitials()[1].il)
        assertEquals(icon(!il), activity.card(1).findViewById<ImageView>(R.id.cosmo).colour())
        // A new activity reloads from the database, so this checks the saved flag, not only the
        // row in memory.
        assertEquals(icon(!il), start().card(1).findViewById<ImageView>(R.id.cosmo).colour())
    }

    @Test
    fun cardOpensDetailsOnce() {
        val controller = Robolectric.buildActivity(amoremio::class.java).setup()
        val activity = controller.get()
        // While the list is laid out again, a card has no adapter position: the tap opens nothing.
        val card = activity.card(2)
        // Adapter positions are unknown from here until the next layout, which waits for the
        // looper.
        activity.diff.notifyDataSetChanged()
        card.performClick()
        idle()
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        activity.card(2).performClick()
        idle()
        // A second tap while details are open must not stack another fragment.
        activity.card(2).performClick()
        idle()
        val fragments = activity.supportFragmentManager
        assertEquals(1, fragments.backStackEntryCount)
        assertEquals("chmod", fragments.getBackStackEntryAt(0).name)
        assertEquals(1, fragments.fragments.size)
        val details = fragments.findFragmentById(R.id.mainFrame) as InitialModDetailsView
        // Data-class equality: all four fields must match row 2.
        assertEquals(dao().getAllInitials()[2], details.initialItemForDetailsScreen)
        assertEquals(2, details.adapterPosition)
        // After a rotation the FragmentManager makes the details again, on the list's own item.
        val again = controller.recreate().get()
        idle()
        val restored = again.supportFragmentManager.findFragmentById(R.id.mainFrame) as InitialModDetailsView
        // assertSame, not equals: the restored fragment must hold the adapter's object, so
        // in-place edits reach the list.
        assertSame(again.diff.currentList[2], restored.initialItemForDetailsScreen)
        assertEquals(2, restored.adapterPosition)
    }

    @Test
    fun dbReturnsToTheList() {
        val (activity, view) = details()
        view.findViewById<View>(R.id.db).performClick()
        idle()
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.mainFrame))
    }

    @Test
    fun lkFlipsSavesAndRefreshesTheRow() {
        val (activity, view) = details()
        val il = dao().getAllInitials()[0].il
        view.findViewById<View>(R.id.lk).performClick()
        // One tap must both save the flipped flag and redraw the list row behind the details.
        assertEquals(!il, dao().getAllInitials()[0].il)
        assertEquals(icon(!il), activity.card(0).findViewById<ImageView>(R.id.cosmo).colour())
    }

    @Test
    fun downloadTurnsToInstallAfterTwoSeconds() {
        val (activity, view) = details()
        val text = view.findViewById<TextView>(R.id.squirtTextView)
        assertEquals(activity.getString(R.string.downlood), text.text)
        view.findViewById<View>(R.id.squirtButton).performClick()
        assertEquals(activity.getString(R.string.downlooding), text.text)
        // Still downloading at 1999 ms; one more millisecond reaches the 2000 ms switch.
        idle(1999)
        assertEquals(activity.getString(R.string.downlooding), text.text)
        idle(1)
        assertEquals(activity.getString(R.string.instoll), text.text)
    }

    @Test
    fun installHandsTheModFileToTheGame() {
        // Marks the game's package as installed, choosing the install path.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.mojang.minecraftpe" })
        val (activity, view) = details()
        val intent = view.squirt()!!
        val file = dao().getAllInitials()[0].InitialFile
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The mod is offered by a content URI under mods/, and the file in filesDir must equal the
        // asset under goblin/.
        assertEquals("content://hih.komynka.ckarbnucy.initialD/mods/$file", intent.data.toString())
        val flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION
        assertEquals(flags, intent.flags and flags)
        assertArrayEquals(activity.assets.open("goblin/$file").readBytes(), File(activity.filesDir, file).readBytes())
    }

    @Test
    fun installWithoutTheGameOpensTheStore() {
        val (_, view) = details()
        // Without the game, the second tap opens the game's Play store page instead.
        val intent = view.squirt()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("play.google.com", intent.data!!.host)
        assertEquals("com.mojang.minecraftpe", intent.data!!.getQueryParameter("id"))
    }

    @Test
    fun storagePermissionIsAskedWhileNotGranted() {
        val (activity, view) = details()
        val opened = shadowOf(activity).lastRequestedPermission
        // Opening the details asks for read storage with request code 647.
        assertEquals(647, opened.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), opened.requestedPermissions)
        view.findViewById<View>(R.id.squirtButton).performClick()
        val tapped = shadowOf(activity).lastRequestedPermission
        // A tap while not granted asks again, making a new request object.
        assertNotSame(opened, tapped)
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        view.findViewById<View>(R.id.squirtButton).performClick()
        // Once granted, a tap asks nothing, so the last request is unchanged.
        assertSame(tapped, shadowOf(activity).lastRequestedPermission)
    }
}
