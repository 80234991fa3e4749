/*
 * Serializable result holder with a single public result field, rc.
 */
package com.quavovik.shoushua.jiaohang.bean;

import java.io.Serializable;

/**
 * 返回结果
 */
public class Entity implements Serializable {
    public static final String TAG = "Entity";

    public String rc;

}
