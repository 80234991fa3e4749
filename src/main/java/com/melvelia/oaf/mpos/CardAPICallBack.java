/*
 * Receives card-reader result events from the EventBus, delivered on the main thread because of
 * the onEventMainThread naming, and forwards each one to the CallBackCardInterface set by
 * setCallback. Each forwarding handler does nothing while no listener is set. Both ResultVar and
 * PbocResult reach onReceivePbocStart. Check-card errors reach the same onReceiveCheckCard as
 * detected card types. QPbocResult and PowerOnICCardBean events are received and ignored.
 */
package com.melvelia.oaf.mpos;

import com.melvelia.common.LogUtils;
import com.melvelia.libpboc.callback.PbocResult;
import com.melvelia.libpboc.callback.QPbocResult;
import com.melvelia.oaf.apiv2.CallBackCardInterface;
import com.melvelia.oaf.card.CardTypeInfo;
import com.melvelia.oaf.card.CheckCardError;
import com.melvelia.oaf.card.CloseCard;
import com.melvelia.oaf.card.IDCardApduResult;
import com.melvelia.oaf.card.PowerOnICCardBean;
import com.melvelia.oaf.card.Result0LLVar;
import com.melvelia.oaf.card.ResultVar;
import com.melvelia.oaf.card.magcardinfonew;

public class CardAPICallBack {
    private CallBackCardInterface callback = null;

    public void onEventMainThread(Result0LLVar response) {
        if (callback != null) {
            callback.onReceivePbocSecondAuthorize(response.getVar());
        }
    }

    public void onEventMainThread(ResultVar response) {
        if (callback != null) {
            callback.onReceivePbocStart(response.getVar());
        }
    }

    public void onEventMainThread(IDCardApduResult idCardApduResult) {
        if (callback != null) {
            if (idCardApduResult != null)
                callback.onReceiverIDCard(idCardApduResult.getState(), idCardApduResult.getRespondData());
        }
    }

    public void onEventMainThread(magcardinfonew magcard) {
        LogUtils.info("callback= {}", callback);
        if (callback != null) {
            // The listener gets a new magcardinfonew built from the event, not the posted object
            // itself.
            magcardinfonew magcard1 = new magcardinfonew(magcard);
            callback.onReceiveEncryptedMagData(magcard1);
        }
    }

    public void onEventMainThread(PbocResult result) {
        if (callback != null && result != null) {
            callback.onReceivePbocStart(result.getResponse());
        }
    }

    public void onEventMainThread(QPbocResult result) {
    }

    public void onEventMainThread(CheckCardError checkCardError) {
        if (callback != null) {
            // The error code travels as the card type, so the listener must tell errors apart from
            // card types by value.
            CardTypeInfo cardTypeInfo = new CardTypeInfo();
            cardTypeInfo.setCardType(checkCardError.getCode());
            callback.onReceiveCheckCard(cardTypeInfo);
        }
    }

    public void onEventMainThread(CardTypeInfo cardTypeInfo) {
        LogUtils.info("callback= {},magCard={}", callback, cardTypeInfo.getCardType());
        if (callback != null) {
            // Likewise passes a new CardTypeInfo built from the event rather than the posted one.
            CardTypeInfo cardTypeInfoA = new CardTypeInfo(cardTypeInfo);
            callback.onReceiveCheckCard(cardTypeInfoA);
        }
    }

    public void onEventMainThread(CloseCard closeCard) {
        if (callback != null && closeCard != null) {
            callback.onReceiveCloseCheckCard(closeCard.getResult());
        }
    }

    public void onEventMainThread(PowerOnICCardBean powerOnICCardBean) {
    }

    public void setCallback(CallBackCardInterface callback) {
        // A new listener takes effect from the next event. Null only stops forwarding;
        // unregistering from the bus is left to CardAPI.
        LogUtils.info("CardAPICallBack={}", callback);
        this.callback = callback;
    }
}
