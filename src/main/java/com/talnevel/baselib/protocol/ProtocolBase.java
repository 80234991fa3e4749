package com.talnevel.baselib.protocol;

/**
 * 协议基类
 */
public abstract class ProtocolBase {}
