/*
 * Holds TLV tag byte sequences, one public static field per tag, for building and reading message
 * fields. Most are byte arrays of one or two bytes; tag3F and tag7F are lone bytes instead. Every
 * two-byte entry starts with 0x5F, 0x9F, 0xBF or 0xDF, and no single-byte entry uses any of those
 * four values. Nothing here parses or checks data. Each field is one shared array, so callers
 * should treat it as read-only and copy it before changing it.
 */
package com.mf.mpos.command;

/**
 * 报文域标签TLV值
 */
public class FieldTagTable
{
    
    /**
     * Under BER-TLV rules, a first tag byte whose low five bits are all ones, as in 0x9F (1001
     * 1111), means another tag byte follows, which is why this entry holds two bytes. 0x5F, 0xBF
     * and 0xDF below follow the same rule.
     */
    public static byte[] tagAppCryptogram = {(byte) 0x9F, (byte) 0x26};
    
    public static byte[] tagAppCurrencyCode = {(byte) 0x9F, (byte) 0x42};
    
    public static byte[] tagAppCurrencyExponent = {(byte) 0x9F, (byte) 0x44};
    
    public static byte[] tagAppDiscretionaryData = {(byte) 0x9F, (byte) 0x05};
    
    public static byte[] tagAppEffectiveDate = {(byte) 0x5F, (byte) 0x25};
    
    public static byte[] tagAppExpirationDate = {(byte) 0x5F, (byte) 0x24};
    
    /**
     * A single byte is enough here: 0x94 has low five bits 10100, not 11111, so the tag ends after
     * its first byte.
     */
    public static byte[] tagAfl = {(byte) 0x94};
    
    public static byte[] tagAid = {(byte) 0x4F};
    
    public static byte[] tagAip = {(byte) 0x82};
    
    public static byte[] tagAppLabel = {(byte) 0x50};
    
    public static byte[] tagAppPreferredName = {(byte) 0x9F, (byte) 0x12};
    
    public static byte[] tagPan = {(byte) 0x5A};
    
    public static byte[] tagPanSequenceNumber = {(byte) 0x5F, (byte) 0x34};
    
    public static byte[] tagAppPriorityIndicator = {(byte) 0x87};
    
    public static byte[] tagAppReferenceCurrency = {(byte) 0x9F, (byte) 0x3B};
    
    public static byte[] tagAppReferenceCurrencyExponent = {(byte) 0x9F, (byte) 0x43};
    
    /**
     * Bit 0x20 of the first byte marks a constructed tag, whose value is itself a run of TLVs.
     * 0x61 (0110 0001) has that bit set, as do 0x6F, 0x70, 0x71, 0x72, 0x73, 0x77, 0xA5 and
     * 0xBF0C, so values under these tags need nested parsing.
     */
    public static byte[] tagAppTemplate = {(byte) 0x61};
    
    public static byte[] tagAtc = {(byte) 0x9F, (byte) 0x36};
    
    public static byte[] tagAppUsageControl = {(byte) 0x9F, (byte) 0x07};
    
    /** 应用版本 */
    public static byte[] tagAppVersionNumber = {(byte) 0x9F, (byte) 0x08};
    
    public static byte[] tagBankIdentifierCode = {(byte) 0x5F, (byte) 0x54};
    
    public static byte[] tagCdol1 = {(byte) 0x8C};
    
    public static byte[] tagCdol2 = {(byte) 0x8D};
    
    public static byte[] tagCardholderName = {(byte) 0x5F, (byte) 0x20};
    
    public static byte[] tagCardholderNameExtended = {(byte) 0x9F, (byte) 0x0B};
    
    public static byte[] tagCvmList = {(byte) 0x8E};
    
    public static byte[] tagCaPublicKeyIndex = {(byte) 0x8F};
    
    public static byte[] tagCryptogramInfoData = {(byte) 0x9F, (byte) 0x27};
    
    public static byte[] tagDataAuthCode = {(byte) 0x9F, (byte) 0x45};
    
    public static byte[] tagDfName = {(byte) 0x84};
    
    public static byte[] tagDdfName = {(byte) 0x9D};
    
