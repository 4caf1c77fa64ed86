/*
 * Binds the single LinearLayout container of the fragment_tab_fields layout under a FrameLayout
 * root; inflate() inflates the layout and bind() checks that one view.
 */
package ydzw.vpn.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import app.vpn.client.ResourceIds;

public final class FragmentTabFieldsBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The one child view found by bind(); it stays the same LinearLayout for the life of the
   * binding.
   */
  @NonNull
  public final LinearLayout cardsContainer;

  private FragmentTabFieldsBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout cardsContainer) {
    this.rootView = rootView;
    this.cardsContainer = cardsContainer;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabFieldsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false; parent only supplies layout params and must be non-null if
    // attachToParent is true.
    View root = inflater.inflate(ResourceIds.layout.fragment_tab_fields, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabFieldsBinding bind(@NonNull View rootView) {
    // With only one view, the check throws directly instead of using a labeled block.
    int id = ResourceIds.id.cardsContainer;
    LinearLayout cardsContainer = ViewBindings.findChildViewById(rootView, id);
    if (cardsContainer == null) {
      String name = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
    // The root must be a FrameLayout or this cast throws ClassCastException.
    return new FragmentTabFieldsBinding((FrameLayout) rootView, cardsContainer);
  }
}
