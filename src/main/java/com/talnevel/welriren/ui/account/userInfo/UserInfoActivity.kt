/*
 * Shows a read-only profile screen filled from the shop and user session singletons: title,
 * default avatar, shop name, masked phone and shop number. When FeatureSwitch reports usable, it
 * also reveals the region and address rows and the auth block, with the auth name and ID number
 * masked. All views are looked up and filled once in init. initData does nothing.
 */
package com.talnevel.welriren.ui.account.userInfo

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.talnevel.welriren.R
import com.talnevel.welriren.data.session.FeatureSwitch
import com.talnevel.welriren.data.session.ShopSession
import com.talnevel.welriren.data.session.UserSession
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.utils.view.ViewUtils
import com.talnevel.welriren.utils.widget.AvatarTarget

class UserInfoActivity : UenBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.account_activity_user_info
    }

    override fun init() {
        val tvTitleBarCenter = findViewById<TextView>(R.id.tvTitleBarCenter)
        tvTitleBarCenter.text = "个人信息"
        // Loads the bundled default avatar through AvatarTarget as a Picasso transformation. No
        // remote image is fetched here.
        Picasso.get()
            .load(R.drawable.ic_default_avatar)
            .transform(AvatarTarget())
            .into(findViewById<ImageView>(R.id.ivAvatar))
        val shopName = findViewById<TextView>(R.id.tvShopName)
        // Falls back to the logged-in phone number, unmasked, when the shop session has no shop
        // name.
        shopName.text = ShopSession.INSTANCE.getShopName() ?: UserSession.INSTANCE.getPhoneNumber()
        val shopPhoneNo = findViewById<TextView>(R.id.tvShopPhone)
        // mask the middle digits of the phone number
        val phone = UserSession.INSTANCE.getPhoneNumber()
        // Keeps the first 3 and last 4 characters. For example, an 11-digit number 13812345678 has
        // indices 3 to 6 replaced, giving 138****5678. A null phone leaves the view text empty.
        shopPhoneNo.text = if (phone != null && phone.length >= 4) phone.replaceRange(3, phone.length - 4, "****") else phone
        val shopNo = findViewById<TextView>(R.id.tvShopNo)
        shopNo.text = ShopSession.INSTANCE.getShopNo()
        // The region, address and auth rows are made visible and filled only when this switch is
        // on. Otherwise they stay as the layout defines them.
        if (FeatureSwitch.INSTANCE.isUsable()) {
            //show address info
            val shopRegionView = findViewById<TextView>(R.id.tvShopRegion)
            ViewUtils.show(shopRegionView)
            val rlAddress = findViewById<RelativeLayout>(R.id.rlAddress)
            ViewUtils.show(rlAddress)
            val rlRegion = findViewById<RelativeLayout>(R.id.rlRegion)
            ViewUtils.show(rlRegion)
            // Looks up the same view as shopRegionView above.
            val shopRegion = findViewById<TextView>(R.id.tvShopRegion)
            // Joins province, city and county with no separator.
            shopRegion.text =
                "${ShopSession.INSTANCE.getProvinceStr()}${ShopSession.INSTANCE.getCityStr()}${ShopSession.INSTANCE.getCountyStr()}"
            val shopAddress = findViewById<TextView>(R.id.tvShopAddress)
            shopAddress.text = ShopSession.INSTANCE.getAddress()
            //show auth info
            val llAuthInfo = findViewById<LinearLayout>(R.id.llAuthInfo)
            ViewUtils.show(llAuthInfo)
            val authUserName = findViewById<TextView>(R.id.tvShopAuthName)
            val userName = ShopSession.INSTANCE.getAuthUserName()
            // Hides only the first character, so "Alex" becomes "*lex". Names of length 0 or 1 are
            // shown as stored.
            authUserName.text = if (userName != null && userName.length >= 2) userName.replaceRange(0, 1, "*") else userName
            val authIdCard = findViewById<TextView>(R.id.tvShopAuthIdCard)
            val idCard = ShopSession.INSTANCE.getCertNo()
            // Keeps the first 6 and last 4 characters. For an 18-character ID, indices 6 to 13 (8
            // characters) become eight asterisks, so the length stays 18.
            authIdCard.text = if (idCard != null && idCard.length >= 6) idCard.replaceRange(6, idCard.length - 4, "********") else idCard
        }
    }

    /**
     * Intentionally empty. All data is read synchronously in init.
     */
    override fun initData() {

    }
}
