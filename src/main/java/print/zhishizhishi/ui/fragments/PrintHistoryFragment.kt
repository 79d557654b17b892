/*
 * Lists saved print history entries, each row showing a thumbnail, a formatted time and a source
 * label, with controls to reopen, delete or clear entries. Data comes only from PrintHistoryStore,
 * which is initialised in onViewCreated before the first read. Every change, whether a clear, a
 * single delete or a resume, goes through refresh. refresh re-reads the whole store, resubmits it
 * to the inner adapter and switches between the list and the empty message. The adapter and its
 * view holder are inner classes, so rows use the fragment's refresh, sourceLabel and timeFormat
 * directly.
 */
package print.zhishizhishi.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import print.zhishizhishi.MainActivity
import print.zhishizhishi.R
import print.zhishizhishi.util.PrintHistoryEntry
import print.zhishizhishi.util.PrintHistoryStore
import print.zhishizhishi.util.SharedImageStore

class PrintHistoryFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvEmpty: TextView
    private lateinit var btnClear: Button
    private lateinit var btnBack: Button
    private val adapter = HistoryAdapter()
    /**
     * One formatter is shared by every row, so all times use the device's default locale and the
     * same pattern.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_print_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before the refresh at the end of this method, because refresh reads from
        // the store.
        PrintHistoryStore.init(requireContext())

        recyclerView = view.findViewById(R.id.rvPrintHistory)
        tvEmpty = view.findViewById(R.id.tvHistoryEmpty)
        btnClear = view.findViewById(R.id.btnClearHistory)
        btnBack = view.findViewById(R.id.btnHistoryBack)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        btnClear.setOnClickListener {
            PrintHistoryStore.clear()
            refresh()
        }

        btnBack.setOnClickListener {
            (activity as? MainActivity)?.showPage(MoreFragment::class.java)
        }

        refresh()
    }

    override fun onResume() {
        super.onResume()
        // The guard keeps refresh from touching the lateinit views before they are assigned.
        // Re-reading the store here shows any changes made since the last refresh.
        if (::recyclerView.isInitialized) {
            refresh()
        }
    }

    private fun refresh() {
        val entries = PrintHistoryStore.getAll()
        adapter.submit(entries)
        val empty = entries.isEmpty()
        // With no entries, the empty message replaces the list and the clear button is disabled,
        // so clearing an empty history is not offered.
        tvEmpty.visibility = if (empty) View.VISIBLE else View.GONE
        recyclerView.visibility = if (empty) View.GONE else View.VISIBLE
        btnClear.isEnabled = !empty
    }

    /**
     * Any type other than the three listed gets the image label; for example "batch" gets the
     * batch string, while "camera" gets the image one.
     */
    private fun sourceLabel(sourceType: String): String {
        return when (sourceType) {
            "editor" -> getString(R.string.history_source_editor)
            "express" -> getString(R.string.history_source_express)
            "batch" -> getString(R.string.history_source_batch)
            else -> getString(R.string.history_source_image)
        }
    }

    private inner class HistoryAdapter : RecyclerView.Adapter<HistoryAdapter.VH>() {
        private val items = mutableListOf<PrintHistoryEntry>()

        /**
         * Replaces the whole list and rebinds every row, with no diffing, so each change redraws
         * all visible rows.
         */
        fun submit(list: List<PrintHistoryEntry>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_print_history, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) = holder.bind(items[position])

        override fun getItemCount(): Int = items.size

        inner class VH(view: View) : RecyclerView.ViewHolder(view) {
            private val ivThumb: ImageView = view.findViewById(R.id.ivHistoryThumb)
            private val tvTime: TextView = view.findViewById(R.id.tvHistoryTime)
            private val tvSource: TextView = view.findViewById(R.id.tvHistorySource)
            private val btnDelete: Button = view.findViewById(R.id.btnDeleteHistory)

            fun bind(entry: PrintHistoryEntry) {
                // The bitmap is decoded again on every bind; a null result is passed straight to
                // the ImageView.
                ivThumb.setImageBitmap(entry.toBitmap())
                tvTime.text = timeFormat.format(Date(entry.timestamp))
                val src = sourceLabel(entry.sourceType)
                // For example, source "express" with labelName "A" gives the express label
                // followed by " · A". A null or empty labelName shows only the source label.
                tvSource.text = if (!entry.labelName.isNullOrEmpty()) {
                    "$src · ${entry.labelName}"
                } else {
                    src
                }

                // Tapping an entry reopens its image on the print page
                itemView.setOnClickListener {
                    // If the entry cannot be decoded, the tap does nothing and the page stays as
                    // it is.
                    val bmp = entry.toBitmap()
                    if (bmp != null) {
                        SharedImageStore.selectedBitmap = bmp
                        // The Uri is cleared so that the bitmap is the only selection left in the
                        // shared store.
                        SharedImageStore.selectedUri = null
                        (activity as? MainActivity)?.showPage(PrintFragment::class.java)
                    }
                }

                btnDelete.setOnClickListener {
                    // After deleting by id, the whole store is re-read rather than removing just
                    // this row.
                    PrintHistoryStore.delete(entry.id)
                    refresh()
                }
            }
        }
    }
}
