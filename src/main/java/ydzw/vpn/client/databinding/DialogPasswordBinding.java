/*
 * Binds the two views of the dialog_password layout, an input text field and its TextInputLayout
 * wrapper, under a LinearLayout root. inflate() inflates that layout and passes it to bind().
 * bind() checks the field first and the wrapper second, and throws naming the first id it cannot
 * find.
 */
package ydzw.vpn.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.vpn.client.ResourceIds;

public final class DialogPasswordBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputLayout passwordWrap;

  private DialogPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etPassword, @NonNull TextInputLayout passwordWrap) {
    this.rootView = rootView;
    this.etPassword = etPassword;
    this.passwordWrap = passwordWrap;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false; parent, if given, only supplies layout params, and it must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(ResourceIds.layout.dialog_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPasswordBinding bind(@NonNull View rootView) {
    int id;
    // If both views are missing, etPassword is checked first, so it is the one named in the error.
    missingId: {
      id = ResourceIds.id.etPassword;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = ResourceIds.id.passwordWrap;
      TextInputLayout passwordWrap = ViewBindings.findChildViewById(rootView, id);
      if (passwordWrap == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new DialogPasswordBinding((LinearLayout) rootView, etPassword, passwordWrap);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
