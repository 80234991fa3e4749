/*
 * Stand-in for the payment platform: the routes for merchant details, real name and face, scan-code payment.
 *
 * It keeps, per shop (the session's user), the merchant details the last accepted report carried,
 * the pictures uploaded and those submitted with the details, and serves the platform's region
 * and industry (MCC) lists. For the face check it names the channel and gives each check a biz
 * token; the real-name form's token request carries the owner's details, kept in User.data
 * "rn.legal" (a Map of the request's fields). The app's own face check (a channel other than the
 * liveness SDK's) sends its engine's token (liveAuth, a hex SHA-1 of the captured face) with the
 * owner's details: for the owner the real name checked, the face switch "rn.face" passes ("1").
 *
 * Real name: the owner's name, ID number and credit card checked (realNameAuthTwo) are kept in
 * User.data "rn.checked" (a Map of the request's fields); the shop details that follow
 * (perfectShopInfo) must name the same owner, and then set the user's name and the facts "rn.certNo"
 * and "rn.status" = "02" (passed). "rn.face" is the face check's switch the real-name form reads
 * (SWITCHSTATUS; "1" passed; "0" until set).
 *
 * ID-card OCR (uploadOcrImage): a picture that reads as an image is kept as uploadPicture keeps one,
 * and the card it shows is the one a test holds to the camera, User.data "ocr.card" (a Map of NAME,
 * IDNUMBER, VALIDITY): the front (TYPE IDPIC_AUTH) gives name and ID number, the back its validity.
 * Without a card, or with a picture that is no image, nothing is read and the upload is refused.
 * The legal person with those pictures (saveShopOCRInfo) passes as perfectShopInfo does. The form's
 * scans read the same card (addRnImage: IDNO, IDNAME) and the bank card held, "ocr.bankCard" (a Map of
 * CARDNUMBER and TYPE, "2" a debit card; bankCardRecognition).
 *
 * The scan-code payment types are read from facts of User.data, each "0" (not open) until set:
 * "scan.wx" / "scan.alp" (WeChat and Alipay open), "scan.wx.auth" (WeChat certified), and the
 * newer flow's "scan.dy.wx" (WeChat: 1 open, 2 pictures refused, 3 pictures in audit, 4 four-element
 * check failed), "scan.dy.alp" and "scan.dy.fourElement". The old flow's opening (scanpayReport) keeps
 * its request in "scan.report" (a Map of its fields) and opens both channels ("scan.wx", "scan.alp" "1");
 * the details it starts from name the shop's region by HomeArea's facts "region.province" / "region.city" /
 * "region.county".
 *
 * XinShan receipt merchant: the accepted registration (xs/merchant/add) is User.data "xs.merchant"
 * (a Map of its fields, with MERCHANTCODE "XS" + the shop number; the modifications change it), its
 * audit status "xs.status" ("REGING" when submitted; the platform's audit, which a test plays, makes it
 * "SUCCESS" or "FAIL"), and "xs.payOpen" ("1" once the receipt code is opened). Its pictures are kept
 * with the shop's uploads; an ID card's is read as uploadOcrImage reads one.
 *
 * The newer flow's opening (scanpayReportNew) keeps its request in "scan.reportNew" (a Map of its
 * fields), which the details (getScanPayReportRecord) then carry back; it opens Alipay ("scan.dy.alp"
 * "1") and WeChat with its pictures still missing ("scan.dy.wx" "2", as when refused). Its pictures
 * (SCAN_PICTURES, uploaded by type) are listed with the path each was kept under; submitting them all
 * puts WeChat in audit ("scan.dy.wx" "3"), and a second submission is refused while it is. The
 * credit card of the four-element check (WalletArea's fourElementAuth, "scanCard") is carried back too.
 *
 * Settings (Store.set): "face.channel" is the face check's channel (CHANNLENO; default "KSKJ001",
 * the liveness SDK's).
 */
package standin.platform;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

