// Stand-in for the permission library's request builder (not served): checks the runtime permissions and
// asks for those not granted, then answers the callback.
package g.e.a;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class k_2 {
    private final ComponentActivity activity;
    private final List<String> permissions = new ArrayList<>();

    private k_2(ComponentActivity activity) {
        this.activity = activity;
    }

    public static k_2 h(ComponentActivity activity) {
        return new k_2(activity);
    }

    public k_2 e(String[] permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void f(e_2 callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != 0) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.a(permissions, true);
            return;
        }
        activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            List<String> granted = new ArrayList<>();
            List<String> refused = new ArrayList<>();
            for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                (entry.getValue() ? granted : refused).add(entry.getKey());
            }
            if (!granted.isEmpty()) {
                callback.a(granted, refused.isEmpty());
            }
            if (!refused.isEmpty()) {
                callback.b(refused, !ActivityCompat.shouldShowRequestPermissionRationale(activity, refused.get(0)));
            }
        }).launch(denied.toArray(new String[0]));
    }
}
