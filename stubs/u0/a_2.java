// Stand-in for the view-binding lookup (androidx viewbinding is not served): finds a descendant by id.
package u0;

import android.view.View;

public class a_2 {
    public static View a(View root, int id) {
        return root.findViewById(id);
    }
}
