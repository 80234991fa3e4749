/*
 * Turns each device reply into a typed result event. onEventBackgroundThread receives a
 * RespondData and logs it. It then compares the first two bytes of the instruction with each
 * PackageUtils command code, the same codes CmdMgr sends. Each match wraps the params, and for
 * some commands the response code, in a result object and posts it on the default EventBus. The
 * checks are separate ifs rather than else-ifs, so every one is tested for each reply, and only
 * the device-info branch returns early. The private helpers handle the replies that need more than
 * a plain wrap.
 */
package com.melvelia.oaf.datahub.protocol;

import com.melvelia.common.ByteUtils;
import com.melvelia.common.LogUtils;
import com.melvelia.oaf.card.ApduResult;
import com.melvelia.oaf.card.CardTypeInfo;
import com.melvelia.oaf.card.CheckCardError;
import com.melvelia.oaf.card.CloseCard;
import com.melvelia.oaf.card.ICCardState;
import com.melvelia.oaf.card.IDCardApduResult;
import com.melvelia.oaf.card.IcTrackInfo;
import com.melvelia.oaf.card.PowerOnICCardBean;
import com.melvelia.oaf.card.Result0LLVar;
import com.melvelia.oaf.card.ResultVar;
import com.melvelia.oaf.card.magcardinfonew;
import com.melvelia.oaf.device.AuthInfo;
import com.melvelia.oaf.device.BMac;
import com.melvelia.oaf.device.BName;
import com.melvelia.oaf.device.BatteryInfo;
import com.melvelia.oaf.device.BleAddressName;
import com.melvelia.oaf.device.BtOp;
import com.melvelia.oaf.device.CloseDevice;
import com.melvelia.oaf.device.DevQrcode;
import com.melvelia.oaf.device.DevRandom;
import com.melvelia.oaf.device.EchoInfo;
import com.melvelia.oaf.device.GetSNResult;
import com.melvelia.oaf.device.HWVer;
import com.melvelia.oaf.device.MposHome;
import com.melvelia.oaf.device.MposReset;
import com.melvelia.oaf.device.Psam;
import com.melvelia.oaf.device.ResultUpdateAppFirmware;
import com.melvelia.oaf.device.SetSNResult;
import com.melvelia.oaf.key.PCIKEYResult;
import com.melvelia.oaf.pinpad.PinBlock;
import com.melvelia.oaf.pinpad.PinpadMacData;

import de.greenrobot.event.EventBus;

public class MPos {

