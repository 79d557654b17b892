/*
 * Binds the fragment_more layout, a ScrollView under which five LinearLayout items are found by
 * id, to typed fields. The inflate methods create the view tree and delegate to bind. bind
 * resolves the items one by one, throws NullPointerException naming the first missing id, and
 * passes the results to the private constructor. Callers then read the final fields and getRoot.
 */
package print.zhishizhishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import print.zhishizhishi.R;

public final class FragmentMoreBinding implements ViewBinding {
    private final ScrollView rootView;

    /**
     * Each item is typed as LinearLayout, so a view of another class under the same id makes the
     * lookup in bind throw ClassCastException.
     */
    public final LinearLayout itemBatchPrint;
    public final LinearLayout itemEditor;
    public final LinearLayout itemExpress;
    public final LinearLayout itemPrintHistory;
    public final LinearLayout itemTemplate;

    /**
     * All fields are assigned here exactly once; the constructor is private, so bind is the only
     * way to get an instance.
     */
    private FragmentMoreBinding(ScrollView rootView,
            LinearLayout itemBatchPrint,
            LinearLayout itemEditor,
            LinearLayout itemExpress,
            LinearLayout itemPrintHistory,
            LinearLayout itemTemplate) {
        this.rootView = rootView;
        this.itemBatchPrint = itemBatchPrint;
        this.itemEditor = itemEditor;
        this.itemExpress = itemExpress;
        this.itemPrintHistory = itemPrintHistory;
        this.itemTemplate = itemTemplate;
    }

    @NonNull
    public static FragmentMoreBinding inflate(@NonNull LayoutInflater inflater) {
        // Gives a detached tree without parent layout params; attaching it is up to the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMoreBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating against parent with attach false keeps the returned view as the layout root,
        // which bind needs. Attachment, if requested, happens next through addView.
        View root = inflater.inflate(R.layout.fragment_more, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMoreBinding bind(@NonNull View rootView) {
        // Lookups stop at the first null: with itemEditor and itemTemplate both absent, only
        // itemEditor is reported and no binding is built.
        int id;
        id = R.id.itemBatchPrint;
        LinearLayout itemBatchPrint = ViewBindings.findChildViewById(rootView, id);
        if (itemBatchPrint == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.itemEditor;
        LinearLayout itemEditor = ViewBindings.findChildViewById(rootView, id);
        if (itemEditor == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.itemExpress;
        LinearLayout itemExpress = ViewBindings.findChildViewById(rootView, id);
        if (itemExpress == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.itemPrintHistory;
        LinearLayout itemPrintHistory = ViewBindings.findChildViewById(rootView, id);
        if (itemPrintHistory == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.itemTemplate;
        LinearLayout itemTemplate = ViewBindings.findChildViewById(rootView, id);
        if (itemTemplate == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The root's class is not checked until here, so a non-ScrollView root fails only after
        // the five item lookups.
        return new FragmentMoreBinding((ScrollView) rootView,
                itemBatchPrint,
                itemEditor,
                itemExpress,
                itemPrintHistory,
                itemTemplate);
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