    public static byte[] tagDirectoryDiscretionaryTemplate = {(byte) 0x73};
    
    public static byte[] tagDdol = {(byte) 0x9F, (byte) 0x49};
    
    /**
     * The only constant whose first byte is 0xBF: a two-byte tag, since the low five bits of 0xBF
     * are ones, that is also constructed, since bit 0x20 is set.
     */
    public static byte[] tagFciIssuerDiscretionaryData = {(byte) 0xBF, (byte) 0x0C};
    
    public static byte[] tagFciProprietaryTemplate = {(byte) 0xA5};
    
    public static byte[] tagFciTemplate = {(byte) 0x6F};
    
    public static byte[] tagIccDynamicNumber = {(byte) 0x9F, (byte) 0x4C};
    
    public static byte[] tagIccPinEncPkCertificate = {(byte) 0x9F, (byte) 0x2D};
    
    public static byte[] tagIccPinEncPkExponent = {(byte) 0x9F, (byte) 0x2E};
    
    public static byte[] tagIccPinEncPkRemainder = {(byte) 0x9F, (byte) 0x2F};
    
    public static byte[] tagIccPkCertificate = {(byte) 0x9F, (byte) 0x46};
    
    public static byte[] tagIccPkExponent = {(byte) 0x9F, (byte) 0x47};
    
    public static byte[] tagIccPkRemainder = {(byte) 0x9F, (byte) 0x48};
    
    public static byte[] tagIban = {(byte) 0x5F, (byte) 0x53};
    
    public static byte[] tagIacDefault = {(byte) 0x9F, (byte) 0x0D};
    
    /** 拒绝行动代码 */
    public static byte[] tagIacDenial = {(byte) 0x9F, (byte) 0x0E};
    
    /** 联机代码 */
    public static byte[] tagIacOnline = {(byte) 0x9F, (byte) 0x0F};
    
    public static byte[] tagIssuerAppData = {(byte) 0x9F, (byte) 0x10};
    
    public static byte[] tagIssuerCodeTableIndex = {(byte) 0x9F, (byte) 0x11};
    
    public static byte[] tagIssuerCountryCode = {(byte) 0x5F, (byte) 0x28};
    
    public static byte[] tagIssuerCountryCodeAlpha2 = {(byte) 0x5F, (byte) 0x55};
    
    public static byte[] tagIssuerCountryCodeAlpha3 = {(byte) 0x5F, (byte) 0x56};
    
    /**
     * Tag 0x42 (0100 0010) is in the application class because its top two bits are 01, and it is
     * primitive because bit 0x20 is clear.
     */
    public static byte[] tagIin = {(byte) 0x42};
    
    public static byte[] tagIssuerPkCertificate = {(byte) 0x90};
    
    public static byte[] tagIssuerPkExponent = {(byte) 0x9F, (byte) 0x32};
    
    /** 发卡行公钥余数 */
    public static byte[] tagIssuerPkRemainder = {(byte) 0x92};
    
    public static byte[] tagIssuerUrl = {(byte) 0x5F, (byte) 0x50};
    
    public static byte[] tagLanguagePreference = {(byte) 0x5F, (byte) 0x2D};
    
    public static byte[] tagLastOnlineAtc = {(byte) 0x9F, (byte) 0x13};
    
    public static byte[] tagLowerConsecutiveOfflineLimit = {(byte) 0x9F, (byte) 0x14};
    
    public static byte[] tagPinTryCounter = {(byte) 0x9F, (byte) 0x17};
    
    public static byte[] tagPdol = {(byte) 0x9F, (byte) 0x38};
    
    /**
     * 0x80 is primitive (1000 0000, bit 0x20 clear), so its value is raw bytes, while 0x77 below
     * is constructed and holds nested TLVs. Their values must therefore be parsed differently.
     */
    public static byte[] tagResponseTemplateFormat1 = {(byte) 0x80};
    
    public static byte[] tagResponseTemplateFormat2 = {(byte) 0x77};
    
    public static byte[] tagServiceCode = {(byte) 0x5F, (byte) 0x30};
    
    public static byte[] tagSfi = {(byte) 0x88};
    
    public static byte[] tagSignedDynamicAppData = {(byte) 0x9F, (byte) 0x4B};
    
