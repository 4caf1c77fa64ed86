// Stand-in for AndroidX FragmentActivity (with the parts of ComponentActivity its callers use):
// an android.app.Activity that is a LifecycleOwner, so LiveData.observe(activity) { } follows the
// activity's callbacks, and that offers registerForActivityResult(contract, callback), whose
// launcher starts the contract's intent for a result, or requests the permissions it names; the
// answer comes back through this activity's own onActivityResult / onRequestPermissionsResult and
// the contract's parseResult.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.List;

public class FragmentActivity extends Activity implements LifecycleOwner {

    /** What registerForActivityResult returns: launch(input) starts the contract's request. */
    final class Launcher<I, O> extends ActivityResultLauncher<I> {
        final ActivityResultContract<I, O> contract;
        final int requestCode;
        final ActivityResultCallback<O> callback;

        Launcher(ActivityResultContract<I, O> contract, int requestCode, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.requestCode = requestCode;
            this.callback = callback;
        }

        @Override
        public void launch(I input, ActivityOptionsCompat options) {
            Intent intent = contract.createIntent(FragmentActivity.this, input);
            if (RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                requestPermissions(intent.getStringArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS),
                        requestCode);
            } else {
                startActivityForResult(intent, requestCode);
            }
        }

        @Override
        public void unregister() {
        }

        @Override
        public ActivityResultContract<I, ?> getContract() {
            return contract;
        }

        void deliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }

    // Request codes handed to launchers; kept clear of small codes an activity might use itself.
    private static final int FIRST_REQUEST_CODE = 0xF100;

    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private final List<Launcher<?, ?>> launchers = new ArrayList<>();

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * No lifecycle check here, unlike AndroidX, which throws when an activity registers after it
     * has started.
     */
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        Launcher<I, O> launcher = new Launcher<>(contract, FIRST_REQUEST_CODE + launchers.size(), callback);
        launchers.add(launcher);
        return launcher;
    }

    private Launcher<?, ?> launcherFor(int requestCode) {
        int index = requestCode - FIRST_REQUEST_CODE;
        return index >= 0 && index < launchers.size() ? launchers.get(index) : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Launcher<?, ?> launcher = launcherFor(requestCode);
        if (launcher == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Delivered at once, even while the activity is stopped, unlike AndroidX, which holds the
        // result until the activity is started again.
        launcher.deliver(resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        Launcher<?, ?> launcher = launcherFor(requestCode);
        if (launcher == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        launcher.deliver(RESULT_OK, new Intent()
                .putExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
                .putExtra(RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults));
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
