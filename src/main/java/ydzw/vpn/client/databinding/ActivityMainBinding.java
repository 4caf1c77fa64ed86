/*
 * Holds typed references to twenty views of the activity_main layout, including a status light, a
 * game-mode switch, a peer list card with its RecyclerView, a logo and many text lines. Both
 * inflate overloads inflate that layout and pass the root to bind(). bind() looks every view up by
 * id in declaration order and leaves its labeled block at the first null, then throws with that
 * view's resource name; otherwise it builds the object through the private constructor. All fields
 * are final and set once, so a binding never changes which views it points to.
 */
package ydzw.vpn.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;

import app.vpn.client.ResourceIds;
import ydzw.vpn.client.ui.StatusLightView;

public final class ActivityMainBinding {
  /**
   * Root of the layout, a NestedScrollView; kept private and returned by getRoot().
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * The buttons here are declared as TextView, so bind() accepts any TextView subclass under these
   * ids.
   */
  @NonNull
  public final TextView btnAction;

  @NonNull
  public final TextView btnActivate;

  /**
   * A plain View field, so callers get no widget-specific methods on it without a cast.
   */
  @NonNull
  public final View dotKernel;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final MaterialCardView peersCard;

  @NonNull
  public final RecyclerView rvPeers;

  /**
   * A class from this app's ui package rather than a framework widget; it is bound the same way as
   * the rest.
   */
  @NonNull
  public final StatusLightView statusLight;

  @NonNull
  public final MaterialSwitch swGameMode;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvBadge;

  @NonNull
  public final TextView tvConfig;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvGameHint;

  @NonNull
  public final TextView tvInfoLine;

  @NonNull
  public final TextView tvKernel;

  @NonNull
  public final TextView tvPeerTitle;

  @NonNull
  public final TextView tvServerInfo;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvWebsiteLink;

  /**
   * Private; bind() is the only caller, and it passes the twenty views in the same order the
   * fields are declared.
   */
  private ActivityMainBinding(@NonNull NestedScrollView rootView, @NonNull TextView btnAction,
      @NonNull TextView btnActivate, @NonNull View dotKernel, @NonNull ImageView ivLogo,
      @NonNull MaterialCardView peersCard, @NonNull RecyclerView rvPeers,
      @NonNull StatusLightView statusLight, @NonNull MaterialSwitch swGameMode,
      @NonNull TextView tvAppName, @NonNull TextView tvBadge, @NonNull TextView tvConfig,
      @NonNull TextView tvEmpty, @NonNull TextView tvGameHint, @NonNull TextView tvInfoLine,
      @NonNull TextView tvKernel, @NonNull TextView tvPeerTitle, @NonNull TextView tvServerInfo,
      @NonNull TextView tvStatus, @NonNull TextView tvSubtitle, @NonNull TextView tvWebsiteLink) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnActivate = btnActivate;
    this.dotKernel = dotKernel;
    this.ivLogo = ivLogo;
    this.peersCard = peersCard;
    this.rvPeers = rvPeers;
    this.statusLight = statusLight;
    this.swGameMode = swGameMode;
    this.tvAppName = tvAppName;
    this.tvBadge = tvBadge;
    this.tvConfig = tvConfig;
    this.tvEmpty = tvEmpty;
    this.tvGameHint = tvGameHint;
    this.tvInfoLine = tvInfoLine;
    this.tvKernel = tvKernel;
    this.tvPeerTitle = tvPeerTitle;
    this.tvServerInfo = tvServerInfo;
    this.tvStatus = tvStatus;
    this.tvSubtitle = tvSubtitle;
    this.tvWebsiteLink = tvWebsiteLink;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so a given parent only supplies layout params; attaching
    // happens on the next line instead.
    View root = inflater.inflate(ResourceIds.layout.activity_main, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Checks run in declaration order, and if several views are absent only the first is reported.
    // For example, with both tvKernel and tvStatus missing, the break happens at tvKernel and id
    // keeps its value.
    int id;
    missingId: {
      id = ResourceIds.id.btnAction;
      TextView btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = ResourceIds.id.btnActivate;
      TextView btnActivate = ViewBindings.findChildViewById(rootView, id);
      if (btnActivate == null) {
        break missingId;
      }

      id = ResourceIds.id.dotKernel;
      // dotKernel is typed as View, so any view class under this id is accepted.
      View dotKernel = ViewBindings.findChildViewById(rootView, id);
      if (dotKernel == null) {
        break missingId;
      }

      id = ResourceIds.id.ivLogo;
      // The lookup's result is cast to the declared type on assignment, so a view of some other
      // class under this id throws ClassCastException instead of reaching the break.
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = ResourceIds.id.peersCard;
      MaterialCardView peersCard = ViewBindings.findChildViewById(rootView, id);
      if (peersCard == null) {
        break missingId;
      }

      id = ResourceIds.id.rvPeers;
      RecyclerView rvPeers = ViewBindings.findChildViewById(rootView, id);
      if (rvPeers == null) {
        break missingId;
      }

      id = ResourceIds.id.statusLight;
      StatusLightView statusLight = ViewBindings.findChildViewById(rootView, id);
      if (statusLight == null) {
        break missingId;
      }

      id = ResourceIds.id.swGameMode;
      MaterialSwitch swGameMode = ViewBindings.findChildViewById(rootView, id);
      if (swGameMode == null) {
        break missingId;
      }

      id = ResourceIds.id.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = ResourceIds.id.tvBadge;
      TextView tvBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvBadge == null) {
        break missingId;
      }

      id = ResourceIds.id.tvConfig;
      TextView tvConfig = ViewBindings.findChildViewById(rootView, id);
      if (tvConfig == null) {
        break missingId;
      }

      id = ResourceIds.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = ResourceIds.id.tvGameHint;
      TextView tvGameHint = ViewBindings.findChildViewById(rootView, id);
      if (tvGameHint == null) {
        break missingId;
      }

      id = ResourceIds.id.tvInfoLine;
      TextView tvInfoLine = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoLine == null) {
        break missingId;
      }

      id = ResourceIds.id.tvKernel;
      TextView tvKernel = ViewBindings.findChildViewById(rootView, id);
      if (tvKernel == null) {
        break missingId;
      }

      id = ResourceIds.id.tvPeerTitle;
      TextView tvPeerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPeerTitle == null) {
        break missingId;
      }

      id = ResourceIds.id.tvServerInfo;
      TextView tvServerInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvServerInfo == null) {
        break missingId;
      }

      id = ResourceIds.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = ResourceIds.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = ResourceIds.id.tvWebsiteLink;
      TextView tvWebsiteLink = ViewBindings.findChildViewById(rootView, id);
      if (tvWebsiteLink == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded; the cast fails with ClassCastException if
      // the root is not a NestedScrollView.
      return new ActivityMainBinding((NestedScrollView) rootView, btnAction, btnActivate, dotKernel,
          ivLogo, peersCard, rvPeers, statusLight, swGameMode, tvAppName, tvBadge, tvConfig,
          tvEmpty, tvGameHint, tvInfoLine, tvKernel, tvPeerTitle, tvServerInfo, tvStatus,
          tvSubtitle, tvWebsiteLink);
    }
    // Runs only after a break, so id is the first missing view and its full resource name goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is thrown as NullPointerException, so callers catching missing-view errors must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
