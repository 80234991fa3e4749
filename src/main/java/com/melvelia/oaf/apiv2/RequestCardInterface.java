/*
 * Card commands for the reader: check for cards, read magnetic or ID card data, run the PBOC flow
 * with its second GAC and completion, power IC cards on and off and exchange APDUs, and load EMV
 * AID and CAPK entries. Every method returns void, so each result comes back through
 * CallBackCardInterface.
 */
package com.melvelia.oaf.apiv2;

import com.melvelia.oaf.card.StartPbocOptionAttribute;

/**
 * Card API Interface
 *
 */
public interface RequestCardInterface {
    void requestReset();
    void requestCheckCard(int card_type, byte[] check_card_keys,int ic_card_num, int mag_card_num,byte[] mc_carr_keys);
    void requestCloseCheckCard();
    void requestGetMagCardData(byte[] keys, int time_out);
    void requestIDCard(int time_out,byte[] psam_key);
    void requestPbocStart(int flow_type, StartPbocOptionAttribute spoa);
    void requestPbocSecondGAC(String data);
    void onSetSelAppResponse(int index);
    void onSetConfirmCardNoResponse(boolean confirm);
    void requestPowerOnIcc(int card_no, int vcc, int protocol);
    void requestPowerOffIcc(int card_no);
    void requestSendApdu(int card_no,byte[] data,int total_length);
    void requestClearKey();
    void requestClearSN();
    void requestIccState();
    void requestPbocComplete(int offline_status);
    void EMV_SetAID(int i, byte[] b_data);
    void EMV_SetCAPK(int i, byte[] b_data);
}
