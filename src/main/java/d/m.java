/*
 * Single shared instance held in bGT, with a private constructor that prevents others. toString
 * returns a fixed label.
 */
package d;

public final class m {
    public static final m bGT = new m();

    private m() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
