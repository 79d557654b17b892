/*
 * Binds the fragment_print layout to eight typed view references. The inflate overloads produce
 * the tree and call bind. bind checks every id in declaration order, throws on the first one that
 * cannot be found, and otherwise fills the private constructor. Beyond these final references,
 * nothing is shared; what the views do is left to the caller.
 */
package print.zhishizhishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import print.zhishizhishi.R;

public final class FragmentPrintBinding implements ViewBinding {
    /**
     * Held privately and returned by getRoot with its ScrollView type.
     */
    private final ScrollView rootView;

    public final Button btnPrintBatch;
    public final Button btnPrintHold;
    public final Button btnPrintOnce;
    /**
     * The two EditText fields give back raw user text; the binding does no conversion, so callers
     * must handle any parsing themselves, including empty input.
     */
    public final EditText etPrintCopies;
    public final EditText etPrintInterval;
    public final ImageView printPreview;
    public final ProgressBar printProgressBar;
    public final TextView tvPrintPlaceholder;

    /**
     * Only bind calls this, after all eight lookups have returned non-null views.
     */
    private FragmentPrintBinding(ScrollView rootView,
            Button btnPrintBatch,
            Button btnPrintHold,
            Button btnPrintOnce,
            EditText etPrintCopies,
            EditText etPrintInterval,
            ImageView printPreview,
            ProgressBar printProgressBar,
            TextView tvPrintPlaceholder) {
        this.rootView = rootView;
        this.btnPrintBatch = btnPrintBatch;
        this.btnPrintHold = btnPrintHold;
        this.btnPrintOnce = btnPrintOnce;
        this.etPrintCopies = etPrintCopies;
        this.etPrintInterval = etPrintInterval;
        this.printPreview = printPreview;
        this.printProgressBar = printProgressBar;
        this.tvPrintPlaceholder = tvPrintPlaceholder;
    }

    @NonNull
    public static FragmentPrintBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attachment, so the caller receives a detached root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPrintBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Supplying parent while passing false lets the inflater build layout params for the root
        // without attaching it. bind depends on getting the root back rather than the parent.
        View root = inflater.inflate(R.layout.fragment_print, parent, false);
        // attachToParent true with a null parent ends in a NullPointerException from addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPrintBinding bind(@NonNull View rootView) {
        // The shared id variable holds the id currently being resolved. For example, if
        // etPrintInterval is the first view not found, getResourceName in the message reports its
        // name.
        int id;
        id = R.id.btnPrintBatch;
        Button btnPrintBatch = ViewBindings.findChildViewById(rootView, id);
        if (btnPrintBatch == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.btnPrintHold;
        Button btnPrintHold = ViewBindings.findChildViewById(rootView, id);
        if (btnPrintHold == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.btnPrintOnce;
        Button btnPrintOnce = ViewBindings.findChildViewById(rootView, id);
        if (btnPrintOnce == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.etPrintCopies;
        // The expected type comes from the assignment target, so a plain TextView placed under
        // this id throws ClassCastException instead of returning null.
        EditText etPrintCopies = ViewBindings.findChildViewById(rootView, id);
        if (etPrintCopies == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.etPrintInterval;
        EditText etPrintInterval = ViewBindings.findChildViewById(rootView, id);
        if (etPrintInterval == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.printPreview;
        ImageView printPreview = ViewBindings.findChildViewById(rootView, id);
        if (printPreview == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.printProgressBar;
        ProgressBar printProgressBar = ViewBindings.findChildViewById(rootView, id);
        if (printProgressBar == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvPrintPlaceholder;
        TextView tvPrintPlaceholder = ViewBindings.findChildViewById(rootView, id);
        if (tvPrintPlaceholder == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // Casting to ScrollView is the last check; a root of a different class throws here.
        return new FragmentPrintBinding((ScrollView) rootView,
                btnPrintBatch,
                btnPrintHold,
                btnPrintOnce,
                etPrintCopies,
                etPrintInterval,
                printPreview,
                printProgressBar,
                tvPrintPlaceholder);
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
