// Stand-in for AndroidX FragmentActivity (with the parts of ComponentActivity its callers use):
// an android.app.Activity that is a LifecycleOwner, so LiveData.observe(activity) { } follows the
// activity's callbacks, and that offers registerForActivityResult(e0_2, callback), whose launcher
// starts an activity for its result or requests one permission; the answer comes back through
// this activity's own onActivityResult / onRequestPermissionsResult.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.List;

public class FragmentActivity extends Activity implements LifecycleOwner {

    /** Receives the parsed result of an e0_2(3) launch (a c.a_2). */
    public interface ResultCallback<O> {
        void onActivityResult(O result);
    }

    /** Receives the answer to an e0_2(2) launch: whether the permission was granted. */
    public interface PermissionCallback {
        void onActivityResult(Boolean granted);
    }

    /** What registerForActivityResult returns; a(input) launches the contract with the input. */
    public final class Launcher {
        final e0_2 contract;
        final int requestCode;
        final ResultCallback<Object> callback;

        Launcher(e0_2 contract, int requestCode, ResultCallback<Object> callback) {
            this.contract = contract;
            this.requestCode = requestCode;
            this.callback = callback;
        }

        public void a(Object input) {
            contract.launch(FragmentActivity.this, requestCode, input);
        }
    }

    // Request codes handed to launchers; kept clear of small codes an activity might use itself.
    private static final int FIRST_REQUEST_CODE = 0xF100;

    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private final List<Launcher> launchers = new ArrayList<>();

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @SuppressWarnings("unchecked")
    public final <O> Launcher registerForActivityResult(e0_2 contract, ResultCallback<O> callback) {
        Launcher launcher = new Launcher(contract, FIRST_REQUEST_CODE + launchers.size(),
                (ResultCallback<Object>) callback);
        launchers.add(launcher);
        return launcher;
    }

    public final Launcher registerForActivityResult(e0_2 contract, PermissionCallback callback) {
        return registerForActivityResult(contract,
                (ResultCallback<Boolean>) callback::onActivityResult);
    }

    private Launcher launcherFor(int requestCode) {
        int index = requestCode - FIRST_REQUEST_CODE;
        return index >= 0 && index < launchers.size() ? launchers.get(index) : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Launcher launcher = launcherFor(requestCode);
        if (launcher == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        launcher.callback.onActivityResult(launcher.contract.parseResult(resultCode));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        Launcher launcher = launcherFor(requestCode);
        if (launcher == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        launcher.callback.onActivityResult(launcher.contract.parsePermissionResult(grantResults));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }
}
