/*
 * Builds a typed holder for the template-picker layout: a back button and seven LinearLayout
 * entries under a LinearLayout root. The inflate overloads inflate the layout and pass it to bind.
 * bind finds each child by id and constructs the holder only when all of them exist; otherwise it
 * throws with the name of the first missing id.
 */
package print.zhishizhishi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import print.zhishizhishi.R;

public final class FragmentTemplateBinding implements ViewBinding {
  /**
   * The LinearLayout root, returned by getRoot; bind casts its argument to this type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field is non-null once the object exists, because the private constructor is
   * reached only after every lookup in bind has succeeded.
   */
  @NonNull
  public final Button btnTemplateBack;

  @NonNull
  public final LinearLayout tplAsset;

  @NonNull
  public final LinearLayout tplBlank;

  @NonNull
  public final LinearLayout tplExpiry;

  @NonNull
  public final LinearLayout tplExpress;

  @NonNull
  public final LinearLayout tplLogistics;

  @NonNull
  public final LinearLayout tplPrice;

  @NonNull
  public final LinearLayout tplShelf;

  private FragmentTemplateBinding(@NonNull LinearLayout rootView, @NonNull Button btnTemplateBack,
      @NonNull LinearLayout tplAsset, @NonNull LinearLayout tplBlank,
      @NonNull LinearLayout tplExpiry, @NonNull LinearLayout tplExpress,
      @NonNull LinearLayout tplLogistics, @NonNull LinearLayout tplPrice,
      @NonNull LinearLayout tplShelf) {
    this.rootView = rootView;
    this.btnTemplateBack = btnTemplateBack;
    this.tplAsset = tplAsset;
    this.tplBlank = tplBlank;
    this.tplExpiry = tplExpiry;
    this.tplExpress = tplExpress;
    this.tplLogistics = tplLogistics;
    this.tplPrice = tplPrice;
    this.tplShelf = tplShelf;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached and the root's layout parameters are not
   * fitted to a container.
   */
  @NonNull
  public static FragmentTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return this layout's root instead of the parent, while the
    // parent still shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_template, parent, false);
    // Attaching is done manually after inflation, so attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplateBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the first view that was not found;
    // later views are not searched.
    missingId: {
      id = R.id.btnTemplateBack;
      Button btnTemplateBack = ViewBindings.findChildViewById(rootView, id);
      if (btnTemplateBack == null) {
        break missingId;
      }

      id = R.id.tplAsset;
      LinearLayout tplAsset = ViewBindings.findChildViewById(rootView, id);
      if (tplAsset == null) {
        break missingId;
      }

      id = R.id.tplBlank;
      LinearLayout tplBlank = ViewBindings.findChildViewById(rootView, id);
      if (tplBlank == null) {
        break missingId;
      }

      id = R.id.tplExpiry;
      LinearLayout tplExpiry = ViewBindings.findChildViewById(rootView, id);
      if (tplExpiry == null) {
        break missingId;
      }

      id = R.id.tplExpress;
      LinearLayout tplExpress = ViewBindings.findChildViewById(rootView, id);
      if (tplExpress == null) {
        break missingId;
      }

      id = R.id.tplLogistics;
      LinearLayout tplLogistics = ViewBindings.findChildViewById(rootView, id);
      if (tplLogistics == null) {
        break missingId;
      }

      id = R.id.tplPrice;
      LinearLayout tplPrice = ViewBindings.findChildViewById(rootView, id);
      if (tplPrice == null) {
        break missingId;
      }

      id = R.id.tplShelf;
      LinearLayout tplShelf = ViewBindings.findChildViewById(rootView, id);
      if (tplShelf == null) {
        break missingId;
      }

      // Reached only when all eight children were found. A root that is not a LinearLayout fails
      // here with ClassCastException.
      return new FragmentTemplateBinding((LinearLayout) rootView, btnTemplateBack, tplAsset,
          tplBlank, tplExpiry, tplExpress, tplLogistics, tplPrice, tplShelf);
    }
    // getResourceName makes the message show the id's resource name rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
