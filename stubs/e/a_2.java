/*
 * Stand-in for the unserved in-app update library: told whether the downloaded package checked out.
 */
package e;

public interface a_2 {
    void aU(boolean isSignatureValid);
}