final class MerchantArea {
    /** Regions: parent code, then code and name of each child. */
    private static final String[][] REGIONS = {
            {"100000", "440000", "广东省", "110000", "北京市", "330000", "浙江省"},
            {"440000", "440300", "深圳市", "440100", "广州市"},
            {"440300", "440305", "南山区", "440304", "福田区"},
            {"440100", "440106", "天河区", "440104", "越秀区"},
            {"110000", "110100", "北京市"},
            {"110100", "110105", "朝阳区", "110108", "海淀区"},
            {"330000", "330100", "杭州市"},
            {"330100", "330106", "西湖区", "330102", "上城区"},
    };
    /** Industries: id, name, level, parent id, MCC (the code of the lowest level). */
    private static final String[][] MCCS = {
            {"1", "餐饮娱乐", "1", "", ""},
            {"2", "零售批发", "1", "", ""},
            {"11", "餐饮", "2", "1", ""},
            {"12", "娱乐", "2", "1", ""},
            {"21", "百货", "2", "2", ""},
            {"111", "中式餐馆", "3", "11", "5812"},
            {"112", "快餐店", "3", "11", "5814"},
            {"121", "歌舞厅", "3", "12", "7911"},
            {"211", "便利店", "3", "21", "5499"},
            {"212", "百货商店", "3", "21", "5311"},
    };
    /** The details report's fields that may not be empty, with the name the refusal gives. */
    private static final String[][] REQUIRED_DETAILS = {
            {"MERCHANTNAME", "营业名称"}, {"BUSINESSSCOPE", "经营范围"}, {"MCC", "经营范围"},
            {"PROVINCE", "经营地址"}, {"CITY", "经营地址"}, {"DISTRICT", "经营地址"}, {"ADDRDETAIL", "详细地址"},
            {"BUSINESSLICENSENO", "营业执照号"}, {"LINKPERSON", "联系人"}, {"BANKACCOUNTNAME", "开户名"},
            {"BANKACCOUNT", "结算卡号"}, {"PHONE", "银行预留手机号"},
    };
    /** The pictures the details need, by the field that names each. */
    private static final String[][] REQUIRED_PICTURES = {
            {"BUSINESSLICENCEPIC", "营业执照照片"}, {"OFFICEAREAPIC", "经营场所照片"}, {"IDCARDFRONTPIC", "身份证正面照片"},
            {"IDCARDOPPOSITEPIC", "身份证反面照片"}, {"IDCARDPIC", "手持身份证照片"}, {"BANKCARDPIC", "银行卡正面照片"},
            {"DOORPIC", "门头照片"},
    };

    /** The XinShan registration's fields that may not be empty, with the name the refusal gives. */
    private static final String[][] XINSHAN_REQUIRED = {
            {"MERCHANTNAME", "商户名称"}, {"MERCHANTSHORTNAME", "商户简称"}, {"DISTRICTCODE", "经营地区"},
            {"MERCHANTADDRESS", "经营详细地址"}, {"MCCCODE", "行业类型"}, {"LEGALEMAIL", "邮箱"}, {"LEGALNAME", "法人姓名"},
            {"LEGALCERTNO", "身份证号"}, {"CERTADDRESS", "身份证地址"}, {"BANKCARDNO", "结算卡号"}, {"BANKNAME", "开户银行"},
            {"BRANCHNAME", "开户支行"}, {"BANKRESERVEMOBILE", "银行预留手机号"},
    };
    /** The XinShan registration's pictures, by the field that names each. */
    private static final String[][] XINSHAN_PICTURES = {
            {"CERTFRONTURL", "身份证正面照片"}, {"CERTBACKURL", "身份证反面照片"}, {"BANKCARDURL", "银行卡照片"},
    };

    /** What the platform keeps of one shop's merchant details. */
    static final class Merchant {
        /** The fields of the last accepted details report. */
        final Map<String, String> details = new ConcurrentHashMap<>();
        /** Uploaded pictures: file name to the picture's Base64 text. */
        final Map<String, String> files = new ConcurrentHashMap<>();
        /** The pictures submitted with the details, by field. */
        final Map<String, String> pictures = new ConcurrentHashMap<>();
        /** The newer scan-code flow's uploaded pictures: type to the name each is kept under. */
        final Map<String, String> scanPictures = new ConcurrentHashMap<>();
    }

    /** The area's records, by shop id. */
    static final class Records {
        final Map<String, Merchant> shops = new ConcurrentHashMap<>();
        final AtomicInteger files = new AtomicInteger();

        Merchant of(Store.User user) {
            return shops.computeIfAbsent(user.shopId, k -> new Merchant());
        }
    }

    private MerchantArea() {
    }

