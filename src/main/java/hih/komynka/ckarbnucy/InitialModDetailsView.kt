package hih.komynka.ckarbnucy

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import hih.komynka.ckarbnucy.databinding.FragmentInitialDetBinding
import hih.komynka.ckarbnucy.initialD.InitialItem
import hih.komynka.ckarbnucy.repo.InitialStupidDatabaseTemplateForStupidMods
import java.io.File
import java.io.FileOutputStream

//фрагмент для отображения деталей мода
class InitialModDetailsView(
    var initialItemForDetailsScreen: InitialItem,
    var adapterPosition: Int
) : Fragment() {

    //после поворота или смерти процесса FragmentManager создаёт фрагмент без параметров и
    //возвращает ему arguments: позиция берётся оттуда, мод - из списка amoremio
    constructor() : this(InitialItem(0, "", "", false), RecyclerView.NO_POSITION)

    init {
        arguments = Bundle().apply { putInt("adapterPosition", adapterPosition) }
    }

    //переменная инициализируется позже, при создании представления
    lateinit var initialStupidDatabaseTemplateForStupidMods: InitialStupidDatabaseTemplateForStupidMods
    private var mineInstalledFlag = false

    //имя пакета майна
    private val MINE = "com.mojang.minecraftpe"

    //ссылка на маркет плэйс в большом интернете
    private val MINE_STORE =
        "https://play.google.com/store/apps/details?id=com.mojang.minecraftpe&hl=ru&gl=US"

    //задержка между нажатием и сменой текста кнопки после скачивания
    val DOWNLOAD_BUTTON_DELAY = 2000L

    //хэндлер смены текста кнопки: в onDestroy с него снимается то, что ещё не выполнено
    private val handler = Handler(Looper.getMainLooper())

    //папка в ассетах, где лежат файлы модов
    private val FILES_FOLDER = "goblin/"

    //authority FileProvider'а, чтобы дать другому приложению доступ к файлу
    private val AUTHORITY = "hih.komynka.ckarbnucy.initialD"


    //метод жизненного цикла Фрагмента, вызывается при создании его представления
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val superBindingFroDetailsScreen = DataBindingUtil.inflate<FragmentInitialDetBinding>(
            inflater,
            R.layout.fragment_initial_det,
            container,
            false
        )
        // Listeners are attached before the root is returned, so they are in place when the screen
        // first shows.
        magicMethodThatsInitdetailsView(superBindingFroDetailsScreen)
        return superBindingFroDetailsScreen.root
    }

    private fun magicMethodThatsInitdetailsView(superBindingFroDetailsScreen: FragmentInitialDetBinding) {
        adapterPosition = requireArguments().getInt("adapterPosition")
        initialItemForDetailsScreen = (requireActivity() as amoremio).diff.currentList[adapterPosition]
        superBindingFroDetailsScreen.setI(initialItemForDetailsScreen)
        // requireContext throws if the fragment is detached. onCreateView runs while it is
        // attached.
        val context = requireContext()
        initialStupidDatabaseTemplateForStupidMods =
            InitialStupidDatabaseTemplateForStupidMods.getInitialDDatabase(context)

        //проверка установлен ли майн
        magicMethodThatChecksIsMineInstalled()

        //проверка разрешений на скачивание (не расширение)
        magicMethodThatRequestPermissionsIfNotGranted()

        //при возвращении назад попэкстек
        //метод суппортфрагментменеджер вызовет предыдущий экран из стопки
        superBindingFroDetailsScreen.db.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This pops the entry that Diff added with addToBackStack("chmod") and returns to
                // the list.
                requireActivity().supportFragmentManager.popBackStack()
            }
        })

        //метод добаввления в фавориты
        superBindingFroDetailsScreen.lk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This follows the same toggle, save, refresh order as the card icon in Diff.
                initialItemForDetailsScreen.il = !initialItemForDetailsScreen.il
                initialStupidDatabaseTemplateForStupidMods.initialDao()
                    .updateInitial(initialItemForDetailsScreen)
                (activity as amoremio).magithMethodThatUpdatesListOnfavoriteMode(
                    adapterPosition
                )
            }
        })

        //метод скачивания и установки
        superBindingFroDetailsScreen.squirtButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //проверяем разрешения еще раз
                magicMethodThatRequestPermissionsIfNotGranted()

                //вытаскиваем текст кнопки (чтобы понимать что надо сделать: скачать или установить)
                val currentItemStringFromButton =
                    superBindingFroDetailsScreen.squirtTextView.text

                //скачивание
                if (currentItemStringFromButton == getString(R.string.downlood)) {
                    // The button text is also its state: downlood, then downlooding, then instoll
                    // after DOWNLOAD_BUTTON_DELAY (2000 ms). The branches compare against these
                    // string resources, so the texts must stay distinct.
                    superBindingFroDetailsScreen.squirtTextView
                        .setText(getString(R.string.downlooding))
                    handler
                        .postDelayed(
                            object : Runnable {
                                // activity?.getString gives null instead of throwing if the
                                // fragment has detached before the delay ends.
                                override fun run() {
                                    superBindingFroDetailsScreen.squirtTextView.setText(
                                        activity?.getString(R.string.instoll)
                                    )
                                }
                            },
                            DOWNLOAD_BUTTON_DELAY
                        )
                }
                //установка
                else if (currentItemStringFromButton == getString(R.string.instoll)) {
                    // The installed check runs again on each tap, so an install done after the
                    // screen opened is detected.
                    if (magicMethodThatChecksIsMineInstalled() == true)
                        startActivity(magicMethodThatPreparesIntentToInstallToMinecraft())

                    else startActivity(magicMethodThatPrepareIntentToOpenPlayStore())
                }

            }
        })
    }

    /**
     * The asset FILES_FOLDER + InitialFile is copied into filesDir under the same name, and
     * FileOutputStream truncates any earlier copy. getUriForFile throws IllegalArgumentException
     * unless AUTHORITY and the filesDir path match a declared FileProvider.
     */
    fun magicMethodThatPreparesIntentToInstallToMinecraft(): Intent {
        val context = requireContext()
        //создаем файл (сначала на уровне текущей папки программы)
        val cacheFileToOpen = File(
            context.getFilesDir(),
            initialItemForDetailsScreen.InitialFile
        )
        //если файла нет (типа если мод не скачан пока) - то создади его
        if (!cacheFileToOpen.exists()) cacheFileToOpen.createNewFile()

        //открываем потоки инпута для одной папки на чтение
        val inputStream = context.assets
            .open(FILES_FOLDER + initialItemForDetailsScreen.InitialFile)
        //потоки аутпута для другой только на запись
        val fos = FileOutputStream(cacheFileToOpen)
        //узнаем, сколько байт доступно для чтения
        val buf = inputStream.available()

        //если прочитано 0 байт или меньше - файл кончился
        var len = 0
        val buffer = ByteArray(buf)
        //если что-то прочитали (то есть не ноль и там есть файл) то пиши в другое место
        while (inputStream.read(buffer).also { len = it } > 0) {
            // read returns -1 at end of stream, which ends the loop.
            fos.write(buffer, 0, len)
        }
        //прекращаем запись чтение  закрываем все краны и конкретно как учил батя
        inputStream.close()
        fos.flush()
        // The stream is closed before the URI is built, so the receiving app reads the complete
        // file.
        fos.close()

        //превращение файла руками созданного в uri
        val gobDownLoadURI = FileProvider.getUriForFile(
            requireContext(),
            AUTHORITY,
            cacheFileToOpen
        )
        //создаем намерение закинуть uri на сам андроид
        val providerIntent = Intent(Intent.ACTION_VIEW)
        //закидываем данные
        providerIntent.setData(gobDownLoadURI)
        //флаг FLAG_ACTIVITY_NO_HISTORY - запущенная активити не остается в истории
        //флаг FLAG_GRANT_READ_URI_PERMISSION - дает стороннему приложению разрешение на чтение файла

        providerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        providerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        //закидываем новый интент дальше андроиду
        return providerIntent
    }

    fun magicMethodThatChecksIsMineInstalled(): Boolean {
        // getContext()!! throws if the fragment is detached. The method returns on the first
        // ApplicationInfo whose toString() contains MINE, which can only find packages visible to
        // this app.
        val packageManager = getContext()!!.getPackageManager()
        //класс ApplicationInfo содержит информацию про установленные на телефоне приложения
        val apps =
            packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        apps.forEach {
            if (it.toString().contains(MINE)) return true
        }
        return false
    }

    fun magicMethodThatRequestPermissionsIfNotGranted() {
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The request is asynchronous; the caller continues without waiting for the answer.
            // The result is delivered to the activity with request code 647.
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), 647
            )
        }
    }

    /**
     * This is the fallback when the package check fails: it opens the MINE_STORE page with
     * ACTION_VIEW.
     */
    fun magicMethodThatPrepareIntentToOpenPlayStore(): Intent {
        val playIntent = Intent(Intent.ACTION_VIEW)
        playIntent.setData(Uri.parse(MINE_STORE))
        playIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return playIntent
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
