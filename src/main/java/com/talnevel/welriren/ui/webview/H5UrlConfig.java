/*
 * Builds the addresses of the H5 pages the app opens, once, and exposes them through getters on
 * the single shared INSTANCE. All the work happens in the static initializer: it reads the
 * RxHttpManager request config, derives the base address URL from it, then appends a fixed path
 * for each page. Because this runs on first use of the class, the request config must already be
 * in place by then, and later changes to it are not reflected in any address. A few addresses are
 * fixed absolute strings that do not depend on URL.
 */
package com.talnevel.welriren.ui.webview;

import com.talnevel.baselib.net.RequestConfig;
import com.talnevel.baselib.net.RxHttpManager;

import kotlin.jvm.internal.Intrinsics;

public final class H5UrlConfig {
   private static final String adminUrl = "https://admin.partner-console.example/AX.html";
   public static final H5UrlConfig INSTANCE;
   /**
    * Base address that most page addresses are built from; assigned only in the static
    * initializer.
    */
   private static String URL;
   private static final String rateUrl;
   private static final String limitUrl;
   private static final String memberActivityUrl;
   private static final String myTicketUrl;
   private static final String agreementUrl1;
   private static final String agreementUrl2;
   private static final String agreementUrl3;
   private static final String agreementUrl4;
   private static final String agreementUrl5;
   private static final String privacyUrl;
   private static final String insuProtocolsUrl;
   private static final String userAuthorizationUrl;
   private static String registerProtocolUrl;
   private static String agreementUrl;
   private static final String shopWithdrawHelpUrl;
   private static String downloadAlipayUrl;
   private static final String xinshanPayUrl;

   public final String getURL() {
      return URL;
   }

   public final String getRateUrl() {
      return rateUrl;
   }

   public final String getLimitUrl() {
      return limitUrl;
   }

   public final String getMemberActivityUrl() {
      return memberActivityUrl;
   }

   public final String getMyTicketUrl() {
      return myTicketUrl;
   }

   public final String getAgreementUrl1() {
      return agreementUrl1;
   }

   public final String getAgreementUrl2() {
      return agreementUrl2;
   }

   public final String getAgreementUrl3() {
      return agreementUrl3;
   }

   public final String getAgreementUrl4() {
      return agreementUrl4;
   }

   public final String getAgreementUrl5() {
      return agreementUrl5;
   }

   public final String getPrivacyUrl() {
      return privacyUrl;
   }

   public final String getInsuProtocolsUrl() {
      return insuProtocolsUrl;
   }

   public final String getUserAuthorizationUrl() {
      return userAuthorizationUrl;
   }

   public final String getRegisterProtocolUrl() {
      return registerProtocolUrl;
   }

   public final String getAgreementUrl() {
      return agreementUrl;
   }

   public final String getShopWithdrawHelpUrl() {
      return shopWithdrawHelpUrl;
   }

   public final String getDownloadAlipayUrl() {
      return downloadAlipayUrl;
   }

   public final String getXinshanPayUrl() {
      return xinshanPayUrl;
   }

   /**
    * Private, so INSTANCE stays the only instance.
    */
   private H5UrlConfig() {
   }

   static {
      H5UrlConfig instance = new H5UrlConfig();
      INSTANCE = instance;
      RequestConfig httpConfig = RxHttpManager.getConfig();
      Intrinsics.checkExpressionValueIsNotNull(httpConfig, "RxHttpManager.getConfig()");
      // A debug host's pages are served at its address and port, as its requests are.
      URL = httpConfig.isDebug() ? httpConfig.getBaseUrl() + ":" + httpConfig.getPort() : "https://" + httpConfig.getHost();
      // The product flavor decides which H5 project serves the rate and limit pages
      switch ("dzgp") {
      // The switch value is the literal "dzgp", so only the dzgp/default branch runs and the rate
      // page comes from the /dgjs project.
      case "sxzf":
      case "sxzfm":
      case "sxzfp":
      case "sxzfmn":
      case "sxzfhpos":
         rateUrl = URL + "/sxzs/dist/#/rate";
         break;
      case "dzgp":
      case "jsdp":
      default:
         rateUrl = URL + "/dgjs/dist/#/rate";
      }
      // Same selection as the rate page, so the rate and limit pages always come from the same H5
      // project.
      switch ("dzgp") {
      case "sxzf":
      case "sxzfm":
      case "sxzfp":
      case "sxzfmn":
      case "sxzfhpos":
         limitUrl = URL + "/sxzs/dist/#/limit";
         break;
      case "dzgp":
      case "jsdp":
      default:
         limitUrl = URL + "/dgjs/dist/#/limit";
      }
      // These pages have one location for every flavor; the paths containing "#/" are hash routes
      // inside the single-page app under dist.
      memberActivityUrl = URL + "/dgjs/dist/#/memberActivity";
      myTicketUrl = URL + "/rms/appPort/myTicket/";
      agreementUrl1 = URL + "/dgjs/agreement/1.html";
      agreementUrl2 = URL + "/dgjs/agreement/2.html";
      agreementUrl3 = URL + "/dgjs/agreement/3.html";
      agreementUrl4 = URL + "/dgjs/agreement/4.html";
      agreementUrl5 = URL + "/dgjs/agreement/5.html";
      privacyUrl = URL + "/dgjs/privacy.html";
      insuProtocolsUrl = URL + "/ams/appPort/H5/insuProtocols";
      userAuthorizationUrl = URL + "/sxzs/userAuthorization.html";
      // These three addresses are absolute and ignore URL, so they do not follow the switch
      // between the debug and release hosts.
      registerProtocolUrl = "https://mall.receipt-service.example/wfb-protocol/portal/register.html";
      agreementUrl = "https://hk.payapp.example/sxzs/common/agreement.html";
      shopWithdrawHelpUrl = URL + "/sxzs/dist/#/shopWithdrawHelp";
      xinshanPayUrl = URL + "/sxzs/dist/#/xinshanPay";
      downloadAlipayUrl = "https://mall.receipt-service.example/wfb-h5/portal/#/wfb_org/download_micro_alipay";
   }
}