    static void register(PlatformServer server) {
        server.on("ams/appPort/getProvince", MerchantArea::regions);
        server.on("ams/appPort/getScanProvince", MerchantArea::regions);
        server.on("ams/appPort/scanpay/getScanMcc", MerchantArea::industries);
        server.on("ams/appPort/shopReport/ylReport", MerchantArea::report);
        server.on("ams/appPort/shopReport/getYlReportMessage", MerchantArea::reportState);
        server.on("ams/appPort/shopReport/updateCommercialImagesReport", MerchantArea::uploadPicture);
        server.on("ams/appPort/shopReport/uploadAllBankFile", MerchantArea::submitPictures);
        server.on("ams/appPort/faceDetectAuth/ocrOPenAndFaceCloseSwitch", MerchantArea::realNameState);
        server.on("ams/appPort/realNameAuthTwo", MerchantArea::realNameCheck);
        server.on("ams/appPort/zgb/perfectShopInfo", MerchantArea::realNameShop);
        server.on("ams/appPort/uploadOcrImage", MerchantArea::readIdCard);
        server.on("ams/appPort/faceDetectAuth/saveShopOCRInfo", MerchantArea::realNameWithIdCard);
        server.on("ams/appPort/addRnImage", MerchantArea::scanIdCard);
        server.on("ams/appPort/bankCardRecognition", MerchantArea::scanBankCard);
        server.on("ams/appPort/scanpay/isOpenScan", MerchantArea::scanTypes);
        server.on("ams/appPort/scanpay/getScanPayReportRecord", MerchantArea::scanRecord);
        server.on("ams/appPort/scanpay/scanpayReport", MerchantArea::openScan);
        server.on("ams/appPort/faceDetectAuth/liveChannelNo", MerchantArea::faceChannel);
        server.on("ams/appPort/faceDetectAuth/liveGetToken", MerchantArea::faceToken);
        server.on("ams/appPort/faceDetectAuth/liveAuth", MerchantArea::faceCheck);
        server.on("ams/appPort/scanpay/scanpayReportNew", MerchantArea::openScanNew);
        server.on("ams/appPort/scanpay/getMerchantImageList", MerchantArea::scanPictures);
        server.on("ams/appPort/scanpay/uploadSettleMerchantImage", MerchantArea::uploadScanPicture);
        server.on("ams/appPort/scanpay/uploadMerchantImageFile", MerchantArea::submitScanPictures);
        server.on("ams/appPort/xs/merchant/getXinShanShopInfo", MerchantArea::xinShanShop);
        server.on("ams/appPort/xs/merchant/getXinShanMcc", MerchantArea::xinShanIndustries);
        server.on("ams/appPort/xs/merchant/fileUpload", MerchantArea::xinShanPicture);
        server.on("ams/appPort/bank/fetchMainBank", MerchantArea::mainBank);
        server.on("ams/appPort/xs/merchant/add", MerchantArea::xinShanRegister);
        server.on("ams/appPort/xs/merchant/query", MerchantArea::xinShanMerchant);
        server.on("ams/appPort/xs/merchant/modify/base", r -> xinShanModify(r, 1, "MERCHANTSHORTNAME"));
        server.on("ams/appPort/xs/merchant/modify/settle", r -> xinShanModify(r, 4, "BANKCARDNO", "BANKRESERVEMOBILE",
                "BANKNAME", "BRANCHNAME", "BANKACCOUNTTYPE", "BANKACCOUNTNAME", "BRANCHNO", "BANKNO", "BANKCARDURL"));
        server.on("ams/appPort/xs/merchant/updateXinShanOpenPayStatus", MerchantArea::xinShanOpenPay);
    }

    static Records records(Request r) {
        return r.store.area("merchant", Records.class);
    }

    /** The children of the region PARENTCODE names (a city's code may come with "00" after it, as the picker's county level sends it). */
    static Reply regions(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String parent = r.get("PARENTCODE").length() == 8 ? r.get("PARENTCODE").replaceFirst("00$", "") : r.get("PARENTCODE");
        for (String[] children : REGIONS) {
            if (children[0].equals(parent)) {
                for (int i = 1; i + 1 < children.length; i += 2) {
                    rows.add(Reply.row("CODE", children[i], "NAME", children[i + 1]));
                }
            }
        }
        return Reply.ok().list("TRANDETAILS", "TRANDETAIL", rows);
    }

