/*
 * Binds the fragment_image_print layout to six typed view references. Either inflate overload
 * produces the root and passes it to bind. bind looks up each child by id in field order, throws
 * on the first one absent, and only then builds the holder with the root cast to ScrollView. The
 * fields are final and public, written once in the private constructor.
 */
package print.zhishizhishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import print.zhishizhishi.R;

public final class FragmentImagePrintBinding implements ViewBinding {
    /**
     * Returned by getRoot as a ScrollView, which matches the cast made in bind.
     */
    private final ScrollView rootView;

    public final Button btnDisconnect;
    public final Button btnPrint;
    public final Button btnScan;
    public final Button btnSelectImage;
    public final ImageView imagePreview;
    public final TextView tvStatus;

    /**
     * Reached only from bind after every lookup has succeeded, so callers never see a null field.
     */
    private FragmentImagePrintBinding(ScrollView rootView,
            Button btnDisconnect,
            Button btnPrint,
            Button btnScan,
            Button btnSelectImage,
            ImageView imagePreview,
            TextView tvStatus) {
        this.rootView = rootView;
        this.btnDisconnect = btnDisconnect;
        this.btnPrint = btnPrint;
        this.btnScan = btnScan;
        this.btnSelectImage = btnSelectImage;
        this.imagePreview = imagePreview;
        this.tvStatus = tvStatus;
    }

    @NonNull
    public static FragmentImagePrintBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for a detached inflation with no parent; the caller must add the result to a
        // hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentImagePrintBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attach is forced to false so the returned view is the layout root. When attachToParent
        // is true, the root is added to parent afterwards, so parent must not be null.
        View root = inflater.inflate(R.layout.fragment_image_print, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentImagePrintBinding bind(@NonNull View rootView) {
        // Each step sets id before the lookup so the exception text can turn the id back into its
        // resource name, such as the entry for btnScan when that button is missing.
        int id;
        id = R.id.btnDisconnect;
        Button btnDisconnect = ViewBindings.findChildViewById(rootView, id);
        if (btnDisconnect == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.btnPrint;
        Button btnPrint = ViewBindings.findChildViewById(rootView, id);
        if (btnPrint == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.btnScan;
        Button btnScan = ViewBindings.findChildViewById(rootView, id);
        if (btnScan == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.btnSelectImage;
        Button btnSelectImage = ViewBindings.findChildViewById(rootView, id);
        if (btnSelectImage == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.imagePreview;
        ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
        if (imagePreview == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvStatus;
        TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
        if (tvStatus == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // A root that is not a ScrollView fails this cast with ClassCastException even though all
        // six children were found.
        return new FragmentImagePrintBinding((ScrollView) rootView,
                btnDisconnect,
                btnPrint,
                btnScan,
                btnSelectImage,
                imagePreview,
                tvStatus);
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
