// Stand-in for androidx FragmentActivity: hosts support fragments and routes permission results to the one that asked.
package androidx.fragment.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class FragmentActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this);
    /** The fragment that asked, by request code. */
    private final Map<Integer, Fragment> permissionRequesters = new HashMap<>();

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        permissionRequesters.put(requestCode, fragment);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment fragment = permissionRequesters.remove(requestCode);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
