/*
 * Hosts the app's pages in one fragment container. The bottom bar drives the four tab pages:
 * selecting a tab runs its listener, which swaps the container through showFragment. showPage lets
 * other code open a tab the same way, keeping the bar in sync, or open a secondary page directly.
 * While started, the activity listens to the shared BleManager and refreshes the status pill on
 * connect, disconnect, error and each start.
 */
package print.zhishizhishi

import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import print.zhishizhishi.ble.BleManager
import print.zhishizhishi.ui.fragments.BatchPrintFragment
import print.zhishizhishi.ui.fragments.EditorFragment
import print.zhishizhishi.ui.fragments.ExpressFragment
import print.zhishizhishi.ui.fragments.HomeFragment
import print.zhishizhishi.ui.fragments.MoreFragment
import print.zhishizhishi.ui.fragments.PrintFragment
import print.zhishizhishi.ui.fragments.PrintHistoryFragment
import print.zhishizhishi.ui.fragments.SettingsFragment
import print.zhishizhishi.ui.fragments.TemplateFragment

/**
 * 单页竖屏主容器：顶部状态、底部四个 Tab 页面内容直接映射底导。
 * 模板/编辑等为二级 Fragment。
 */
class MainActivity : AppCompatActivity(), BleManager.Listener {

    private lateinit var bleManager: BleManager
    private lateinit var bottomNavigation: BottomNavigationView
    private lateinit var tvStatusPill: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_portrait)

        // Taken from the Application so this screen sees the same connection as other screens.
        bleManager = (application as ByLabelApp).bleManager

        bottomNavigation = findViewById(R.id.bottom_navigation)
        tvStatusPill = findViewById(R.id.tvBleStatusPill)

        bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> showFragment(HomeFragment::class.java)
                R.id.nav_print -> showFragment(PrintFragment::class.java)
                R.id.nav_settings -> showFragment(SettingsFragment::class.java)
                R.id.nav_more -> showFragment(MoreFragment::class.java)
            }
            // Returning true lets the bar highlight the item; an id not matched above is
            // highlighted without changing the page.
            true
        }

        // Runs only on first creation; after recreation the fragment manager restores the
        // container's page itself.
        if (savedInstanceState == null) {
            bottomNavigation.setSelectedItemId(R.id.nav_home)
            showFragment(HomeFragment::class.java)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so the refresh here catches any change made
        // while stopped.
        bleManager.addListener(this)
        updateStatusPill()
    }

    override fun onStop() {
        super.onStop()
        bleManager.removeListener(this)
    }

    override fun onDeviceFound(device: BluetoothDevice) {}

    override fun onConnected() {
        updateStatusPill()
    }

    override fun onDisconnected() {
        updateStatusPill()
    }

    override fun onError(message: String) {
        updateStatusPill()
    }

    /**
     * Tab classes go through the bar, so its listener shows the page and the highlight follows.
     * Secondary classes bypass the bar and leave the previous tab highlighted. Any other class is
     * ignored.
     */
    fun showPage(clazz: Class<out Fragment>) {
        when (clazz) {
            HomeFragment::class.java -> bottomNavigation.setSelectedItemId(R.id.nav_home)
            PrintFragment::class.java -> bottomNavigation.setSelectedItemId(R.id.nav_print)
            SettingsFragment::class.java -> bottomNavigation.setSelectedItemId(R.id.nav_settings)
            MoreFragment::class.java -> bottomNavigation.setSelectedItemId(R.id.nav_more)
            PrintHistoryFragment::class.java,
            TemplateFragment::class.java,
            EditorFragment::class.java,
            ExpressFragment::class.java,
            BatchPrintFragment::class.java -> showFragment(clazz)
        }
    }

    private fun showFragment(clazz: Class<out Fragment>) {
        // The simple class name is the tag, for example PrintFragment, so an instance still held
        // by the manager under that tag is reused.
        val tag = clazz.simpleName
        val fragment = supportFragmentManager.findFragmentByTag(tag) ?: clazz.newInstance()

        // commitAllowingStateLoss does not throw after state is saved, but such a change may be
        // lost if the activity is restored.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(R.id.fragment_container, fragment, tag)
            .commitAllowingStateLoss()
    }

    private fun updateStatusPill() {
        if (bleManager.isConnected()) {
            tvStatusPill.text = getString(R.string.ble_connected)
            tvStatusPill.background = getDrawable(R.drawable.pill_connected)
        } else {
            tvStatusPill.text = getString(R.string.ble_disconnected)
            tvStatusPill.background = getDrawable(R.drawable.pill_disconnected)
        }
    }
}