    /**
     * instruction must be non-null with at least two bytes. params and response code may be null,
     * but only the logging and the device-info branch check for that.
     */
    public void onEventBackgroundThread(RespondData data) {
        byte[] instruction = data.getInstruction();
        byte[] receiveData = data.getParams();
        byte[] respondCode = data.getRespcode();

        LogUtils.debug("MPos instruction:{}",ByteUtils.byteArray2HexStringWithSpace(instruction), new Object[0]);
        if( null != receiveData) {
            LogUtils.debug("MPos receiveData:{}",ByteUtils.byteArray2HexStringWithSpace(receiveData), new Object[0]);
        }

        if( null != respondCode) {
            LogUtils.debug("MPos respondCode:{}",ByteUtils.byteArray2HexStringWithSpace(respondCode), new Object[0]);
        }
        //关闭mpos的响应
        if (instruction[0] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[0] &&
                instruction[1] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[1]) {
            // The close, serial-number, PSAM, BLE name and MAC, QR code, MAC/name and firmware
            // replies below all pass params and then the response code to their result
            // constructors.
            CloseDevice m = new CloseDevice(receiveData,respondCode);
            EventBus.getDefault().post(m);
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_SETSN[0] &&
                instruction[1] == PackageUtils.CMD_MANAGE_SETSN[1]) {
            SetSNResult m = new SetSNResult(receiveData,respondCode);
            EventBus.getDefault().post(m);
        }


        if (instruction[0] == PackageUtils.CMD_MANAGE_SETPSAM[0] &&
                instruction[1] == PackageUtils.CMD_MANAGE_SETPSAM[1]) {
            Psam m = new Psam(receiveData,respondCode);
            EventBus.getDefault().post(m);
        }


        if (instruction[0] == PackageUtils.CMD_MANAGE_GETSN[0] &&
                instruction[1] == PackageUtils.CMD_MANAGE_GETSN[1]) {
            GetSNResult m = new GetSNResult(receiveData,respondCode);
            EventBus.getDefault().post(m);
        }


        if (instruction[0] == PackageUtils.CMD_MANAGE_SETBLENAME[0] &&
                instruction[1] == PackageUtils.CMD_MANAGE_SETBLENAME[1]) {
            BName m = new BName(receiveData,respondCode);
            EventBus.getDefault().post(m);
        }


        if (instruction[0] == PackageUtils.CMD_MANAGE_SETBLEMAC[0] &&
                instruction[1] == PackageUtils.CMD_MANAGE_SETBLEMAC[1]) {
            BMac m = new BMac(receiveData,respondCode);
            EventBus.getDefault().post(m);
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_QRCODE[0] &&
                instruction[1] == PackageUtils.CMD_MANAGE_QRCODE[1]) {
            DevQrcode m = new DevQrcode(receiveData,respondCode);
            EventBus.getDefault().post(m);
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_GETMACADDRNAME[0] &&
                instruction[1] == PackageUtils.CMD_MANAGE_GETMACADDRNAME[1]) {
            // BleAddressName answers CmdMgr.getMacName, which sends an empty payload.
            BleAddressName m = new BleAddressName(receiveData,respondCode);
            EventBus.getDefault().post(m);
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_DOWNLOADBIN[0] &&
                instruction[1] == PackageUtils.CMD_MANAGE_DOWNLOADBIN[1]) {
            ResultUpdateAppFirmware m = new ResultUpdateAppFirmware(receiveData,respondCode);
            EventBus.getDefault().post(m);
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_MPOSRESET[0] &&
                instruction[1] == PackageUtils.CMD_MANAGE_MPOSRESET[1]) {
            // The reset and home replies carry only params; the response code is not passed on.
            MposReset m = new MposReset(receiveData);
            EventBus.getDefault().post(m);
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_MPOSHOME[0] &&
                instruction[1] == PackageUtils.CMD_MANAGE_MPOSHOME[1]) {

            MposHome m = new MposHome(receiveData);
            EventBus.getDefault().post(m);
        }
      //----------------------金融卡的磁条卡指令--------------------
        //打开
        if (instruction[0] == PackageUtils.CMD_MAGTRACK_OPEN[0] && instruction[1] == PackageUtils.CMD_MAGTRACK_OPEN[1]){
            // Opening the magnetic reader reports a card type; magCardCheck maps empty params and
            // the response code to it.
            magCardCheck(respondCode,receiveData);
        }
        //读取卡片数据
        if (instruction[0] == PackageUtils.CMD_MAGTRACK_READ[0] && instruction[1] == PackageUtils.CMD_MAGTRACK_READ[1]){
            magCardread_check(receiveData);
        }
        //关闭
        if (instruction[0] == PackageUtils.CMD_MAGTRACK_CLOSE[0] && instruction[1] == PackageUtils.CMD_MAGTRACK_CLOSE[1]){
            // The close reply is posted as CloseCard with params and response code, without the
            // type mapping used for open.
            EventBus.getDefault().post(new CloseCard(receiveData, respondCode));
        }
        //-----------------ic卡的指令------------------
        if (instruction[0] == PackageUtils.CMD_ICCARD_QUERY[0] && instruction[1] == PackageUtils.CMD_ICCARD_QUERY[1]) {
            // IC card query replies are wrapped in ICCardState from params only.
            EventBus.getDefault().post(new ICCardState(receiveData));
        }
        //上电
        if (instruction[0] == PackageUtils.CMD_ICCARD_POWER_ON[0] && instruction[1] == PackageUtils.CMD_ICCARD_POWER_ON[1]) {
            EventBus.getDefault().post(new PowerOnICCardBean(receiveData));
        }
        //下电
        if (instruction[0] == PackageUtils.CMD_ICCARD_POWER_OFF[0] && instruction[1] == PackageUtils.CMD_ICCARD_POWER_OFF[1]) {
            // Power-off replies use the same PowerOnICCardBean class as power-on replies, so
            // subscribers to that class receive both.
            EventBus.getDefault().post(new PowerOnICCardBean(receiveData));
        }
        //交互apdu指令
        if (instruction[0] == PackageUtils.CMD_ICCARD_SEND_APDU[0] && instruction[1] == PackageUtils.CMD_ICCARD_SEND_APDU[1]) {
            EventBus.getDefault().post(new ApduResult(receiveData));
        }
        
        
        //ID卡的指令
        //交换apdu指令
        if (instruction[0] == PackageUtils.CMD_IDCARD_SEND_APDU[0] && instruction[1] == PackageUtils.CMD_IDCARD_SEND_APDU[1]) {
            // ID card APDU replies keep the response code, unlike IC card APDU replies in
            // ApduResult.
            EventBus.getDefault().post(new IDCardApduResult(receiveData,respondCode));
        }
        
        
        //硬件信息
        if (instruction[0] == PackageUtils.CMD_DEVICE_INFO[0] && instruction[1] == PackageUtils.CMD_DEVICE_INFO[1]) {
            // This return leaves the whole handler, not just the branch; HWVer is posted only when
            // both params and response code are present.
            if (receiveData == null)
                return;
            if (respondCode == null)
                return;
            EventBus.getDefault().post(new HWVer(receiveData,respondCode));
        }
        
        //随机数
        if (instruction[0] == PackageUtils.CMD_DEVICE_RANDOM[0] && instruction[1] == PackageUtils.CMD_DEVICE_RANDOM[1]) {
            // The random-number reply becomes DevRandom from params only; CmdMgr.getDeviceRandom
            // sends the matching request.
            EventBus.getDefault().post(new DevRandom(receiveData));
        }

        //pci密钥
        if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_LOADTEK[0] && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_LOADTEK[1]) {
            // The PCI key branches read receiveData.length, so these replies need non-null params.
            // Each posts the same PCIKEYResult type, tagged with the instruction enum that says
            // which key operation replied.
            EventBus.getDefault().post(new PCIKEYResult(receiveData,receiveData.length,PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADTEK));
        }
        
