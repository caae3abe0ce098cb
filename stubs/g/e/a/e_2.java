// Stand-in for the permission library's callback (not served): granted and denied permissions.
package g.e.a;

import java.util.List;

public interface e_2 {
    void a(List<String> permissions, boolean allGranted);

    default void b(List<String> permissions, boolean never) {
    }
}