    public static byte[] tagSignedStaticAppData = {(byte) 0x93};
    
    public static byte[] tagSdaTagList = {(byte) 0x9F, (byte) 0x4A};
    
    public static byte[] tagTrack1DiscretionaryData = {(byte) 0x9F, (byte) 0x1F};
    
    public static byte[] tagTrack2DiscretionaryData = {(byte) 0x9F, (byte) 0x20};
    
    public static byte[] tagTrack2EquivalentData = {(byte) 0x57};
    
    public static byte[] tagTdol = {(byte) 0x97};
    
    public static byte[] tagUpperConsecutiveOfflineLimit = {(byte) 0x9F, (byte) 0x23};
    
    public static byte[] tagRecordTemplate = {(byte) 0x70};
    
    public static byte[] tagCardholderIdNumber = {(byte) 0x9F, (byte) 0x61};
    
    public static byte[] tagCardholderIdType = {(byte) 0x9F, (byte) 0x62};
    
    public static byte[] tagLogEntry = {(byte) 0x9F, (byte) 0x4D};
    
    public static byte[] tagLogFormat = {(byte) 0x9F, (byte) 0x4F};
    
    public static byte[] tagDf4d = {(byte) 0xDF, (byte) 0x4D};
    
    public static byte[] tagCardAuthRelatedData = {(byte) 0x9F, (byte) 0x69};
    
    /**
     * Holds the same two bytes as tag9F63 further down, but the two fields are separate array
     * objects, so compare tags with Arrays.equals, not ==.
     */
    public static byte[] tagCardProductInfo = {(byte) 0x9F, (byte) 0x63};
    
    public static byte[] tagAcquirerId = {(byte) 0x9F, (byte) 0x01};
    
    public static byte[] tagAdditionalTerminalCapabilities = {(byte) 0x9F, (byte) 0x40};
    
    public static byte[] tagAmountAuthorisedBinary = {(byte) 0x81};
    
    public static byte[] tagAmountAuthorised = {(byte) 0x9F, (byte) 0x02};
    
    public static byte[] tagAmountOtherBinary = {(byte) 0x9F, (byte) 0x04};
    
    public static byte[] tagAmountOther = {(byte) 0x9F, (byte) 0x03};
    
    public static byte[] tagAmountReferenceCurrency = {(byte) 0x9F, (byte) 0x3A};
    
    public static byte[] tagTerminalAid = {(byte) 0x9F, (byte) 0x06};
    
    public static byte[] tagTerminalAppVersionNumber = {(byte) 0x9F, (byte) 0x09};
    
    public static byte[] tagAccountType = {(byte) 0x5F, (byte) 0x57};
    
    public static byte[] tagAuthResponseCode = {(byte) 0x8A};
    
    public static byte[] tagCvmResults = {(byte) 0x9F, (byte) 0x34};
    
    public static byte[] tagTerminalCaPkIndex = {(byte) 0x9F, (byte) 0x22};
    
    public static byte[] tagIfdSerialNumber = {(byte) 0x9F, (byte) 0x1E};
    
    public static byte[] tagCommandTemplate = {(byte) 0x83};
    
    public static byte[] tagIssuerScriptCommand = {(byte) 0x86};
    
    public static byte[] tagIssuerScriptId = {(byte) 0x9F, (byte) 0x18};
    
    public static byte[] tagMerchantCategoryCode = {(byte) 0x9F, (byte) 0x15};
    
    public static byte[] tagMerchantId = {(byte) 0x9F, (byte) 0x16};
    
    public static byte[] tagPosEntryMode = {(byte) 0x9F, (byte) 0x39};
    
    public static byte[] tagTerminalCapabilities = {(byte) 0x9F, (byte) 0x33};
    
    public static byte[] tagTerminalCountryCode = {(byte) 0x9F, (byte) 0x1A};
    
    public static byte[] tagTerminalFloorLimit = {(byte) 0x9F, (byte) 0x1B};
    
    public static byte[] tagTerminalId = {(byte) 0x9F, (byte) 0x1C};
    
    public static byte[] tagTerminalRiskManagementData = {(byte) 0x9F, (byte) 0x1D};
    
