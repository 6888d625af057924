// Stand-in for the analytics library that NavigationActivity.initAnalytics starts with
// e.b.a.a.b(activity) (no library can be told from its shortened name, so this keeps the name the
// code calls). It records nothing and sends nothing.
package e.b.a;

import android.content.Context;

public class a {

    public static void b(Context context) {
    }
}
