/*
 * Inflates the item_peer layout and looks up its ten peer TextViews, keeping them as final fields
 * for direct use. Both inflate overloads end in bind. bind checks every view in a fixed order, and
 * the constructor is private, so every instance it returns has every field non-null. A missing
 * view stops binding with an exception that names the first absent id.
 */
package ydzw.vpn.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import app.vpn.client.R;

/** View binding for the item_peer layout. */
public final class ItemPeerBinding {
    /**
     * Holds the same object that bind received, cast to LinearLayout. A root of any other type
     * fails that cast with a ClassCastException.
     */
    private final LinearLayout rootView;

    public final TextView tvPeerDownload;
    public final TextView tvPeerHost;
    public final TextView tvPeerIp;
    public final TextView tvPeerLatency;
    public final TextView tvPeerLoss;
    public final TextView tvPeerNat;
    public final TextView tvPeerProto;
    public final TextView tvPeerRoute;
    public final TextView tvPeerTraffic;
    public final TextView tvPeerUpload;

    /**
     * Reached only from bind, after all ten lookups have succeeded.
     */
    private ItemPeerBinding(
            LinearLayout rootView,
            TextView tvPeerDownload,
            TextView tvPeerHost,
            TextView tvPeerIp,
            TextView tvPeerLatency,
            TextView tvPeerLoss,
            TextView tvPeerNat,
            TextView tvPeerProto,
            TextView tvPeerRoute,
            TextView tvPeerTraffic,
            TextView tvPeerUpload) {
        this.rootView = rootView;
        this.tvPeerDownload = tvPeerDownload;
        this.tvPeerHost = tvPeerHost;
        this.tvPeerIp = tvPeerIp;
        this.tvPeerLatency = tvPeerLatency;
        this.tvPeerLoss = tvPeerLoss;
        this.tvPeerNat = tvPeerNat;
        this.tvPeerProto = tvPeerProto;
        this.tvPeerRoute = tvPeerRoute;
        this.tvPeerTraffic = tvPeerTraffic;
        this.tvPeerUpload = tvPeerUpload;
    }

    public LinearLayout getRootLayout() {
        return rootView;
    }

    /**
     * Returns the same root object as getRootLayout, typed as a plain View.
     */
    public View getRoot() {
        return getRootLayout();
    }

    /**
     * Inflates with no parent and without attaching. With a null parent, LayoutInflater does not
     * build layout params for the root from the XML.
     */
    public static ItemPeerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemPeerBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with attach set to false and adds the view by hand when asked. Passing
        // parent still lets layout params be generated. A null parent together with attachToParent
        // true fails at addView.
        View root = inflater.inflate(R.layout.item_peer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order and the first null stops the chain. For example, if tvPeerHost is
     * found but tvPeerIp is not, id still holds R.id.tvPeerIp when control reaches the throw.
     */
    public static ItemPeerBinding bind(View rootView) {
        // id always holds the view id looked up last, so it names the missing view
        int id = R.id.tvPeerDownload;
        TextView tvPeerDownload = ViewBindings.findChildViewById(rootView, id);
        if (tvPeerDownload != null) {
            id = R.id.tvPeerHost;
            TextView tvPeerHost = ViewBindings.findChildViewById(rootView, id);
            if (tvPeerHost != null) {
                id = R.id.tvPeerIp;
                TextView tvPeerIp = ViewBindings.findChildViewById(rootView, id);
                if (tvPeerIp != null) {
                    id = R.id.tvPeerLatency;
                    TextView tvPeerLatency = ViewBindings.findChildViewById(rootView, id);
                    if (tvPeerLatency != null) {
                        id = R.id.tvPeerLoss;
                        TextView tvPeerLoss = ViewBindings.findChildViewById(rootView, id);
                        if (tvPeerLoss != null) {
                            id = R.id.tvPeerNat;
                            TextView tvPeerNat = ViewBindings.findChildViewById(rootView, id);
                            if (tvPeerNat != null) {
                                id = R.id.tvPeerProto;
                                TextView tvPeerProto = ViewBindings.findChildViewById(rootView, id);
                                if (tvPeerProto != null) {
                                    id = R.id.tvPeerRoute;
                                    TextView tvPeerRoute = ViewBindings.findChildViewById(rootView, id);
                                    if (tvPeerRoute != null) {
                                        id = R.id.tvPeerTraffic;
                                        TextView tvPeerTraffic = ViewBindings.findChildViewById(rootView, id);
                                        if (tvPeerTraffic != null) {
                                            id = R.id.tvPeerUpload;
                                            TextView tvPeerUpload = ViewBindings.findChildViewById(rootView, id);
                                            if (tvPeerUpload != null) {
                                                // Every lookup has succeeded here. This is the
                                                // single success path, and it casts the root to
                                                // LinearLayout.
                                                return new ItemPeerBinding((LinearLayout) rootView, tvPeerDownload, tvPeerHost, tvPeerIp,
                                                        tvPeerLatency, tvPeerLoss, tvPeerNat, tvPeerProto, tvPeerRoute,
                                                        tvPeerTraffic, tvPeerUpload);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full package:type/entry name of the missing id, so the message
        // identifies the view precisely.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
