/*
 * ClassCastException subclass with a no-argument constructor and a message constructor.
 */
package d;

public class j extends ClassCastException {
    public j() {
    }

    public j(String s) {
        super(s);
    }
}
