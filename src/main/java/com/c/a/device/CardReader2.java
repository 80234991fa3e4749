/*
 * Drives a card reader over a Channel as a state machine: it sends command frames and moves
 * forward on the replies passed to onResponse. status is -1 when closed, 10 when ready and 20
 * after a card read or power-on. open powers the reader, and its success reply sets status to 10.
 * searchCard then polls with a budget of 43 attempts, each sent 500 ms later on a new thread.
 * Polling rotates through the magnetic query (36947), the IC check (36949 with 0) and the RF check
 * (36949 with 1) until a reply reports a card. A magnetic card leads to a 36948 read that
 * parseCardInfo decodes and a Luhn check validates; an IC or RF card is reported and then powered
 * on with 36952.
 */
package com.c.a.device;

import com.c.a.b.protocol.CommandFrame;
import com.c.a.b.transport.Channel;
import com.zalratec.core.callback.CardListener;
import com.zalratec.core.utils.hex.ByteUtils2;
import com.c.a.callback.MsrListener;
import com.pos.device.Logger;
import com.pos.device.PosEnums;
import com.zalratec.core.callback.CardSearcher;
import com.pos.model.CardInfo;
import com.pos.model.KeyRequest;

public class CardReader2 implements CardSearcher {
    Channel transport;

    /**
     * The slot to poll next: 0 is magnetic, 1 is IC and 2 is RF. It becomes -1 once a card is
     * found, which stops the rotation.
     */
    int cardType = 0;
    /**
     * -1 means closed, 0 means power-on was sent, 10 means ready or searching, and 20 means a card
     * was read or powered on.
     */
    int status = -1;
    CardListener listener;
    KeyRequest searchParams; // 搜索卡的参数
    MsrListener msrListener;
    /**
     * Remaining poll attempts. 0 means the search timed out, and a negative value means it was
     * stopped. The polling thread decrements it after each query.
     */
    int pollCount = 0;
    int usedCardType = -1; //0:mag,1:IC,2:RF

    public CardReader2(Channel channel) {
        this.transport = channel;
    }

    /**
     * 打开cardReader
     */
    @Override
    public void open(CardListener listener) {
        this.listener = listener;
        status = 0;
        cardType = 0;
        if (transport != null) {
            // status stays 0 until the 36950 reply arrives and sets it to 10, so a searchCard made
            // before then fails with BAD_STATE.
            transport.send(CommandFrame.build(36950,
                    new byte[]{0x07}));
        }
    }

    /**
     * 搜索卡
     */
    @Override
    public void searchCard(KeyRequest params) {

        if (listener != null) {
            // The state checks run only when a listener is set. Without one, the search starts
            // anyway and pollCard deals with a bad status.
            if (status == -1) {
                listener.onCardError(PosEnums.ReadCardError.NOT_INIT);//没有初始化
                return;
            } else if (status != 10) {
                listener.onCardError(PosEnums.ReadCardError.BAD_STATE);//正在读卡中
                return;
            }
        }
        this.searchParams = params;
        // 43 attempts with a 500 ms delay each means at least 21.5 s pass before READ_CARD_TIMEOUT
        // is reported.
        pollCount = 43;
        cardType = 0;
        pollCard();
    }

    @Override
    public void stopSearch() {
        if (status != 10) {
            return;
        }
        // The next pollCard sees a negative count and reports CANCEL_SEAR. A decrement already
        // under way only lowers the count further, for example to -2, which still counts as
        // cancelled.
        pollCount = -1;
    }


