/*
 * Builds a CommandFrame from three control bytes, a data array and an optional text section. A
 * non-empty section is stored twice: once as its GBK bytes in extra, and once, cut or padded to 16
 * characters, converted by ByteConverter.hexToBytes into the MAC field.
 */
package com.fennevia.xms.mpos.reader;

import com.teltalor.het.util.ByteConverter;
import com.fennevia.xms.mpos.reader.core.command.data.CommandFrame;

public class CommandFactory {

	public static final CommandFrame buildCommand(byte cmdType,
			byte cmdIdentifier, byte cmdLength, byte[] tlv, 
			String section) {

		CommandFrame command = new CommandFrame();

		// The parameters land in fields with other names: cmdType goes to mode, cmdIdentifier to
		// keyIndex and cmdLength to flag.
		command.setMode(cmdType);
		command.setKeyIndex(cmdIdentifier);
		command.setFlag(cmdLength);
		command.setCardData(tlv);

		if (section != null && !section.equals("")) {
			// If GBK encoding throws, the exception is dropped and extra stays unset, but the MAC
			// step below still runs.
			try {
				byte[] buffer = section.getBytes("GBK");
				command.setExtra(buffer);
			} catch (Exception e) {
			}

			String newString = fitTo16Chars(section);

			byte[] pairs = ByteConverter.hexToBytes(newString);
			command.setMac(pairs);
		}
		return command;

	}

	// Left-pads with '0' up to 16 characters, or keeps only the last 16.
	private static String fitTo16Chars(String origin) {

		StringBuilder sb = new StringBuilder();

		// Example: "ABC" gets 13 zeros, giving "0000000000000ABC". A 20-character input keeps
		// characters 4 to 19.
		if (origin.length() < 16) {
			for (int i = 0; i < 16 - origin.length(); i++) {
				sb.append("0");
			}

			sb.append(origin);
		} else {
			int start = origin.length() - 16;
			int end = origin.length();
			sb.append(origin.substring(start, end));
		}

		return sb.toString();
	}

}
