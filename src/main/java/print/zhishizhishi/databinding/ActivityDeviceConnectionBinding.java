/*
 * Gives typed access to the views of the device-connection layout: two buttons, a device list, a
 * recent-devices strip inside a horizontal scroller, and two status texts. Both inflate methods
 * end in bind, and bind can also be called on a root inflated elsewhere. bind resolves every child
 * once and then stores the references in final fields. The result is either a complete binding or
 * an exception, never a partly filled object.
 */
package print.zhishizhishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import print.zhishizhishi.R;

public final class ActivityDeviceConnectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDeviceDisconnect;

  @NonNull
  public final Button btnDeviceScan;

  @NonNull
  public final LinearLayout llRecentDevices;

  @NonNull
  public final ListView lvDevices;

  @NonNull
  public final HorizontalScrollView svRecentDevices;

  @NonNull
  public final TextView tvDeviceStatus;

  @NonNull
  public final TextView tvRecentTitle;

  /**
   * Only bind calls this, and it does so after every lookup has succeeded. The two Button and two
   * TextView parameters share types, so swapping them in the call would compile and silently cross
   * the fields.
   */
  private ActivityDeviceConnectionBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnDeviceDisconnect, @NonNull Button btnDeviceScan,
      @NonNull LinearLayout llRecentDevices, @NonNull ListView lvDevices,
      @NonNull HorizontalScrollView svRecentDevices, @NonNull TextView tvDeviceStatus,
      @NonNull TextView tvRecentTitle) {
    this.rootView = rootView;
    this.btnDeviceDisconnect = btnDeviceDisconnect;
    this.btnDeviceScan = btnDeviceScan;
    this.llRecentDevices = llRecentDevices;
    this.lvDevices = lvDevices;
    this.svRecentDevices = svRecentDevices;
    this.tvDeviceStatus = tvDeviceStatus;
    this.tvRecentTitle = tvRecentTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and stays detached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the inflater returns the layout's own root rather than the
    // parent. Attaching then happens by hand, which means parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_device_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceConnectionBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; on the first missing one, breaks out with its id.
    int id;
    missingId: {
      // id is reassigned before each lookup, so after a break it still holds the id of the view
      // that was not found.
      id = R.id.btnDeviceDisconnect;
      Button btnDeviceDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceDisconnect == null) {
        break missingId;
      }

      id = R.id.btnDeviceScan;
      Button btnDeviceScan = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceScan == null) {
        break missingId;
      }

      id = R.id.llRecentDevices;
      LinearLayout llRecentDevices = ViewBindings.findChildViewById(rootView, id);
      if (llRecentDevices == null) {
        break missingId;
      }

      id = R.id.lvDevices;
      ListView lvDevices = ViewBindings.findChildViewById(rootView, id);
      if (lvDevices == null) {
        break missingId;
      }

      id = R.id.svRecentDevices;
      HorizontalScrollView svRecentDevices = ViewBindings.findChildViewById(rootView, id);
      if (svRecentDevices == null) {
        break missingId;
      }

      id = R.id.tvDeviceStatus;
      TextView tvDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceStatus == null) {
        break missingId;
      }

      id = R.id.tvRecentTitle;
      TextView tvRecentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentTitle == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout; any other root type fails this cast with
      // ClassCastException, even though all seven children were found.
      return new ActivityDeviceConnectionBinding((LinearLayout) rootView, btnDeviceDisconnect,
          btnDeviceScan, llRecentDevices, lvDevices, svRecentDevices, tvDeviceStatus, tvRecentTitle);
    }
    // Reached only through a break. If btnDeviceScan is absent, for example, the message ends in a
    // name of the form package:id/btnDeviceScan. When several views are missing, only the first in
    // checking order is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
