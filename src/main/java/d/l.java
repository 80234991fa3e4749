/*
 * Unchecked exception with a no-argument constructor and a message constructor.
 */
package d;

public final class l extends RuntimeException {
    public l() {
    }

    public l(String s) {
        super(s);
    }
}
