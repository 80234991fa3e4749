package d;

// Marker for a lazy value that has not been computed yet.
public final class k {
    /**
     * Compared by identity, and the private constructor keeps this the only instance.
     */
    public static final k bGS = new k();

    private k() {
    }
}
