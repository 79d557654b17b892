package print.zhishizhishi

import android.view.LayoutInflater
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import print.zhishizhishi.databinding.ActivityDeviceConnectionBinding
import print.zhishizhishi.databinding.ActivityMainPortraitBinding
import print.zhishizhishi.databinding.DialogPrintProgressBinding
import print.zhishizhishi.databinding.FragmentBatchPrintBinding
import print.zhishizhishi.databinding.FragmentEditorBinding
import print.zhishizhishi.databinding.FragmentExpressBinding
import print.zhishizhishi.databinding.FragmentHomeBinding
import print.zhishizhishi.databinding.FragmentImagePrintBinding
import print.zhishizhishi.databinding.FragmentMoreBinding
import print.zhishizhishi.databinding.FragmentPrintBinding
import print.zhishizhishi.databinding.FragmentPrintHistoryBinding
import print.zhishizhishi.databinding.FragmentSettingsBinding
import print.zhishizhishi.databinding.FragmentTemplateBinding
import print.zhishizhishi.databinding.ItemPrintHistoryBinding
import print.zhishizhishi.ui.fragments.BatchPrintFragment
import print.zhishizhishi.ui.fragments.EditorFragment
import print.zhishizhishi.ui.fragments.ExpressFragment
import print.zhishizhishi.ui.fragments.HomeFragment
import print.zhishizhishi.ui.fragments.MoreFragment
import print.zhishizhishi.ui.fragments.PrintFragment
import print.zhishizhishi.ui.fragments.PrintHistoryFragment
import print.zhishizhishi.ui.fragments.SettingsFragment
import print.zhishizhishi.ui.fragments.TemplateFragment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)

    private fun page() = main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.javaClass
    private fun pill() = main.findViewById<TextView>(R.id.tvBleStatusPill).text.toString()

    @Before
    fun setUp() {
        resetStores()
        idleMain()
    }

    @Test
    fun startsOnHomeAndEachTabShowsItsPage() {
        assertEquals(4, nav.menu.size())
        assertEquals(main.getString(R.string.ble_disconnected), pill())
        assertEquals(HomeFragment::class.java, page())
        for ((item, page) in listOf(R.id.nav_print to PrintFragment::class.java, R.id.nav_settings to SettingsFragment::class.java,
            R.id.nav_more to MoreFragment::class.java, R.id.nav_home to HomeFragment::class.java)) {
            nav.selectedItemId = item
            idleMain()
            assertEquals(page, page())
        }
    }

    @Test
    fun showPageReachesTabsAndSecondaryPages() {
        main.showPage(SettingsFragment::class.java)
        idleMain()
        assertEquals(SettingsFragment::class.java, page())
        assertEquals(R.id.nav_settings, nav.selectedItemId)
        for (secondary in listOf(PrintHistoryFragment::class.java, TemplateFragment::class.java, EditorFragment::class.java,
            ExpressFragment::class.java, BatchPrintFragment::class.java)) {
            main.showPage(secondary)
            idleMain()
            assertEquals(secondary, page())
            assertEquals(R.id.nav_settings, nav.selectedItemId)
        }
    }

    @Test
    fun moreEntriesOpenTheirPages() {
        for ((entry, page) in listOf(R.id.itemExpress to ExpressFragment::class.java, R.id.itemEditor to EditorFragment::class.java,
            R.id.itemTemplate to TemplateFragment::class.java, R.id.itemPrintHistory to PrintHistoryFragment::class.java,
            R.id.itemBatchPrint to BatchPrintFragment::class.java)) {
            nav.selectedItemId = R.id.nav_more
            idleMain()
            main.findViewById<android.view.View>(entry).performClick()
            idleMain()
            assertEquals(page, page())
        }
    }

    @Test
    fun pillFollowsTheConnection() {
        val printer = FakePrinter.connected()
        assertEquals(main.getString(R.string.ble_connected), pill())
        printer.dropLink()
        assertEquals(main.getString(R.string.ble_disconnected), pill())
    }

    @Test
    fun everyLayoutInflatesThroughItsBinding() {
        val inflater = LayoutInflater.from(main)
        for (binding in listOf(ActivityDeviceConnectionBinding::class.java, ActivityMainPortraitBinding::class.java,
            DialogPrintProgressBinding::class.java, FragmentBatchPrintBinding::class.java, FragmentEditorBinding::class.java,
            FragmentExpressBinding::class.java, FragmentHomeBinding::class.java, FragmentImagePrintBinding::class.java,
            FragmentMoreBinding::class.java, FragmentPrintBinding::class.java, FragmentPrintHistoryBinding::class.java,
            FragmentSettingsBinding::class.java, FragmentTemplateBinding::class.java, ItemPrintHistoryBinding::class.java)) {
            // bind() throws when a view is missing, and the root cast fails on a wrong root type.
            binding.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater) as ViewBinding
        }
    }
}
