/*
 * Wraps the views of the activity_main_landscape layout: a LinearLayout root holding a fragment
 * container, a navigation rail and a status text view. The inflate methods build the view tree and
 * hand its root to bind, which finds each child by id and returns a binding that exposes them as
 * final fields. A missing child makes bind throw instead of returning a partial binding.
 */
package print.zhishizhishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigationrail.NavigationRailView;

import print.zhishizhishi.R;

public final class ActivityMainLandscapeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final NavigationRailView navigationRail;

  @NonNull
  public final TextView tvBleStatusPill;

  private ActivityMainLandscapeBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull NavigationRailView navigationRail,
      @NonNull TextView tvBleStatusPill) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.navigationRail = navigationRail;
    this.tvBleStatusPill = tvBleStatusPill;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainLandscapeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters from the layout file are not applied, and the
    // view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainLandscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding by hand keeps the layout root itself as the view passed to
    // bind. When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_main_landscape, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainLandscapeBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id of the first view that was not found.
    int id;
    // Each lookup sets id before searching, so a break leaves the id of the first missing view for
    // the error message.
    missingId: {
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.navigation_rail;
      NavigationRailView navigationRail = ViewBindings.findChildViewById(rootView, id);
      if (navigationRail == null) {
        break missingId;
      }

      id = R.id.tvBleStatusPill;
      TextView tvBleStatusPill = ViewBindings.findChildViewById(rootView, id);
      if (tvBleStatusPill == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ActivityMainLandscapeBinding((LinearLayout) rootView, fragmentContainer,
          navigationRail, tvBleStatusPill);
    }
    // getResourceName turns the numeric id into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
