package d;

class e_2 {
    // Creates a lazily computed value guarded by a lock.
    public static final <T> c_2<T> i(d.c.a.a_2<? extends T> initializer) {
        d.c.b.i.e(initializer, "initializer");
        // Mask 2 drops the lock argument, so h_2 locks on itself.
        return (c_2) new h_2<>(initializer, null, 2, null);
    }
}
