// Stand-in for the runtime-permission library (not served by any registry): only the members this app calls.
package lib.permission.core;

import java.util.List;

/** The answer to a permission request. */
public interface PermissionCallback {
    /** The permissions granted; all is true when every permission asked for was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** The permissions refused; never is true when the user refused one for good (ask no more). */
    void onDenied(List<String> permissions, boolean never);
}
