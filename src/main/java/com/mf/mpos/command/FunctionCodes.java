/*
 * Maps between one-byte function codes and PosEnums values. keyTypeFromCode turns a received byte
 * into a key load type, and functionCode turns a transaction function into its byte, each with a
 * fallback for unmapped input.
 */
package com.mf.mpos.command;

/**
 * 功能码
 */
public class FunctionCodes
{
    /**
     * 将字节功能码转换为KeyLoadType
     * @param code 字节功能码
     * @return KeyLoadType
     */
    public static PosEnums.KeyLoadType keyTypeFromCode(byte code)
    {
        switch (code)
        {
            case 1:
                return PosEnums.KeyLoadType.MAINKEYLOAD;
            case 0:
                return PosEnums.KeyLoadType.WORKKEYLOAD;
            case 2:
                return PosEnums.KeyLoadType.KEKLOAD;
            // The cast is required because byte is signed: the int literal 0xFF is 255, outside
            // byte range, so the label must be (byte)0xFF, which is -1.
            case (byte)0xFF:
                return PosEnums.KeyLoadType.DEFAULT;
            default:
                return PosEnums.KeyLoadType.DEFAULT;
        }
        
    }
    
    /**
     * 将TransFunc信息转为字节功能码
     * @param func TransFunc交易类型
     * @return byte
     */
    public static byte functionCode(PosEnums.TransFunc func)
    {
        // A null func makes this switch throw NullPointerException.
        switch (func)
        {
            // 普通交易
            case FUNC_SALE:
            case FUNC_QPBOC:
            case FUNC_EC_PURCHASE:
            case FUNC_INSTALMENT:
            case FUNC_BONUS_ALLIANCE:
            case FUNC_BONUS_IIS_SALE:
                // Several functions share a code, so the byte cannot be mapped back to a single
                // function.
                return 0;
            case FUNC_PREAUTH:
                return 3;
            // 余额查询
            case FUNC_BALANCE:
            case FUNC_ALLIANCE_BALANCE:
                return 0x31;
            // 电子现金圈存
            case FUNC_EC_LOAD:
                return 0x60;
            case FUNC_EC_LOAD_CASH:
                return 0x63;
            case FUNC_EC_NOT_BIND_OUT:
            case FUNC_EC_NOT_BIND_IN:
                return 0x62;
            case FUNC_EC_VOID_LOAD_CASH:
                return 0x17;
            case FUNC_PBOC_LOG:
                return 0x0A;     
            case FUNC_LOAD_LOG:
                return 0x0B;   
            case FUNC_EC_BALANCE:
                return 0x67;   
            default:
                // Any function not named above, FUNC_REFUND and FUNC_VOID_SALE included, gets
                // 0x99. The cast is needed because 0x99 (153) exceeds 127.
                return (byte) 0x99;
        }     
    }
}
