/*
 * Collects the settings of one card transaction and serializes them into a MessageRequest in a
 * fixed field order. The setters change the amount, function, key flag, retry count, merchant name
 * and memo. writeTo also reads Controller's locale, mode code and per-function default fields, so
 * their values at call time shape the message.
 */
package com.mf.mpos.trade.request;

import com.mf.mpos.command.Controller;
import com.mf.mpos.command.FunctionCodes;
import com.mf.mpos.command.PosEnums;
import com.mf.mpos.message.MessageRequest;
import com.mf.mpos.util.HexUtil;

import java.util.List;
import java.util.Locale;

public class TransRequest{
    
    private Callback callback;
    
    /**
     * 消息类型
     */
    byte messageType = 0b00111100;
    
    /**
     * When non-null, getLabel returns this in place of the computed label.
     */
    String cachedLabel = null;
    
    /**
     * 协议版本, 0x07
     */
    byte protocolVersion = 7;
    /**
     * 交易金额
     */
    long amount = 0;
    
    /**
     * 应付金额
     */
    long overrideAmount = -1;

    /**
     * 手续费
     */
    long feeAmount = 0;
    
    /**
     * 自定义数据
     */
    List<byte[]> extraFields = null;
    
    /**
     * 交易功能
     */
    private PosEnums.TransFunc function = PosEnums.TransFunc.FUNC_SALE;
    
    /**
     * 交易数据处理级别
     */
    PosEnums.SettleMode dataLevel = PosEnums.SettleMode.FULL;
    
    /**
     * PIN是否输入
     */
    PosEnums.Permission pinPolicy = PosEnums.Permission.FORBIT;
    
    /**
     * 电子签名策略, 发送为0x01或0x00
     */
    boolean signatureRequired = true;
    
    /**
     * 密钥验证标识
     */
    private boolean keyRequired = true;
    
    /**
     * Sent as one byte, so only values from -128 to 127 can be stored; both 12 and the 60 below
     * fit.
     */
    private byte retryCount = 12;
    
    private byte waitTime = 60;
    
    /**
     * 商户信息
     */
    private String merchantName = "";
    
    /**
     * 备注信息
     */
    private String memo = "";
    
    private boolean printFlag = true;
    
    public interface Callback {
        public void onStatus(byte status);
    }
    
    
    
    public Callback getCallback() {
        return  callback;
    }
    
    public void setMerchantName( String merchantName) {
        this.merchantName = merchantName;
    }
    
    public void setMemo(String memo) { this.memo = memo; }
    
    /**
     * 获取消息类型
     * @return byte
     */
    public byte getMessageType() {
        return messageType;
    }
    
    /**
     * 获取 Label
     * @return String
     */
    public String getLabel() {
        // The label is recomputed on every call and never stored in cachedLabel. Controller.locale
        // is compared by identity, so only the Locale.ENGLISH constant selects English; any other
        // locale, or null, takes the Chinese branch.
        if(cachedLabel == null) {
            if(Controller.locale == Locale.ENGLISH) {
                switch (function) {
                    case FUNC_SALE:
                        return "Sale";
                    case FUNC_BALANCE:
                        return "Balance";
                    default:
                        // Falls back to the enum constant name, so FUNC_VOID_SALE yields
                        // "FUNC_VOID_SALE" here but a Chinese label in the other branch.
                        return function.name();
                }
            }
            else {
                switch (function) {
                    case FUNC_SALE:
                        return "消费";
                    case FUNC_BALANCE:
                        return "余额查询";
                    case FUNC_VOID_SALE:
                        return "消费撤销";
                    case FUNC_REFUND:
                        return "退货";
                    default:
                        return function.name();
                }
            }
        }
        else {
            return cachedLabel;
        }
    }
    
    /**
     * 设置交易金额
     * @param amount amount
     */
    public void setAmount(long amount) {
        this.amount = amount;
    }
    
    /**
     * 获取此次交易真正金额，(支持临时改变交易金额) 
     * @return long
     */
    public long getFinalAmount() {
        
        // -1 marks "no override", so an override of -1 itself cannot be expressed; any other
        // value, zero included, replaces amount.
        if(overrideAmount == -1) {
            return amount;
        }
        else {
            return overrideAmount;
        }
    }
    
    /**
     * 交易信息数据，未设置时使用交易功能的默认数据
     * @return List
     */
    public List<byte[]> getExtraFields() {
        if(extraFields == null) {
            // With no custom fields, the function's defaults are fetched from Controller on each
            // call.
            return Controller.getRequiredFields(function);
        }
        else {
            return extraFields;
        }
    }
    
    public void setFunction( PosEnums.TransFunc f) {
        this.function = f;
    }
    
    /**
     * 设置密钥验证标识
     * @param keyRequired boolean
     */
    public void setKeyRequired( boolean keyRequired) {
        this.keyRequired = keyRequired;
    }
    
    /**
     * 设置重试次数
     * @param num byte
     */
    public void setRetryCount(byte num) {
        this.retryCount = num;
    }
        
    /**
     * The write order is the message layout. Inserting or reordering a field shifts every later
     * byte the receiver reads.
     */
    public void writeTo(MessageRequest request)
    {
        request.addByte(this.protocolVersion);// 协议版本号
        request.addByte(this.messageType); // 消息类型
        request.addByte((byte) 0x01);
        request.addPackedString(getLabel());  // 交易名称
        // A zero amount goes out as an empty string, so 0 gives "" and 1500 gives "1500". This
        // field uses amount, not the override.
        request.addPackedString(amount == 0 ? "" : String.valueOf(amount)); // 支付金额
        request.addByte(Controller.modeCode); // 模式
        // 交易金额

        request.addCopy(HexUtil.hexStringToBytesAt(
                        HexUtil.padString(String.valueOf(getFinalAmount()),"0", 12, 0), 0, 12, 0), 6
        );

        // Like the final amount above, the fee is padded with '0' to 12 characters and converted
        // by HexUtil into the 6 bytes copied.
        request.addCopy(HexUtil.hexStringToBytesAt(
                        HexUtil.padString(String.valueOf(feeAmount),"0", 12, 0), 0, 12, 0), 6
        );

        // 交易功能
        request.addByte(FunctionCodes.functionCode(function));
        
        // 交易数据，各字段依次拼接
        int n = 0;
        // The list is read twice, once to size data and once to copy into it. Both reads must
        // return the same arrays, or the copy overruns or leaves zero bytes at the end.
        for(byte[] p : getExtraFields()) {
            n += p.length;
        }
        
        byte[] data = new byte[n];
        int offset = 0;
        for(byte[] p : getExtraFields()) {
            System.arraycopy(p, 0, data, offset, p.length);
            offset += p.length;
        }
        request.addBytes(data);
        
        // 数据级别
        request.addByte(dataLevel.toByte());
        
        // 密码策略
        request.addByte(pinPolicy.toByte());
        
        request.addByte(signatureRequired ? (byte) 0x01 : (byte) 0x00); //signatureRequired
        
        request.addByte(keyRequired ? (byte) 0x01 : (byte) 0x00); //keyRequired
        
        request.addByte(retryCount);
        
        request.addByte(waitTime);
        
        request.addByte(printFlag ? (byte) 0x01 : (byte) 0x00);

        // %-6s pads on the right with spaces to at least six characters and never truncates, so
        // "Shop" becomes "Shop  " and a null name becomes "null".
        request.addString(String.format("%-6s", this.merchantName));
        
        request.addPackedString(memo);
        
    }
    
}
