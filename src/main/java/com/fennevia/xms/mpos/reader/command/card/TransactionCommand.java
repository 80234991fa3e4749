/*
 * Starts a transaction with command "FF01", class 1 and code 0. toBytes encodes the transaction
 * type, amount, optional receipt line and accepted card types as tags. parseResponse reports which
 * kind of card the reader detected. The transaction result itself arrives later through setResult,
 * which forwards the string unchanged to transactionCallback.
 */
package com.fennevia.xms.mpos.reader.command.card;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Dictionary;

import com.teltalor.het.util.ByteConverter;
import com.fennevia.xms.tlv.TlvEntry;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks;
import com.fennevia.xms.mpos.reader.command.BaseCommand;
import com.fennevia.xms.mpos.reader.command.terminal.PrintLine;

public class TransactionCommand extends BaseCommand {

    public int transType;

    public String amount;

    public ReaderCallbacks.CardType cardType;

    public String receiptText;

    public ReaderCallbacks.TransactionCallback transactionCallback = null;

    public TransactionCommand() {
        super("FF01");
        instructionClass = (byte) 1;
        instructionCode = (byte) 0;
    }

    @Override
    public byte[] toBytes() {

        // Only the low byte of transType is sent, as two uppercase hex digits: 0x31 gives "31",
        // and 300 gives "2C".
        dataFields.put("FF06", String.format("%02X", (byte) (transType & 0xFF)));
        // The amount goes under both 9F02 and FF15. When receiptText is set, FF15 is then
        // overwritten with the encoded receipt line.
        dataFields.put("9F02", amount);
        dataFields.put("FF15", amount);
        if (receiptText != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            PrintLine printLine = new PrintLine(1, PrintLine.Alignment.MID, receiptText);
            try {
                bos.write(printLine.toBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }

            dataFields.put("FF15", ByteConverter.bytesToHex(bos.toByteArray()));
        }
        // The codes are 1 for magnetic, 2 for IC and 4 for contactless; 3 and 7 are the
        // combinations 1|2 and 1|2|4. Any other value, including null, keeps -1, which "%02x"
        // formats as "ff".
        byte b = -1;
        if (cardType == ReaderCallbacks.CardType.MAGNETIC_CARD) {
            b = 1 ;
        } else if (cardType == ReaderCallbacks.CardType.IC_CARD) {
            b = 2 ;
        } else if (cardType == ReaderCallbacks.CardType.MAGNETIC_IC_CARD) {
            b = 3 ;
        } else if (cardType == ReaderCallbacks.CardType.RF_CARD) {
            b = 4 ;
        } else if (cardType == ReaderCallbacks.CardType.MAGNETIC_IC_CARD_RFCARD) {
            b = 7 ;
        }
        dataFields.put("FF4E", String.format("%02x", b));
        return super.toBytes();
    }

    @Override
    protected void parseResponse() {
        Dictionary<String, TlvEntry> responseTags = parseResponseData();
        TlvEntry cardTypeEntry = responseTags.get("FF4E");
        if (cardTypeEntry != null) {
            // The reply must carry exactly one card-type byte. Only 0x01, 0x02 and 0x04 map to a
            // detected type; anything else, such as a combined 0x03, is reported as error 65534.
            if (cardTypeEntry.getValue().length != 1) {
                transactionCallback.onError(65534, "解析终端应答数据错");
                return;
            }

            ReaderCallbacks.ReadCardType readCardType;
            if (cardTypeEntry.getValue()[0] == 0x02) {
                readCardType = ReaderCallbacks.ReadCardType.IC_CARD;
            } else if (cardTypeEntry.getValue()[0] == 0x01) {
                readCardType = ReaderCallbacks.ReadCardType.MAGNETIC_CARD;
            } else if (cardTypeEntry.getValue()[0] == 0x04) {
                readCardType = ReaderCallbacks.ReadCardType.RF_CARD;
            } else {
                transactionCallback.onError(65534, "解析终端应答数据错");
                return;
            }

            if (transactionCallback != null) {
                transactionCallback.onCardType(readCardType);
            }
        }else{
            transactionCallback.onError(65534, "解析终端应答数据错");
        }
    }

    @Override
    public void setResult(String data) {
        if (transactionCallback != null){
            transactionCallback.onTransactionData(data);
        }
    }
}
