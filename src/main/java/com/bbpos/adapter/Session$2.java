/*
 * Runnable that checks a device-info reply held in data and reports it. When the first two bytes
 * are 80 and 1, it checks a CRC over every byte but the last. It then checks a second CRC over the
 * header and payload set by the length field, reads the payload as TLV and sends four tag values
 * to onTransactionInfo. If the first CRC fails, it reports CRC_ERROR instead. Either way it then
 * clears TransactionHandler.sessionData and notifies one thread waiting on
 * TransactionHandler.lock.
 */
package com.bbpos.adapter;

import java.util.Hashtable;
import java.util.List;

final class Session$2
  implements Runnable
{
  private TransactionHandler handler;
  private final byte[] data;
  
  Session$2(TransactionHandler handler, byte[] data)
  {
    this.handler = handler;
    this.data = data;
  }
  
  @Override
  public final void run()
  {
    try
    {
      if ((data[0] == 80) && (data[1] == 1))
      {
        byte[] frame = new byte[data.length - 1];
        System.arraycopy(data, 0, frame, 0, frame.length);
        
        // This CRC uses the last byte of data as the checksum; the second check below uses the
        // position given by the length field.
        if (HexUtil.calculateCrc(frame) == data[frame.length])
        {
          if ((data.length > 2) && (data[0] == 80) && (data[1] == 1) && (data.length >= 5))
          {
            // The length is big-endian in bytes 3-4. For example, length 0x0010 needs at least 22
            // bytes, with the CRC at index 21.
            int payloadLength = (data[3] & 0xFF) << 8 | data[4] & 0xFF;
            if (data.length >= payloadLength + 6)
            {
              byte[] headerAndPayload = new byte[payloadLength + 5];
              System.arraycopy(data, 0, headerAndPayload, 0, headerAndPayload.length);
              
              if (HexUtil.calculateCrc(headerAndPayload) == data[headerAndPayload.length])
              {
                byte[] payload = new byte[payloadLength];
                System.arraycopy(data, 5, payload, 0, payload.length);
                
                List<TlvEntry> tlvs = CardData.parseTlv(HexUtil.toHexString(payload));
                
                // Any exception during parsing or tag lookup jumps to the empty catch and skips
                // the reset and notify below.
                String firmwareVersion = CardData.findTag(tlvs, "D7").value;
                String productId = CardData.findTag(tlvs, "D3").value;
                String packetFormatId = CardData.findTag(tlvs, "D4").value;
                String maxSendPacketSize = CardData.findTag(tlvs, "DF3A").value;
                
                Hashtable<String, String> info = new Hashtable<String, String>();
                info.put("firmwareVersion", firmwareVersion);
                info.put("productId", productId);
                info.put("packetFormatId", packetFormatId);
                info.put("maxSendPacketSize", maxSendPacketSize);
                
                this.handler.listener.onTransactionInfo(info);
              }
            }
          }
        }
        else {
          this.handler.listener.onError(ReaderController.ErrorType.CRC_ERROR, "");
        }
        // Runs after both the success path and the CRC-error path, but not when data does not
        // start with 80, 1.
        TransactionHandler.sessionData = new byte[0];
        synchronized (TransactionHandler.lock)
        {
          TransactionHandler.lock.notify();
        }
      }
    }
    catch (Exception e) {}
  }
}
