/*
 * Binds the dialog_invalid_serial_number layout. Under a LinearLayout root it holds a toolbar,
 * three text views, a MaterialButton, and three TextInputLayout fields, each with its
 * TextInputEditText, for full name, product model and serial number. The inflate overloads inflate
 * the layout and pass the root to bind, which looks up all eleven children by id and builds the
 * object only if none is missing. The first absent id is reported by resource name in a
 * NullPointerException. All fields are final and assigned once in the private constructor.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogInvalidSerialNumberBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout; bind casts the passed view to this type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonSendMail;

  /**
   * Each edit text and its TextInputLayout are separate fields that this class does not link, so
   * callers reading a value or showing an error on a field must use the matching pair.
   */
  @NonNull
  public final TextInputEditText editTextFullName;

  @NonNull
  public final TextInputEditText editTextProductModel;

  @NonNull
  public final TextInputEditText editTextSerialNumber;

  @NonNull
  public final TextInputLayout inputLayoutFullName;

  @NonNull
  public final TextInputLayout inputLayoutProductModel;

  @NonNull
  public final TextInputLayout inputLayoutSerialNumber;

  @NonNull
  public final TextView textFirstDesc;

  @NonNull
  public final TextView textSecondDesc;

  @NonNull
  public final TextView textTitle;

  /**
   * Declared as the appcompat Toolbar, so only its methods are reachable without a cast.
   */
  @NonNull
  public final Toolbar toolbar;

  private DialogInvalidSerialNumberBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonSendMail, @NonNull TextInputEditText editTextFullName,
      @NonNull TextInputEditText editTextProductModel,
      @NonNull TextInputEditText editTextSerialNumber,
      @NonNull TextInputLayout inputLayoutFullName,
      @NonNull TextInputLayout inputLayoutProductModel,
      @NonNull TextInputLayout inputLayoutSerialNumber, @NonNull TextView textFirstDesc,
      @NonNull TextView textSecondDesc, @NonNull TextView textTitle, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.buttonSendMail = buttonSendMail;
    this.editTextFullName = editTextFullName;
    this.editTextProductModel = editTextProductModel;
    this.editTextSerialNumber = editTextSerialNumber;
    this.inputLayoutFullName = inputLayoutFullName;
    this.inputLayoutProductModel = inputLayoutProductModel;
    this.inputLayoutSerialNumber = inputLayoutSerialNumber;
    this.textFirstDesc = textFirstDesc;
    this.textSecondDesc = textSecondDesc;
    this.textTitle = textTitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInvalidSerialNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the caller must place the returned root in a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInvalidSerialNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate from attaching, so the layout root is returned and parent only
    // supplies layout params. addView attaches when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_invalid_serial_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInvalidSerialNumberBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported by name.
    int id;
    // Any null lookup breaks out here, skipping construction and leaving id at the view that was
    // not found.
    missingId: {
      id = R.id.buttonSendMail;
      MaterialButton buttonSendMail = ViewBindings.findChildViewById(rootView, id);
      if (buttonSendMail == null) {
        break missingId;
      }

      id = R.id.editTextFullName;
      TextInputEditText editTextFullName = ViewBindings.findChildViewById(rootView, id);
      if (editTextFullName == null) {
        break missingId;
      }

      id = R.id.editTextProductModel;
      TextInputEditText editTextProductModel = ViewBindings.findChildViewById(rootView, id);
      if (editTextProductModel == null) {
        break missingId;
      }

      // Example: with editTextSerialNumber missing, the three lookups before it succeed, the break
      // happens here, and the seven later views are never searched.
      id = R.id.editTextSerialNumber;
      TextInputEditText editTextSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextSerialNumber == null) {
        break missingId;
      }

      id = R.id.inputLayoutFullName;
      TextInputLayout inputLayoutFullName = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutFullName == null) {
        break missingId;
      }

      id = R.id.inputLayoutProductModel;
      TextInputLayout inputLayoutProductModel = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutProductModel == null) {
        break missingId;
      }

      id = R.id.inputLayoutSerialNumber;
      TextInputLayout inputLayoutSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutSerialNumber == null) {
        break missingId;
      }

      id = R.id.textFirstDesc;
      TextView textFirstDesc = ViewBindings.findChildViewById(rootView, id);
      if (textFirstDesc == null) {
        break missingId;
      }

      id = R.id.textSecondDesc;
      TextView textSecondDesc = ViewBindings.findChildViewById(rootView, id);
      if (textSecondDesc == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new DialogInvalidSerialNumberBinding((LinearLayout) rootView, buttonSendMail,
          editTextFullName, editTextProductModel, editTextSerialNumber, inputLayoutFullName,
          inputLayoutProductModel, inputLayoutSerialNumber, textFirstDesc, textSecondDesc,
          textTitle, toolbar);
    }
    // getResourceName maps the int id to its package:id/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
