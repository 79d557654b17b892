/*
 * Gives typed access to the print-progress dialog layout: a progress bar and two text views, one
 * for a percentage and one for a message. Either inflate method leads to bind. bind checks that
 * all three children exist before building the immutable holder. A missing child ends in an
 * exception that names it.
 */
package print.zhishizhishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import print.zhishizhishi.R;

public final class DialogPrintProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvProgressPercent;

  @NonNull
  public final TextView tvProgressText;

  /**
   * The two TextView parameters share a type, so their argument order in bind is the only thing
   * keeping tvProgressPercent and tvProgressText apart.
   */
  private DialogPrintProgressBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull TextView tvProgressPercent,
      @NonNull TextView tvProgressText) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.tvProgressPercent = tvProgressPercent;
    this.tvProgressText = tvProgressText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrintProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the dialog content is inflated detached, leaving the caller to place it, for
    // instance as a dialog's view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrintProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; a true attachToParent adds the root manually and requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_print_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrintProgressBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; on the first missing one, breaks out with its id.
    int id;
    missingId: {
      // Lookups go progressBar, tvProgressPercent, tvProgressText. If the percent text were
      // absent, the break happens there, and tvProgressText is never searched for.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvProgressPercent;
      TextView tvProgressPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressPercent == null) {
        break missingId;
      }

      id = R.id.tvProgressText;
      TextView tvProgressText = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressText == null) {
        break missingId;
      }

      // Requires the root of dialog_print_progress to be a LinearLayout; otherwise this cast
      // throws ClassCastException.
      return new DialogPrintProgressBinding((LinearLayout) rootView, progressBar,
          tvProgressPercent, tvProgressText);
    }
    // Converts the id left by the break into a package:id/name string for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
