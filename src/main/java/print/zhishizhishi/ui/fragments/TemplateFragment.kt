/*
 * Offers seven fixed label templates plus a back button. Picking a template writes its string key
 * into SharedImageStore.pendingTemplate and then shows the editor page through MainActivity. That
 * key is the only data this page passes on.
 */
package print.zhishizhishi.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import print.zhishizhishi.MainActivity
import print.zhishizhishi.R
import print.zhishizhishi.util.SharedImageStore

class TemplateFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_template, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each tile maps to a fixed key string, so a template key not listed here cannot be chosen
        // from this page.
        view.findViewById<View>(R.id.tplBlank).setOnClickListener { select("blank") }
        view.findViewById<View>(R.id.tplLogistics).setOnClickListener { select("logistics") }
        view.findViewById<View>(R.id.tplExpress).setOnClickListener { select("express") }
        view.findViewById<View>(R.id.tplPrice).setOnClickListener { select("price") }
        view.findViewById<View>(R.id.tplAsset).setOnClickListener { select("asset") }
        view.findViewById<View>(R.id.tplExpiry).setOnClickListener { select("expiry") }
        view.findViewById<View>(R.id.tplShelf).setOnClickListener { select("shelf") }
        view.findViewById<View>(R.id.btnTemplateBack).setOnClickListener {
            (activity as? MainActivity)?.showPage(MoreFragment::class.java)
        }
    }

    // Stores the chosen template for the editor and switches to it
    private fun select(key: String) {
        // The key is stored before the page switch, so it is already set when the editor is shown.
        // A later pick overwrites the earlier key.
        SharedImageStore.pendingTemplate = key
        (activity as? MainActivity)?.showPage(EditorFragment::class.java)
    }
}
