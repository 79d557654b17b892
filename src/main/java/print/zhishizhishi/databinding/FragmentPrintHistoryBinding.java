/*
 * Binds the fragment_print_history layout, whose root is a LinearLayout, to four typed child
 * views. Inflation flows through bind, which resolves each id in order and throws
 * NullPointerException naming the first absent one. Otherwise it builds the instance through the
 * private constructor with the root cast to LinearLayout. The fields never change after
 * construction.
 */
package print.zhishizhishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import print.zhishizhishi.R;

public final class FragmentPrintHistoryBinding implements ViewBinding {
    /**
     * Unlike the other layouts bound here, the root is a LinearLayout, and getRoot returns it with
     * that type.
     */
    private final LinearLayout rootView;

    public final Button btnClearHistory;
    public final Button btnHistoryBack;
    /**
     * Only the RecyclerView itself is bound; setting its adapter and layout manager is left to the
     * caller.
     */
    public final RecyclerView rvPrintHistory;
    public final TextView tvHistoryEmpty;

    private FragmentPrintHistoryBinding(LinearLayout rootView,
            Button btnClearHistory,
            Button btnHistoryBack,
            RecyclerView rvPrintHistory,
            TextView tvHistoryEmpty) {
        this.rootView = rootView;
        this.btnClearHistory = btnClearHistory;
        this.btnHistoryBack = btnHistoryBack;
        this.rvPrintHistory = rvPrintHistory;
        this.tvHistoryEmpty = tvHistoryEmpty;
    }

    @NonNull
    public static FragmentPrintHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        // Builds a detached tree; with no parent, the root's layout_ attributes are not turned
        // into layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPrintHistoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attach stays false so the returned view is the layout root handed to bind. When
        // attachToParent is true, parent must be non-null for the addView below.
        View root = inflater.inflate(R.layout.fragment_print_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPrintHistoryBinding bind(@NonNull View rootView) {
        // Four lookups run in order and the first null aborts: if rvPrintHistory is missing, the
        // message names it and tvHistoryEmpty is never checked.
        int id;
        id = R.id.btnClearHistory;
        Button btnClearHistory = ViewBindings.findChildViewById(rootView, id);
        if (btnClearHistory == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.btnHistoryBack;
        Button btnHistoryBack = ViewBindings.findChildViewById(rootView, id);
        if (btnHistoryBack == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.rvPrintHistory;
        RecyclerView rvPrintHistory = ViewBindings.findChildViewById(rootView, id);
        if (rvPrintHistory == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvHistoryEmpty;
        TextView tvHistoryEmpty = ViewBindings.findChildViewById(rootView, id);
        if (tvHistoryEmpty == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // A root of another class fails this cast with ClassCastException.
        return new FragmentPrintHistoryBinding((LinearLayout) rootView,
                btnClearHistory,
                btnHistoryBack,
                rvPrintHistory,
                tvHistoryEmpty);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
