/*
 * Keeps the app's settings in preferences through PrefsUtils, always passing the application
 * instance from WelriRenApplication. Most values are per user: their key is a fixed prefix
 * followed by the current phone, so phone must be set before they are read or written, and
 * changing phone switches to another user's set of values. The gesture and password strings are
 * stored encrypted with AesCipher, using md5Hex of a constant as the key. The voice,
 * authentication, privacy, ad and password values use fixed keys and are shared whatever the phone
 * is.
 */
package com.talnevel.welriren.utils

import android.text.TextUtils
import com.talnevel.baselib.util.PrefsUtils
import com.talnevel.baselib.util.crypto.AesCipher
import com.talnevel.baselib.util.crypto.CryptoUtils
import com.talnevel.welriren.global.Constant
import com.talnevel.welriren.global.WelriRenApplication

object AppPreferences {

    /**
     * 临时存储手机号
     */
    var phone : String
        set(value) {
            // Every per-user key below appends this value, so writing a new phone redirects all
            // later per-user reads and writes to that phone's entries.
            PrefsUtils.putDefault(WelriRenApplication.getInstance(),"phone",value)
        }
        get() = PrefsUtils.getDefault(WelriRenApplication.getInstance(),"phone","") as String

    /**
     * 设置手势是否开启
     */
    fun setGestureLockOn(on : Boolean){
        // Example: with phone "13800000000" the key becomes "GestureLockOn13800000000", so each
        // phone number keeps its own flag.
        PrefsUtils.putDefault(WelriRenApplication.getInstance(),"GestureLockOn"+phone,on)
    }

    /**
     * Returns false when this phone has no stored entry; the cast expects that any stored value is
     * a Boolean.
     */
    fun isGestureLockOn(): Boolean = PrefsUtils.getDefault(WelriRenApplication.getInstance(),"GestureLockOn"+phone,false) as Boolean

    /**
     * 设置手势、指纹登录是否开启
     */
    var gestureFingerprintLogin : Boolean
        set(value) {
            // Kept separately from the GestureLockOn flag under its own per-phone key, so the two
            // can differ.
            PrefsUtils.putDefault(WelriRenApplication.getInstance(),"gestureFingerprintLogin"+phone,value)
        }
        get() = PrefsUtils.getDefault(WelriRenApplication.getInstance(),"gestureFingerprintLogin"+phone,false) as Boolean

    /**
     *手势轨迹是否开启
     */
    var gestureTrailOn : Boolean
        set(value) {
            PrefsUtils.putDefault(WelriRenApplication.getInstance(),"GestureTrailOn"+phone,value)
        }
        get() = PrefsUtils.getDefault(WelriRenApplication.getInstance(),"GestureTrailOn"+phone,false) as Boolean

    /**
     *冻结
     */
    var freeze : Boolean
        set(value) {
            // Per-phone flag that defaults to false until it is written.
            PrefsUtils.putDefault(WelriRenApplication.getInstance(),"freeze"+phone,value)
        }
        get() = PrefsUtils.getDefault(WelriRenApplication.getInstance(),"freeze"+phone,false) as Boolean

