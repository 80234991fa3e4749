package com.talnevel.welriren.data.entity;

/**
 * The signed-in user, as AppGlobal.currentUser holds it.
 */
public class UserInfo {
}
