package com.zaldalia.p27.un.lib.inter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaldalia.p27.un.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.un.lib.model.BlueManager;
import com.zaldalia.p27.un.lib.util.DCCharUtils;
import com.zaldalia.p27.un.lib.util.DCPackageOrder;
import com.zaldalia.p27.un.lib.util.DcConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CDCSwiperController {
    private Context m_ctx = null;
    private CDCSwiperController m_swiperController = null;
    private static final String TAG = "CDCSwiperController";
    private DCSwiperControllerListener m_swiperControllerListener = null;
    private DcBleDevice m_btDevice = null;
    private BlueManager m_blueManager = null;      // 蓝牙管理类
    private BluetoothAdapter m_bluetoothAdapter = null;// 蓝牙适配器
    private List<DcBleDevice> list = new ArrayList<DcBleDevice>();// 扫描结果list
    private Map<String, String> resMap = null;
    private Map<String, String> cardInfos = null;
    private boolean isTransfering = false;
    private int m_transType = 0;
    private String m_amount = "";
    private char m_cardType = '\u0003';
    private String m_cardNumber = "";
    private boolean m_bNeedInputPin = true;


    public static final int DCSWIPER_ERROR_OK = 0x0000;
    public static final int DCSWIPER_ERROR_READ_CARDNUMBER = 0x1002;     // 读卡号的过程中出错
    public static final int DCSWIPER_ERROR_READ_TRACK1 = 0x1003;        //读一序磁道信息的时候出错
    public static final int DCSWIPER_ERROR_READ_TRACK2 = 0x1004;        //读二序磁道信息的时候出错
    public static final int DCSWIPER_ERROR_READ_TRACK3 = 0x1005;        //读三序磁道信息的时候出错
    public static final int DCSWIPER_ERROR_SWIPER_IC = 0x1006;           //刷IC卡的过程出错
    public static final int DCSWIPER_ERROR_TRANSMITING = 0x1007;         //有数据正在传送
    public static final int DCSWIPER_ERROR_OPERATE_CARD = 0x1008;        //当前卡与执行的操作不匹配
    public static final int DCSWIPER_ERROR_PARAM = 0x1009;               //输入参数错误
    public static final int DCSWIPER_ERROR_NEED_SWIPER = 0x1010;         //需要先刷卡
    public static final int DCSWIPER_ERROR_NOT_CARD = 0x1011;            //无卡操作
    public static final int DCSWIPER_ERROR_BLT_SERVICE_DONT_USE = 0x2003;          //蓝牙不可用
    public static final int DCSWIPER_ERROR_TRANS_REFUSE = 0x2000;          //交易被拒绝
    public static final int DCSWIPER_ERROR_TRANS_SERVICE_NOTALLOW = 0x2001;   //服务未准许
    public static final int DCSWIPER_ERROR_TRANS_EXCEPTION = 0x2002;   //交易异常
    public static final int DCSWIPER_ERROR_FAILED = 0x10001;              //操作失败

    public static final String DCSWIPER_RETURN_MAP_KEY_TERMINALSN= "TERMINALSN";        //终端编号
    public static final String DCSWIPER_RETURN_MAP_KEY_KSN = "KSN";                      //终端KSN
    public static final String DCSWIPER_RETURN_MAP_KEY_CARDNUMBER = "CARDNUMBER";        //卡号
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK1 = "TRACK1";                //一序磁道
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK2 = "TRACK2";                //二序磁道
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK3 = "TRACK3";                //三序磁道
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK1LENGTH = "TRACK1LENGTH";    //一序磁道长度
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH = "TRACK2LENGTH";    //二序磁道长度
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK3LENGTH = "TRACK3LENGTH";    //三序磁道长度
    public static final String DCSWIPER_RETURN_MAP_KEY_EXPIRED = "EXPIRED";              //有效期
    public static final String DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG = "ICCARDFLAG";        //是否是IC卡
    public static final String DCSWIPER_RETURN_MAP_KEY_NEEDPIN = "NEEDPIN";              //是否需要输入PIN
    public static final String DCSWIPER_RETURN_MAP_KEY_ICDATA = "ICDATA";                //IC卡数据
    public static final String DCSWIPER_RETURN_MAP_KEY_CRDSQN = "CRDSQN";                //卡序列号


    // 搜索到蓝牙设备信息变化监听器
    private BlueStateListener listener = new BlueStateListener() {

        @Override
        public void scanDeviceState(int state, DcBleDevice device) {
            // 设备搜索过程中的状态变化
            DCCharUtils.showLogD(TAG, "state::" + state);
            if (state == 1) {
                changeList();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(DcConstant.STATE_SCAN_SUCCESS);
                }
            } else if (state == 0) { // 搜索完成
                m_blueManager.stopDiscovery();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(DcConstant.STATE_SCAN_OVER);
                }
            }
        }

        @Override
        public void conDeviceState(int state, DcBleDevice device) {
            DCCharUtils.showLogD(TAG, "state::" + state);
            m_btDevice = device;
            // 设备连接状态变化
            if (state == 0) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(DcConstant.STATE_CONNECT_FAIL);
                }
            } else if (state == 1) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(DcConstant.STATE_CONNECT_SUCCESS);
                }
            } else {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(DcConstant.STATE_DISCONNECTED);
                }
            }
        }

        @Override
        public void deviceNoConnect() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(DcConstant.STATE_NO_CONNECTED);
            }

        }

    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DcConstant.STATE_SCAN_SUCCESS: { // 搜索到新设备
                    DCCharUtils.showLogD(TAG, "DcConstant.STATE_SCAN_SUCCESS");
                    m_swiperControllerListener.onDeviceListRefresh(list);
                    break;
                }
                case DcConstant.STATE_SCAN_OVER: { // 搜索结束
                    DCCharUtils.showLogD(TAG, "DcConstant.STATE_SCAN_OVER");
                    m_swiperControllerListener.onDeviceScanStopped();
                    break;
                }
                case DcConstant.STATE_CONNECT_SUCCESS: { //连接成功
                    m_swiperControllerListener.onDeviceConnected();
                    break;
                }
                case DcConstant.STATE_CONNECT_FAIL: { //连接失败
                    isTransfering = false;
                    m_swiperControllerListener.onDeviceConnectedFailed();
                    break;
                }
                case DcConstant.STATE_NO_CONNECTED: { //配对设备
                    isTransfering = false;
                    m_swiperControllerListener.onWaitingForDevice();
                    break;
                }
                case DcConstant.STATE_DISCONNECTED: { //设备连接断开
                    isTransfering = false;
                    DCCharUtils.showLogD(TAG, "DcConstant.STATE_DISCONNECTED");
                    m_swiperControllerListener.onDeviceDisconnected();
                    break;
                }
                case DcConstant.STATE_OPEN_DEVICE_ICORUP_RESULT: {
                    /*标记结束状态*/
                    isTransfering = false;
                    dealOpenDevice(resMap);
                    break;
                }
                case DcConstant.STATE_ENC_PINBLOCK_TRANSMIT_RESULT:
                    /*标记结束状态*/
                    isTransfering = false;
                    dealPinBlockForListener(resMap);
                    break;

                case DcConstant.STATE_ENC_MONEYBLOCK_TRANSMIT_RESULT:
                    /*标记结束状态*/
                    isTransfering = false;
                    dealMoneyForListener(resMap);
                    break;

                case DcConstant.STATE_GET_UPCARD_NUMBER: {
                    isTransfering = true;
                    // 子线程启动
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            resMap = m_blueManager.getCardNumber();
                            mHandler.sendEmptyMessage(DcConstant.STATE_GET_UPCARD_NUMBER_RESULT);
                        }
                    }).start();
                    break;
                }

                case DcConstant.STATE_GET_UPCARD_NUMBER_RESULT:
                    /*标记结束状态*/
                    isTransfering = false;
                    cardInfos = getTrackInfoTLV(resMap);
                    if (cardInfos != null) {
                        m_cardType = '\u0001';
                        cardInfos.put(DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG, "1");
                        m_swiperControllerListener.onReturnCardInfo(cardInfos);
                    }

                    break;

                case DcConstant.STATE_DEAL_PBOC_TRANSMIT:{
                    isTransfering = true;
                    // 子线程启动
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DCCharUtils.showLogD(TAG, "dealPBOCStandTrans before..." + String.valueOf(m_transType));
                            resMap = m_blueManager.dealPBOCStandTrans(m_transType, m_amount);
                            mHandler.sendEmptyMessage(DcConstant.STATE_DEAL_PBOC_TRANSMIT_RESULT);
                        }
                    }).start();
                    break;
                }
                case DcConstant.STATE_DEAL_PBOC_TRANSMIT_RESULT:{

                    /*标记结束状态*/
                    isTransfering = false;
                    cardInfos = dealPBOCTransTLV(resMap);
                    if (cardInfos != null) {
                        m_cardType = '\u0002';
                        cardInfos.put(DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG, "2");
                        m_swiperControllerListener.onReturnCardInfo(cardInfos);
                    }

                    break;
                }
                case DcConstant.STATE_GET_RFID_NUMBER:{
                    isTransfering = true;
                    // 子线程启动
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            resMap = m_blueManager.getPBOCRFIDTrans(m_transType,m_amount);
                            mHandler.sendEmptyMessage(DcConstant.STATE_GET_RFID_NUMBER_RESULT);
                        }
                    }).start();
                    break;
                }
                case DcConstant.STATE_GET_RFID_NUMBER_RESULT:{
                    /*标记结束状态*/
                    isTransfering = false;
                    cardInfos = dealPBOCTransTLV(resMap);
                    if (cardInfos != null) {
                        m_cardType = '\u0003';
                        cardInfos.put(DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG, "3");
                        m_swiperControllerListener.onReturnCardInfo(cardInfos);
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 初始化
     *
     * @param ctx                      传入活动
     * @param swiperControllerListener 初始化监听者
     */
    public CDCSwiperController(Context ctx, DCSwiperControllerListener swiperControllerListener) {
        m_ctx = ctx;
        m_swiperControllerListener = swiperControllerListener;
        // 获取蓝牙管理
        m_blueManager = BlueManager.creatBlueManager(m_ctx, listener);
        m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 释放
     */
    public void resetSwiperController() {
        this.isTransfering = false;
        list.clear();
        resMap = null;
        cardInfos = null;
        m_transType = 0;
        m_amount = "";
        m_cardType = '\u0003';
        m_cardNumber = "";
        m_bNeedInputPin = true;
        if (m_blueManager != null) {
            m_blueManager.onDestroy();
            m_blueManager = null;
        }
        if (m_bluetoothAdapter != null) {
            m_bluetoothAdapter = null;
        }
        if (m_swiperController != null) {
            m_swiperController = null;
        }
        if (m_ctx != null) {
            m_ctx = null;
        }
    }

    /**
     * 开始扫描
     *
     * @param names   目标设备名称
     * @param timeout 超时时间
     */
    public void startScan(String[] names, long timeout) {
        DCCharUtils.showLogD(TAG, "enter startScan ......" + "timeout ＝ " + timeout);
        if (m_bluetoothAdapter == null)
            return;
        if (!m_bluetoothAdapter.isEnabled()) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_BLT_SERVICE_DONT_USE);
            return;
        }

        List<String> names_ = null;
        if (names != null && names.length != 0) {
            names_ = new ArrayList<String>();
            for (int i = 0; i < names.length; i++) {
                names_.add(names[i]);
            }
        }
        m_swiperControllerListener.onDeviceScanning();
        m_blueManager.setNameFilter(names_);
        m_blueManager.startDiscovery(timeout * 1000);
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        DCCharUtils.showLogD(TAG, "enter stopScan ......");
        if (m_blueManager != null)
            m_blueManager.stopDiscovery();
    }

    /**
     * 连接设备
     *
     * @param mac     设备地址
     * @param timeout 超时时间
     */
    public void connectDevice(String mac, long timeout) {
        DCCharUtils.showLogD(TAG, "enter connectDevice ......");
        if (!m_bluetoothAdapter.isEnabled()) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_BLT_SERVICE_DONT_USE);
            return;
        }
        m_blueManager.startConnect(mac, timeout * 1000);
    }

    /**
     * 断开连接
     */
    public void disconnectDevice() {
        DCCharUtils.showLogD(TAG, "enter disconnectDevice ......");
        if (m_blueManager != null) {
            cancleTrans();
            m_blueManager.disconnectDevice();
        }
    }

    /**
     * 取消交易
     */
    public void cancleTrans() {
        if (m_blueManager != null) {
            m_blueManager.cancleTrans();
        }
    }

    /**
     * 获取连接状态
     *
     * @return 连接状态
     */
    public boolean isConnected() {
        if (m_blueManager != null)
            return m_blueManager.isConnected();
        else return false;
    }

    /**
     * 获取设备信息
     */
    public void getDeviceInfo() {
        DCCharUtils.showLogD(TAG, "enter getDeviceInfo ......");
        if (!isConnected()) {
            m_swiperControllerListener.onWaitingForDevice();
            return;
        }

        if (this.isTransfering) {
            /*报错:当前有交易执行中 应该取消交易继续执行下一个操作*/
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
            return;
        }
        this.isTransfering = true;

        Map<String, String> resMap = m_blueManager.getDeviceInfo();
        this.isTransfering = false;
        if (resMap == null) {
            DCCharUtils.showLogD(TAG, "dealOpenDevice...resMap is null");
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return;
        }

        String Code = resMap.get("0000");
        if ("0001".equals(Code)) {//失败
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
        } else if ("0002".equals(Code)) {//超时
            m_swiperControllerListener.onTimeout();
        } else {
            Map<String, String> returnInfos = new HashMap<String, String>();
            returnInfos.put(DCSWIPER_RETURN_MAP_KEY_TERMINALSN , resMap.get("01"));
            returnInfos.put(DCSWIPER_RETURN_MAP_KEY_KSN , resMap.get("06"));
            m_swiperControllerListener.onReturnDeviceInfo(returnInfos);
        }
    }

    /**
     * 设置刷卡参数
     *
     * @param key   参数
     * @param value 值
     */
    public void setSwiperParameters(int key, Object value) {
        DCCharUtils.showLogD(TAG, "enter setSwiperParameters ......");

        switch (key) {
            case 1: //交易类型
                this.m_transType = Integer.parseInt(String.valueOf(value));
                break;

            default:
                break;
        }
    }


    /**
     * 开始刷卡
     *
     * @param amount  交易金额
     * @param timeout 超时时间
     */
    public void startSwiper(String amount, long timeout) {
        DCCharUtils.showLogD(TAG, "enter startSwiper ......");

        if (!isConnected()) {
            m_swiperControllerListener.onWaitingForDevice();
            return;
        }

        if (this.isTransfering) {
            /*报错:当前有交易执行中 应该取消交易继续执行下一个操作*/
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
            return;
        }
        if (amount != null && !"".equals(amount))
            m_amount = amount;
        else
            m_amount = "0.00";
        this.isTransfering = true;
        m_swiperControllerListener.onWaitingForCardSwipe();//等待刷卡

        // 子线程启动
        new Thread(new Runnable() {
            @Override
            public void run() {
                m_cardType = '\u0003';
                if (m_blueManager != null) {
                    resMap = m_blueManager.startCSwiper(m_amount, m_cardType, (int) timeout);
                    DCCharUtils.showLogD(TAG, "startCSwiper end......");
                    mHandler.sendEmptyMessage(DcConstant.STATE_OPEN_DEVICE_ICORUP_RESULT);
                } else
                    DCCharUtils.showLogE(TAG, "startCSwiper... m_blueManager is null");
            }
        }).start();

    }

    /**
     * 下载工作密钥
     *
     * @param data1 密钥1
     * @param data2 密钥2
     * @param data3 密钥3
     * @return 下载是否成功
     */
    public boolean importWorkingKey(String data1, String data2, String data3) {
        DCCharUtils.showLogD(TAG, "enter importWorkingKey ......");
        byte[] keyBytes = new byte[52];
        if (!isConnected()) {
            m_swiperControllerListener.onWaitingForDevice();
            return false;
        }
        if (this.isTransfering) {
            /*报错:当前有交易执行中 应该取消交易继续执行下一个操作*/
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
            return false;
        }
        if (20 * 2 == data1.length() && 20 * 2 == data2.length() && 12 * 2 == data3.length()) {
            byte[] bytePIKAndTDKKeyData = DCCharUtils.hexString2ByteArray(data1);
            byte[] byteMAKKeyData = DCCharUtils.hexString2ByteArray(data2);
            byte[] byteTrackDesKeyData = DCCharUtils.hexString2ByteArray(data3);

            System.arraycopy(byteMAKKeyData, 0, keyBytes, 0, byteMAKKeyData.length);
            System.arraycopy(byteTrackDesKeyData, 0, keyBytes, byteMAKKeyData.length, byteTrackDesKeyData.length);
            System.arraycopy(bytePIKAndTDKKeyData, 0, keyBytes, byteMAKKeyData.length + byteTrackDesKeyData.length, bytePIKAndTDKKeyData.length);
            /*开始传输*/
            this.isTransfering = true;
            boolean bRes = m_blueManager.loadWorkKey(1, keyBytes, null);
            this.isTransfering = false;
            return bRes;
        } else {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return false;
        }
    }

    /**
     * 计算MAC
     *
     * @param data 需要计算的数据
     * @return 计算结果
     */
    public String calcMac(String data) {
        DCCharUtils.showLogD(TAG, "enter calcMac ......");
        if (!isConnected()) {
            m_swiperControllerListener.onWaitingForDevice();
            return null;
        }
        if (this.isTransfering) {
            /*报错:当前有交易执行中 应该取消交易继续执行下一个操作*/
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
            return null;
        }
        if (data == null || data.length() == 0 || data.length() % 2 != 0) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
        } else {
            this.isTransfering = true;
            Map<String, String> map = m_blueManager.calcMac(1, DCCharUtils.hexString2ByteArray(data), true);
            this.isTransfering = false;
            return dealMacTLV(map);
        }
        return null;
    }

    /**
     * 加密Pin
     *
     * @param pan PIN
     * @return 加密结果
     */
    public String encryptPin(String pan) {
        DCCharUtils.showLogD(TAG, "enter encryptPin ......");
        if (!isConnected()) {
            m_swiperControllerListener.onWaitingForDevice();
            return null;
        }

        if (this.isTransfering) {
            /*报错:当前有交易执行中 应该取消交易继续执行下一个操作*/

            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
            return null;
        }

        int nPinType = 0;
        if (m_cardType == '\u0001') {
            nPinType = 1;
        } else if (m_cardType == '\u0002' || m_cardType == '\u0003') {
            nPinType = 0;//IC
        } else {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_OPERATE_CARD);
            return null;
        }

        pan = DCPackageOrder.getPinBlockNoPan(pan);
        this.isTransfering = true;
        Map<String, String> map = m_blueManager.getPinBlock(DCCharUtils.hexString2ByteArray(pan), nPinType);
        this.isTransfering = false;
        return dealPinBlock(map);
    }

    /**
     * 获取PINBLOCK
     *
     * @param timeout 超时时间
     */
    public void getPinBlock(final int timeout) {
        DCCharUtils.showLogD(TAG, "enter getPinBlock ......");
        if (!isConnected()) {
            m_swiperControllerListener.onWaitingForDevice();
            return;
        }

        if (this.isTransfering) {
            /*报错:当前有交易执行中 应该取消交易继续执行下一个操作*/
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
            return;
        }

        if (!(m_cardType == '\u0001' || m_cardType == '\u0002' || m_cardType == '\u0003')) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_NEED_SWIPER);
            return;
        }

        if (!(m_transType == 2 || m_transType == 4)) {


            m_swiperControllerListener.onError(DCSWIPER_ERROR_NEED_SWIPER);
            return;
        }

        if (m_amount == null || m_amount.length() == 0) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_NEED_SWIPER);
            return;
        }
        this.isTransfering = true;
        // 子线程启动
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (m_blueManager != null) {
                    resMap = m_blueManager.getPinBlock(timeout, m_cardType, m_transType, m_amount);
                    mHandler.sendEmptyMessage(DcConstant.STATE_ENC_PINBLOCK_TRANSMIT_RESULT);
                } else
                    DCCharUtils.showLogE(TAG, "startCSwiper... m_blueManager is null");
            }
        }).start();
    }


    /**
     * 获取金额
     *
     * @param timeout 超时时间
     */
    public void getMoney(final int timeout) {
        DCCharUtils.showLogD(TAG, "enter getMoney ......");
        if (!isConnected()) {
            m_swiperControllerListener.onWaitingForDevice();
            return;
        }
        if (this.isTransfering) {
            /*报错:当前有交易执行中 应该取消交易继续执行下一个操作*/
            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
            return;
        }
        this.isTransfering = true;
        // 子线程启动
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (m_blueManager != null) {
                    resMap = m_blueManager.getMoney(timeout);
                    mHandler.sendEmptyMessage(DcConstant.STATE_ENC_MONEYBLOCK_TRANSMIT_RESULT);
                }else
                    DCCharUtils.showLogE(TAG, "startCSwiper... m_blueManager is null");
            }
        }).start();
        return;
    }


    /**
     * 交易流程2
     */
    public Map<String, String> dealPBOCStandTrans_Two(String data) {
        DCCharUtils.showLogD(TAG, "enter dealPBOCStandTrans_Two ......" + data);

        if (!isConnected()) {
            m_swiperControllerListener.onWaitingForDevice();
            return null;
        }

        if (this.isTransfering) {
            /*报错:当前有交易执行中 应该取消交易继续执行下一个操作*/

            m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANSMITING);
            return null;
        }
        if (data != null && "".equals(data)) {

            m_swiperControllerListener.onError(DCSWIPER_ERROR_PARAM);
            return null;
        }
        byte[] bRegion_55 = null;
        if (data != null)
            bRegion_55 = DCCharUtils.hexString2ByteArray(data);
        if (bRegion_55 != null && "".equals(bRegion_55)) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_PARAM);
            return null;
        }

        /*开始传输*/
        this.isTransfering = true;
        Map<String, String> resMap = m_blueManager.dealPBOCStandTrans_Two(bRegion_55);
        this.isTransfering = false;

        if (resMap == null) {
            DCCharUtils.showLogD(TAG, "dealOpenDevice...resMap is null");
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        }

        String Code = resMap.get("0000");
        if ("0001".equals(Code)) {//失败
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
        } else if ("0002".equals(Code)) {//超时
            m_swiperControllerListener.onTimeout();
        } else if ("0000".equals(Code)) { //成功
            if (resMap.get("0000") != null) resMap.remove("0000");
            return resMap;
        }
        return null;
    }

    /*将搜索到蓝牙设备集合转换为list并且应用到适配器*/
    private void changeList() {
        list.clear();
        if (m_blueManager != null) {
            for (DcBleDevice device : m_blueManager.getDeviceList()) {
                DCCharUtils.showLogE(TAG, "address::" + device.getAddress());
                list.add(device);
            }
        }
    }

    private void dealOpenDevice(Map<String, String> resMap) {
        DCCharUtils.showLogD(TAG, "dealOpenDevice...");
        if (this.resMap == null) {
            DCCharUtils.showLogD(TAG, "dealOpenDevice...resMap is null");
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return;
        }
        String Code = resMap.get("0000");
        if ("0001".equals(Code)) {//失败
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
        } else if ("0006".equals(Code)) {//无卡
            m_swiperControllerListener.onError(DCSWIPER_ERROR_NOT_CARD);
        } else if ("0002".equals(Code)) {//超时
            /*超时无法重试请再次发起交易操作*/
            m_swiperControllerListener.onTimeout();
        } else {
            String data01 = resMap.get("01");
            if (data01 != null) {//获得卡类型
                if (data01.charAt(0) == '\u0002') { //操作IC卡
                    if (!isTransfering) {
                        mHandler.sendEmptyMessage(DcConstant.STATE_DEAL_PBOC_TRANSMIT);
                    }
                } else if (data01.charAt(0) == '\u0001') {//操作磁条卡
                    if (!isTransfering) mHandler.sendEmptyMessage(DcConstant.STATE_GET_UPCARD_NUMBER);
                } else if (data01.charAt(0) == '\u0003') { //操作非接触卡
                    if (!isTransfering) mHandler.sendEmptyMessage(DcConstant.STATE_GET_RFID_NUMBER);
                } else if (data01.charAt(0) == '\u0004') { //取消按键
                    if (!isTransfering) {
                        isTransfering = false;
                        m_swiperControllerListener.onPressCancleKey(); //only tell the APP
                        return;
                    }
                }
                m_swiperControllerListener.onDetectedCard();//检测到卡

            }

            //判断是否有key传输过来 如果有 就将它存起来
            String data02 = resMap.get("02");
            if (data02 != null) {
                DcConstant.MACKey = data02;
            }
        }
    }


    private Map<String, String> getTrackInfoTLV(Map<String, String> resMap) {
        Map<String, String> cardInfo = new HashMap<>();
        DCCharUtils.showLogD(TAG, "getTrackInfoTLV...");

        String Code = resMap.get("0000");
        if ("0001".equals(Code)) {//失败
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        } else if ("0002".equals(Code)) {//超时
            m_swiperControllerListener.onTimeout();
            return null;
        } else if ("0003".equals(Code)) {//操作卡失败
            m_swiperControllerListener.onError(DCSWIPER_ERROR_OPERATE_CARD);
            return null;
        } else if ("0005".equals(Code) ){//请用IC卡
            m_swiperControllerListener.onNeedInsertICCard();
            return null;
        }

        /*检查读取卡号是否正确*/
        /**
         * 00-读卡成功
         * else-读取失败
         * */
        String data01 = resMap.get("01");
        if (data01 == null || "00".equals(data01)) {
            String CardNumber02Str = resMap.get("05");
            if (CardNumber02Str != null) {
                m_cardNumber = CardNumber02Str.replaceAll("F", "");
                if (m_cardNumber == null) {
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                    return null;
                } else {
                    cardInfo.put(DCSWIPER_RETURN_MAP_KEY_CARDNUMBER, m_cardNumber);
                }
            }
            String data06 = resMap.get("06");//卡到期日期
            if (data06 != null) {
                cardInfo.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED, data06);//卡到期日期
            } else {
                m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                return null;
            }
            char sec_track_len = 0;        //ASCⅡ 第二磁道长度
            char third_track_len = 0;    //ASCⅡ 第三磁道长度
            String data08 = resMap.get("08");//第二磁道长度
            if (data08 != null) {
                if (data08 == null || "00".equals(data08) || "FF".equals(data08)) {
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_TRACK2);
                    return null;
                } else {
                    char[] temp_track_len = DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(data08));
                    sec_track_len = new String(temp_track_len).charAt(0);
                }
            }
            String data09 = resMap.get("09");//第三磁到长度
            if (data09 != null) {
                if (data09 == null || "00".equals(data09) || "FF".equals(data09)) {//既然读不出来 就说明没有数据 不需要做处理
                } else {
                    char[] temp_track_len = DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(data09));
                    third_track_len = new String(temp_track_len).charAt(0);
                }
            }
            String data0A = resMap.get("0A");//第二序磁道
            if (data0A != null) {
                if (sec_track_len > 0) {
                    cardInfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2, data0A);
                }
                cardInfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH, String.valueOf((int) sec_track_len));
            }
            String data0B = resMap.get("0B");//第三序磁道
            if (data0B != null) {
                if (third_track_len > 0) {
                    cardInfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK3, data0B);
                }
                cardInfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK3LENGTH, String.valueOf((int) third_track_len));
            }
            cardInfo.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN, "01");//磁条卡需要输入密码
            return cardInfo;
        } else { //readTrack_InfoError 读取卡信息失败
            m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
            return null;
        }
    }

    /*处理Mac回复*/
    private String dealMacTLV(Map<String, String> resMap) {
        DCCharUtils.showLogD(TAG, "dealMacTLV...");
        String Code = resMap.get("0000");
        if ("0001".equals(Code)) {//失败
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        } else if ("0002".equals(Code)) {//超时
            m_swiperControllerListener.onTimeout();
            return null;
        } else {
            String data = resMap.get("01");
            byte[] macData = data.getBytes();
            return DCCharUtils.showResult16Str(macData);
        }
    }

    /*处理PinBlock*/
    private String dealPinBlock(Map<String, String> resMap) {
        DCCharUtils.showLogD(TAG, "dealPinBlock...");
        String Code = resMap.get("0000");
        if ("0001".equals(Code)) {//失败
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        } else if ("0002".equals(Code)) {//超时
            m_swiperControllerListener.onTimeout();
            return null;
        } else {
            return resMap.get("01");
        }
    }

    private void dealPinBlockForListener(Map<String, String> resMap) {
        DCCharUtils.showLogD(TAG, "dealPinBlock...");
        if (resMap == null) {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return;
        }
        String Code = resMap.get("0000");
        if ("0001".equals(Code)) {//失败
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return;
        } else if ("0002".equals(Code)) {//超时
            m_swiperControllerListener.onTimeout();
            return;
        } else {
            String data = resMap.get("01");
            if (data == null) return;
            if (data.equals("00")) {//取消输入pin
                m_swiperControllerListener.onPressCancleKey();
                return;
            }
            String data2 = resMap.get("02");
            if (data2 == null) {
                m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
                return;
            }
            m_swiperControllerListener.onReturnPinBlock(data2);
        }
    }


    /*处理MONEY*/
    private void dealMoneyForListener(Map<String, String> resMap) {
        DCCharUtils.showLogD(TAG, "dealMoneyBlock...");
        String Code = resMap.get("0000");
        if ("0001".equals(Code)) {//失败
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return;
        } else if ("0002".equals(Code)) {//超时
            m_swiperControllerListener.onTimeout();
            return;
        } else {

            String data = resMap.get("01");
            if (data == null) {
                m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
                return;
            }
            if (data.equals("00")) {//取消交易
                m_swiperControllerListener.onPressCancleKey();
                return;
            }
            String data2 = resMap.get("02");
            if (data2 == null) {
                m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
                return;
            }
            m_swiperControllerListener.onReturnMoney(data2);
        }
    }


    /*处理GETTIME*/
    private String dealGetTime(Map<String, String> resMap) {
        DCCharUtils.showLogD(TAG, "dealGetTime...");
        String Code = resMap.get("0000");
        if ("0001".equals(Code)) {//失败
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        } else if ("0002".equals(Code)) {//超时
            m_swiperControllerListener.onTimeout();
            return null;
        } else {
            return resMap.get("01");
        }
    }

    /*处理SETTIME*/
    private boolean dealSetTime(Map<String, String> resMap) {
        DCCharUtils.showLogD(TAG, "dealMoneyBlock...");
        String Code = resMap.get("0000");
        if ("0001".equals(Code)) {//失败
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return false;
        } else if ("0002".equals(Code)) {//超时
            m_swiperControllerListener.onTimeout();
            return false;
        }
        return true;
    }

    private Map<String, String> dealPBOCTransTLV(Map<String, String> resMap) {
        DCCharUtils.showLogD(TAG, "dealPBOCTransTLV...");
        Map<String, String> cardInfo = new HashMap<>();
        String Code = resMap.get("0000");
        if ("0001".equals(Code)) {//失败
            m_swiperControllerListener.onError(DCSWIPER_ERROR_FAILED);
            return null;
        } else if ("0002".equals(Code)) {//超时
            m_swiperControllerListener.onTimeout();
            return null;
        } else if ("0003".equals(Code)) {//操作IC卡失败
            m_swiperControllerListener.onError(DCSWIPER_ERROR_OPERATE_CARD);
            return null;
        }
        /*检查读取二磁道是否正确*/
        String track2_str = resMap.get("57");
        if (track2_str != null) {
            cardInfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH, String.valueOf(track2_str.length()));
            cardInfo.put(DCSWIPER_RETURN_MAP_KEY_TRACK2, track2_str);
            String CardNumber02Str = resMap.get("5A");
            if (CardNumber02Str != null) {
                m_cardNumber = CardNumber02Str.replaceAll("F", "");
                if (m_cardNumber == null || "".equals(m_cardNumber)) {
                    m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_CARDNUMBER);
                    return null;
                } else {
                    cardInfo.put(DCSWIPER_RETURN_MAP_KEY_CARDNUMBER, m_cardNumber);
                }
            }
            String crdSqnStr = resMap.get("5F34");

            if (crdSqnStr != null && !"".equals(crdSqnStr)) {
                cardInfo.put(DCSWIPER_RETURN_MAP_KEY_CRDSQN, crdSqnStr);
            } else {
                crdSqnStr = "00";
                cardInfo.put(DCSWIPER_RETURN_MAP_KEY_CRDSQN, crdSqnStr);//IC 卡序列号
            }
            String data5F24 = resMap.get("5F24");//卡到期日期
            if (data5F24 != null && !"".equals(data5F24)) {
                cardInfo.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED, data5F24);
            } else {
                data5F24 = "00";
                cardInfo.put(DCSWIPER_RETURN_MAP_KEY_EXPIRED, data5F24);
            }
            /*检查返回标记DF75，判断交易的结果*/
            String tagDf75Str = resMap.get("DF75");
            if (tagDf75Str != null) {
                if ("09".equals(tagDf75Str)) {//需要进行二次授权
                    //取55域数据 返回上层调二次授权
                    String region_55_Str = resMap.get("55");
                    DCCharUtils.showLogD(TAG, "region_55_Str::" + region_55_Str);
                    cardInfo.put(DCSWIPER_RETURN_MAP_KEY_ICDATA, region_55_Str); //IC卡数据
                    cardInfo.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN, "01"); //需输密码
                } else {
                    if ("03".equals(tagDf75Str)) {//03成功
                        //取55域数据 并返回成功
                        String region_55_Str = resMap.get("55");
                        DCCharUtils.showLogD(TAG, "region_55_Str::" + region_55_Str);

                        region_55_Str = new String(DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(region_55_Str))); //转成ASCⅡ码
                        cardInfo.put(DCSWIPER_RETURN_MAP_KEY_ICDATA, region_55_Str); //IC卡数据
                        cardInfo.put(DCSWIPER_RETURN_MAP_KEY_NEEDPIN, "00"); //不需输密码
                    } else if ("02".equals(tagDf75Str)) {
                        m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANS_REFUSE);
                        return null;
                    } else if ("05".equals(tagDf75Str)) {
                        m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANS_SERVICE_NOTALLOW);
                        return null;
                    } else {
                        //交易处理异常
                        m_swiperControllerListener.onError(DCSWIPER_ERROR_TRANS_EXCEPTION);
                        return null;
                    }
                }
            }

        } else {
            m_swiperControllerListener.onError(DCSWIPER_ERROR_READ_TRACK2);
            return null;
        }
        return cardInfo;
    }

}
