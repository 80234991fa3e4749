/*
 * Stand-in for the unserved in-app update library: told when the user declines the update.
 */
package e;

public interface c_2 {
    void cancel();
}
