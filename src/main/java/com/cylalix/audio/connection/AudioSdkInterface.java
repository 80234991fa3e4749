package com.cylalix.audio.connection;

import com.cylalix.task.CancellableTask;

/**
 * 音频SDK接口
 */
public interface AudioSdkInterface<T, V, D> extends CancellableTask<T, V, D> {
}