        if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_GETKEYCHECKVALUE[0] && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_GETKEYCHECKVALUE[1]) {
            LogUtils.debug("",receiveData);
            EventBus.getDefault().post(new PCIKEYResult(receiveData,receiveData.length,PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_GETKEYCHECKVALUE));
        }
        
        if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_LOADAUTHENKEY[0] && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_LOADAUTHENKEY[1]) {
            EventBus.getDefault().post(new PCIKEYResult(receiveData,receiveData.length,PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADAUTHENKEY));
        }
        
        if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_LOADTMK[0] && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_LOADTMK[1]) {
            EventBus.getDefault().post(new PCIKEYResult(receiveData,receiveData.length,PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADTMK));
        }
        
        if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_LOADWK[0] && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_LOADWK[1]) {
            EventBus.getDefault().post(new PCIKEYResult(receiveData,receiveData.length,PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADWK));
        }
        
        if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_ENCRYPTEDDATA[0] && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_ENCRYPTEDDATA[1]) {
            EventBus.getDefault().post(new PCIKEYResult(receiveData,receiveData.length,PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_ENCRYPTEDDATA));
        }
        
        
        //交易开始做pboc
        if (instruction[0] == PackageUtils.CMD_PBOC_OPTION_START[0] && instruction[1] == PackageUtils.CMD_PBOC_OPTION_START[1]) {
            // Starting the PBOC flow yields ResultVar and second authorization yields
            // Result0LLVar, both built from params only.
            EventBus.getDefault().post(new ResultVar(receiveData));
        }
        //二次授权
        if (instruction[0] == PackageUtils.CMD_PBOC_SECOND_AUTHORIZE[0] && instruction[1] == PackageUtils.CMD_PBOC_SECOND_AUTHORIZE[1]) {
            EventBus.getDefault().post(new Result0LLVar(receiveData));
        }
        //结束PBOC
        if (instruction[0] == PackageUtils.CMD_PBOC_OPTION_END[0] && instruction[1] == PackageUtils.CMD_PBOC_OPTION_END[1]) {
        }
        
        
        //pinpad
        if (instruction[0] == PackageUtils.CMD_PIN_BLOCK[0] && instruction[1] == PackageUtils.CMD_PIN_BLOCK[1]) {
            // PIN block replies keep the response code, while MAC data replies in PinpadMacData
            // keep only params.
            PinBlock res = new PinBlock(receiveData,respondCode) ;
            LogUtils.debug("get pinblock resp:%d", true);
            EventBus.getDefault().post(res);
        }


        if (instruction[0] == PackageUtils.CMD_PIN_DATA_MAC[0] && instruction[1] == PackageUtils.CMD_PIN_DATA_MAC[1]) {
            PinpadMacData res = new PinpadMacData(receiveData);
            EventBus.getDefault().post(res);
        }


        if (instruction[0] == PackageUtils.CMD_GET_BAT[0] && instruction[1] == PackageUtils.CMD_GET_BAT[1]) {
            // getBattery takes the response code first and params second, the reverse of the
            // constructor order used elsewhere here.
            getBattery(respondCode,receiveData);
        }

        if (instruction[0] == PackageUtils.CMD_ECHO[0] && instruction[1] == PackageUtils.CMD_ECHO[1]) {
            // Echo and auth replies carry params only; AuthInfo answers CmdMgr.auth.
            EventBus.getDefault().post(new EchoInfo(receiveData));
        }

        if (instruction[0] == PackageUtils.CMD_AUTH[0] && instruction[1] == PackageUtils.CMD_AUTH[1]) {
            EventBus.getDefault().post(new AuthInfo(receiveData));
        }

        if (instruction[0] == PackageUtils.CMD_OP_BT[0] && instruction[1] == PackageUtils.CMD_OP_BT[1]) {
            // Only the first params byte is passed on, so this reply needs at least one byte of
            // params.
            EventBus.getDefault().post(new BtOp(receiveData[0]));
        }

        if (instruction[0] == PackageUtils.CMD_CARD_IC_TRACK[0] && instruction[1] == PackageUtils.CMD_CARD_IC_TRACK[1]) {
            IcTrackInfo(receiveData);
        }
    }

    /**
     * Builds IcTrackInfo from the params rendered as a hex string. If that throws, the exception
     * is caught here, CheckCardError with code 0x11 is posted instead and no IcTrackInfo is sent.
     */
    private void IcTrackInfo(byte[] receiveData) {
        IcTrackInfo res = null;
        try{
            res = new IcTrackInfo(ByteUtils.byteArray2HexString(receiveData));
        } catch(Exception e){
            EventBus.getDefault().post(new CheckCardError((byte)0x11));
        }
        if(res!= null){
            EventBus.getDefault().post(res);
        }
    }

    /**
     * Wraps the response code and params in BatteryInfo with no checks of its own.
     */
    private void getBattery(byte[] respcode,byte[] params) {
        BatteryInfo res = new BatteryInfo(respcode,params);
        EventBus.getDefault().post(res);
    }
    /**
     * Classifies the card-reader open reply. With empty params, response code bytes 0x30 0x3B give
     * type 0xFE and any other code, including an empty one, gives 0xFF. This reads respcond[1], so
     * a one-byte code throws, and a null one throws at length. Otherwise the first params byte
     * picks the type: 0x01, 0x02, 0x04 and 0x80 are kept and anything else becomes 0xFF.
     */
    private void magCardCheck(byte[] respcond,byte[] receiveData){
        CardTypeInfo cardTypeInfo = new CardTypeInfo(receiveData);
        // CardTypeInfo is created before this check, so receiveData must be non-null even in the
        // empty case.
        if (receiveData.length == 0){
            //没有结果
            if (respcond.length!=0 && respcond[0] == 0x30 && respcond[1] == 0x3B){
                cardTypeInfo.setCardType(0xFE);
            }else {
                cardTypeInfo.setCardType(0xFF);
            }
            EventBus.getDefault().post(cardTypeInfo);
            return;
        }
        byte cardType = receiveData[0];
        LogUtils.debug("MPos open mag:{}",ByteUtils.byteArray2HexStringWithSpace(receiveData), new Object[0]);
        switch (cardType){
            case 0x01:
                cardTypeInfo.setCardType(0x01);
                break;
            case 0x02:
                cardTypeInfo.setCardType(0x02);
                break;
            // The byte is signed, so 0x80 arrives as -128 and the case needs the (byte) cast;
            // setCardType then receives the int literal 0x80, which is 128.
            case (byte) 0x80:
                cardTypeInfo.setCardType(0x80);
                break;
            case (byte) 0x04:
                cardTypeInfo.setCardType(0x04);
                break;
            default:
                cardTypeInfo.setCardType(0xFF);
                break;
        }
        EventBus.getDefault().post(cardTypeInfo);
    }
    /**
     * Posts the raw params wrapped in magcardinfonew; the response code is not used.
     */
    private void magCardread_check(byte[] receiveData){
            EventBus.getDefault().post(new magcardinfonew(receiveData));
    }
}
