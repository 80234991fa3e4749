package com.c.a.device;

import com.c.a.b.protocol.CommandFrame;
import com.c.a.b.transport.Channel;
import com.pos.device.PosEnums;
import com.pos.model.EmvCardInfo2;
import com.pos.model.PaymentRequest;
import com.zalratec.core.callback.CommandCallback;
import com.zalratec.core.callback.EmvResultCallback;
import com.zalratec.core.utils.hex.ByteUtils2;

import java.util.Arrays;

/**
 * The payment step for a card CardReader2 has found. 0x9071 hands the reader the trade: card
 * kind, trade type, flow type, key index, whether a PIN is wanted, the amount in fen as 6 BCD
 * bytes, then the terminal serial number as text. The reader works the card, takes the PIN on its
 * keypad when asked, and answers 0x9071 with the card's fields in EmvCardInfo2's order (card
 * number, track 2, track 3, card sequence number, PIN block, expiry, field 55, field 59), each a
 * two-byte length and its bytes. Card number, sequence number and expiry are text; the others are
 * binary and handed on as hex. A trade the reader refuses answers a status instead: 0x2b cancelled
 * on the keypad, 0x2c timed out, anything else declined.
 */
public class EmvTransaction implements CommandCallback {
    private static final int START_TRADE = 0x9071;

    private final Channel channel;
    private EmvResultCallback callback;

    public EmvTransaction(Channel channel) {
        this.channel = channel;
    }

    /**
     * Throws NumberFormatException when the amount is not a whole number of fen.
     */
    @Override
    public void onCommand(PaymentRequest request, EmvResultCallback callback) throws Exception {
        byte[] amount = ByteUtils2.hexToBytes(String.format("%012d", Long.parseLong(request.getAmount())));
        byte[] serial = request.getSenNO() == null ? new byte[0] : request.getSenNO().getBytes();
        byte[] data = new byte[11 + serial.length];
        data[0] = (byte) request.getCardKind().getType();
        data[1] = (byte) request.getTransactionType().getType();
        data[2] = (byte) request.getFlowType().getValue();
        data[3] = (byte) request.getKeyIndex();
        data[4] = (byte) (request.isNeedsPin() ? 1 : 0);
        System.arraycopy(amount, 0, data, 5, 6);
        System.arraycopy(serial, 0, data, 11, serial.length);
        this.callback = callback;
        channel.send(CommandFrame.build(START_TRADE, data));
    }

    public void onEmvResponse(int cmd, int status, byte[] data) {
        if (cmd != START_TRADE || callback == null) {
            return;
        }
        if (status != 0) {
            callback.onEmvError(status == 0x2b ? PosEnums.TradeStatus.CANCEL
                    : status == 0x2c ? PosEnums.TradeStatus.SUSPEND : PosEnums.TradeStatus.DECLINE);
            return;
        }
        String[] fields = new String[8];
        int offset = 0;
        for (int i = 0; i < fields.length && data != null && offset + 2 <= data.length; i++) {
            int len = ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
            byte[] value = Arrays.copyOfRange(data, offset + 2, offset + 2 + len);
            offset += 2 + len;
            if (len > 0) {
                fields[i] = (i == 0 || i == 3 || i == 5) ? new String(value) : ByteUtils2.bytesToHex(value);
            }
        }
        callback.onCardInfo(new EmvCardInfo2(fields[0], fields[1], fields[2], fields[3], fields[4],
                fields[5], fields[6], fields[7]));
    }
}