    /**
     * Counter 0 means timeout, below 0 means cancelled, and a status other than 10 means the read
     * was cancelled. Each case reports once and resets status to 10. A closed reader (-1) stops
     * polling without a report.
     */
    private void pollCard() {
        Logger.debug("*************** searchCard cardType = " + cardType);

        if (status == -1) {
            return;
        }

        if (pollCount <= 0 || status != 10) {
            if (pollCount <= 0) {
                if (listener != null) {
                    if (pollCount == 0) {
                        listener.onCardError(PosEnums.ReadCardError.READ_CARD_TIMEOUT);//读卡超时
                    } else {
                        listener.onCardError(PosEnums.ReadCardError.CANCEL_SEAR);//取消寻卡
                    }
                }
            } else {
                if (listener != null) {
                    listener.onCardError(PosEnums.ReadCardError.CANCEL_READ_CARD);//取消读卡
                }
            }
            // Returning to 10 lets searchCard start a new search.
            status = 10;
            return;
        }

        // The next pollCard call comes from onResponse when the reply to this query arrives, so
        // polling goes on only while the device keeps answering.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked again after the sleep, so a close during the delay sends nothing.
                if (status == -1) {
                    return;
                }
                if (cardType == 0) {
                    transport.send(CommandFrame.build(36947,
                            new byte[]{}));
                } else if (cardType == 1) {
                    transport
                            .send(CommandFrame.build(36949,
                                    new byte[]{0x00}));
                } else if (cardType == 2) {
                    transport
                            .send(CommandFrame.build(36949,
                                    new byte[]{0x01}));
                }

                pollCount--;
            }
        }.start();
    }

    /**
     * 停止搜卡
     */
    @Override
    public void close() {
        // When the reader is not already closed, close powers down a detected IC or RF card with
        // 36953 and a slot byte of usedCardType - 1, then closes the reader with 36951.
        if (listener != null && status == -1) {
            listener.onCardError(PosEnums.ReadCardError.NOT_INIT);
            return;
        }
        if (usedCardType > 0) {
            transport
                    .send(CommandFrame.build(36953, new byte[]{(byte) (usedCardType - 1)}));
        }
        pollCount = 0;
        // Setting status to -1 makes pending poll threads and pollCard return without reporting
        // anything.
        status = -1;
        byte[] p = {0x07};
        if (transport == null) {
            return;
        }
        transport.send(CommandFrame.build(36951, p));
    }


    @Override
    public void resetDevice() {
        if (transport != null) {
            transport.send(CommandFrame.build(36899,
                    new byte[]{}));
        }
    }

    public void onResponse(int cmd, int status, byte[] buff) {
        switch (cmd) {
            case 36944:
            case 36950:
                // Any of 0, 0x50 or 0x60 counts as a successful reader power-on.
                if (status == 0 || status == 0x50 || status == 0x60) {
                    this.status = 10;
                    if (listener != null) {
                        listener.onPowerOn(PosEnums.PowerOnStatus.SUCCESS);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onPowerOn(PosEnums.PowerOnStatus.FAIL);
                }
                break;
            case 36952:
                if (status == 0 || status == 0x60) {
                    this.status = 20;
                    if (listener != null) {
                        // The card type reported here comes from usedCardType, which the 36949
                        // branch records.
                        listener.onCardPowerOn(cardTypeOf(usedCardType), PosEnums.PowerOnResult.SUCCESS);
                    }
                } else {
                    if (listener != null) {
                        listener.onCardPowerOn(cardTypeOf(usedCardType), PosEnums.PowerOnResult.FAIL);
                    }
                }
                break;
            case 36947:
                // A 0x50 reply to the magnetic query starts a 36948 read using searchParams. Any
                // other status moves polling on to the IC check.
                if (status == 0x50) {
                    if (this.searchParams == null && listener != null) {
                        listener.onCardError(PosEnums.ReadCardError.READ_CARD_TIMEOUT);
                        return;
                    }
                    Logger.error("mReadInfo is null");
                    this.status = 10;
                    // The payload is two bytes: the key index and the mode value, each truncated
                    // to a byte.
                    transport.send(CommandFrame.build(36948,
                            new byte[]{(byte) this.searchParams.getKeyIndex(),
                                    (byte) this.searchParams.getMode().getValue()
                            }));
                } else {
                    cardType = 1;
                    pollCard();
                }
                break;
            case 36948:
                if (status == 0x50) {
                    this.status = 20;
                    if (listener != null) {
                        CardInfo ci = parseCardInfo(buff);
                        if (ci != null) {
                            // A valid service code starting with 2 or 6 marks the card as
                            // COMPOSITE; otherwise it is reported as MSR.
                            if (ci.isComposite()) {
                                listener.onCardDetected(PosEnums.CardType.COMPOSITE, ci);
                            } else {
                                listener.onCardDetected(PosEnums.CardType.MSR, ci);
                            }
                        } else {
                            // parseCardInfo returns null for a malformed buffer or a card number
                            // that fails validation; both cases are reported here.
                            listener.onCardError(PosEnums.ReadCardError.READ_CARD_ERROR);//解析错误
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onCardError(PosEnums.ReadCardError.READ_CARD_ERROR);
                    }
                }

                break;
            case 36954:
                // Magnetic stripe data is passed raw to msrListener when the status is 0 or 0x60.
                if ((status == 0) || (status == 0x60)) {
                    if (msrListener != null) {
                        msrListener.onMsrData(buff);
                    }
                } else {
                    if (msrListener != null) {
                        msrListener.onMsrError(PosEnums.OperationResult.OTHER_ERROR);//其他错误
                    }
                }
                break;
            case 36949:
                // 0x60 means a card sits in the slot just polled. The code records that slot,
                // stops the rotation, reports detection with no CardInfo, and powers the card on
                // with 0 for IC or 1 for RF. The power-on is sent only when a listener is set.
                if (status == 0x60) {
                    this.status = 10;
                    usedCardType = cardType;
                    Logger.debug("************ ICCardStateEnum.CARD_IN_POSTION useCardType = " + cardType);
                    cardType = -1;
                    if (listener != null) {
                        listener.onCardDetected(cardTypeOf(usedCardType), null);
                        transport.send(CommandFrame.build(
                                36952,
                                new byte[]{(byte) (usedCardType - 1)}
                        ));
                    }
                } else {
                    // The rotation goes IC, then RF, then back to magnetic, and then polls again.
                    if (cardType == 1) {
                        cardType = 2;
                    } else if (cardType == 2) {
                        cardType = 0;
                    }
                    pollCard();
                }
                break;
            default:
                break;
        }
    }

    /**
     * buff holds three tracks, each made of a length byte, a status byte and then the data. Track
     * 2 supplies the card number, expiry and service code. Any exception, such as reading past a
     * short buffer, returns null, and so does a card number that fails isValidCardNumber.
     */
    public CardInfo parseCardInfo(byte[] buff) {
        int offset = 0;
        CardInfo cardInfoEntity;
        String cardInfo2 = "";

        try {
            cardInfoEntity = new CardInfo();
            byte[] trackData;

            int trackLen1 = buff[0] & 0xFF;
            // Length limits are 0x4f, 0x28 and 0x6b. An absent or oversized track still takes up
            // its 2-byte header. A track with a nonzero status byte is stepped over unread.
            if (trackLen1 == 0 || trackLen1 > 0x4f) {
                // Example: buff starting 0x00 ?? 0x03 0x00 a b c. Track 1 has length 0, so offset
                // becomes 2. Track 2 has length 3 and status 0, so bytes 4 to 6 are copied and
                // offset becomes 7.
                offset = 2;
            } else if (buff[offset + 1] == 0) {
                trackData = new byte[trackLen1];
                System.arraycopy(buff, offset + 2, trackData, 0, trackLen1);
                cardInfoEntity.setTrack1Info(ByteUtils2.bytesToHex(trackData));
                offset = offset + trackLen1 + 2;
            } else {
                offset = offset + trackLen1 + 2;
            }

            int trackLen2 = buff[offset] & 0xFF;
            if (trackLen2 == 0 || trackLen2 > 0x28) {
                offset = offset + 2;
            } else if (buff[offset + 1] == 0) {
                trackData = new byte[trackLen2];
                System.arraycopy(buff, offset + 2, trackData, 0, trackLen2);
                cardInfo2 = ByteUtils2.bytesToHex(trackData);
                cardInfoEntity.setTrack2Info(ByteUtils2.bytesToHex(trackData));
                offset = offset + trackLen2 + 2;
            } else {
                offset = offset + trackLen2 + 2;
            }

            int trackLen3 = buff[offset] & 0xFF;
            // Track 3 is last, so offset is not advanced.
            if (trackLen3 != 0 && trackLen3 <= 0x6b && buff[offset + 1] == 0) {
                trackData = new byte[trackLen3];
                System.arraycopy(buff, offset + 2, trackData, 0, trackLen3);
                cardInfoEntity.setTrack3Info(ByteUtils2.bytesToHex(trackData));
            }

            if (!cardInfo2.equals("")) {
                // The track bytes are turned back from hex into text and split on '='. Example:
                // "X1234567890123456=2912201" gives card number 1234567890123456 (the first
                // character is dropped), expiry 2912 and service code 201.
                String[] tracks2 = new String(ByteUtils2.hexToBytes(cardInfo2)).split("=");
                cardInfoEntity.setCardNum(tracks2[0].substring(1));
                cardInfoEntity.setExpiryDate(extractField(tracks2));

                cardInfoEntity.setComposite(isServiceCodeValid(tracks2));
            }
            Logger.error("cardInfoEntity parsed");
        } catch (Exception e) {
            Logger.error("ERROR : " + e.toString());
            return null;
        }

        if (!isValidCardNumber(cardInfoEntity.getCardNum())) {
            return null;
        }
        return cardInfoEntity;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * With one field, the whole field is returned. With more than one, the first four characters
     * of the second field are returned, or all of it if it is shorter. An empty array gives null.
     */
    private String extractField(String[] fields) {
        int length = fields.length;
        String field = null;
        if (length == 1)
            field = fields[0];
        else if (length > 1)
            field = fields[1].length() < 4 ? fields[1] : fields[1].substring(0, 4);
        return field;
    }


    /**
     * The service code is the three characters at positions 4 to 6 of the text after '='. It is
     * valid only if it starts with 2 or 6.
     */
    private boolean isServiceCodeValid(String[] fields) {
        if (fields.length > 1 && fields[1].length() >= 7) {

            String serviceCode = fields[1].substring(4, 7);
            return serviceCode.startsWith("2") || serviceCode.startsWith("6");
        }
        return false;
    }

    /**
     * Example: 4111111111111111 has 16 digits. The check digit of its first 15 digits is 1, which
     * matches the last digit, so it is valid.
     */
    public static boolean isValidCardNumber(String cardNumber) {
        if (cardNumber == null || cardNumber.length() < 15 || cardNumber.length() > 19) {
            return false;
        }
        String firstPart = cardNumber.substring(0, cardNumber.length() - 1);
        char checksum = luhnCheckDigit(firstPart);
        if (checksum == 'N') {
            return false;
        }
        char lastDigit = cardNumber.charAt(cardNumber.length() - 1);
        if (lastDigit == checksum) {
            return true;
        }
        return false;
    }

    /**
     * Starting from the rightmost digit, every other digit is doubled and its digits summed, so 7
     * becomes 14 and then 5. The check digit is (10 - sum % 10) % 10. For 411111111111111 the sum
     * is 29, which gives 1. 'N' means the input is null, blank or not all digits.
     */
    public static char luhnCheckDigit(String number) {
        if (number == null || number.trim().length() == 0 || !number.matches("\\d+")) {
            return 'N';
        }
        int digits[] = new int[number.trim().length()];
        char[] digitsChar = number.trim().toCharArray();
        int sum = 0;
        for (int i = digitsChar.length - 1, j = 0; i >= 0; i--, j++) {
            digits[j] = digitsChar[i] - '0';
            if (j % 2 == 0) {
                digits[j] *= 2;
                digits[j] = (digits[j] / 10) + (digits[j] % 10);
            }
            sum += digits[j];
        }

        int sum_10 = sum % 10;
        if (sum_10 == 0) {
            return '0';
        }
        return (char) ('0' + (10 - sum_10));
    }

    /**
     * Any value other than 0, 1 or 2 maps to null, including the initial usedCardType of -1.
     */
    private PosEnums.CardType cardTypeOf(int cardType) {
        if (cardType == 0) {
            return PosEnums.CardType.MSR;
        } else if (cardType == 1) {
            return PosEnums.CardType.IC;
        } else if (cardType == 2) {
            return PosEnums.CardType.RFID;
        }
        return null;
    }

}
