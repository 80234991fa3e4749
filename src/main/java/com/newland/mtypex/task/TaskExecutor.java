package com.newland.mtypex.task;

import com.newland.mtypex.task.packet.TaskPacket;

/**
 * 描述：指令执行器
 */
public interface TaskExecutor {

    /**
     * 准备指令执行数据
     *
     * @param request 执行指令
     * @param <T>   request
     * @return 准备好的报文对象
     */
    <T extends TaskRequest> TaskPacket prepare(T request);

    /**
     * 指令打包
     *
     * @param request 执行指令
     * @param <T>     request
     * @return packed data
     */
    <T extends TaskRequest> byte[] pack(T request);

    /**
     * 当执行异步指令时
     *
     * @param request execute request
     * @param data    request data
     * @param <T>     request type
     * @return execute result
     */
    <T extends TaskRequest> TaskResult executeAsync(T request, byte[] data);

    /**
     * 执行指令操作
     *
     * @param request execute request
     * @param data    need send data
     * @param <T> request type
     * @return execute result
     */
    <T extends TaskRequest> TaskResult execute(T request, byte[] data);


}
