package com.teltalor.het.audio;

/**
 * <p>音频口适配器基类</p>
 * @param <T> 参数配置类型
 *
 */
public abstract class CommAdapterBase<T>
{
    /**
     * <p>音频口事件监听器</p>
     *
     */
    public interface AudioJackEventListener<T>
    {
        /**
         * <p>进度事件</p>
         *
         * @param e 进度0.0 - 1.0
         */
        public void onProgress(double e);

        /**
         * <p>提示信息事件</p>
         *
         * @param result 提示文本
         * @param param 参数配置对象
         */
        public void onInfo(String result, T param);

        /**
         * <p>完成事件</p>
         *
         * @param action 结果代码
         * @param param 参数配置对象
         */
        public void onComplete(int action, T param);
    }
}
