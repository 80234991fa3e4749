package com.bbpos.audio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * All state is static, so every instance shares one link, one lastCommand and one set of flags.
 * Each command method returns at once and does its work on a new thread, reporting any failure
 * through reader.
 */
final class CommandSender
{
	private static DeviceContext reader;
	private static CardReader2 link;
	protected static boolean active = false;
	private static boolean awaitingSwipe = false;
	private static DataPacket lastCommand;
	private static List<String> collectedStrings;
	private static Object lock;
	protected static String primaryText = "";
	protected static String secondaryText = "";
	private static String cachedText = "";
	protected static boolean followUpAfterSettings = false;
	protected static boolean secondaryMode = false;

    protected final void encryptData(final Hashtable<String,Object> data)
    {
        new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
                if (link == null) { reader.reportError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, ""); return; }
                if (!reader.isReady()) { reader.reportNotReady(); return; }
				if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.connected && DeviceContext.externalHandler == null)
				{
					link.connect();
					// When the audio connect attempt fails, the command ends here without calling
					// reader.reportError.
					if (!link.connected && DeviceContext.externalHandler == null) { return; }
				}
				
				// Handle external connection type
				if (DeviceContext.externalHandler != null)
				{
					// Only the "data" entry reaches the external handler, and the other keys are
					// ignored. A missing key, a value that is not a String, or any exception from
					// the handler falls through to INPUT_INVALID.
					if (data.containsKey("data")) { try { DeviceContext.externalHandler.encryptData((String)data.get("data")); return; } catch (Exception e) {} }
					reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, "");
					return;
				}
				
				// The payload is built as a hex string of TLVs in a fixed order. The first field
				// that fails to encode reports INPUT_INVALID and ends the command before any state
				// changes or anything is sent.
				String message = "";

				// DF39 always comes first and carries the code for the current connection type,
				// even when the caller passes no other keys.
				String tempClearData = HexCodec.encodeTlv(CardReader2.connectionTypeCodes.get(link.getConnectionType()), "DF39");
                message += tempClearData;

				Object object = data.get("data"); // optional
				if (object != null) { tempClearData = HexCodec.encodeTlv(object, "DF1E"); if (tempClearData == null) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }

				object = data.get("randomNumber"); // optional
				if (object != null) { tempClearData = HexCodec.encodeTlv(object, "CA"); if (tempClearData == null) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }

				Object encryptionMethod = data.get("encryptionMethod"); // optional
				Object encryptionKeySource = data.get("encryptionKeySource"); // optional
				Object encryptionPaddingMethod = data.get("encryptionPaddingMethod"); // optional
				Object macLength = data.get("macLength"); // optional
                // The four settings go into one block if any of them is present, and the absent
                // ones are passed as null.
                if (encryptionMethod != null || encryptionKeySource != null || encryptionPaddingMethod != null || macLength != null) { tempClearData = HexCodec.encodeEncryptionSettings(encryptionMethod, encryptionKeySource, encryptionPaddingMethod, macLength); if (tempClearData == null) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }

                Object encWorkingKey = data.get("encWorkingKey"); // optional
                Object kcvOfWorkingKey = data.get("kcvOfWorkingKey"); // optional
                // kcvOfWorkingKey is only encoded together with encWorkingKey. On its own it is
                // dropped.
                if (encWorkingKey != null) { tempClearData = HexCodec.encodeWorkingKey(encWorkingKey, kcvOfWorkingKey); if (tempClearData == null) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }

				object = data.get("keyUsage"); // optional
				if (object != null) { tempClearData = HexCodec.encodeTlv(object, "DF5A"); if (tempClearData == null) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }

				object = data.get("initialVector"); // optional
				if (object != null) { tempClearData = HexCodec.encodeTlv(object, "DF1D"); if (tempClearData == null) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }

                // The session state is reset only after all input has been validated, so rejected
                // input leaves it untouched.
                setSessionState(0);

                // The packet is stored in lastCommand before sending, so it stays reachable after
                // the send call.
                lastCommand = new DataPacket(CommandCodes.encryptData, (byte)0x00, (byte)0x00, HexCodec.hexToBytes(message));
                link.send(lastCommand);
			}
		}).start();
    }

    protected final void encryptPin(final Hashtable<String,Object> data)
    {
        new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
                if (link == null) { reader.reportError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, ""); return; }
                if (!reader.isReady()) { reader.reportNotReady(); return; }
				if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.connected && DeviceContext.externalHandler == null)
				{
					link.connect();
					if (!link.connected && DeviceContext.externalHandler == null) { return; }
				}
				
				// Handle external connection type
				if (DeviceContext.externalHandler != null) { DeviceContext.externalHandler.encryptPin(data); return; }
				
				String message = "";
				
				// Exceptions thrown while encoding, such as a value of an unexpected type, are
				// reported as INPUT_INVALID, and nothing is sent.
				try
				{
					String tempClearData = "";
	
					// A null map is not an error. It produces a command with an empty payload.
					if (data != null)
					{
						Object object;
						object = data.get("pin"); if (object != null) { tempClearData = HexCodec.encodeTlv(object, "DF28"); if (tempClearData == null) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
						object = data.get("pan"); if (object != null) { tempClearData = HexCodec.encodeTlv(object, "DF03"); if (tempClearData == null) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
						object = data.get("randomNumber"); if (object != null) { tempClearData = HexCodec.encodeTlv(object, "CA"); if (tempClearData == null) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
						object = data.get("encPinKey"); if (object != null) { tempClearData = HexCodec.encodeTlv(object, "DF8254"); if (tempClearData == null) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
						object = data.get("encDataKey"); if (object != null) { tempClearData = HexCodec.encodeTlv(object, "DF8255"); if (tempClearData == null) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
						object = data.get("encMacKey"); if (object != null) { tempClearData = HexCodec.encodeTlv(object, "DF8256"); if (tempClearData == null) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
					}
				}
				catch (Exception e) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; }
				
                setSessionState(0);

                lastCommand = new DataPacket(CommandCodes.encryptPin, (byte)0x00, (byte)0x00, HexCodec.hexToBytes(message));
                link.send(lastCommand);
			}
		}).start();
    }

	protected final void readSettings()
    {
        new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
                if (link == null) { reader.reportError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, ""); return; }
                if (!reader.isReady()) { reader.reportNotReady(); return; }
				if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.connected && DeviceContext.externalHandler == null)
				{
					link.connect();
					if (!link.connected && DeviceContext.externalHandler == null) { return; }
				}
				
				// Handle external connection type
				if (DeviceContext.externalHandler != null) { DeviceContext.externalHandler.readSettings(); return; }
				
				// List of requested tags, sent under DF0A with its byte length
                String message = "";

                message += "D3";
                message += "DF12";
                message += "D7";
                message += "D6";
                message += "D8";
                message += "D9";
                message += "DF8239";
                message += "DA";
                message += "DB";
                message += "DF05";
                message += "DF06";
                message += "DF07";
                message += "DF31";
                message += "DF3F";
                message += "DF40";
                message += "D4";
                message += "DF5D";
                message += "DF5E";
                message += "DF25";
                message += "DF10";
                message += "DF0F";

                // The tag list is wrapped as DF0A plus its length in bytes. 21 tags make 70 hex
                // characters, and 70 / 2 = 35 bytes. Adding a tag changes this length
                // automatically.
                message = "" + "DF0A" + HexCodec.encodeLength(message.length()/2) + message;
                
                setSessionState(0);

                lastCommand = new DataPacket(CommandCodes.readSettings, (byte)0x00, (byte)0x00, HexCodec.hexToBytes(message));
                link.send(lastCommand);
                
                // Both flags change only after the packet has been handed to link.send. Clearing
                // followUpAfterSettings is the only thing that separates this method from
                // readSettingsWithFollowUp.
                active = false;
                followUpAfterSettings = false;
			}
		}).start();
    }

	protected final void readSettingsWithFollowUp()
    {
        new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
                if (link == null) { reader.reportError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, ""); return; }
                if (!reader.isReady()) { reader.reportNotReady(); return; }
				if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.connected && DeviceContext.externalHandler == null)
				{
					link.connect();
					if (!link.connected && DeviceContext.externalHandler == null) { return; }
				}
				
				// Handle external connection type
				if (DeviceContext.externalHandler != null) { DeviceContext.externalHandler.readSettings(); return; }
				
				// List of requested tags, sent under DF0A with its byte length
                String message = "";

                message += "D3";
                message += "DF12";
                message += "D7";
                message += "D6";
                message += "D8";
                message += "D9";
                message += "DF8239";
                message += "DA";
                message += "DB";
                message += "DF05";
                message += "DF06";
                message += "DF07";
                message += "DF31";
                message += "DF3F";
                message += "DF40";
                message += "D4";
                message += "DF5D";
                message += "DF5E";
                message += "DF25";
                message += "DF10";
                message += "DF0F";

                message = "" + "DF0A" + HexCodec.encodeLength(message.length()/2) + message;
                
                setSessionState(0);

                lastCommand = new DataPacket(CommandCodes.readSettings, (byte)0x00, (byte)0x00, HexCodec.hexToBytes(message));
                link.send(lastCommand);
                
                active = false;
                // This method differs from readSettings only in setting followUpAfterSettings to
                // true.
                followUpAfterSettings = true;
			}
		}).start();
    }
    
	/**
	 * With an external handler, this command is refused with CMD_NOT_SUPPORT.
	 */
	protected final void checkCard(final Hashtable<String,Object> data) 
    {
        new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
                if (link == null) { reader.reportError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, ""); return; }
                if (!reader.isReady()) { reader.reportNotReady(); return; }
				if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.connected && DeviceContext.externalHandler == null)
				{
					link.connect();
					if (!link.connected && DeviceContext.externalHandler == null) { return; }
				}
				
				// Handle external connection type
				if (DeviceContext.externalHandler != null) { reader.reportError(DeviceContext.ErrorCode.CMD_NOT_SUPPORT, ""); return; }
				
				String message = "";
				
				try
				{
					String tempClearData = "";
	
					if (data != null)
					{
						Object object;
						// The three optional keys are encoded in this order under DF60, DF64 and
						// DF23. Absent keys are omitted rather than sent with default values.
						object = data.get("checkCardTimeout"); if (object != null) { tempClearData = HexCodec.encodeTlv(object, "DF60"); if (tempClearData == null) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
						object = data.get("selectApplicationTimeout"); if (object != null) { tempClearData = HexCodec.encodeTlv(object, "DF64"); if (tempClearData == null) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
						object = data.get("autoSelectApplication"); if (object != null) { tempClearData = HexCodec.encodeTlv(object, "DF23"); if (tempClearData == null) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
                    }
				}
				catch (Exception e) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; }
				
                setSessionState(0);

                lastCommand = new DataPacket(CommandCodes.checkCard, (byte)0x00, (byte)0x00, HexCodec.hexToBytes(message));
                link.send(lastCommand);
			}
		}).start();
    }

	protected final void requestCardData() 
    {
        new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
                if (link == null) { reader.reportError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, ""); return; }
                if (!reader.isReady()) { reader.reportNotReady(); return; }
				if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.connected && DeviceContext.externalHandler == null)
				{
					link.connect();
					if (!link.connected && DeviceContext.externalHandler == null) { return; }
				}
				
				// Handle external connection type
				if (DeviceContext.externalHandler != null) { DeviceContext.externalHandler.requestCardData(); return; }
                
                // Both card data requests send the same command with no payload. They differ only
                // in the awaitingSwipe flag set here, before the send.
                awaitingSwipe = false;
                
                setSessionState(0);

                lastCommand = new DataPacket(CommandCodes.cardData, (byte)0x00, (byte)0x00, null);
                link.send(lastCommand);
			}
		}).start();
    }

	protected final void requestCardDataAwaitingSwipe() 
    {
        new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
                if (link == null) { reader.reportError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, ""); return; }
                if (!reader.isReady()) { reader.reportNotReady(); return; }
				if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.connected && DeviceContext.externalHandler == null)
				{
					link.connect();
					if (!link.connected && DeviceContext.externalHandler == null) { return; }
				}
				
				// Handle external connection type
				if (DeviceContext.externalHandler != null) { DeviceContext.externalHandler.requestCardDataAwaitingSwipe(); return; }
                
                // This method sets awaitingSwipe to true before sending, and requestCardData
                // clears it.
                awaitingSwipe = true;
                
                setSessionState(0);

                lastCommand = new DataPacket(CommandCodes.cardData, (byte)0x00, (byte)0x00, null);
                link.send(lastCommand);
			}
		}).start();
    }

	/**
	 * This method takes the same input and performs the same validation as checkCard, but it sends
	 * checkCardCollecting and starts a fresh collectedStrings list.
	 */
	protected final void checkCardCollecting(final Hashtable<String,Object> data) 
    {
        new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
                if (link == null) { reader.reportError(DeviceContext.ErrorCode.COMM_LINK_UNINITIALIZED, ""); return; }
                if (!reader.isReady()) { reader.reportNotReady(); return; }
				if (link.getConnectionType() == DeviceContext.ConnectionType.AUDIO && !link.connected && DeviceContext.externalHandler == null)
				{
					link.connect();
					if (!link.connected && DeviceContext.externalHandler == null) { return; }
				}
				
				// Handle external connection type
				if (DeviceContext.externalHandler != null) { reader.reportError(DeviceContext.ErrorCode.CMD_NOT_SUPPORT, ""); return; }
				
				String message = "";
				
				try
				{
					String tempClearData = "";
	
					if (data != null)
					{
						Object object;
						object = data.get("checkCardTimeout"); if (object != null) { tempClearData = HexCodec.encodeTlv(object, "DF60"); if (tempClearData == null) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
						object = data.get("selectApplicationTimeout"); if (object != null) { tempClearData = HexCodec.encodeTlv(object, "DF64"); if (tempClearData == null) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
						object = data.get("autoSelectApplication"); if (object != null) { tempClearData = HexCodec.encodeTlv(object, "DF23"); if (tempClearData == null) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; } else { message += tempClearData; } }
                    }
				}
				catch (Exception e) { reader.reportError(DeviceContext.ErrorCode.INPUT_INVALID, ""); return; }
				
                // The list is replaced only after validation succeeds, so rejected input keeps the
                // strings gathered by the previous command.
                collectedStrings = new ArrayList<String>();

                setSessionState(0);

                lastCommand = new DataPacket(CommandCodes.checkCardCollecting, (byte)0x00, (byte)0x00, HexCodec.hexToBytes(message));
                link.send(lastCommand);
			}
		}).start();
    }

}
