// Stand-in for the app's base.BaseActivity: the AppCompatActivity that g.k_2 (and so MainActivity
// and ConfigActivity) extends; DialogOkListener holds its owner under this type.
package base;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
