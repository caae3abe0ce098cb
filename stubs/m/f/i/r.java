// Stand-in for the HTTP request library (not served): r.o(path) builds a form post, r.j(url) a get.
// A relative path is resolved against the base-URL setting, the system property "api.base".
package m.f.i;

public final class r {
    public static final String BASE_URL = "api.base";

    public static t o(String path) {
        return new t(path, true);
    }

    public static t j(String url) {
        return new t(url, false);
    }
}
