/*
 * Collects the enums that describe the payment device's results, card kinds, transaction types and
 * errors; some constants map to an int code through getType or getValue, and others carry only a
 * Chinese description.
 */
package com.pos.device;

public interface PosEnums {

    enum ResultStatus {
        /**
         * 操作的结果
         */
        SUCCESS("成功"),
        ERROR_ARGUMENT("参数错误"),
        ERROR_OTHER("其它错误");


        private String desc;

        ResultStatus(String desc) {
            this.desc = desc;
        }
    }

    enum TradeStatus {
        /**
         * 交易结果
         */
        DECLINE("交易拒绝 "),
        SUSPEND("交易中止"),
        CANCEL("交易取消");

        private String desc;

        TradeStatus(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    enum PowerOnResult {
        /**
         * 上电结果
         */
        SUCCESS("上电成功"),
        FAIL("上电失败");

        private String desc;

        PowerOnResult(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * It has the same two outcomes as PowerOnResult but no description.
     */
    enum PowerOnStatus {
        /**
         * 上电结果
         */
        SUCCESS,
        FAIL

    }

    /**
     * Its values match ResultStatus: success, a parameter error or any other error.
     */
    enum OperationResult {
        /**
         * 操作结果
         */
        SUCCESS("操作成功"),
        PARAMETER_ERROR("参数错误"),
        OTHER_ERROR("其它错误");
        private String desc;

        OperationResult(String desc) {
            this.desc = desc;
        }

    }

    /**
     * Only the int code is kept and returned by getType; the codes 0 to 3 match those of CardKind
     * for the same names.
     */
    enum CardType {
        MSR(0, "MSR"),
        IC(1, "IC"),
        RFID(2, "RFID"),
        COMPOSITE(3, "复合卡");

        private int type;

        CardType(int type, String desc) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    enum CardKind {
        /**
         * 读卡类型
         */
        MSR(0),// 卡使用磁条读卡
        IC(1),// 卡使用ic接触式读卡
        RFID(2),// 卡使用非接触式读卡
        COMPOSITE(3);// 卡使用复合类型读卡

        private int type;

        CardKind(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * The codes follow declaration order, 0 to 3, for consume, balance query and their EC
     * variants.
     */
    enum TransactionType {
        /**
         * 每笔交易需要使用的命令字中的交易类型
         */
        CONSUME(0),// 支持消费交易
        BALANCES(1), // 支持查询余额交易
        EC_CONSUME(2),
        EC_BALANCES(3);

        private int type;


        TransactionType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * getValue gives 0 for the full flow and 1 for the simplified one.
     */
    enum FlowType {
        /**
         * flowtype
         */
        FLOW_ALL(0), // 完整流程，即支持uid、ic、磁条卡
        FLOW_SIMPLE(1); // 简化流程，即只支持磁条卡

        private int value;

        FlowType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Errors of a card search; BAD_STATE and HAS_SEAR report a search repeated or already done,
     * and CANCEL_SEAR is a cancelled search, kept apart from CANCEL_READ_CARD.
     */
    enum ReadCardError {
        /**
         * 读卡错误
         */
        CANCEL_READ_CARD("取消读卡"),
        READ_CARD_TIMEOUT("读卡超时"),
        READ_CARD_ERROR("读卡失败"),
        OTHER_ERROR("其它错误"),
        NOT_INIT("未初始化"),
        BAD_STATE("请勿重复寻卡"),
        HAS_SEAR("已寻卡"),
        CANCEL_SEAR("取消寻卡");


        private String desc;

        ReadCardError(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * By their descriptions, INPUT_TIMEOUTING means input still in progress rather than timed out,
     * and ENTER_BYPASS means the confirm key was pressed directly.
     */
    enum PinInputError {

        /**
         * 密码输入错误
         */
        CANCEL_INPUT("取消输入"),
        INPUT_TIMEOUT("等待超时"),
        INPUT_TIMEOUTING("处理中"),
        PINKEY_NOT_EXIST("密钥不存在"),
        ENTER_BYPASS("直接确认键"),
        OTHER_ERROR("其它错误");

        private String desc;

        PinInputError(String desc) {
            this.desc = desc;
        }
    }

    /**
     * By the descriptions, SPP is classic Bluetooth and BLE is Bluetooth 4.0.
     */
    enum BluetoothType {
        SPP("传统蓝牙"),
        BLE("4.0蓝牙"),
        OTHER("其它");
        private String desc;

        BluetoothType(String desc) {
            this.desc = desc;
        }

    }

}
