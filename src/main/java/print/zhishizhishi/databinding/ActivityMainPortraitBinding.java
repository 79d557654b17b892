/*
 * Gives typed access to the portrait main-screen layout: its bottom navigation bar, the frame that
 * hosts content, and a status text. Both inflate methods funnel into bind. bind checks all three
 * children and throws if any is absent, so callers hold either a full binding or nothing.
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

import com.google.android.material.bottomnavigation.BottomNavigationView;

import print.zhishizhishi.R;

public final class ActivityMainPortraitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final TextView tvBleStatusPill;

  private ActivityMainPortraitBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull FrameLayout fragmentContainer,
      @NonNull TextView tvBleStatusPill) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.fragmentContainer = fragmentContainer;
    this.tvBleStatusPill = tvBleStatusPill;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainPortraitBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the root carries no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainPortraitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false in the inflater call and is done manually afterwards, so a true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_main_portrait, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainPortraitBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; on the first missing one, breaks out with its id.
    int id;
    missingId: {
      // The checks run bottom navigation, then container, then status text. If both
      // fragment_container and tvBleStatusPill were missing, the break would occur at the
      // container and the message would name only fragment_container.
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.tvBleStatusPill;
      TextView tvBleStatusPill = ViewBindings.findChildViewById(rootView, id);
      if (tvBleStatusPill == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, otherwise this cast throws ClassCastException
      // after the children were found.
      return new ActivityMainPortraitBinding((LinearLayout) rootView, bottomNavigation,
          fragmentContainer, tvBleStatusPill);
    }
    // The numeric id becomes its package:id/name resource string, so the exception names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
