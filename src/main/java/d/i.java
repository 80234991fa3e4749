/*
 * Static factory h that builds a g_2 from its two arguments.
 */
package d;

public final class i {
    public static final <A, B> g_2<A, B> h(A first, B second) {
        return new g_2<>(first, second);
    }
}
