/*
 * Gives typed access to the express screen layout: a WebView, two buttons and a status text under
 * a LinearLayout root. Both inflate methods delegate to bind. bind confirms every child exists
 * before building the holder, so a partly matched layout yields an exception instead of null
 * fields. The binding holds references only and sets up no listeners or content.
 */
package print.zhishizhishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import print.zhishizhishi.R;

public final class FragmentExpressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnPrintExpress;

  @NonNull
  public final Button btnSaveExpressToPrint;

  @NonNull
  public final TextView tvExpressStatus;

  @NonNull
  public final WebView webViewExpress;

  /**
   * The two Buttons share a type, so btnPrintExpress and btnSaveExpressToPrint stay correct only
   * while the argument order in bind matches this parameter list.
   */
  private FragmentExpressBinding(@NonNull LinearLayout rootView, @NonNull Button btnPrintExpress,
      @NonNull Button btnSaveExpressToPrint, @NonNull TextView tvExpressStatus,
      @NonNull WebView webViewExpress) {
    this.rootView = rootView;
    this.btnPrintExpress = btnPrintExpress;
    this.btnSaveExpressToPrint = btnSaveExpressToPrint;
    this.tvExpressStatus = tvExpressStatus;
    this.webViewExpress = webViewExpress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExpressBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned detached and receives no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExpressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root. The optional attach is
    // then done manually, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_express, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExpressBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; on the first missing one, breaks out with its id.
    int id;
    missingId: {
      // Order is print button, save button, status text, WebView. If the save button and WebView
      // were both missing, the message would name btnSaveExpressToPrint only.
      id = R.id.btnPrintExpress;
      Button btnPrintExpress = ViewBindings.findChildViewById(rootView, id);
      if (btnPrintExpress == null) {
        break missingId;
      }

      id = R.id.btnSaveExpressToPrint;
      Button btnSaveExpressToPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveExpressToPrint == null) {
        break missingId;
      }

      id = R.id.tvExpressStatus;
      TextView tvExpressStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvExpressStatus == null) {
        break missingId;
      }

      id = R.id.webViewExpress;
      WebView webViewExpress = ViewBindings.findChildViewById(rootView, id);
      if (webViewExpress == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, or this cast throws ClassCastException despite all
      // children being present.
      return new FragmentExpressBinding((LinearLayout) rootView, btnPrintExpress,
          btnSaveExpressToPrint, tvExpressStatus, webViewExpress);
    }
    // Converts the id left by the break into a package:id/name string so the exception names the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
