package com.bbpos.adapter;

import java.util.Hashtable;
import java.util.List;

final class Session$2
  implements Runnable
{
  private TransactionHandler session;
  private final byte[] data;
  
  Session$2(TransactionHandler paramSession, byte[] paramArrayOfByte)
  {
    this.session = paramSession;
    this.data = paramArrayOfByte;
  }
  
  @Override
  public final void run()
  {
    try
    {
      // Only frames that start with 80, 1 are handled. Any other frame is dropped without waking
      // the waiting thread.
      if ((data[0] == 80) && (data[1] == 1))
      {
        byte[] frame = new byte[data.length - 1];
        System.arraycopy(data, 0, frame, 0, frame.length);
        
        // The last byte must equal the CRC of all the bytes before it. On a mismatch, CRC_ERROR is
        // reported.
        if (HexUtil.calculateCrc(frame) == data[frame.length])
        {
          if ((data.length > 2) && (data[0] == 80) && (data[1] == 1) && (data.length >= 5))
          {
            // The payload length is big-endian in bytes 3 and 4; for example, 0x01, 0x02 gives
            // 258. The frame is 5 header bytes, the payload, then a CRC byte.
            int payloadLength = (data[3] & 0xFF) << 8 | data[4] & 0xFF;
            if (data.length >= payloadLength + 6)
            {
              byte[] arrayOfByte1 = new byte[payloadLength + 5];
              System.arraycopy(data, 0, arrayOfByte1, 0, arrayOfByte1.length);
              
              // Second CRC check, over the header and payload only, so trailing bytes after the
              // frame are ignored.
              if (HexUtil.calculateCrc(arrayOfByte1) == data[arrayOfByte1.length])
              {
                byte[] arrayOfByte2 = new byte[payloadLength];
                System.arraycopy(data, 5, arrayOfByte2, 0, arrayOfByte2.length);
                
                List<TlvEntry> localList = CardData.parseTlv(HexUtil.toHexString(arrayOfByte2));
                
                String str1 = CardData.findTag(localList, "D7").value;
                String str2 = CardData.findTag(localList, "D3").value;
                String str3 = CardData.findTag(localList, "D4").value;
                String str4 = CardData.findTag(localList, "DF3A").value;
                
                Hashtable<String, String> localHashtable = new Hashtable<String, String>();
                localHashtable.put("firmwareVersion", str1);
                localHashtable.put("productId", str2);
                localHashtable.put("packetFormatId", str3);
                localHashtable.put("maxSendPacketSize", str4);
                
                this.session.listener.onTransactionInfo(localHashtable);
              }
            }
          }
        }
        else {
          this.session.listener.onError(ReaderController.ErrorType.CRC_ERROR, "");
        }
        // Runs after both the success path and the CRC error path, clearing the response and
        // waking the thread waiting on responseLock.
        TransactionHandler.sessionData = new byte[0];
        synchronized (TransactionHandler.lock)
        {
          TransactionHandler.lock.notify();
        }
      }
    }
    catch (Exception localException) {}
  }
}
