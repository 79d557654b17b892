package print.zhishizhishi

import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import print.zhishizhishi.ui.fragments.HomeFragment
import print.zhishizhishi.ui.fragments.MoreFragment
import print.zhishizhishi.ui.fragments.PrintFragment
import print.zhishizhishi.ui.fragments.SettingsFragment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnHomeAndSwitchesTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(4, nav.menu.size())
        assertEquals(activity.getString(R.string.ble_disconnected), activity.findViewById<TextView>(R.id.tvBleStatusPill).text)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment)
        for ((item, page) in listOf(R.id.nav_print to PrintFragment::class.java, R.id.nav_settings to SettingsFragment::class.java,
            R.id.nav_more to MoreFragment::class.java, R.id.nav_home to HomeFragment::class.java)) {
            nav.selectedItemId = item
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(page, activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.javaClass)
        }
    }
}
