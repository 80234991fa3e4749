/*
 * Stand-in for the unserved AgentWeb library: adds Java objects the page's scripts may call.
 */
package com.just.agentweb;

public interface JsInterfaceHolder {
    JsInterfaceHolder addJavaObject(String name, Object object);
}
