// Stand-in for AndroidX Fragment as the settings pages use it: arguments, the hosting
// activity/context, and a view made by onCreateView then handed to onViewCreated. Pages are
// hosted by FragmentStateAdapter, which builds the view when ViewPager2 first shows the page.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    private Bundle arguments;
    private FragmentActivity host;
    private View view;

    public Fragment() {
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final FragmentActivity getActivity() {
        return host;
    }

    public final FragmentActivity requireActivity() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return host;
    }

    public Context getContext() {
        return host;
    }

    public final Context requireContext() {
        return requireActivity();
    }

    public View getView() {
        return view;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /**
     * Attaches this page to its activity and makes its view for the given container (not added to
     * it); called once by FragmentStateAdapter.
     */
    public final View performCreateView(FragmentActivity activity, ViewGroup container) {
        host = activity;
        view = onCreateView(LayoutInflater.from(activity), container, null);
        if (view != null) {
            onViewCreated(view, null);
        }
        return view;
    }
}
