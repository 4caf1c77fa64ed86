// Stand-in for the minified g.k_2, the activity base of MainActivity and ConfigActivity: it is a
// base.BaseActivity, and through it an AppCompatActivity.
package g;

import base.BaseActivity;

public class k_2 extends BaseActivity {
}
