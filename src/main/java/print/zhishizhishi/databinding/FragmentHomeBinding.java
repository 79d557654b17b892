/*
 * Binds the fragment_home layout to typed view references so callers avoid repeated findViewById
 * lookups. Both inflate overloads build the layout and hand its root to bind. bind resolves the
 * nine child views by id and throws on the first one that is missing. Only then does it build the
 * holder through the private constructor. The final fields are written once and only read
 * afterwards, and getRoot exposes the ScrollView at the top of the layout.
 */
package print.zhishizhishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import print.zhishizhishi.R;

public final class FragmentHomeBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, whose ScrollView return type spares callers a cast
     * from View.
     */
    private final ScrollView rootView;

    /**
     * Two of the button-named views are typed as TextView, so callers get only TextView methods on
     * them without a cast, even if the layout declares a subclass.
     */
    public final TextView btnHomeClearLog;
    public final TextView btnHomeDebug;
    public final Button btnHomeGoPrint;
    public final Button btnHomeSelectImage;
    public final ImageView homePreview;
    public final ProgressBar homeProgressBar;
    public final TextView tvHomeLogs;
    public final TextView tvHomePlaceholder;
    public final TextView tvHomeSizeHint;

    /**
     * Private, so every instance comes from bind, which has already rejected any null reference.
     */
    private FragmentHomeBinding(ScrollView rootView,
            TextView btnHomeClearLog,
            TextView btnHomeDebug,
            Button btnHomeGoPrint,
            Button btnHomeSelectImage,
            ImageView homePreview,
            ProgressBar homeProgressBar,
            TextView tvHomeLogs,
            TextView tvHomePlaceholder,
            TextView tvHomeSizeHint) {
        this.rootView = rootView;
        this.btnHomeClearLog = btnHomeClearLog;
        this.btnHomeDebug = btnHomeDebug;
        this.btnHomeGoPrint = btnHomeGoPrint;
        this.btnHomeSelectImage = btnHomeSelectImage;
        this.homePreview = homePreview;
        this.homeProgressBar = homeProgressBar;
        this.tvHomeLogs = tvHomeLogs;
        this.tvHomePlaceholder = tvHomePlaceholder;
        this.tvHomeSizeHint = tvHomeSizeHint;
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is used only to derive layout params, and attach is always false here.
        // Attaching is done below by addView so that bind receives the inflated root, not the
        // parent that inflate would return when attaching.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        // Passing true with a null parent reaches addView on null and throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHomeBinding bind(@NonNull View rootView) {
        // One id variable is reused so each failure message names the resource being looked up.
        // The checks run in field order, so if both btnHomeDebug and tvHomeLogs are absent, only
        // btnHomeDebug is reported.
        int id;
        id = R.id.btnHomeClearLog;
        // The generic lookup takes its type from the assignment: a view of another class under
        // this id throws ClassCastException, while an absent one yields null.
        TextView btnHomeClearLog = ViewBindings.findChildViewById(rootView, id);
        if (btnHomeClearLog == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.btnHomeDebug;
        TextView btnHomeDebug = ViewBindings.findChildViewById(rootView, id);
        if (btnHomeDebug == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.btnHomeGoPrint;
        Button btnHomeGoPrint = ViewBindings.findChildViewById(rootView, id);
        if (btnHomeGoPrint == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.btnHomeSelectImage;
        Button btnHomeSelectImage = ViewBindings.findChildViewById(rootView, id);
        if (btnHomeSelectImage == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.homePreview;
        ImageView homePreview = ViewBindings.findChildViewById(rootView, id);
        if (homePreview == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.homeProgressBar;
        ProgressBar homeProgressBar = ViewBindings.findChildViewById(rootView, id);
        if (homeProgressBar == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvHomeLogs;
        TextView tvHomeLogs = ViewBindings.findChildViewById(rootView, id);
        if (tvHomeLogs == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvHomePlaceholder;
        TextView tvHomePlaceholder = ViewBindings.findChildViewById(rootView, id);
        if (tvHomePlaceholder == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tvHomeSizeHint;
        TextView tvHomeSizeHint = ViewBindings.findChildViewById(rootView, id);
        if (tvHomeSizeHint == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The cast assumes the layout root is a ScrollView; any other root throws
        // ClassCastException after all nine lookups have passed.
        return new FragmentHomeBinding((ScrollView) rootView,
                btnHomeClearLog,
                btnHomeDebug,
                btnHomeGoPrint,
                btnHomeSelectImage,
                homePreview,
                homeProgressBar,
                tvHomeLogs,
                tvHomePlaceholder,
                tvHomeSizeHint);
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
