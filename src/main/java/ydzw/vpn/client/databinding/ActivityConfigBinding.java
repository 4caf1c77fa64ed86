/*
 * Holds typed references to the nine views of the activity_config layout: six TextViews used as
 * back and license action controls, plus about, license detail and license status text. The
 * inflate overloads inflate that layout and hand the root to bind(). bind() looks each view up by
 * id in a fixed order and either builds the object or throws, naming the first id it could not
 * find. Every field is final and set once in the private constructor.
 */
package ydzw.vpn.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import app.vpn.client.ResourceIds;

public final class ActivityConfigBinding {
  /**
   * Held privately and exposed only through getRoot(); its class is fixed by the cast in bind().
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnLicActivate;

  @NonNull
  public final TextView btnLicCheck;

  @NonNull
  public final TextView btnLicCopy;

  @NonNull
  public final TextView btnLicShow;

  @NonNull
  public final TextView btnLicUnbind;

  @NonNull
  public final TextView tvAboutText;

  @NonNull
  public final TextView tvLicDetail;

  @NonNull
  public final TextView tvLicStatus;

  /**
   * Private, so the only way to get an instance is bind(), which has already rejected any null
   * view.
   */
  private ActivityConfigBinding(@NonNull NestedScrollView rootView, @NonNull TextView btnBack,
      @NonNull TextView btnLicActivate, @NonNull TextView btnLicCheck,
      @NonNull TextView btnLicCopy, @NonNull TextView btnLicShow, @NonNull TextView btnLicUnbind,
      @NonNull TextView tvAboutText, @NonNull TextView tvLicDetail, @NonNull TextView tvLicStatus) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnLicActivate = btnLicActivate;
    this.btnLicCheck = btnLicCheck;
    this.btnLicCopy = btnLicCopy;
    this.btnLicShow = btnLicShow;
    this.btnLicUnbind = btnLicUnbind;
    this.tvAboutText = tvAboutText;
    this.tvLicDetail = tvLicDetail;
    this.tvLicStatus = tvLicStatus;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attach, so the root gets no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; parent, when given, only supplies layout params, and the add is
    // done separately below.
    View root = inflater.inflate(ResourceIds.layout.activity_config, parent, false);
    if (attachToParent) {
      // parent is dereferenced, so it must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfigBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so after a break it still holds the id of the view that
    // was missing.
    int id;
    missingId: {
      id = ResourceIds.id.btnBack;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = ResourceIds.id.btnLicActivate;
      TextView btnLicActivate = ViewBindings.findChildViewById(rootView, id);
      if (btnLicActivate == null) {
        break missingId;
      }

      id = ResourceIds.id.btnLicCheck;
      TextView btnLicCheck = ViewBindings.findChildViewById(rootView, id);
      if (btnLicCheck == null) {
        break missingId;
      }

      id = ResourceIds.id.btnLicCopy;
      TextView btnLicCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnLicCopy == null) {
        break missingId;
      }

      id = ResourceIds.id.btnLicShow;
      TextView btnLicShow = ViewBindings.findChildViewById(rootView, id);
      if (btnLicShow == null) {
        break missingId;
      }

      id = ResourceIds.id.btnLicUnbind;
      TextView btnLicUnbind = ViewBindings.findChildViewById(rootView, id);
      if (btnLicUnbind == null) {
        break missingId;
      }

      id = ResourceIds.id.tvAboutText;
      TextView tvAboutText = ViewBindings.findChildViewById(rootView, id);
      if (tvAboutText == null) {
        break missingId;
      }

      id = ResourceIds.id.tvLicDetail;
      TextView tvLicDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvLicDetail == null) {
        break missingId;
      }

      id = ResourceIds.id.tvLicStatus;
      TextView tvLicStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvLicStatus == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a NestedScrollView.
      return new ActivityConfigBinding((NestedScrollView) rootView, btnBack, btnLicActivate,
          btnLicCheck, btnLicCopy, btnLicShow, btnLicUnbind, tvAboutText, tvLicDetail, tvLicStatus);
    }
    // getResourceName gives the full resource name of that id, so the message identifies the exact
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
