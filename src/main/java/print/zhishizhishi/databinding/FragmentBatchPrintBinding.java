/*
 * Gives typed access to the batch-print screen. That screen has a progress bar, four buttons, two
 * check boxes, four text inputs, an image preview, two spinners and four text views, all inside a
 * ScrollView root. Either inflate method leads to bind. bind resolves the eighteen children one
 * after another, stopping at the first missing one. Once built, the holder only exposes final
 * references. Reading input, filling spinners and updating texts is left to the code that owns the
 * binding, since nothing here touches view state.
 */
package print.zhishizhishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import print.zhishizhishi.R;

public final class FragmentBatchPrintBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ProgressBar batchProgressBar;

  @NonNull
  public final Button btnBatchBack;

  @NonNull
  public final Button btnBatchPreview;

  @NonNull
  public final Button btnBatchPrint;

  @NonNull
  public final Button btnBatchSelectFile;

  @NonNull
  public final CheckBox cbBatchFlatten;

  @NonNull
  public final CheckBox cbBatchSkipHeader;

  /**
   * The four EditText fields are exposed as raw views; this class does no parsing, range checks or
   * defaulting of their text, so callers must handle empty or malformed input themselves.
   */
  @NonNull
  public final EditText etBatchFontScale;

  @NonNull
  public final EditText etBatchItemsPerLabel;

  @NonNull
  public final EditText etBatchPaddingScale;

  @NonNull
  public final EditText etBatchRatio;

  @NonNull
  public final ImageView ivBatchPreview;

  /**
   * Spinner adapters are not set here; both spinners come out of bind with whatever the layout
   * file defines.
   */
  @NonNull
  public final Spinner spinnerBatchAlign;

  @NonNull
  public final Spinner spinnerBatchTemplate;

  @NonNull
  public final TextView tvBatchDataPreview;

  @NonNull
  public final TextView tvBatchFileName;

  @NonNull
  public final TextView tvBatchStatus;

  @NonNull
  public final TextView tvBatchTemplateLabel;

  /**
   * Takes the root plus eighteen children in the same order bind finds them. Several parameters
   * share a type: four Buttons, two CheckBoxes, four EditTexts, two Spinners and four TextViews.
   * Swapping two of the same type in the call would compile and silently cross the fields, for
   * instance etBatchFontScale with etBatchPaddingScale.
   */
  private FragmentBatchPrintBinding(@NonNull ScrollView rootView,
      @NonNull ProgressBar batchProgressBar, @NonNull Button btnBatchBack,
      @NonNull Button btnBatchPreview, @NonNull Button btnBatchPrint,
      @NonNull Button btnBatchSelectFile, @NonNull CheckBox cbBatchFlatten,
      @NonNull CheckBox cbBatchSkipHeader, @NonNull EditText etBatchFontScale,
      @NonNull EditText etBatchItemsPerLabel, @NonNull EditText etBatchPaddingScale,
      @NonNull EditText etBatchRatio, @NonNull ImageView ivBatchPreview,
      @NonNull Spinner spinnerBatchAlign, @NonNull Spinner spinnerBatchTemplate,
      @NonNull TextView tvBatchDataPreview, @NonNull TextView tvBatchFileName,
      @NonNull TextView tvBatchStatus, @NonNull TextView tvBatchTemplateLabel) {
    this.rootView = rootView;
    this.batchProgressBar = batchProgressBar;
    this.btnBatchBack = btnBatchBack;
    this.btnBatchPreview = btnBatchPreview;
    this.btnBatchPrint = btnBatchPrint;
    this.btnBatchSelectFile = btnBatchSelectFile;
    this.cbBatchFlatten = cbBatchFlatten;
    this.cbBatchSkipHeader = cbBatchSkipHeader;
    this.etBatchFontScale = etBatchFontScale;
    this.etBatchItemsPerLabel = etBatchItemsPerLabel;
    this.etBatchPaddingScale = etBatchPaddingScale;
    this.etBatchRatio = etBatchRatio;
    this.ivBatchPreview = ivBatchPreview;
    this.spinnerBatchAlign = spinnerBatchAlign;
    this.spinnerBatchTemplate = spinnerBatchTemplate;
    this.tvBatchDataPreview = tvBatchDataPreview;
    this.tvBatchFileName = tvBatchFileName;
    this.tvBatchStatus = tvBatchStatus;
    this.tvBatchTemplateLabel = tvBatchTemplateLabel;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // The return type is narrowed to ScrollView, so callers can use scrolling methods on the root
    // without a cast.
    return rootView;
  }

  @NonNull
  public static FragmentBatchPrintBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent; the caller, typically a fragment returning getRoot(),
    // decides where the view goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBatchPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from returning the parent, so the result is always the
    // ScrollView root. When attachToParent is true, parent must be non-null for the manual
    // addView.
    View root = inflater.inflate(R.layout.fragment_batch_print, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBatchPrintBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; on the first missing one, breaks out with its id.
    int id;
    missingId: {
      // Lookups follow the listed order from batchProgressBar to tvBatchTemplateLabel. Every later
      // check is skipped once one fails, so a layout missing several views reports only the
      // earliest.
      id = R.id.batchProgressBar;
      ProgressBar batchProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (batchProgressBar == null) {
        break missingId;
      }

      id = R.id.btnBatchBack;
      Button btnBatchBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchBack == null) {
        break missingId;
      }

      id = R.id.btnBatchPreview;
      Button btnBatchPreview = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchPreview == null) {
        break missingId;
      }

      id = R.id.btnBatchPrint;
      Button btnBatchPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchPrint == null) {
        break missingId;
      }

      id = R.id.btnBatchSelectFile;
      Button btnBatchSelectFile = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchSelectFile == null) {
        break missingId;
      }

      id = R.id.cbBatchFlatten;
      CheckBox cbBatchFlatten = ViewBindings.findChildViewById(rootView, id);
      if (cbBatchFlatten == null) {
        break missingId;
      }

      id = R.id.cbBatchSkipHeader;
      CheckBox cbBatchSkipHeader = ViewBindings.findChildViewById(rootView, id);
      if (cbBatchSkipHeader == null) {
        break missingId;
      }

      id = R.id.etBatchFontScale;
      EditText etBatchFontScale = ViewBindings.findChildViewById(rootView, id);
      if (etBatchFontScale == null) {
        break missingId;
      }

      id = R.id.etBatchItemsPerLabel;
      EditText etBatchItemsPerLabel = ViewBindings.findChildViewById(rootView, id);
      if (etBatchItemsPerLabel == null) {
        break missingId;
      }

      id = R.id.etBatchPaddingScale;
      EditText etBatchPaddingScale = ViewBindings.findChildViewById(rootView, id);
      if (etBatchPaddingScale == null) {
        break missingId;
      }

      // For example, if both etBatchRatio and tvBatchStatus were missing, the break happens here
      // with id still equal to R.id.etBatchRatio. tvBatchStatus is never searched for, and the
      // message names only etBatchRatio.
      id = R.id.etBatchRatio;
      EditText etBatchRatio = ViewBindings.findChildViewById(rootView, id);
      if (etBatchRatio == null) {
        break missingId;
      }

      id = R.id.ivBatchPreview;
      ImageView ivBatchPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivBatchPreview == null) {
        break missingId;
      }

      id = R.id.spinnerBatchAlign;
      Spinner spinnerBatchAlign = ViewBindings.findChildViewById(rootView, id);
      if (spinnerBatchAlign == null) {
        break missingId;
      }

      id = R.id.spinnerBatchTemplate;
      Spinner spinnerBatchTemplate = ViewBindings.findChildViewById(rootView, id);
      if (spinnerBatchTemplate == null) {
        break missingId;
      }

      id = R.id.tvBatchDataPreview;
      TextView tvBatchDataPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvBatchDataPreview == null) {
        break missingId;
      }

      id = R.id.tvBatchFileName;
      TextView tvBatchFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvBatchFileName == null) {
        break missingId;
      }

      id = R.id.tvBatchStatus;
      TextView tvBatchStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvBatchStatus == null) {
        break missingId;
      }

      // Last check; passing it means all eighteen children exist and construction can proceed.
      id = R.id.tvBatchTemplateLabel;
      TextView tvBatchTemplateLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvBatchTemplateLabel == null) {
        break missingId;
      }

      // Requires the layout root to be a ScrollView; a different root type throws
      // ClassCastException here, after every child lookup has succeeded.
      return new FragmentBatchPrintBinding((ScrollView) rootView, batchProgressBar, btnBatchBack,
          btnBatchPreview, btnBatchPrint, btnBatchSelectFile, cbBatchFlatten, cbBatchSkipHeader,
          etBatchFontScale, etBatchItemsPerLabel, etBatchPaddingScale, etBatchRatio, ivBatchPreview,
          spinnerBatchAlign, spinnerBatchTemplate, tvBatchDataPreview, tvBatchFileName,
          tvBatchStatus, tvBatchTemplateLabel);
    }
    // The id that caused the break becomes a package:id/name string, so the exception names the
    // view, such as etBatchRatio in the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
