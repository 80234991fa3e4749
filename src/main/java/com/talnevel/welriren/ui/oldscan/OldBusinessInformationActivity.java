/*
 * Collects the details needed to open scanning for the current shop and passes them on to
 * OldCommitBusinessActivity. On init the activity looks up the shop's limit number through ShopApi
 * and hands it to a presenter. showInformation is the View2 callback that fills the contact, bank
 * and region fields. The user then types the short name, address and business range, and picks two
 * Mcc values and a region; the picker listeners write their results into shared fields. submitShop
 * checks these fields in a fixed order and forwards them with request code 100, and
 * onActivityResult passes that screen's OK or cancel result back before finishing.
 */
package com.talnevel.welriren.ui.oldscan;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.welriren.R;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.api.AddressApi;
import com.talnevel.welriren.data.api.MccDataSource;
import com.talnevel.welriren.data.response.InformationReturnResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.AddressHelper;
import com.talnevel.welriren.widget.multiPicker.model.PickerItem;
import com.talnevel.welriren.widget.multiPicker.view.MultiPicker;
import com.talnevel.utilslib.widget.selAddress.model.AddressItem;
import com.talnevel.utilslib.widget.selAddress.model.AddressRepository;
import com.talnevel.utilslib.widget.selAddress.view.SelectAddressPop;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class OldBusinessInformationActivity extends UenBaseActivity implements View.OnClickListener, BusinessInformationContract.View2 {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Maps a view id to its View; created lazily and filled on demand by getCachedView.
     */
    private HashMap viewCache;
    /**
     * Created in init, so it is null until init runs; init checks for null before using it.
     */
    private BusinessInformationContract.Presenter presenter;

    /**
     * Filled only by the Mcc picker of type "1"; submitShop refuses to continue while it or
     * weChatMcc is empty.
     */
    private String aliPayMcc;
    private String weChatMcc;
    /**
     * province, city and county hold the current selection and are passed back to the address
     * picker so it opens on them; showInformation sets province and city but not county.
     */
    private AddressItem province;
    /**
     * provinceId and provinceName are written by the picker callback but are not among the extras
     * sent on submit.
     */
    private String provinceId;
    private String provinceName;
    private AddressItem city;
    /**
     * Written only by the address picker callback, so it stays null until the user opens that
     * picker and confirms a region.
     */
    private String cityId;
    /**
     * currentCity and cityNo keep the city name and number from the loaded information; the picker
     * callback compares the chosen city name with currentCity.
     */
    private String currentCity;
    private String cityNo;
    private String cityName;
    private AddressItem county;
    private String countyId;
    private String countyName;
    private String address;
    /**
     * phone, applyName, certNo, bankName, bankNo, cardNo and address are copied from the loaded
     * information and forwarded unchanged as extras on submit.
     */
    private String phone;
    private String applyName;
    private String certNo;
    private String bankName;
    private String bankNo;
    private String cardNo;
    /**
     * Set by the picker callback; with town selection turned off in showAddressPicker, it is read
     * only to decide how the area text is built.
     */
    private AddressItem town;
    /**
     * Created on the first showAddressPicker call and reused for later pickers.
     */
    private AddressRepository addressRepository;

    /**
     * These static getters and setters each read or write one private field. The anonymous picker
     * listeners below use them to update the activity's state.
     */
    public static final /* synthetic */ AddressItem access$getProvince$p(OldBusinessInformationActivity activity) {
        return activity.province;
    }

    public static final /* synthetic */ void access$setProvince$p(OldBusinessInformationActivity activity, AddressItem value) {
        activity.province = value;
    }

    public static final /* synthetic */ void access$setProvinceId$p(OldBusinessInformationActivity activity, String value) {
        activity.provinceId = value;
    }

    public static final /* synthetic */ AddressItem access$getCity$p(OldBusinessInformationActivity activity) {
        return activity.city;
    }

    public static final /* synthetic */ void access$setCity$p(OldBusinessInformationActivity activity, AddressItem value) {
        activity.city = value;
    }

    public static final /* synthetic */ void access$setProvinceName$p(OldBusinessInformationActivity activity, String value) {
        activity.provinceName = value;
    }

    public static final /* synthetic */ AddressItem access$getCounty$p(OldBusinessInformationActivity activity) {
        return activity.county;
    }

    public static final /* synthetic */ void access$setCounty$p(OldBusinessInformationActivity activity, AddressItem value) {
        activity.county = value;
    }

    public static final /* synthetic */ void access$setCityId$p(OldBusinessInformationActivity activity, String value) {
        activity.cityId = value;
    }

    public static final /* synthetic */ AddressItem access$getTown$p(OldBusinessInformationActivity activity) {
        return activity.town;
    }

    public static final /* synthetic */ void access$setTown$p(OldBusinessInformationActivity activity, AddressItem value) {
        activity.town = value;
    }

    public static final /* synthetic */ void access$setCityName$p(OldBusinessInformationActivity activity, String value) {
        activity.cityName = value;
    }

    public static final /* synthetic */ String access$getCurrentCity$p(OldBusinessInformationActivity activity) {
        return activity.currentCity;
    }

    public static final /* synthetic */ void access$setCountyId$p(OldBusinessInformationActivity activity, String value) {
        activity.countyId = value;
    }

    public static final /* synthetic */ String access$getCityNo$p(OldBusinessInformationActivity activity) {
        return activity.cityNo;
    }

    public static final /* synthetic */ void access$setCountyName$p(OldBusinessInformationActivity activity, String value) {
        activity.countyName = value;
    }

    public static final /* synthetic */ void access$setAliPayMcc$p(OldBusinessInformationActivity activity, String value) {
        activity.aliPayMcc = value;
    }

    public static final /* synthetic */ void access$setWeChatMcc$p(OldBusinessInformationActivity activity, String value) {
        activity.weChatMcc = value;
    }

    /**
     * Each view is null-checked because getCachedView returns null when the layout has no view
     * with that id; a missing view simply gets no listener.
     */
    private final void bindClickListeners() {
        TextView textView = (TextView) this.getCachedView(R.id.btnShopInfoAdd);
        if (textView != null) {
            textView.setOnClickListener(this);
        }

        RelativeLayout relativeLayout = (RelativeLayout) this.getCachedView(R.id.rlScanShopWeChatType);
        if (relativeLayout != null) {
            relativeLayout.setOnClickListener(this);
        }
        RelativeLayout relativeLayout2 = (RelativeLayout) this.getCachedView(R.id.rlScanShopAliPayType);
        if (relativeLayout2 != null) {
            relativeLayout2.setOnClickListener(this);
        }
        RelativeLayout relativeLayout3 = (RelativeLayout) this.getCachedView(R.id.rlScanShopArea);
        if (relativeLayout3 != null) {
            relativeLayout3.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Matches the clicked view against the same cached instances that bindClickListeners
        // registered. The submit button validates and submits, the two type rows open the Mcc
        // picker with type "2" or "1", and the area row opens the region picker.
        if (Intrinsics.areEqual(view, (TextView) this.getCachedView(R.id.btnShopInfoAdd))) {
            this.submitShop();
        } else if (Intrinsics.areEqual(view, (RelativeLayout) this.getCachedView(R.id.rlScanShopWeChatType))) {
            this.showMccPicker("2");
        } else if (Intrinsics.areEqual(view, (RelativeLayout) this.getCachedView(R.id.rlScanShopAliPayType))) {
            this.showMccPicker("1");
        } else if (Intrinsics.areEqual(view, (RelativeLayout) this.getCachedView(R.id.rlScanShopArea))) {
            this.showAddressPicker();
        }
    }

    @Override
    protected void init() {
        TextView textView = (TextView) this.getCachedView(R.id.tvTitleBarCenter);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tvTitleBarCenter");
        // Sets the screen title shown in the title bar.
        textView.setText("开通扫码");
        // Listeners are bound before the presenter exists. A click before loadInformation returns
        // uses whatever field values are set at that moment.
        this.bindClickListeners();
        this.presenter = new BusinessInformationPresenter(this, this);
        // The shop id from the session is turned into a string and used for a blocking-style query
        // to the param service. The returned limit number is the only input the presenter gets for
        // loading the information.
        ShopApi shopApi = UenParamServiceProvider.INSTANCE.getParamService();
        String shopId = String.valueOf(ShopSession.INSTANCE.getShopId());
        if (shopId == null) {
            Intrinsics.throwNpe();
        }
        String shopLimitNo = shopApi.queryShopLimit(shopId);
        // Copied into a local before the null check so the call works on one stable reference.
        BusinessInformationContract.Presenter currentPresenter = this.presenter;
        if (currentPresenter != null) {
            currentPresenter.loadInformation(shopLimitNo);
        }

    }

    /**
     * Supplies the layout that getCachedView searches by id.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.old_activity_business_information;
    }

    /**
     * Left empty; all loading starts from init.
     */
    @Override
    protected void initData() {
    }

    /**
     * Validation stops at the first failure and shows one prompt. The order is short name, then
     * region, then contact address, then business range, then both Mcc values. Text fields are
     * trimmed first, so input that is only spaces counts as empty.
     */
    private final void submitShop() {
        if (AddressHelper.instance.isEmpty(((EditText) this.getCachedView(R.id.etScanShopShort)) != null ? StringsKt.trim(((EditText) this.getCachedView(R.id.etScanShopShort)).getText()).toString() : null)) {
            this.showToast("请输入商户简称");
        } else if (!(this.countyName == null || Intrinsics.areEqual(this.countyName, "")) && !AddressHelper.instance.anyEmpty(this.countyId, this.countyName)) {
            if (AddressHelper.instance.isEmpty(((EditText) this.getCachedView(R.id.etScanShopAddress)) != null ? StringsKt.trim(((EditText) this.getCachedView(R.id.etScanShopAddress)).getText()).toString() : null)) {
                this.showToast("请输入联系地址");
            } else if (AddressHelper.instance.isEmpty(((EditText) this.getCachedView(R.id.tvScanShopRange)) != null ? StringsKt.trim(((EditText) this.getCachedView(R.id.tvScanShopRange)).getText()).toString() : null)) {
                this.showToast("请输入经营范围");
            } else if (AddressHelper.instance.anyEmpty(this.aliPayMcc, this.weChatMcc)) {
                this.showToast("请选择行业类型");
            } else {
                // Request code 100 links this launch to the check in onActivityResult. The extras
                // mix values typed on this screen with values loaded by showInformation or set by
                // the pickers. The keys, including their spelling, must match what
                // OldCommitBusinessActivity reads.
                AnkoInternals.internalStartActivityForResult(this, OldCommitBusinessActivity.class, 100, new Pair[]{
                        TuplesKt.to("cityId", this.cityId),
                        TuplesKt.to("cityName", this.cityName),
                        TuplesKt.to("countyId", this.countyId),
                        TuplesKt.to("countyName", this.countyName),
                        TuplesKt.to("informationCityNo", this.cityNo),
                        TuplesKt.to("shortName", ((EditText) this.getCachedView(R.id.etScanShopShort)) != null ? StringsKt.trim(((EditText) this.getCachedView(R.id.etScanShopShort)).getText()).toString() : null),
                        TuplesKt.to("detailAddress", ((EditText) this.getCachedView(R.id.etScanShopAddress)) != null ? StringsKt.trim(((EditText) this.getCachedView(R.id.etScanShopAddress)).getText()).toString() : null),
                        TuplesKt.to("weChatMcc", this.weChatMcc),
                        TuplesKt.to("aliPayMcc", this.aliPayMcc),
                        TuplesKt.to("informationAddress", this.address),
                        TuplesKt.to("informationApplyName", this.applyName),
                        TuplesKt.to("informationphone", this.phone),
                        TuplesKt.to("informationBackName", this.bankName),
                        TuplesKt.to("informationBackNo", this.bankNo),
                        TuplesKt.to("informationCertNo", this.certNo),
                        TuplesKt.to("informationCardNo", this.cardNo),
                        TuplesKt.to("informationBusines", ((EditText) this.getCachedView(R.id.tvScanShopRange)) != null ? StringsKt.trim(((EditText) this.getCachedView(R.id.tvScanShopRange)).getText()).toString() : null)});
            }
        } else {
            // Reached when the county is missing, for example after the picker returned no county
            // and the callback cleared countyId and countyName.
            this.showToast("请选择商户所在地区");
        }
    }

    @Override
    public void showInformation(InformationReturnResponse informationReturnResponse) {
        TextView textView = (TextView) this.getCachedView(R.id.tvScanShopTel);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tvScanShopTel");
        textView.setText(informationReturnResponse != null ? informationReturnResponse.getPhone() : null);
        this.address = informationReturnResponse != null ? informationReturnResponse.getAddress() : null;
        this.phone = informationReturnResponse != null ? informationReturnResponse.getPhone() : null;
        this.applyName = informationReturnResponse != null ? informationReturnResponse.getApplyName() : null;
        this.certNo = informationReturnResponse != null ? informationReturnResponse.getCertNo() : null;
        this.bankName = informationReturnResponse != null ? informationReturnResponse.getBankName() : null;
        this.bankNo = informationReturnResponse != null ? informationReturnResponse.getBankNo() : null;
        this.cardNo = informationReturnResponse != null ? informationReturnResponse.getCardNo() : null;
        // Presetting countyId, countyName and cityName lets submitShop pass the region check
        // without the user opening the picker.
        this.countyId = informationReturnResponse != null ? informationReturnResponse.getCountyId() : null;
        this.countyName = informationReturnResponse != null ? informationReturnResponse.getCounty() : null;
        this.cityName = informationReturnResponse != null ? informationReturnResponse.getCity() : null;
        TextView textView2 = (TextView) this.getCachedView(R.id.tvScanShopArea);
        Intrinsics.checkExpressionValueIsNotNull(textView2, "tvScanShopArea");
        // The area label joins province, city and county names with no separator; for example "P",
        // "C" and "D" give "PCD".
        textView2.setText((new StringBuilder()).append(informationReturnResponse != null ? informationReturnResponse.getProvince() : null).append(informationReturnResponse != null ? informationReturnResponse.getCity() : null).append(informationReturnResponse != null ? informationReturnResponse.getCounty() : null).toString());
        // These items let the address picker open on the loaded province and city. For the city,
        // the city number is used as its code.
        this.province = new AddressItem(informationReturnResponse != null ? informationReturnResponse.getProvinceId() : null, informationReturnResponse != null ? informationReturnResponse.getProvince() : null);
        this.city = new AddressItem(informationReturnResponse != null ? informationReturnResponse.getCityNo() : null, informationReturnResponse != null ? informationReturnResponse.getCity() : null);
        // Kept so the picker callback can tell whether the user picked the same city again.
        this.currentCity = informationReturnResponse != null ? informationReturnResponse.getCity() : null;
        this.cityNo = informationReturnResponse != null ? informationReturnResponse.getCityNo() : null;
    }

    private final void showAddressPicker() {
        // A new popup is built on each click; only the repository is shared between them.
        SelectAddressPop addressPop = new SelectAddressPop();
        if (this.addressRepository == null) {
            this.addressRepository = new AddressApi(this);
        }

        addressPop.setAddressRepository(this.addressRepository);
        // Only province, city and county levels are offered, with no catch-all option.
        addressPop.setTownEnabled(false);
        addressPop.setAllOptionEnabled(false);
        addressPop.setSelectedAddress(this.province, this.city, this.county);
        addressPop.show(this.getSupportFragmentManager(), "address");
        // The listener is attached after show. It runs only when the user confirms, and it
        // overwrites all four selection fields at once.
        addressPop.setOnAddressSelectedListener(new SelectAddressPop.OnAddressSelectedListener() {
            @Override
            public final void onAddressSelected(AddressItem selectedProvince, AddressItem selectedCity, AddressItem selectedCounty, AddressItem selectedTown) {
                String areaText;
                OldBusinessInformationActivity.access$setProvince$p(OldBusinessInformationActivity.this, selectedProvince);
                OldBusinessInformationActivity.access$setCity$p(OldBusinessInformationActivity.this, selectedCity);
                OldBusinessInformationActivity.access$setCounty$p(OldBusinessInformationActivity.this, selectedCounty);
                OldBusinessInformationActivity.access$setTown$p(OldBusinessInformationActivity.this, selectedTown);
                // The label covers as many levels as were chosen. Without a town or a county it is
                // province plus city; with a county it is three names; with a town it is four.
                if (OldBusinessInformationActivity.access$getTown$p(OldBusinessInformationActivity.this) == null) {
                    if (selectedCounty == null) {
                        AddressItem provinceItem = OldBusinessInformationActivity.access$getProvince$p(OldBusinessInformationActivity.this);
                        String provinceItemName = provinceItem != null ? provinceItem.getName() : null;
                        AddressItem cityItem = OldBusinessInformationActivity.access$getCity$p(OldBusinessInformationActivity.this);
                        areaText = Intrinsics.stringPlus(provinceItemName, cityItem != null ? cityItem.getName() : null);
                    } else {
                        AddressItem provinceItem = OldBusinessInformationActivity.access$getProvince$p(OldBusinessInformationActivity.this);
                        AddressItem cityItem = OldBusinessInformationActivity.access$getCity$p(OldBusinessInformationActivity.this);
                        AddressItem countyItem = OldBusinessInformationActivity.access$getCounty$p(OldBusinessInformationActivity.this);
                        areaText = (new StringBuilder()).append(provinceItem != null ? provinceItem.getName() : null)
                                .append(cityItem != null ? cityItem.getName() : null)
                                .append(countyItem != null ? countyItem.getName() : null).toString();
                    }
                } else {
                    AddressItem provinceItem = OldBusinessInformationActivity.access$getProvince$p(OldBusinessInformationActivity.this);
                    AddressItem cityItem = OldBusinessInformationActivity.access$getCity$p(OldBusinessInformationActivity.this);
                    AddressItem countyItem = OldBusinessInformationActivity.access$getCounty$p(OldBusinessInformationActivity.this);
                    AddressItem townItem = OldBusinessInformationActivity.access$getTown$p(OldBusinessInformationActivity.this);
                    areaText = (new StringBuilder()).append(provinceItem != null ? provinceItem.getName() : null)
                            .append(cityItem != null ? cityItem.getName() : null)
                            .append(countyItem != null ? countyItem.getName() : null)
                            .append(townItem != null ? townItem.getName() : null).toString();
                }

                TextView textView = (TextView) OldBusinessInformationActivity.this.getCachedView(R.id.tvScanShopArea);
                if (textView != null) {
                    textView.setText(areaText);
                }

                // The ids and names stored below are derived from the fields that were just
                // written, not from older state.
                AddressItem chosenProvince = OldBusinessInformationActivity.access$getProvince$p(OldBusinessInformationActivity.this);
                OldBusinessInformationActivity.access$setProvinceId$p(OldBusinessInformationActivity.this, chosenProvince != null ? chosenProvince.getCode() : null);
                OldBusinessInformationActivity.access$setProvinceName$p(OldBusinessInformationActivity.this, chosenProvince != null ? chosenProvince.getName() : null);
                AddressItem chosenCity = OldBusinessInformationActivity.access$getCity$p(OldBusinessInformationActivity.this);
                String newCityId;
                // Keep the stored city number when the chosen city name equals the stored city
                if (Intrinsics.areEqual(chosenCity != null ? chosenCity.getName() : null, OldBusinessInformationActivity.access$getCurrentCity$p(OldBusinessInformationActivity.this))) {
                    newCityId = OldBusinessInformationActivity.access$getCityNo$p(OldBusinessInformationActivity.this);
                } else {
                    newCityId = chosenCity != null ? chosenCity.getCode() : null;
                }
                OldBusinessInformationActivity.access$setCityId$p(OldBusinessInformationActivity.this, newCityId);

                // Read again from the field so cityName follows the city just stored.
                chosenCity = OldBusinessInformationActivity.access$getCity$p(OldBusinessInformationActivity.this);
                String chosenCityName = chosenCity != null ? chosenCity.getName() : null;
                OldBusinessInformationActivity.access$setCityName$p(OldBusinessInformationActivity.this, chosenCityName);
                // Taken from the callback argument, so a selection without a county clears both
                // values and submitShop will then ask for the region.
                OldBusinessInformationActivity.access$setCountyId$p(OldBusinessInformationActivity.this, selectedCounty != null ? selectedCounty.getCode() : null);
                OldBusinessInformationActivity.access$setCountyName$p(OldBusinessInformationActivity.this, selectedCounty != null ? selectedCounty.getName() : null);
            }
        });
    }

    /**
     * type picks the data set given to MccDataSource: "1" fills aliPayMcc and its label, "2" fills
     * weChatMcc and its label. The value is final because the listener captures it.
     */
    private final void showMccPicker(final String type) {
        MultiPicker picker = new MultiPicker();
        picker.setDataSource(new MccDataSource(this, type));
        picker.show(this.getSupportFragmentManager(), "Mcc");
        picker.setOnPickListener(new MultiPicker.OnPickListener<PickerItem>() {
            @Override
            public final void onPick(PickerItem firstItem, PickerItem secondItem, PickerItem thirdItem, PickerItem fourthItem) {
                // Only the third level carries the Mcc used here. A pick that stops before that
                // level, or any type other than "1" or "2", leaves the fields unchanged.
                if (thirdItem != null) {
                    switch (type) {
                        case "1":
                            // The stored code and the shown label both come from the same item, so
                            // they stay consistent.
                            OldBusinessInformationActivity.access$setAliPayMcc$p(OldBusinessInformationActivity.this, thirdItem.getMcc());
                            TextView textView = (TextView) OldBusinessInformationActivity.this.getCachedView(R.id.tvScanShopAliPayType);
                            if (textView != null) {
                                textView.setText(thirdItem.getName());
                            }

                            return;
                        case "2":
                            OldBusinessInformationActivity.access$setWeChatMcc$p(OldBusinessInformationActivity.this, thirdItem.getMcc());
                            TextView weChatTypeView = (TextView) OldBusinessInformationActivity.this.getCachedView(R.id.tvScanShopWeChatType);
                            if (weChatTypeView != null) {
                                weChatTypeView.setText(thirdItem.getName());
                            }

                            return;
                        default:
                    }
                }
            }
        });
    }

    @Override
    public void showLoading() {
        // Shows the base class's default loading dialog.
        UenBaseActivity.showLoadingDialogDefault(this, null, false, 3, null);
    }

    @Override
    public void hideLoading() {
        // Hides the dialog opened by showLoading.
        this.dismissLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. Either result from the commit
        // screen is passed to this activity's caller, and this screen closes. Any other result
        // code leaves it open for more edits.
        if (requestCode == 100 && resultCode == -1) {
            this.setResult(-1);
            this.finish();
        } else if (requestCode == 100 && resultCode == 0) {
            this.setResult(0);
            this.finish();
        }
    }

    @Override
    public void showToast(String hint) {
        // A null hint is ignored, so callers need not check before calling.
        if (hint != null) {
            Toast toast = Toast.makeText(this, hint, Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
        }
    }

    @Override
    public View getCachedView(int id) {
        // The map is created on the first lookup, so getCachedView works even before init.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cachedView = (View) this.viewCache.get(id);
        // A stored null counts as a miss, so an id the layout lacks is searched again on every
        // call.
        if (cachedView == null) {
            cachedView = this.findViewById(id);
            this.viewCache.put(id, cachedView);
        }
        return cachedView;
    }

    /**
     * Holds no state or members beyond its constructors.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Delegates to the private constructor; the marker argument is ignored and the field above
         * passes null for it.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
