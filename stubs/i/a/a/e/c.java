// Stand-in for the reactive library's consumer (not served).
package i.a.a.e;

public interface c<T> {
    void a(T t);
}