    /**
     *错误次数
     */
    var errorCount : Int
        set(value) {
            // Per-phone counter that starts at 0 when absent; callers increment it by reading and
            // then writing it back.
            PrefsUtils.putDefault(WelriRenApplication.getInstance(),"error_count"+phone,value)
        }
        get() = PrefsUtils.getDefault(WelriRenApplication.getInstance(),"error_count"+phone,0) as Int
    /**
     *最后时间
     */
    var lastTime : Long
        set(value) {
            // Stored as a Long with a default of 0L, and the getter casts the stored value to
            // Long.
            PrefsUtils.putDefault(WelriRenApplication.getInstance(),"last"+phone,value)
        }
        get() = PrefsUtils.getDefault(WelriRenApplication.getInstance(),"last"+phone,0L) as Long
    /**
     *手势密码（加密存储）
     */
    var gesture : String
        set(value) {
            // The stored value is AesCipher-encrypted with md5Hex of AES_CONSTANT as the key. The getter
            // must derive the key the same way.
            PrefsUtils.putDefault(WelriRenApplication.getInstance(),"GESTURE"+phone, AesCipher.encryptString(value, CryptoUtils.md5Hex(Constant.App.AES_CONSTANT)))
        }
        get() {
            // The stored value is ciphertext, or empty when nothing has been saved for this phone.
            var gesThis = PrefsUtils.getDefault(WelriRenApplication.getInstance(),"GESTURE"+phone,"") as String
            if (!TextUtils.isEmpty(gesThis)) {
                // Decrypts only a non-empty value, so an unset gesture comes back as an empty
                // string without calling AesCipher.
                gesThis = AesCipher.decryptString(gesThis, CryptoUtils.md5Hex(Constant.App.AES_CONSTANT))
            }
            return gesThis
        }

    var passWord: String
        set(value) {
            // Unlike gesture, this key has no phone suffix, so a single stored password is shared
            // across every phone value.
            PrefsUtils.putDefault(WelriRenApplication.getInstance(),"PassWord", AesCipher.encryptString(value, CryptoUtils.md5Hex(Constant.App.AES_CONSTANT)))
        }
        get() {
            var gesThis = PrefsUtils.getDefault(WelriRenApplication.getInstance(),"PassWord","") as String
            if (!TextUtils.isEmpty(gesThis)) {
                // Uses the same key derivation as the setter; an empty stored value skips
                // decryption and is returned unchanged.
                gesThis = AesCipher.decryptString(gesThis, CryptoUtils.md5Hex(Constant.App.AES_CONSTANT))
            }
            return gesThis
        }
    /**
     * 存储消息语音提示
     */
    var voice : Boolean
        set(value) {
            // Defaults to true when unset, where the other Boolean settings here default to false.
            PrefsUtils.putDefault(WelriRenApplication.getInstance(),"voice",value)
        }
        get() = PrefsUtils.getDefault(WelriRenApplication.getInstance(),"voice",true) as Boolean

    /**
     *是否已认证
     */
    var authenticated : Boolean
        set(value) {
            PrefsUtils.putDefault(WelriRenApplication.getInstance(),"authenticated",value)
        }
        get() = PrefsUtils.getDefault(WelriRenApplication.getInstance(),"authenticated",false) as Boolean

    /**
     *隐私政策
     */
    var privacyPolicy : Boolean
        set(value) {
            PrefsUtils.putDefault(WelriRenApplication.getInstance(),"privacyPolicy",value)
        }
        get() = PrefsUtils.getDefault(WelriRenApplication.getInstance(),"privacyPolicy",false) as Boolean

    /**
     *adUrl
     */
    var adUrl : String
        set(value) {
            PrefsUtils.putDefault(WelriRenApplication.getInstance(),"adUrl",value)
        }
        get() = PrefsUtils.getDefault(WelriRenApplication.getInstance(),"adUrl","") as String

    /**
     *adLinkUrl
     */
    var adLinkUrl : String
        set(value) {
            PrefsUtils.putDefault(WelriRenApplication.getInstance(),"adLinkUrl",value)
        }
        get() = PrefsUtils.getDefault(WelriRenApplication.getInstance(),"adLinkUrl","") as String

    /**
     * Uses toString rather than a cast, so a value stored under any type comes back as its text
     * form, and an absent key gives an empty string.
     */
    fun getByKey(key : String):String{
        return PrefsUtils.getDefault(WelriRenApplication.getInstance(),key,"").toString()
    }

    /**
     * Stores any string under a key the caller supplies, with no phone suffix added.
     */
    fun saveByKey(key : String,version : String){
        PrefsUtils.putDefault(WelriRenApplication.getInstance(),key,version)
    }
}
