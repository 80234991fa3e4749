/*
 * Mutable result filled through setters when a record is unpacked. The file list starts as an
 * empty array, so callers can loop over it without a null check unless a setter passes null. The
 * result code starts at 0 and the type at null.
 */
package com.megvii.meglive_sdk.result;

/**
 * An unpacked liveness record: 1000 with its files, 2000 for a bad key or path, 3000 for a broken
 * record.
 */
public class LivenessFileResult {
    private int resultCode;
    private String livenessType;
    private LivenessFile[] livenessFiles = new LivenessFile[0];

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getLivenessType() {
        return livenessType;
    }

    public void setLivenessType(String livenessType) {
        this.livenessType = livenessType;
    }

    public LivenessFile[] getLivenessFiles() {
        return livenessFiles;
    }

    public void setLivenessFiles(LivenessFile[] livenessFiles) {
        this.livenessFiles = livenessFiles;
    }
}
