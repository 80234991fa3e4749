package com.newland.mtypex.task;

/**
 * 描述：用于定义设备控制请求
 */
public interface TaskRequest {
}