    public static byte[] tagTerminalType = {(byte) 0x9F, (byte) 0x35};
    
    public static byte[] tagTvr = {(byte) 0x95};
    
    public static byte[] tagTcHashValue = {(byte) 0x98};
    
    public static byte[] tagTransCurrencyCode = {(byte) 0x5F, (byte) 0x2A};
    
    public static byte[] tagTransCurrencyExponent = {(byte) 0x5F, (byte) 0x36};
    
    public static byte[] tagTransDate = {(byte) 0x9A};
    
    public static byte[] tagTransPinData = {(byte) 0x99};
    
    public static byte[] tagTransReferenceCurrencyCode = {(byte) 0x9F, (byte) 0x3C};
    
    public static byte[] tagTransReferenceCurrencyExponent = {(byte) 0x9F, (byte) 0x3D};
    
    public static byte[] tagTransSequenceCounter = {(byte) 0x9F, (byte) 0x41};
    
    public static byte[] tagTsi = {(byte) 0x9B};
    
    public static byte[] tagTransTime = {(byte) 0x9F, (byte) 0x21};
    
    public static byte[] tagTransType = {(byte) 0x9C};
    
    public static byte[] tagUnpredictableNumber = {(byte) 0x9F, (byte) 0x37};
    
    public static byte[] tagMerchantName = {(byte) 0x9F, (byte) 0x4E};
    
    public static byte[] tagAuthCode = {(byte) 0x89};
    
    /** 发卡行认证数据 */
    public static byte[] tagIssuerAuthData = {(byte) 0x91};
    
    public static byte[] tagIssuerScriptTemplate1 = {(byte) 0x71};
    
    public static byte[] tagIssuerScriptTemplate2 = {(byte) 0x72};
    
    /**
     * Unlike the rest, these two are plain bytes, not arrays, so they compare with == against a
     * single byte. Both have low five bits all ones (0x3F = 0011 1111, 0x7F = 0111 1111), the BER
     * marker that a tag continues into a further byte.
     */
    public static byte tag3F = (byte) 0x3F;
    
    public static byte tag7F = (byte) 0x7F;
    
    /**
     * Each 0xDF entry is a two-byte tag whose first byte has top bits 11, the BER private class.
     * The numeric names say only which second byte each one carries.
     */
    public static byte[] tagDf01 = {(byte) 0xDF, (byte) 0x01};
    
    public static byte[] tagDf11 = {(byte) 0xDF, (byte) 0x11};
    
    public static byte[] tagDf12 = {(byte) 0xDF, (byte) 0x12};
    
    public static byte[] tagDf13 = {(byte) 0xDF, (byte) 0x13};
    
    public static byte[] tagDf14 = {(byte) 0xDF, (byte) 0x14};
    
    public static byte[] tagDf15 = {(byte) 0xDF, (byte) 0x15};
    
    public static byte[] tagDf16 = {(byte) 0xDF, (byte) 0x16};
    
    public static byte[] tagDf17 = {(byte) 0xDF, (byte) 0x17};
    
    public static byte[] tagDf18 = {(byte) 0xDF, (byte) 0x18};
    
    /**
     * This group comes after tagDf18 rather than in numeric order; the order has no effect, since
     * each field is reached by name.
     */
    public static byte[] tagDf02 = {(byte) 0xDF, (byte) 0x02};
    
    public static byte[] tagDf03 = {(byte) 0xDF, (byte) 0x03};
    
    public static byte[] tagDf04 = {(byte) 0xDF, (byte) 0x04};
    
    public static byte[] tagDf05 = {(byte) 0xDF, (byte) 0x05};
    
    public static byte[] tagDf06 = {(byte) 0xDF, (byte) 0x06};
    
    public static byte[] tagDf07 = {(byte) 0xDF, (byte) 0x07};
    
    public static byte[] tagDf31 = {(byte) 0xDF, (byte) 0x31};
    
    public static byte[] tagDf69 = {(byte) 0xDF, (byte) 0x69};
    
    /**
     * Duplicates tagCardProductInfo byte for byte. Changing one array does not change the other,
     * so an edit to this tag value has to be made in both places.
     */
    public static byte[] tag9F63 = {(byte) 0x9F, (byte) 0x63};
    
