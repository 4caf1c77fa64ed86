// Stand-in for AndroidX AppCompatActivity: the activity base of MainActivity, ConfigActivity and SettingsActivity; all it
// needs (lifecycle, activity results) comes from FragmentActivity and the framework Activity.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