    /** The industries of level LVL under PARENTID. */
    static Reply industries(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] m : MCCS) {
            if (m[2].equals(r.get("LVL")) && ("1".equals(m[2]) || m[3].equals(r.get("PARENTID")))) {
                rows.add(Reply.row("ID", m[0], "NAME", m[1], "LVL", m[2], "PARENTID", m[3], "MCC", m[4]));
            }
        }
        return Reply.ok().list("MCC_DETAILS", "MCC_DETAIL", rows);
    }

    /** Takes the merchant's details; a required field left empty or an unknown MCC is refused. */
    static Reply report(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        for (String[] field : REQUIRED_DETAILS) {
            if (r.get(field[0]).trim().isEmpty()) {
                return Reply.fail("99", field[1] + "不能为空");
            }
        }
        boolean known = false;
        for (String[] m : MCCS) {
            known |= m[4].equals(r.get("MCC")) && m[1].equals(r.get("BUSINESSSCOPE"));
        }
        if (!known) {
            return Reply.fail("99", "经营范围不存在");
        }
        Merchant merchant = records(r).of(user);
        merchant.details.clear();
        merchant.details.putAll(r.fields);
        merchant.pictures.clear();
        return Reply.ok().put("YLRSPCODE", "00").put("YLRSPMSG", "商户信息已提交，请上传照片");
    }

    /**
     * YLRSPCODE "02": no details yet; "00": details taken, with PHOTORSPCODE empty until the
     * pictures come and "02" (under audit) after.
     */
    static Reply reportState(Request r) {
        Store.User user = r.store.users().stream().filter(u -> u.shopNo.equals(r.get("SHOPNO"))).findFirst().orElse(null);
        if (user == null) {
            return Reply.fail("99", "商户不存在");
        }
        Merchant merchant = records(r).of(user);
        if (merchant.details.isEmpty()) {
            return Reply.ok().put("SHOPNO", user.shopNo).put("YLRSPCODE", "02").put("YLRSPMSG", "未报备");
        }
        Map<String, String> d = merchant.details;
        boolean pictures = !merchant.pictures.isEmpty();
        return Reply.ok().put("SHOPNO", user.shopNo).put("YLRSPCODE", "00").put("YLRSPMSG", "报备成功")
                .put("PHOTORSPCODE", pictures ? "02" : "").put("PHOTORSPMSG", pictures ? "审核中" : "")
                .put("MERCHANTTYPE", d.get("MERCHANTTYPE")).put("MERCHANTNAME", d.get("MERCHANTNAME"))
                .put("BUSINESSSCOPE", d.get("BUSINESSSCOPE")).put("PROVINCE", d.get("PROVINCE"))
                .put("CITY", d.get("CITY")).put("DISTRICT", d.get("DISTRICT")).put("ADDRDETAIL", d.get("ADDRDETAIL"))
                .put("BUSINESSLICENSENO", d.get("BUSINESSLICENSENO")).put("LINKPERSON", d.get("LINKPERSON"))
                .put("PHONE", d.get("PHONE")).put("BANKACCOUNT", d.get("BANKACCOUNT"))
                .put("MERCHANTNO", d.get("CREDENTIALCODE"));
    }

    /** Keeps one picture (FILE, Base64) and answers the name it is kept under. */
    static Reply uploadPicture(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        String name = keepPicture(r, user);
        if (name == null) {
            return Reply.fail("99", "图片不能为空");
        }
        return Reply.ok().put("FILENAME", name).put("SAVEPATH", "merchant/" + user.shopNo + "/" + name);
    }

    /** Takes the pictures of the details: each must be one this shop uploaded. */
    static Reply submitPictures(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        Merchant merchant = records(r).of(user);
        if (merchant.details.isEmpty()) {
            return Reply.ok().put("SUCCEED", "99").put("SUCINFO", "请先提交商户信息");
        }
        Map<String, String> pictures = new LinkedHashMap<>();
        for (String[] field : REQUIRED_PICTURES) {
            if (!merchant.files.containsKey(r.get(field[0]))) {
                return Reply.ok().put("SUCCEED", "99").put("SUCINFO", "请上传" + field[1]);
            }
            pictures.put(field[0], r.get(field[0]));
        }
        merchant.pictures.putAll(pictures);
        return Reply.ok().put("SUCCEED", "00").put("SUCINFO", "提交成功");
    }

    /** The face check's switch of the shop's real name. */
    static Reply realNameState(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        return Reply.ok().put("SWITCHSTATUS", String.valueOf(user.data.getOrDefault("rn.face", "0")));
    }

    /** Checks the owner's name, ID number and credit card; each must be given. */
    static Reply realNameCheck(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        for (String field : new String[]{"USERNAME", "IDNUMBER", "CRDNO", "AUTHPHONENUMBER"}) {
            if (r.get(field).trim().isEmpty()) {
                return Reply.fail("99", "实名信息不完整");
            }
        }
        user.data.put("rn.checked", new LinkedHashMap<>(r.fields));
        return Reply.ok();
    }

    /** Takes the shop details of the checked owner: the real name has passed. */
    @SuppressWarnings("unchecked")
    static Reply realNameShop(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        Map<String, String> checked = (Map<String, String>) user.data.get("rn.checked");
        if (checked == null || !r.get("ACCTNAME").equals(checked.get("USERNAME"))
                || !r.get("IDNUMBER").equals(checked.get("IDNUMBER"))) {
            return Reply.fail("99", "请先完成实名认证");
        }
        user.name = r.get("ACCTNAME");
        user.data.put("rn.certNo", r.get("IDNUMBER"));
        user.data.put("rn.status", "02");
        return Reply.ok();
    }

    /** The card a test holds to the camera (the User.data fact), when the picture (Base64) reads as an image; else null. */
    @SuppressWarnings("unchecked")
    static Map<String, String> cardIn(Store.User user, String picture, String fact) {
        try {
            if (ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(picture))) != null) {
                return (Map<String, String>) user.data.get(fact);
            }
        } catch (IllegalArgumentException | IOException e) {
            // no picture: nothing is read
        }
        return null;
    }

    /** Reads the ID card in the picture (FILE) and keeps the picture; TYPE IDPIC_AUTH is the front. */
    static Reply readIdCard(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        Map<String, String> card = cardIn(user, r.get("FILE"), "ocr.card");
        if (card == null) {
            return Reply.fail("99", "未识别到身份证信息，请重新拍摄");
        }
        Reply kept = uploadPicture(r);
        return "IDPIC_AUTH".equals(r.get("TYPE")) ? kept.put("NAME", card.get("NAME")).put("IDNUMBER", card.get("IDNUMBER"))
                : kept.put("VALIDITY", card.get("VALIDITY"));
    }

    /** The ID card scanned (PHOTOS, FILETYPE): its number and name. */
    static Reply scanIdCard(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        Map<String, String> card = cardIn(user, r.get("PHOTOS"), "ocr.card");
        if (card == null) {
            return Reply.fail("99", "未识别到身份证信息，请重新拍摄");
        }
        return Reply.ok().put("FILETYPE", r.get("FILETYPE")).put("IDNO", card.get("IDNUMBER")).put("IDNAME", card.get("NAME"));
    }

    /** The bank card scanned (PHOTOS): its number and TYPE ("2" a debit card). */
    static Reply scanBankCard(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        Map<String, String> card = cardIn(user, r.get("PHOTOS"), "ocr.bankCard");
        if (card == null) {
            return Reply.fail("99", "未识别到银行卡信息，请重新拍摄");
        }
        return Reply.ok().put("TYPE", card.get("TYPE")).put("CARDNUMBER", card.get("CARDNUMBER"));
    }

    /** Takes the legal person with both ID-card pictures this shop uploaded; then as perfectShopInfo. */
    static Reply realNameWithIdCard(Request r) {
        Store.User user = r.user();
        for (String field : new String[]{"LEGALPICFRONT", "LEGALPICBACK"}) {
            String path = r.get(field);
            if (user != null && !records(r).of(user).files.containsKey(path.substring(path.lastIndexOf('/') + 1))) {
                return Reply.fail("99", "请上传身份证照片");
            }
        }
        return realNameShop(r);
    }

    /** Which scan-code payment types the shop has open. */
    static Reply scanTypes(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        Reply reply = Reply.ok();
        String[][] facts = {{"WXSTATUS", "scan.wx"}, {"ALPSTATUS", "scan.alp"}, {"ISWEIXINAUTH", "scan.wx.auth"},
                {"DYWXSTATUS", "scan.dy.wx"}, {"DYALPSTATUS", "scan.dy.alp"}, {"DYFOURELEMENTAUTH", "scan.dy.fourElement"}};
        for (String[] fact : facts) {
            reply.put(fact[0], String.valueOf(user.data.getOrDefault(fact[1], "0")));
        }
        return reply;
    }

    /** The code of the region named so under the parent code; empty if there is none. */
    static String regionCode(String parent, Object name) {
        for (String[] children : REGIONS) {
            for (int i = 1; children[0].equals(parent) && i + 1 < children.length; i += 2) {
                if (children[i + 1].equals(name)) {
                    return children[i];
                }
            }
        }
        return "";
    }

    /** What the platform holds for opening scan-code payment: the owner, the settlement card, where the shop trades. */
    @SuppressWarnings("unchecked")
    static Reply scanRecord(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        Map<String, String> card = (Map<String, String>) user.data.getOrDefault("card", new LinkedHashMap<>());
        String province = regionCode("100000", user.data.get("region.province"));
        String city = regionCode(province, user.data.get("region.city"));
        Map<String, String> kept = (Map<String, String>) user.data.getOrDefault("scan.reportNew", new LinkedHashMap<>());
        Map<String, String> credit = (Map<String, String>) user.data.getOrDefault("scanCard", new LinkedHashMap<>());
        return Reply.ok().put("PHONE", user.phone).put("APPLYNAME", user.name).put("CERTNO", user.data.get("rn.certNo"))
                .put("CARDNO", card.get("BANKCARDNO")).put("BANKNAME", card.get("BANKNAME")).put("BANKNO", card.get("BANKNO"))
                .put("PROVINCE", user.data.get("region.province")).put("PROVINCEID", province)
                .put("CITY", user.data.get("region.city")).put("CITYNO", city).put("COUNTY", user.data.get("region.county"))
                .put("COUNTYID", regionCode(city, user.data.get("region.county")))
                .put("MERCHANTSHORTNAME", kept.get("SHORTNAME")).put("ADDRDETAIL", kept.get("BUSADDRESS"))
                .put("BUSINESCOPE", kept.get("BUSINESSSCOPE")).put("RESERVEDPHONE", kept.get("ACCTPHONE"))
                .put("CERTVALIDSTART", kept.get("IDNOVALIDSTART")).put("CERTVALIDEND", kept.get("IDNOVALIDEND"))
                .put("BUSINESSLICENSENO", kept.get("BUSINESSLICENSENO"))
                .put("BUSINESSLICENSESTARTDATE", kept.get("BUSINESSLICENSESTARTDATE"))
                .put("BANCKPROVINCE", kept.get("ACCTPROVINCENAME")).put("BANCKCITY", kept.get("ACCTCITYNAME"))
                .put("BANCKCOUNTY", kept.get("ACCTCOUNTYNAME")).put("CREDITNO", credit.get("CREDITNO"))
                .put("CREDITBANKNAME", credit.get("CREDITBANKNAME")).put("CREDITRESERVEDPHONE", credit.get("CREDITRESERVEDPHONE"));
    }

    /** Opens scan-code payment with the shop's details; both industries must be known MCCs. */
    static Reply openScan(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        Reply refused = scanDetailsRefused(r, "SHORTNAME", "COUNTYID", "BUSADDRESS", "BUSINESSSCOPE", "ACCTPHONE");
        if (refused != null) {
            return refused;
        }
        user.data.put("scan.report", new LinkedHashMap<>(r.fields));
        user.data.put("scan.wx", "1");
        user.data.put("scan.alp", "1");
        return Reply.ok();
    }

    /** The refusal of scan-code details with a required field empty or an industry that isn't a known MCC; null if none. */
    private static Reply scanDetailsRefused(Request r, String... required) {
        for (String field : required) {
            if (r.get(field).trim().isEmpty() || "null".equals(r.get(field))) {
                return Reply.fail("99", "商户信息不完整");
            }
        }
        boolean alipay = false;
        boolean weChat = false;
        for (String[] m : MCCS) {
            alipay |= !m[4].isEmpty() && m[4].equals(r.get("ALIPAYINDUSTRID"));
            weChat |= !m[4].isEmpty() && m[4].equals(r.get("WEIXININDUSTRIED"));
        }
        return alipay && weChat ? null : Reply.fail("99", "行业类型不存在");
    }

    /** The channel of the shop's face check. */
    static Reply faceChannel(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        return Reply.ok().put("CHANNLENO", r.store.setting("face.channel", "KSKJ001"));
    }

    /** A new biz token for one face check; a request from the real-name form (ORIGINFLAG) leaves the owner's details. */
    static Reply faceToken(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        if (!r.get("ORIGINFLAG").isEmpty()) {
            user.data.put("rn.legal", new LinkedHashMap<>(r.fields));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        return Reply.ok().put("REQUESTID", UUID.randomUUID().toString()).put("BIZTOKEN", token);
    }

    /**
     * The face check's result: the engine's token of the face it captured (LIVEDATA) for the owner
     * the real name checked (realNameAuthTwo, "rn.checked"); the face switch then passes ("rn.face"
     * "1"), so the real-name form goes on to the ID card.
     */
    @SuppressWarnings("unchecked")
    static Reply faceCheck(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        if (!r.get("LIVEDATA").matches("[0-9a-f]{40}")) {
            return Reply.fail("99", "未检测到人脸，请重新认证");
        }
        Map<String, String> checked = (Map<String, String>) user.data.get("rn.checked");
        if (checked == null || !r.get("ACCTNAME").equals(checked.get("USERNAME"))
                || !r.get("IDNUMBER").equals(checked.get("IDNUMBER"))) {
            return Reply.fail("99", "请先完成实名认证");
        }
        user.data.put("rn.face", "1");
        return Reply.ok();
    }

    /** The shop's XinShan registration (empty until one is accepted). */
    @SuppressWarnings("unchecked")
    static Map<String, String> xinShan(Store.User user) {
        return (Map<String, String>) user.data.computeIfAbsent("xs.merchant", k -> new ConcurrentHashMap<>());
    }

    /** The XinShan merchant of the session's shop (SHOPNO) and its audit status; none until registered. */
    static Reply xinShanShop(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        if (!user.shopNo.equals(r.get("SHOPNO"))) {
            return Reply.fail("99", "商户不存在");
        }
        Map<String, String> merchant = xinShan(user);
        return Reply.ok().put("SHOPNO", user.shopNo).put("APPID", r.get("APPID")).put("XINSHANSHOPNO", merchant.get("MERCHANTCODE"))
                .put("SHOPSTATUS", user.data.get("xs.status")).put("OPENXINSHANPAYSTATUS", user.data.getOrDefault("xs.payOpen", "0"));
    }

    /** XinShan's industries of level LVL under the one whose MCC is PARENTMCC; an upper level's MCC is its id. */
    static Reply xinShanIndustries(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] m : MCCS) {
            if (m[2].equals(r.get("LVL")) && ("1".equals(m[2]) || m[3].equals(r.get("PARENTMCC")))) {
                rows.add(Reply.row("ID", m[0], "NAME", m[1], "LVL", m[2], "PARENTID", m[3], "MCC", m[4].isEmpty() ? m[0] : m[4]));
            }
        }
        return Reply.ok().list("MCC_DETAILS", "MCC_DETAIL", rows);
    }

    /** Keeps one XinShan picture (BASE64FILE) and answers its address; an ID card's (TYPE IDPIC_AUTH front, IDPIC_AUTH2 back) is read. */
    static Reply xinShanPicture(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        if (r.get("BASE64FILE").trim().isEmpty()) {
            return Reply.fail("99", "图片不能为空");
        }
        Map<String, String> card = cardIn(user, r.get("BASE64FILE"), "ocr.card");
        boolean idPicture = r.get("TYPE").startsWith("IDPIC_AUTH");
        if (idPicture && card == null) {
            return Reply.fail("99", "未识别到身份证信息，请重新拍摄");
        }
        String url = "xinshan/" + user.shopNo + "/" + records(r).files.incrementAndGet() + "_" + r.get("FILENAME");
        records(r).of(user).files.put(url, r.get("BASE64FILE"));
        Reply reply = Reply.ok().put("FILEURL", url);
        if ("IDPIC_AUTH".equals(r.get("TYPE"))) {
            reply.put("NAME", card.get("NAME")).put("IDNUMBER", card.get("IDNUMBER"));
        } else if (idPicture) {
            String[] validity = card.getOrDefault("VALIDITY", "").split("-");
            reply.put("CERTSTARTTIME", validity[0]).put("CERTENDTIME", validity.length > 1 ? validity[1] : "");
        }
        return reply;
    }

    /** The head-office bank of a debit card (CARDNO), by its issuer. */
    static Reply mainBank(Request r) {
        if (r.user() == null) {
            return AccountArea.sessionRefused(r);
        }
        String[] issuer = WalletArea.issuer(r.get("CARDNO"));
        return issuer == null ? Reply.fail("99", "暂不支持此卡") : Reply.ok().put("BANKNAME", issuer[1]).put("PARENTBANKNO", issuer[2]);
    }

    /** Takes the shop's XinShan registration into audit: every field given, a known MCC, pictures this shop uploaded. */
    static Reply xinShanRegister(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        for (String[] field : XINSHAN_REQUIRED) {
            if (r.get(field[0]).trim().isEmpty()) {
                return Reply.fail("99", field[1] + "不能为空");
            }
        }
        for (String[] picture : XINSHAN_PICTURES) {
            if (!records(r).of(user).files.containsKey(r.get(picture[0]))) {
                return Reply.fail("99", "请上传" + picture[1]);
            }
        }
        boolean known = false;
        for (String[] m : MCCS) {
            known |= !m[4].isEmpty() && m[4].equals(r.get("MCCCODE"));
        }
        if (!known) {
            return Reply.fail("99", "行业类型不存在");
        }
        Map<String, String> merchant = xinShan(user);
        merchant.clear();
        merchant.putAll(r.fields);
        merchant.put("MERCHANTCODE", "XS" + user.shopNo);
        user.data.put("xs.status", "REGING");
        user.data.remove("xs.payOpen");
        return Reply.ok().put("RSPMSG", "资料提交成功，请等待审核").put("MERCHANTSTATUS", "REGING")
                .put("MERCHANTNO", user.shopNo).put("MERCHANTCODE", merchant.get("MERCHANTCODE"));
    }

    /** The shop's XinShan registration as it stands (MERCHANTNO the shop number). */
    static Reply xinShanMerchant(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        Map<String, String> merchant = xinShan(user);
        if (merchant.isEmpty() || !user.shopNo.equals(r.get("MERCHANTNO"))) {
            return Reply.fail("99", "商户不存在");
        }
        Reply reply = Reply.ok();
        merchant.forEach(reply::put);
        return reply;
    }

    /** Changes the named fields of the XinShan merchant MERCHANTCODE names; the first ones (required) must be given. */
    static Reply xinShanModify(Request r, int required, String... fields) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        Map<String, String> merchant = xinShan(user);
        if (merchant.isEmpty() || !r.get("MERCHANTCODE").equals(merchant.get("MERCHANTCODE"))) {
            return Reply.fail("99", "商户不存在");
        }
        for (int i = 0; i < required; i++) {
            if (r.get(fields[i]).trim().isEmpty()) {
                return Reply.fail("99", "修改信息不完整");
            }
        }
        for (String field : fields) {
            merchant.put(field, r.get(field));
        }
        return Reply.ok();
    }

    /** Opens the receipt code of the shop (SHOPNO) whose XinShan merchant passed its audit. */
    static Reply xinShanOpenPay(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        if (!user.shopNo.equals(r.get("SHOPNO")) || !"SUCCESS".equals(user.data.get("xs.status"))) {
            return Reply.fail("99", "商户审核未通过");
        }
        user.data.put("xs.payOpen", r.get("OPENXINSHANPAYSTATUS"));
        return Reply.ok().put("OPENXINSHANPAYSTATUS", r.get("OPENXINSHANPAYSTATUS"));
    }

    /** The newer scan-code flow's pictures: type and name. */
    private static final String[][] SCAN_PICTURES = {
            {"A1", "身份证正面"}, {"A2", "身份证背面"}, {"A14", "银行卡正面照片（对私)"}, {"A15", "手持身份证照片"},
    };

    /** Opens scan-code payment in the newer flow: the shop's details, ID validity and both known industries. */
    static Reply openScanNew(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        Reply refused = scanDetailsRefused(r, "SHORTNAME", "COUNTYID", "COUNTYNAME", "BUSADDRESS", "BUSINESSSCOPE",
                "ACCTPHONE", "IDNOVALIDSTART", "IDNOVALIDEND");
        if (refused != null) {
            return refused;
        }
        user.data.put("scan.reportNew", new LinkedHashMap<>(r.fields));
        user.data.put("scan.dy.alp", "1");
        user.data.put("scan.dy.wx", "2");
        return Reply.ok();
    }

    /** The pictures the newer flow needs, each with the path it is kept under once uploaded. */
    static Reply scanPictures(Request r) {
        Store.User user = r.store.userByShop(r.get("SHOPID"));
        if (user == null) {
            return Reply.fail("99", "商户不存在");
        }
        Merchant merchant = records(r).of(user);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] picture : SCAN_PICTURES) {
            Map<String, Object> row = Reply.row("TYPE", picture[0], "NAME", picture[1], "SHOPID", user.shopId);
            if (merchant.scanPictures.containsKey(picture[0])) {
                row.put("PATH", "merchant/" + user.shopNo + "/" + merchant.scanPictures.get(picture[0]));
            }
            rows.add(row);
        }
        return Reply.ok().list("IMAGE_LIST", "IMAGE", rows);
    }

    /** Keeps one picture of the newer flow (FILE, Base64) under its TYPE, and answers the name it is kept under. */
    static Reply uploadScanPicture(Request r) {
        Store.User user = user(r);
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        String name = keepPicture(r, user);
        if (name == null) {
            return Reply.fail("99", "图片不能为空");
        }
        records(r).of(user).scanPictures.put(r.get("TYPE"), name);
        return Reply.ok().put("FILENAME", name).put("SAVEPATH", "merchant/" + user.shopNo + "/" + name);
    }

    /** Takes the newer flow's pictures once each is uploaded: WeChat goes to audit. */
    static Reply submitScanPictures(Request r) {
        Store.User user = user(r);
        if (user == null) {
            return AccountArea.sessionRefused(r);
        }
        if ("3".equals(user.data.get("scan.dy.wx"))) {
            return Reply.fail("99", "图片审核中，请勿重复提交");
        }
        if (!user.data.containsKey("scan.reportNew")) {
            return Reply.fail("99", "请先提交商户信息");
        }
        for (String[] picture : SCAN_PICTURES) {
            if (!records(r).of(user).scanPictures.containsKey(picture[0])) {
                return Reply.fail("99", "请上传" + picture[1] + "照片");
            }
        }
        user.data.put("scan.dy.wx", "3");
        return Reply.ok().put("SUCCEED", "00").put("SUCINFO", "提交成功");
    }

    /** Keeps a picture (FILE, Base64) among the shop's files under a name built from its TYPE; that name, or null if it is empty. */
    private static String keepPicture(Request r, Store.User user) {
        byte[] picture;
        try {
            picture = Base64.getMimeDecoder().decode(r.get("FILE"));
        } catch (IllegalArgumentException e) {
            picture = new byte[0];
        }
        if (picture.length == 0) {
            return null;
        }
        String name = user.shopNo + "_" + r.get("TYPE") + "_" + records(r).files.incrementAndGet() + ".jpg";
        records(r).of(user).files.put(name, r.get("FILE"));
        return name;
    }

    /** The shop the request names (SHOPID) if it is the session's own. */
    private static Store.User user(Request r) {
        Store.User user = r.user();
        return user != null && user.shopId.equals(r.get("SHOPID")) ? user : null;
    }
}
