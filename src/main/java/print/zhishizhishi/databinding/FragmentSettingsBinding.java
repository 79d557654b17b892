/*
 * Builds a typed holder for the settings screen's layout, either by inflating it or by taking an
 * already inflated root view. Both inflate overloads end in bind, which looks up each required
 * child by id and only then calls the private constructor, so every public field refers to a real
 * view. If any child is missing, bind throws instead of returning an object. The ScrollView root
 * is kept and handed back by getRoot so it can be placed on screen.
 */
package print.zhishizhishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import print.zhishizhishi.R;

public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * The layout's root view; bind casts its argument to ScrollView and stores it here, and getRoot
   * returns it.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * None of the public fields below is ever null after construction, because bind calls the
   * constructor only after each lookup has succeeded; callers can use them without null checks.
   */
  @NonNull
  public final Button btnApplyCustomMaxWidth;

  @NonNull
  public final Button btnApplyCustomSize;

  @NonNull
  public final Button btnChannelTest;

  @NonNull
  public final Button btnConnectPrinter;

  @NonNull
  public final Button btnSaveSettings;

  @NonNull
  public final LinearLayout customMaxWidthBox;

  @NonNull
  public final LinearLayout customSizeBox;

  @NonNull
  public final EditText etCustomHeight;

  @NonNull
  public final EditText etCustomMaxWidth;

  @NonNull
  public final EditText etCustomWidth;

  @NonNull
  public final SeekBar seekInkDensity;

  @NonNull
  public final SeekBar seekOffsetX;

  @NonNull
  public final SeekBar seekOffsetY;

  @NonNull
  public final Spinner spinnerDensity;

  @NonNull
  public final Spinner spinnerFeedAfter;

  @NonNull
  public final Spinner spinnerImageCmd;

  @NonNull
  public final Spinner spinnerLabelSize;

  @NonNull
  public final Spinner spinnerMaxWidth;

  @NonNull
  public final CheckBox swMirror;

  @NonNull
  public final CheckBox swRotate;

  @NonNull
  public final TextView tvInkDensity;

  @NonNull
  public final TextView tvOffsetX;

  @NonNull
  public final TextView tvOffsetY;

  @NonNull
  public final TextView tvPrinterName;

  /**
   * Private, so instances come only from bind, which has already checked every view; the
   * constructor only stores the references.
   */
  private FragmentSettingsBinding(@NonNull ScrollView rootView, @NonNull Button btnApplyCustomMaxWidth,
      @NonNull Button btnApplyCustomSize, @NonNull Button btnChannelTest,
      @NonNull Button btnConnectPrinter, @NonNull Button btnSaveSettings,
      @NonNull LinearLayout customMaxWidthBox, @NonNull LinearLayout customSizeBox,
      @NonNull EditText etCustomHeight, @NonNull EditText etCustomMaxWidth,
      @NonNull EditText etCustomWidth, @NonNull SeekBar seekInkDensity, @NonNull SeekBar seekOffsetX,
      @NonNull SeekBar seekOffsetY, @NonNull Spinner spinnerDensity,
      @NonNull Spinner spinnerFeedAfter, @NonNull Spinner spinnerImageCmd,
      @NonNull Spinner spinnerLabelSize, @NonNull Spinner spinnerMaxWidth,
      @NonNull CheckBox swMirror, @NonNull CheckBox swRotate, @NonNull TextView tvInkDensity,
      @NonNull TextView tvOffsetX, @NonNull TextView tvOffsetY, @NonNull TextView tvPrinterName) {
    this.rootView = rootView;
    this.btnApplyCustomMaxWidth = btnApplyCustomMaxWidth;
    this.btnApplyCustomSize = btnApplyCustomSize;
    this.btnChannelTest = btnChannelTest;
    this.btnConnectPrinter = btnConnectPrinter;
    this.btnSaveSettings = btnSaveSettings;
    this.customMaxWidthBox = customMaxWidthBox;
    this.customSizeBox = customSizeBox;
    this.etCustomHeight = etCustomHeight;
    this.etCustomMaxWidth = etCustomMaxWidth;
    this.etCustomWidth = etCustomWidth;
    this.seekInkDensity = seekInkDensity;
    this.seekOffsetX = seekOffsetX;
    this.seekOffsetY = seekOffsetY;
    this.spinnerDensity = spinnerDensity;
    this.spinnerFeedAfter = spinnerFeedAfter;
    this.spinnerImageCmd = spinnerImageCmd;
    this.spinnerLabelSize = spinnerLabelSize;
    this.spinnerMaxWidth = spinnerMaxWidth;
    this.swMirror = swMirror;
    this.swRotate = swRotate;
    this.tvInkDensity = tvInkDensity;
    this.tvOffsetX = tvOffsetX;
    this.tvOffsetY = tvOffsetY;
    this.tvPrinterName = tvPrinterName;
  }

  /**
   * Returns the same ScrollView that bind received, so it is the view to add to a container or
   * return from a fragment.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached and the root's XML layout parameters are not
   * resolved against any container.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the inflater returns the layout's own root rather than
    // the parent; the parent is still passed so the root's layout parameters are built for that
    // container type.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // Attaching is done by hand after inflation. attachToParent true therefore requires a non-null
    // parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a required view is missing the exception is thrown while
    // the inflated root is already in the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the resource id of
    // the lookup that failed.
    int id;
    // Each step sets id, then searches the views under rootView. The first null breaks out of the
    // block, skips the constructor and goes to the error path, so later views are not looked up.
    // The order is fixed: if both swMirror and tvOffsetX were absent, the message would name
    // swMirror.
    missingId: {
      id = R.id.btnApplyCustomMaxWidth;
      // The generic result is cast to the declared type at assignment, so a view with this id but
      // a different widget class fails with ClassCastException before the null check.
      Button btnApplyCustomMaxWidth = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyCustomMaxWidth == null) {
        break missingId;
      }

      id = R.id.btnApplyCustomSize;
      Button btnApplyCustomSize = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyCustomSize == null) {
        break missingId;
      }

      id = R.id.btnChannelTest;
      Button btnChannelTest = ViewBindings.findChildViewById(rootView, id);
      if (btnChannelTest == null) {
        break missingId;
      }

      id = R.id.btnConnectPrinter;
      Button btnConnectPrinter = ViewBindings.findChildViewById(rootView, id);
      if (btnConnectPrinter == null) {
        break missingId;
      }

      id = R.id.btnSaveSettings;
      Button btnSaveSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveSettings == null) {
        break missingId;
      }

      id = R.id.customMaxWidthBox;
      LinearLayout customMaxWidthBox = ViewBindings.findChildViewById(rootView, id);
      if (customMaxWidthBox == null) {
        break missingId;
      }

      id = R.id.customSizeBox;
      LinearLayout customSizeBox = ViewBindings.findChildViewById(rootView, id);
      if (customSizeBox == null) {
        break missingId;
      }

      id = R.id.etCustomHeight;
      EditText etCustomHeight = ViewBindings.findChildViewById(rootView, id);
      if (etCustomHeight == null) {
        break missingId;
      }

      id = R.id.etCustomMaxWidth;
      EditText etCustomMaxWidth = ViewBindings.findChildViewById(rootView, id);
      if (etCustomMaxWidth == null) {
        break missingId;
      }

      id = R.id.etCustomWidth;
      EditText etCustomWidth = ViewBindings.findChildViewById(rootView, id);
      if (etCustomWidth == null) {
        break missingId;
      }

      id = R.id.seekInkDensity;
      SeekBar seekInkDensity = ViewBindings.findChildViewById(rootView, id);
      if (seekInkDensity == null) {
        break missingId;
      }

      id = R.id.seekOffsetX;
      SeekBar seekOffsetX = ViewBindings.findChildViewById(rootView, id);
      if (seekOffsetX == null) {
        break missingId;
      }

      id = R.id.seekOffsetY;
      SeekBar seekOffsetY = ViewBindings.findChildViewById(rootView, id);
      if (seekOffsetY == null) {
        break missingId;
      }

      id = R.id.spinnerDensity;
      Spinner spinnerDensity = ViewBindings.findChildViewById(rootView, id);
      if (spinnerDensity == null) {
        break missingId;
      }

      id = R.id.spinnerFeedAfter;
      Spinner spinnerFeedAfter = ViewBindings.findChildViewById(rootView, id);
      if (spinnerFeedAfter == null) {
        break missingId;
      }

      id = R.id.spinnerImageCmd;
      Spinner spinnerImageCmd = ViewBindings.findChildViewById(rootView, id);
      if (spinnerImageCmd == null) {
        break missingId;
      }

      id = R.id.spinnerLabelSize;
      Spinner spinnerLabelSize = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLabelSize == null) {
        break missingId;
      }

      id = R.id.spinnerMaxWidth;
      Spinner spinnerMaxWidth = ViewBindings.findChildViewById(rootView, id);
      if (spinnerMaxWidth == null) {
        break missingId;
      }

      id = R.id.swMirror;
      CheckBox swMirror = ViewBindings.findChildViewById(rootView, id);
      if (swMirror == null) {
        break missingId;
      }

      id = R.id.swRotate;
      CheckBox swRotate = ViewBindings.findChildViewById(rootView, id);
      if (swRotate == null) {
        break missingId;
      }

      id = R.id.tvInkDensity;
      TextView tvInkDensity = ViewBindings.findChildViewById(rootView, id);
      if (tvInkDensity == null) {
        break missingId;
      }

      id = R.id.tvOffsetX;
      TextView tvOffsetX = ViewBindings.findChildViewById(rootView, id);
      if (tvOffsetX == null) {
        break missingId;
      }

      id = R.id.tvOffsetY;
      TextView tvOffsetY = ViewBindings.findChildViewById(rootView, id);
      if (tvOffsetY == null) {
        break missingId;
      }

      id = R.id.tvPrinterName;
      TextView tvPrinterName = ViewBindings.findChildViewById(rootView, id);
      if (tvPrinterName == null) {
        break missingId;
      }

      // Reached only when all 24 lookups found a view. The cast assumes the layout root is a
      // ScrollView; any other root type fails here with ClassCastException.
      return new FragmentSettingsBinding((ScrollView) rootView, btnApplyCustomMaxWidth,
          btnApplyCustomSize, btnChannelTest, btnConnectPrinter, btnSaveSettings, customMaxWidthBox,
          customSizeBox, etCustomHeight, etCustomMaxWidth, etCustomWidth, seekInkDensity,
          seekOffsetX, seekOffsetY, spinnerDensity, spinnerFeedAfter, spinnerImageCmd,
          spinnerLabelSize, spinnerMaxWidth, swMirror, swRotate, tvInkDensity, tvOffsetX, tvOffsetY,
          tvPrinterName);
    }
    // Turns the numeric id into its resource name, in package:type/entry form, so the message
    // names the missing view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing has been constructed at this point, so a caller never receives a partly bound
    // instance; the exception type matches the fields' non-null contract.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
