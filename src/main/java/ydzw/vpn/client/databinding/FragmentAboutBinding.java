/*
 * Holds typed references to the seven views of the fragment_about layout: two cards, a heartbeat
 * text field, three switches and an about text view, all under a FrameLayout root. The inflate
 * overloads inflate that layout and pass the root to bind(). bind() looks the views up by id in a
 * fixed order and throws, naming the first one missing. Fields are final, so a binding keeps the
 * same views for its whole life.
 */
package ydzw.vpn.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;

import app.vpn.client.ResourceIds;

public final class FragmentAboutBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView cardAbout;

  @NonNull
  public final MaterialCardView cardBehavior;

  /**
   * Exposed as a plain EditText; bind() checks only that it is present, not its content or input
   * type.
   */
  @NonNull
  public final EditText etHeartbeat;

  @NonNull
  public final MaterialSwitch swAutoConnect;

  @NonNull
  public final MaterialSwitch swShowNodeTable;

  @NonNull
  public final MaterialSwitch swStartOnBoot;

  @NonNull
  public final TextView tvAboutText;

  /**
   * Private; only bind() constructs it, after all seven lookups returned non-null.
   */
  private FragmentAboutBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView cardAbout, @NonNull MaterialCardView cardBehavior,
      @NonNull EditText etHeartbeat, @NonNull MaterialSwitch swAutoConnect,
      @NonNull MaterialSwitch swShowNodeTable, @NonNull MaterialSwitch swStartOnBoot,
      @NonNull TextView tvAboutText) {
    this.rootView = rootView;
    this.cardAbout = cardAbout;
    this.cardBehavior = cardBehavior;
    this.etHeartbeat = etHeartbeat;
    this.swAutoConnect = swAutoConnect;
    this.swShowNodeTable = swShowNodeTable;
    this.swStartOnBoot = swStartOnBoot;
    this.tvAboutText = tvAboutText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent, when non-null, is used only for layout params.
    View root = inflater.inflate(ResourceIds.layout.fragment_about, parent, false);
    // parent must be non-null whenever attachToParent is true, since it is used directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it names the missing view; if swAutoConnect
    // and swStartOnBoot are both absent, swAutoConnect is reported because it comes first.
    int id;
    missingId: {
      id = ResourceIds.id.cardAbout;
      MaterialCardView cardAbout = ViewBindings.findChildViewById(rootView, id);
      if (cardAbout == null) {
        break missingId;
      }

      id = ResourceIds.id.cardBehavior;
      MaterialCardView cardBehavior = ViewBindings.findChildViewById(rootView, id);
      if (cardBehavior == null) {
        break missingId;
      }

      id = ResourceIds.id.etHeartbeat;
      EditText etHeartbeat = ViewBindings.findChildViewById(rootView, id);
      if (etHeartbeat == null) {
        break missingId;
      }

      id = ResourceIds.id.swAutoConnect;
      MaterialSwitch swAutoConnect = ViewBindings.findChildViewById(rootView, id);
      if (swAutoConnect == null) {
        break missingId;
      }

      id = ResourceIds.id.swShowNodeTable;
      MaterialSwitch swShowNodeTable = ViewBindings.findChildViewById(rootView, id);
      if (swShowNodeTable == null) {
        break missingId;
      }

      id = ResourceIds.id.swStartOnBoot;
      MaterialSwitch swStartOnBoot = ViewBindings.findChildViewById(rootView, id);
      if (swStartOnBoot == null) {
        break missingId;
      }

      id = ResourceIds.id.tvAboutText;
      TextView tvAboutText = ViewBindings.findChildViewById(rootView, id);
      if (tvAboutText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new FragmentAboutBinding((FrameLayout) rootView, cardAbout, cardBehavior, etHeartbeat,
          swAutoConnect, swShowNodeTable, swStartOnBoot, tvAboutText);
    }
    // Only reached via a break; the full resource name of id goes into the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
