/*
 * Shows a menu of entries, and each tap asks the hosting MainActivity to switch to the page for
 * that entry, named by its fragment class. The screen keeps no state of its own. Which page is
 * shown, and how, is left to MainActivity.showPage.
 */
package print.zhishizhishi.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import print.zhishizhishi.MainActivity
import print.zhishizhishi.R

class MoreFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The safe cast makes taps do nothing when the host is not a MainActivity, or when the
        // fragment has no activity, since no crash is raised.
        view.findViewById<View>(R.id.itemExpress).setOnClickListener {
            (activity as? MainActivity)?.showPage(ExpressFragment::class.java)
        }
        view.findViewById<View>(R.id.itemEditor).setOnClickListener {
            (activity as? MainActivity)?.showPage(EditorFragment::class.java)
        }
        view.findViewById<View>(R.id.itemTemplate).setOnClickListener {
            (activity as? MainActivity)?.showPage(TemplateFragment::class.java)
        }

        view.findViewById<View>(R.id.itemPrintHistory).setOnClickListener {
            (activity as? MainActivity)?.showPage(PrintHistoryFragment::class.java)
        }

        view.findViewById<View>(R.id.itemBatchPrint).setOnClickListener {
            (activity as? MainActivity)?.showPage(BatchPrintFragment::class.java)
        }
    }
}
