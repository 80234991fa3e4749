/*
 * Immutable value of three strings fixed by the constructor. The still detection screen fills the
 * action type with the frame index, e.g. "0" to "3", and the file type with "image".
 */
package com.megvii.meglive_sdk.result;

/**
 * One file of a liveness record: where it was unpacked, its file type and the action it shows.
 */
public class LivenessFile {
    private final String path;
    private final String fileType;
    private final String actionType;

    public LivenessFile(String path, String fileType, String actionType) {
        this.path = path;
        this.fileType = fileType;
        this.actionType = actionType;
    }

    public String getPath() {
        return path;
    }

    public String getFileType() {
        return fileType;
    }

    public String getActionType() {
        return actionType;
    }
}