    /**
     * 0xB0 (1011 0000) is context-specific (top bits 10) and constructed (bit 0x20 set), and it is
     * a one-byte tag because its low five bits are not all ones. The same holds for every 0xB_
     * entry listed here, none of which reaches 0xBF.
     */
    public static byte[] tagB0 = {(byte) 0xB0};
    
    public static byte[] tagB1 = {(byte) 0xB1};
    
    public static byte[] tagB2 = {(byte) 0xB2};
    
    public static byte[] tagB3 = {(byte) 0xB3};
    
    public static byte[] tagB4 = {(byte) 0xB4};
    
    public static byte[] tagB8 = {(byte) 0xB8};
    
    public static byte[] tagB9 = {(byte) 0xB9};
    
    public static byte[] tagBd = {(byte) 0xBD};
    
    public static byte[] tagBe = {(byte) 0xBE};
    
    public static byte[] tagBa = {(byte) 0xBA};
    
    public static byte[] tagBb = {(byte) 0xBB};
    
    /**
     * 0xC5 and 0xC6 are in the private class (top bits 11) but are primitive, since bit 0x20 is
     * clear. Their values are therefore raw bytes rather than nested TLVs.
     */
    public static byte[] tagC5 = {(byte) 0xC5};
    
    public static byte[] tagC6 = {(byte) 0xC6};
    
    /**
     * Another unsorted run of 0xDF tags. tagDf79 here and tagDf79Alt further down hold the same
     * bytes.
     */
    public static byte[] tagDf79 = {(byte) 0xDF, (byte) 0x79};
    
    public static byte[] tagDf77 = {(byte) 0xDF, (byte) 0x77};
    
    public static byte[] tagDf78 = {(byte) 0xDF, (byte) 0x78};
    
    public static byte[] tagDf76 = {(byte) 0xDF, (byte) 0x76};
    
    public static byte[] tagDf71 = {(byte) 0xDF, (byte) 0x71};
    
    /**
     * The 0x9F7x and 0x9F6D entries keep the two-byte form, where the second byte alone tells them
     * apart, for example 0x79 here against 0x77 in tagEcBalanceLimit.
     */
    public static byte[] tagEcBalance = {(byte) 0x9F, (byte) 0x79};
    
    public static byte[] tagEcBalanceLimit = {(byte) 0x9F, (byte) 0x77};
    
    public static byte[] tagEcIssuerAuthCode = {(byte) 0x9F, (byte) 0x74};
    
    public static byte[] tagEcSingleTransLimit = {(byte) 0x9F, (byte) 0x78};
    
    public static byte[] tagEcResetThreshold = {(byte) 0x9F, (byte) 0x6D};
    
    public static byte[] tag9F51 = {(byte) 0x9F, (byte) 0x51};
    
    public static byte[] tagEcTerminalSupportIndicator = {(byte) 0x9F, (byte) 0x7A};
    
    public static byte[] tagEcTerminalTransLimit = {(byte) 0x9F, (byte) 0x7B};
    
    public static byte[] tagDf4f = {(byte) 0xDF, (byte) 0x4F};
    
    /**
     * Same value as tagDf79 but a distinct array, so an identity check against one will not match
     * the other.
     */
    public static byte[] tagDf79Alt = {(byte) 0xDF, (byte) 0x79};
    
    public static byte[] tagTtq = {(byte) 0x9F, (byte) 0x66};
    
    public static byte[] tagDf19 = {(byte) 0xDF, (byte) 0x19};
    
    public static byte[] tagDf20 = {(byte) 0xDF, (byte) 0x20 };
    
    public static byte[] tagAvailableOfflineAmount = {(byte) 0x9F, (byte) 0x5D };
    
    public static byte[] tagCtq = {(byte) 0x9F, (byte) 0x6C};
    
    /**
     * New tags can go anywhere in the class. Reusing a value already held by another field gives
     * two names for one tag, as with tagDf79 and tagDf79Alt.
     */
    public static byte[] tagDf21 = {(byte) 0xDF, (byte) 0x21 };
    
}
