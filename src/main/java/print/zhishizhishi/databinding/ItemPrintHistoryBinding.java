/*
 * Builds a typed holder for a single print-history row, with a delete button, a thumbnail image
 * and two text views under a LinearLayout root. The inflate overloads inflate the row layout and
 * pass it to bind. bind checks each child by id and constructs the holder only if all four exist;
 * otherwise it throws with the name of the missing id.
 */
package print.zhishizhishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import print.zhishizhishi.R;

public final class ItemPrintHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDeleteHistory;

  @NonNull
  public final ImageView ivHistoryThumb;

  @NonNull
  public final TextView tvHistorySource;

  @NonNull
  public final TextView tvHistoryTime;

  /**
   * Private and reached only from bind after every lookup succeeded, so all four fields are
   * non-null.
   */
  private ItemPrintHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnDeleteHistory, @NonNull ImageView ivHistoryThumb,
      @NonNull TextView tvHistorySource, @NonNull TextView tvHistoryTime) {
    this.rootView = rootView;
    this.btnDeleteHistory = btnDeleteHistory;
    this.ivHistoryThumb = ivHistoryThumb;
    this.tvHistorySource = tvHistorySource;
    this.tvHistoryTime = tvHistoryTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPrintHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPrintHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the row's own root instead of the parent. The parent is still used for
    // layout parameters, and the manual attach below needs it to be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_print_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPrintHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first null; id then holds that view's id for
    // the message.
    missingId: {
      id = R.id.btnDeleteHistory;
      Button btnDeleteHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteHistory == null) {
        break missingId;
      }

      id = R.id.ivHistoryThumb;
      ImageView ivHistoryThumb = ViewBindings.findChildViewById(rootView, id);
      if (ivHistoryThumb == null) {
        break missingId;
      }

      id = R.id.tvHistorySource;
      TextView tvHistorySource = ViewBindings.findChildViewById(rootView, id);
      if (tvHistorySource == null) {
        break missingId;
      }

      id = R.id.tvHistoryTime;
      TextView tvHistoryTime = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryTime == null) {
        break missingId;
      }

      // The cast requires the row's root to be a LinearLayout; another type fails with
      // ClassCastException.
      return new ItemPrintHistoryBinding((LinearLayout) rootView, btnDeleteHistory, ivHistoryThumb,
          tvHistorySource, tvHistoryTime);
    }
    // Resolves the id to its resource name so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
