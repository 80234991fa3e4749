/*
 * Holds the enabled flag plus the TUSN and status strings that TextRequest fills from reply tags
 * FF3A, FF3B and FF3C. A string stays null when its tag is missing.
 */
package com.fennevia.xms.mpos.reader.core.command.data;

public class TusnInfo {
    private boolean enabled;
    private String tusn;
    private String tusnStatus;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTusn() {
        return tusn;
    }

    public void setTusn(String tusn) {
        this.tusn = tusn;
    }

    public String getTusnStatus() {
        return tusnStatus;
    }

    public void setTusnStatus(String tusnStatus) {
        this.tusnStatus = tusnStatus;
    }
}
