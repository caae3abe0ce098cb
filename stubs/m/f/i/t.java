// Stand-in for the HTTP request library (not served): one request, its form fields, and its JSON answer read with Gson.
package m.f.i;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import io.reactivex.rxjava3.core.Observable;

public final class t {
    private final String url;
    private final boolean post;
    private final StringBuilder form = new StringBuilder();

    t(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    public t r(String key, Object value) {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(encode(key)).append('=').append(encode(String.valueOf(value)));
        return this;
    }

    public <T> Observable<T> b(Class<T> type) {
        return Observable.fromCallable(() -> new Gson().fromJson(send(), type));
    }

    private String send() throws Exception {
        URL base = new URL(System.getProperty(r.BASE_URL, "http://localhost:8080/"));
        HttpURLConnection connection = (HttpURLConnection) new URL(base, url).openConnection();
        if (post) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
