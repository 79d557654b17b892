/*
 * Gives typed access to the editor screen layout: a WebView, print and save buttons, and a status
 * text under a LinearLayout root. Both inflate methods end in bind. bind verifies the four
 * children and then stores them in final fields. What the WebView loads and what the buttons do is
 * left to the code that holds this binding.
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

public final class FragmentEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnEditorPrint;

  @NonNull
  public final Button btnEditorSave;

  @NonNull
  public final TextView tvEditorStatus;

  @NonNull
  public final WebView webViewEditor;

  /**
   * The two Button parameters share a type; only their position in bind's call keeps
   * btnEditorPrint and btnEditorSave from being swapped.
   */
  private FragmentEditorBinding(@NonNull LinearLayout rootView, @NonNull Button btnEditorPrint,
      @NonNull Button btnEditorSave, @NonNull TextView tvEditorStatus,
      @NonNull WebView webViewEditor) {
    this.rootView = rootView;
    this.btnEditorPrint = btnEditorPrint;
    this.btnEditorSave = btnEditorSave;
    this.tvEditorStatus = tvEditorStatus;
    this.webViewEditor = webViewEditor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the returned root is detached and unsized by any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; a true attachToParent triggers a manual addView and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; on the first missing one, breaks out with its id.
    int id;
    missingId: {
      // Checks run print button, save button, status text, then WebView. If only webViewEditor
      // were missing, the first three lookups succeed and the break happens on the last one.
      id = R.id.btnEditorPrint;
      Button btnEditorPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnEditorPrint == null) {
        break missingId;
      }

      id = R.id.btnEditorSave;
      Button btnEditorSave = ViewBindings.findChildViewById(rootView, id);
      if (btnEditorSave == null) {
        break missingId;
      }

      id = R.id.tvEditorStatus;
      TextView tvEditorStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvEditorStatus == null) {
        break missingId;
      }

      id = R.id.webViewEditor;
      WebView webViewEditor = ViewBindings.findChildViewById(rootView, id);
      if (webViewEditor == null) {
        break missingId;
      }

      // Needs the layout root to be a LinearLayout; any other type fails this cast with
      // ClassCastException.
      return new FragmentEditorBinding((LinearLayout) rootView, btnEditorPrint, btnEditorSave,
          tvEditorStatus, webViewEditor);
    }
    // Turns the id left from the break into a package:id/name string for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
