package com.newland.mtype.module.common.storage;

/**
 * The answer to a record write.
 */
public enum StorageResult {
    SUCCESS, FAILED, NO_SPACE
}
