/*
 * Decodes one raw card-reader response into string fields and exposes them as a keyed table. The
 * constructor runs parse, which picks a layout from the first byte and copies fixed-size or
 * flag-selected fields from computed offsets, turning most of them into hex text. Formats 0x60 and
 * 0x65 first decrypt their payload and compare a trailing checksum. Any out-of-range read ends
 * parsing and sets verifyFailed, and fields already filled are kept. A final pass blanks empty
 * tracks, service code and expiry for the hex-ID formats, and toHashtable then copies every field
 * under a fixed key.
 */
package com.bbpos.audio;

import java.util.Hashtable;
import java.util.List;

final class CardData {
	/**
	 * Set when the swiper response is too short for its format or the
	 * decrypted swiper response fails its checksum, so the result is
	 * incomplete.
	 */
	protected boolean verifyFailed = false;;
	/**
	 * The format ID of the response. According to the ID, the rest of the
	 * data is laid out differently.
	 * 
	 * <ul>
	 * <li><code>0x16</code> stored in decimal as <code>22</code>.</li>
	 * <li><code>0x54</code></li>
	 * <li><code>0x36</code></li>
	 * <li><code>0x46</code></li>
	 * <li><code>0x55</code></li>
	 * <li><code>0x60</code> encrypted track data.</li>
	 * <li><code>0x61</code> final message.</li>
	 * <li><code>0x64</code></li>
	 * <li><code>0x65</code> encrypted EMV TLV data.</li>
	 * </ul>
	 * All IDs other than <code>0x16</code> are stored as hex strings.
	 */
	private String formatId = "";
	/**
	 * The masked PAN of the card.
	 */
	private String maskedPan = "";
	/**
	 * The full PAN of the card.
	 */
	private String pan = "";
	/**
	 * The expiry date of the card.
	 */
	private String expiryDate = "";
	/**
	 * The card holder name of the card.
	 */
	private String cardholderName = "";
	/**
	 * The KSN (Key Serial Number) of the encrypted data.
	 */
	private String ksn = "";
	/**
	 * The service code of the card.
	 */
	private String serviceCode = "";
	/**
	 * The length of the first track.
	 */
	private String track1Length = "";
	/**
	 * The length of the second track.
	 */
	private String track2Length = "";
	/**
	 * The length of the third track.
	 */
	private String track3Length = "";
	/**
	 * The encrypted data of all tracks.
	 */
	private String encTracks = "";
	/**
	 * The encrypted data of track 1.
	 */
	private String encTrack1 = "";
	/**
	 * The encrypted data of track 2.
	 */
	private String encTrack2 = "";
	/**
	 * The encrypted data of track 3.
	 */
	private String encTrack3 = "";
	/**
	 * The 26-byte name field of format <code>0x16</code> as received; the
	 * cardholder name is the part before "<code>^</code>".
	 */
	private String partialTrack = "";
	/**
	 * The track 1 status.
	 */
	private String track1Status = "";
	/**
	 * The track 2 status.
	 */
	private String track2Status = "";
	/**
	 * The track 3 status.
	 */
	private String track3Status = "";
	/**
	 * The product type reported by the reader.
	 */
	private String productType = "";
	/**
	 * The decoded track value. Valid values are :
	 * <ul>
	 * <li><code>ASCII</code></li>
	 * <li><code>BCD</code></li>
	 * </ul>
	 */
	private String trackEncoding = "";
	/**
	 * The final message if the value of the formatID is
	 * <code>0x61</code>.
	 */
	private String finalMessage = "";
	/**
	 * The random number sent with formats <code>0x46</code> and <code>0x64</code>.
	 */
	private String randomNumber = "";
	/**
	 * The encrypted working key sent with format <code>0x55</code>.
	 */
	private String encWorkingKey = "";
	/**
	 * The MAC of the EMV data (tag <code>DF0B</code>).
	 */
	private String mac = "";

	/**
	 * Parsing runs once, here, and fields keep their empty-string defaults unless parse reaches
	 * them. A response shorter than its layout makes System.arraycopy or substring throw an
	 * IndexOutOfBoundsException, and a too-short 0x60 response gives a negative array size. Both
	 * become verifyFailed instead of escaping, while any other exception still propagates. An
	 * empty array already fails at the first index read.
	 */
	CardData(byte[] responseData) {
		try {
			parse(responseData);
		} catch (IndexOutOfBoundsException e) {
			verifyFailed = true;
		} catch (NegativeArraySizeException e) {
			verifyFailed = true;
		}
	}

	private void parse(byte[] responseData) {
		// Format 0x16 has a fixed layout: PAN length at 1, first and last PAN bytes at 2 and 4,
		// expiry at 6, a 26-byte name at 8, a 10-byte KSN at 34 and 64 track bytes at 44. At least
		// 108 bytes are therefore needed.
		if (responseData[0] == 0x16) {
			// Because this ID is kept in decimal, it never matches the hex IDs tested by the final
			// pass at the end of parse.
			formatId = (0xff & responseData[0]) + "";
			int panLen = 0xff & responseData[1];
			byte[] beforePanBytes = new byte[2];
			System.arraycopy(responseData, 2, beforePanBytes, 0,
					beforePanBytes.length);
			String beforePan = HexCodec.bytesToHex(beforePanBytes);
			byte[] afterPanBytes = new byte[2];
			System.arraycopy(responseData, 2 + beforePanBytes.length, afterPanBytes,
					0, afterPanBytes.length);
			String afterPan = HexCodec.bytesToHex(afterPanBytes);
			maskedPan = beforePan;
			// The X's fill the hidden middle so that the total equals panLen counted in hex
			// digits. Each 2-byte end gives 4 digits, so panLen 16 yields 4 digits, 8 X's and 4
			// digits; with panLen 8 or less no X is added.
			for (int i = 0; i < panLen - beforePan.length()
					- afterPan.length(); i++) {
				maskedPan += "X";
			}
			maskedPan += afterPan;

			byte[] expiryDateBytes = new byte[2];
			System.arraycopy(responseData, 2 + beforePanBytes.length + afterPanBytes.length,
					expiryDateBytes, 0, expiryDateBytes.length);
			expiryDate = HexCodec.bytesToHex(expiryDateBytes);

			byte[] cardholderNameBytes = new byte[26];
			System.arraycopy(responseData, 2 + beforePanBytes.length + afterPanBytes.length + expiryDateBytes.length,
					cardholderNameBytes, 0, cardholderNameBytes.length);
			partialTrack = new String(cardholderNameBytes);
			// Only the text before the first ^ is taken as the name; without a ^, all 26 bytes,
			// padding included, become the name.
			int index = partialTrack.indexOf("^");
			if (index >= 0) {
				cardholderName = partialTrack.substring(0, index);
			} else {
				cardholderName = partialTrack;
			}

			byte[] ksnBytes = new byte[10];
			System.arraycopy(responseData, 
					2 + beforePanBytes.length + afterPanBytes.length + expiryDateBytes.length + cardholderNameBytes.length, 
					ksnBytes, 0, ksnBytes.length);
			ksn = HexCodec.bytesToHex(ksnBytes);

			byte[] encTracksBytes = new byte[64];
			System.arraycopy(responseData, 
					2 + beforePanBytes.length + afterPanBytes.length + expiryDateBytes.length + cardholderNameBytes.length + ksnBytes.length, 
					encTracksBytes, 0, encTracksBytes.length);

			encTracks = HexCodec.bytesToHex(encTracksBytes);
		} else if (responseData[0] == 0x54) {
			formatId = HexCodec.byteToHex(responseData[0]) + "";
			// each bit marks a field that is present in the response
			int start_flag = responseData[2];
			
			// Fields follow one another from byte 3 in flag-bit order, high bit first. Each
			// present field advances currentPos by its fixed size, so an absent field takes no
			// space. Byte 1 is not read in this format.
			int currentPos = 3;
			
			if ((start_flag & 0x80) != 0) {
				// The masked PAN is one length byte, then 3 leading and 2 trailing bytes. With
				// panLen 16 this gives 6 digits, 6 X's and 4 digits.
				int panLen = 0xff & responseData[currentPos];
				currentPos += 1;
				byte[] beforePanBytes = new byte[3];
				System.arraycopy(responseData, currentPos, beforePanBytes, 0,
						beforePanBytes.length);
				currentPos += beforePanBytes.length;
				
				String beforePan = HexCodec.bytesToHex(beforePanBytes);
				byte[] afterPanBytes = new byte[2];
				System.arraycopy(responseData, currentPos, afterPanBytes,
						0, afterPanBytes.length);
				currentPos += afterPanBytes.length;
				
				String afterPan = HexCodec.bytesToHex(afterPanBytes);
				maskedPan = beforePan;
				for (int i = 0; i < panLen
						- beforePan.length() - afterPan.length(); i++) {
					maskedPan += "X";
				}
				maskedPan += afterPan;	
			}
			
			if ((start_flag & 0x40) != 0) {
				byte[] expiryDateBytes = new byte[2];
				System.arraycopy(responseData, currentPos,
						expiryDateBytes, 0, expiryDateBytes.length);
				currentPos += expiryDateBytes.length;
				
				expiryDate = HexCodec.bytesToHex(expiryDateBytes);
			}
			
			
			// Here the name keeps all 26 bytes; no ^ split is applied.
			if ((start_flag & 0x20) != 0) {
				byte[] cardholderNameBytes = new byte[26];
				System.arraycopy(responseData, currentPos,
						cardholderNameBytes, 0, cardholderNameBytes.length);
				cardholderName = new String(cardholderNameBytes);
				currentPos += cardholderNameBytes.length;
			}
			
			if ((start_flag & 0x10) != 0) {
				byte[] ksnBytes = new byte[10];
				System.arraycopy(responseData, currentPos,
						ksnBytes, 0, ksnBytes.length);
				currentPos += ksnBytes.length;
				
				ksn = HexCodec.bytesToHex(ksnBytes);
			}
			
			if ((start_flag & 0x08) != 0) {
				byte[] serviceCodeBytes = new byte[2];
				System.arraycopy(responseData, currentPos,
						serviceCodeBytes, 0, serviceCodeBytes.length);
				currentPos += serviceCodeBytes.length;
				
				// The 2 bytes give 4 hex digits; dropping the first keeps the last 3, whereas the
				// other formats keep the first 3.
				serviceCode = HexCodec.bytesToHex(serviceCodeBytes).substring(1);
			}
			
			// Tracks 1, 2 and 3 occupy 64, 24 and 56 bytes when present, and this format sends no
			// track length bytes.
			if ((start_flag & 0x04) != 0) {
				byte[] bytes = new byte[64];
				System.arraycopy(responseData, currentPos,
						bytes, 0, bytes.length);
				currentPos += bytes.length;
				
				encTrack1 = HexCodec.bytesToHex(bytes);
			}
			
			if ((start_flag & 0x02) != 0) {
				byte[] bytes = new byte[24];
				System.arraycopy(responseData, currentPos,
						bytes, 0, bytes.length);
				currentPos += bytes.length;
				
				encTrack2 = HexCodec.bytesToHex(bytes);
			}
			
			// Track 3 is the last field, so currentPos is not advanced after it.
			if ((start_flag & 0x01) != 0) {
				byte[] bytes = new byte[56];
				System.arraycopy(responseData, currentPos,
						bytes, 0, bytes.length);
				
				encTrack3 = HexCodec.bytesToHex(bytes);
			}
			
		} else if (responseData[0] == 0x36) {
			// Same leading layout as 0x16 but with a 3-byte PAN start: fields at 2, 5, 7, 9 and
			// 35, track lengths at 45 and 46, then 120 track bytes from 47. At least 167 bytes are
			// needed.
			formatId = HexCodec.byteToHex(responseData[0]) + "";
			int panLen = 0xff & responseData[1];
			byte[] beforePanBytes = new byte[3];
			System.arraycopy(responseData, 2, beforePanBytes, 0,
					beforePanBytes.length);
			String beforePan = HexCodec.bytesToHex(beforePanBytes);
			byte[] afterPanBytes = new byte[2];
			System.arraycopy(responseData, 2 + beforePanBytes.length, afterPanBytes,
					0, afterPanBytes.length);
			String afterPan = HexCodec.bytesToHex(afterPanBytes);
			maskedPan = beforePan;
			for (int i = 0; i < panLen - beforePan.length()
					- afterPan.length(); i++) {
				maskedPan += "X";
			}
			maskedPan += afterPan;

			byte[] expiryDateBytes = new byte[2];
			System.arraycopy(responseData, 2 + beforePanBytes.length + afterPanBytes.length,
					expiryDateBytes, 0, expiryDateBytes.length);
			expiryDate = HexCodec.bytesToHex(expiryDateBytes);

			byte[] cardholderNameBytes = new byte[26];
			System.arraycopy(responseData, 2 + beforePanBytes.length + afterPanBytes.length + expiryDateBytes.length,
					cardholderNameBytes, 0, cardholderNameBytes.length);
			// The name keeps all 26 bytes, with no ^ split.
			cardholderName = new String(cardholderNameBytes);

			byte[] ksnBytes = new byte[10];
			System.arraycopy(responseData, 
					2 + beforePanBytes.length + afterPanBytes.length + expiryDateBytes.length + cardholderNameBytes.length, 
					ksnBytes, 0, ksnBytes.length);
			ksn = HexCodec.bytesToHex(ksnBytes);
			
			// A length byte of 0xff means the track is absent and is reported as 0. Otherwise the
			// byte is read unsigned, so 0x25 becomes 37.
			track1Length = responseData[45] == (byte) 0xff ? "0" : (responseData[45]&0xff)+"";
			track2Length = responseData[46] == (byte) 0xff ? "0" : (responseData[46]&0xff)+"";
			byte[] encTracksBytes = new byte[120];
			// The trailing + 2 skips the two length bytes at 45 and 46.
			System.arraycopy(responseData, 
					2 + beforePanBytes.length + afterPanBytes.length + expiryDateBytes.length + cardholderNameBytes.length + ksnBytes.length + 2, 
					encTracksBytes, 0, encTracksBytes.length);

			encTracks = HexCodec.bytesToHex(encTracksBytes);
		} else if (responseData[0] == 70) {
			formatId = HexCodec.byteToHex(responseData[0]) + "";

			int panLen = 0xff & responseData[1];
			byte[] panBytes = new byte[10];
			System.arraycopy(responseData, 0x02, panBytes, 0x00,
					panBytes.length);
			// Ten bytes give 20 hex digits, trimmed to panLen. A panLen above 20 makes substring
			// throw, which the constructor turns into verifyFailed.
			pan = HexCodec.bytesToHex(panBytes).substring(0, panLen);
			
			byte[] expiryDateBytes = new byte[2];
			System.arraycopy(responseData, 0x02 + panBytes.length,
					expiryDateBytes, 0, expiryDateBytes.length);
			expiryDate = HexCodec.bytesToHex(expiryDateBytes);

			byte[] ksnBytes = new byte[10];
			System.arraycopy(responseData, 14, ksnBytes, 0,
					ksnBytes.length);
			ksn = HexCodec.bytesToHex(ksnBytes);

			// Length bytes are read unsigned, and unlike 0x36, 0xff is not treated as absent.
			track2Length = (0xff & responseData[24]) + "";
			track3Length = (0xff & responseData[25]) + "";
			byte[] encTrack2Bytes = new byte[40];
			System.arraycopy(responseData, 26, encTrack2Bytes, 0,
					encTrack2Bytes.length);
			// These track bytes are taken as characters, not hex, and cut to ((len + 1) / 2 + 1) *
			// 2 characters. A track 2 length of 37 keeps (19 + 1) * 2 = 40, the whole area, and
			// any cut longer than the text throws.
			encTrack2 = (new String(encTrack2Bytes)).substring(0, (((0xff & responseData[24]) + 1) / 2 + 1) * 2);
			byte[] encTrack3Bytes = new byte[108];
			System.arraycopy(responseData, 66, encTrack3Bytes, 0,
					encTrack3Bytes.length);
			// Track 3 adds 2 instead of 1: a length of 99 keeps (50 + 2) * 2 = 104 characters of
			// the 108-byte area.
			encTrack3 = (new String(encTrack3Bytes)).substring(0, (((0xff & responseData[25]) + 1) / 2 + 2) * 2);
			
			byte[] randomNumberBytes = new byte[8];
			System.arraycopy(responseData, 174, randomNumberBytes, 0,
					randomNumberBytes.length);
			randomNumber = HexCodec.bytesToHex(randomNumberBytes);
			
			// The service code is read only when the response goes past the random number, and its
			// 4 hex digits are cut to the first 3.
			if (responseData.length > 182) {
				byte[] serviceCodeBytes = new byte[2];
				System.arraycopy(responseData, 182, serviceCodeBytes, 0,
						serviceCodeBytes.length);
				serviceCode = HexCodec.bytesToHex(serviceCodeBytes).substring(0, 3);
			}
		} else if (responseData[0] == 85) {
			// Format 0x55 (decimal 85): PAN 2..11, expiry 12, 16-byte working key 14, 16-byte KSN
			// 30, track lengths 46 and 47, track 2 area 48..87, track 3 area 88..191, and an
			// optional service code at 192.
			formatId = HexCodec.byteToHex(responseData[0]) + "";

			int panLen = 0xff & responseData[1];
			byte[] panBytes = new byte[10];
			System.arraycopy(responseData, 0x02, panBytes, 0x00,
					panBytes.length);
			pan = HexCodec.bytesToHex(panBytes).substring(0, panLen);
			if (panLen == 0) {
				pan = "";
			}
			byte[] expiryDateBytes = new byte[2];
			System.arraycopy(responseData, 12,
					expiryDateBytes, 0, expiryDateBytes.length);
			expiryDate = HexCodec.bytesToHex(expiryDateBytes);
			
			byte[] workingKey = new byte[16];
			System.arraycopy(responseData, 14, workingKey, 0, workingKey.length);
			encWorkingKey = HexCodec.bytesToHex(workingKey);
			
			byte[] ksnBytes = new byte[16];
			System.arraycopy(responseData, 30, ksnBytes, 0,
					ksnBytes.length);
			ksn = HexCodec.bytesToHex(ksnBytes);

			track2Length = (0xff & responseData[46]) + "";
			track3Length = (0xff & responseData[47]) + "";
			byte[] encTrack2Bytes = new byte[40];
			System.arraycopy(responseData, 46 + 2, encTrack2Bytes, 0,
					encTrack2Bytes.length);
			// Unlike 0x46, both track areas are kept whole as hex, whatever the length bytes say.
			encTrack2 = HexCodec.bytesToHex(encTrack2Bytes);
			byte[] encTrack3Bytes = new byte[104];
			System.arraycopy(responseData, 46 + 2 + 40, encTrack3Bytes, 0,
					encTrack3Bytes.length);
			encTrack3 = HexCodec.bytesToHex(encTrack3Bytes);
			
			// Both service code bytes must be present, so the response needs at least 194 bytes.
			if (responseData.length >= 192 + 2) {
				byte[] serviceCodeBytes = new byte[2];
				System.arraycopy(responseData, 192, serviceCodeBytes, 0,
						serviceCodeBytes.length);
				serviceCode = HexCodec.bytesToHex(serviceCodeBytes).substring(0, 3);
			}
		} else if (responseData[0] == 96) {
			// Format 0x60 (decimal 96): byte 1 is the product type and bytes 5 and 6 form a
			// big-endian 16-bit flag word. The encrypted block runs from byte 7 to the
			// second-to-last byte, so the last response byte is left out.
			formatId = HexCodec.byteToHex(responseData[0]) + "";
			
			productType = (0xff & responseData[1]) + "";
			// each bit marks a field that is present in the decrypted data
			int start_flag = (0xff & responseData[5]) << 8 | (0xff & responseData[6]);
			
			// A response under 8 bytes gives a negative size here, which the constructor catches.
			byte[] trackRawData = new byte[responseData.length-8];
			System.arraycopy(responseData, 7, trackRawData, 0, trackRawData.length);
			byte[] key = HexCodec.fromHex("YOUR_DATA_KEY_HEX");
			// Every field below is read from this decrypted array, with offsets counted from its
			// start.
			byte[] trackRawDataDecryptedBytes = DesCrypto.decryptDesEde(trackRawData, key);
			// This copy drops only the last byte and serves solely as the checksum input; the
			// fields are still read from the full array.
			byte[] trackRawDataDecrypted = new byte[trackRawDataDecryptedBytes.length-1];
			System.arraycopy(trackRawDataDecryptedBytes, 0, trackRawDataDecrypted, 0, trackRawDataDecrypted.length);

			// the last decrypted byte is a checksum over the bytes before it
			if (Checksum.compute(trackRawDataDecrypted) != trackRawDataDecryptedBytes[trackRawDataDecryptedBytes.length-1]) {
				// On a mismatch only formatId and productType are set, and the final blanking pass
				// is skipped by the return.
				verifyFailed = true;
				return;
			}
			
			// cardInfoType stays 0 when the card-info field is absent, which selects the 40-byte
			// track 2 size below.
			int cardInfoType = 0;
			int currentPos = 0;
			
			if ((start_flag & 0x8000) != 0) {
				// The card-info word is big-endian: bit 0x10 picks the encoding and bits 13 to 15
				// become cardInfoType. For example, 0x4010 gives BCD and type 2.
				cardInfoType = (0xff & trackRawDataDecryptedBytes[0]) << 8 | (0xff & trackRawDataDecryptedBytes[1]);
				if ((cardInfoType & 0x10) == 0) {
					trackEncoding = "ASCII";
				} else {
					trackEncoding = "BCD";
				}
				cardInfoType = (cardInfoType & (7 << 13)) >>> 13;
				currentPos += 2;
			}
			
		    // The masked PAN is a length byte, then 3 leading and 2 trailing bytes, 6 bytes in
		    // all.
		    if ((start_flag & 0x4000) != 0) {
		    	int panLen = 0xff & trackRawDataDecryptedBytes[currentPos];
		    	byte[] beforePanBytes = new byte[3];
		    	System.arraycopy(trackRawDataDecryptedBytes, currentPos + 1, beforePanBytes, 0,
		    			beforePanBytes.length);
		    	String beforePan = HexCodec.bytesToHex(beforePanBytes);
		    	// A leading part ending in ff holds only 2 real bytes, so it is cut to 4 digits.
		    	// For example, panLen 15 with 1234ff and 5678 gives 1234, 7 X's, then 5678.
		    	if (beforePan.endsWith("ff")) {
		    		beforePan = beforePan.substring(0, 4);
		    	}
		    	byte[] afterPanBytes = new byte[2];
		    	System.arraycopy(trackRawDataDecryptedBytes, currentPos + 1 + beforePanBytes.length, afterPanBytes,
		    			0, afterPanBytes.length);
		    	String afterPan = HexCodec.bytesToHex(afterPanBytes);
		    	maskedPan = beforePan;
		    	for (int i = 0; i < panLen
		    			- beforePan.length() - afterPan.length(); i++) {
		    		maskedPan += "X";
		    	}
		    	maskedPan += afterPan;	
		    	currentPos += 1 + beforePanBytes.length + afterPanBytes.length;
		    	// A zero length discards whatever the PAN bytes held.
		    	if (panLen == 0) {
		    		maskedPan = "";
		    	}
		    }
			
		    if ((start_flag & 0x2000) != 0) {
		        byte[] expiryDateBytes = new byte[2];
		        System.arraycopy(trackRawDataDecryptedBytes, currentPos,
		        		expiryDateBytes, 0, expiryDateBytes.length);
		        expiryDate = HexCodec.bytesToHex(expiryDateBytes);
		        currentPos += expiryDateBytes.length;			
		    }

		    if ((start_flag & 0x1000) != 0) {
		        byte[] cardholderNameBytes = new byte[26];
		        System.arraycopy(trackRawDataDecryptedBytes, currentPos,
		                cardholderNameBytes, 0, cardholderNameBytes.length);
		        cardholderName = new String(cardholderNameBytes);
		        currentPos += cardholderNameBytes.length;	
		    }
		
		    if ((start_flag & 0x0800) != 0) {
		        byte[] serviceCodeBytes = new byte[2];
		        System.arraycopy(trackRawDataDecryptedBytes, currentPos,
		        		serviceCodeBytes, 0, serviceCodeBytes.length);
		        // The first 3 of the 4 hex digits are kept.
		        serviceCode = HexCodec.bytesToHex(serviceCodeBytes).substring(0, 3);
		        currentPos += serviceCodeBytes.length;	
		    }
		    
		    if ((start_flag & 0x0400) != 0) {
		    	// The length byte counts hex digits, so ceil(len / 2) bytes follow. A length of 20
		    	// reads 10 bytes and keeps 20 digits; 19 reads 10 bytes and drops the last digit.
		    	int ksnLen = trackRawDataDecryptedBytes[currentPos] & 0xff;
		        byte[] ksnBytes = new byte[(int) Math.ceil(ksnLen / 2.0)];
		        System.arraycopy(trackRawDataDecryptedBytes, currentPos+1,
		        		ksnBytes, 0, ksnBytes.length);
		        ksn = HexCodec.bytesToHex(ksnBytes).substring(0, ksnLen);
		        currentPos += ksnBytes.length + 1;
		    }
		    
		    if ((start_flag & 0x0200) != 0) {
		        // Each track field is a length byte followed by a fixed-size area (80 bytes here,
		        // 40 or 48 for track 2, 112 for track 3). A missing flag reports length 0, so the
		        // final pass blanks that track.
		        track1Length = (0xff&(trackRawDataDecryptedBytes[currentPos])) + "";
		        byte[] encTrack1Bytes = new byte[80];
		        System.arraycopy(trackRawDataDecryptedBytes, currentPos + 1,
		                encTrack1Bytes, 0, encTrack1Bytes.length);
		        encTrack1 = HexCodec.bytesToHex(encTrack1Bytes);
		        currentPos += encTrack1Bytes.length + 1;				
		    } else {
		    	track1Length = "0";
		    }

		    if ((start_flag & 0x0100) != 0) {
		        track2Length = (0xff&(trackRawDataDecryptedBytes[currentPos])) + "";
		        // Card info type 2 widens the track 2 area from 40 to 48 bytes, which shifts every
		        // later field.
		        int len = cardInfoType == 2 ? 48 : 40;
		        byte[] encTrack2Bytes = new byte[len];
		        System.arraycopy(trackRawDataDecryptedBytes, currentPos + 1,
		                encTrack2Bytes, 0, encTrack2Bytes.length);
		        encTrack2 = HexCodec.bytesToHex(encTrack2Bytes);
		        currentPos += encTrack2Bytes.length + 1;				
		    } else {
		    	track2Length = "0";
		    }

		    if ((start_flag & 0x0080) != 0) {
		        track3Length = (0xff&(trackRawDataDecryptedBytes[currentPos])) + "";
		        byte[] encTrack3Bytes = new byte[112];
		        System.arraycopy(trackRawDataDecryptedBytes, currentPos + 1,
		                encTrack3Bytes, 0, encTrack3Bytes.length);
		        encTrack3 = HexCodec.bytesToHex(encTrack3Bytes);
		        currentPos += encTrack3Bytes.length + 1;			
		    } else {
		    	track3Length = "0";
		    }
		    
		    // The full PAN is the last field, so currentPos is not advanced; a panLen above 20
		    // throws in substring.
		    if ((start_flag & 0x0040) != 0) {
		    	int panLen = 0xff & trackRawDataDecryptedBytes[currentPos];
		    	byte[] panBytes = new byte[10];
		    	System.arraycopy(trackRawDataDecryptedBytes, currentPos+1, panBytes, 0,
		    			panBytes.length);
		    	pan = HexCodec.bytesToHex(panBytes).substring(0, panLen);
		    	if (panLen == 0) {
		    		pan = "";
		    	}
		    }
		} else if (responseData[0] == 97) {
			// Byte 1 gives the message length, read unsigned (0..255), and that many bytes from 2
			// are kept as hex. A length of 0 gives an empty message.
			formatId = HexCodec.byteToHex(responseData[0]) + "";

			byte[] finalMessages = new byte[0xff&(responseData[1])];
			System.arraycopy(responseData, 2, finalMessages,
					0, finalMessages.length);
			finalMessage = HexCodec.bytesToHex(finalMessages);
		} else if (responseData[0] == 100) { // 64 
			// Format 0x64 (decimal 100) uses fixed offsets: masked PAN parts at 2 and 5, expiry 7,
			// random number 9..16, 16-byte KSN 17, track lengths 33 and 34, track 2 area 35..58,
			// track 3 area 59..114, then an optional service code at 115 and full PAN at 117.
			formatId = HexCodec.byteToHex(responseData[0]) + "";

			int panLen = 0xff & responseData[1];
			byte[] beforePanBytes = new byte[3];
			System.arraycopy(responseData, 2, beforePanBytes, 0,
					beforePanBytes.length);
			String beforePan = HexCodec.bytesToHex(beforePanBytes);
			byte[] afterPanBytes = new byte[2];
			System.arraycopy(responseData, 5, afterPanBytes,
					0, afterPanBytes.length);
			String afterPan = HexCodec.bytesToHex(afterPanBytes);
			maskedPan = beforePan;
			for (int i = 0; i < panLen - beforePan.length()
					- afterPan.length(); i++) {
				maskedPan += "X";
			}
			maskedPan += afterPan;
			if (panLen == 0) {
				maskedPan = "";
			}

			byte[] expiryDateBytes = new byte[2];
			System.arraycopy(responseData, 7,
					expiryDateBytes, 0, expiryDateBytes.length);
			expiryDate = HexCodec.bytesToHex(expiryDateBytes);
			
			byte[] randomNumberBytes = new byte[8];
			System.arraycopy(responseData, 7
					+ expiryDateBytes.length, randomNumberBytes, 0, randomNumberBytes.length);
			randomNumber = HexCodec.bytesToHex(randomNumberBytes);
			
			byte[] ksnBytes = new byte[16];
			System.arraycopy(responseData, 17, ksnBytes, 0,
					ksnBytes.length);
			ksn = HexCodec.bytesToHex(ksnBytes);

			track2Length = (0xff & responseData[33]) + "";
			track3Length = (0xff & responseData[34]) + "";
			byte[] encTrack2Bytes = new byte[24];
			System.arraycopy(responseData, 33 + 2, encTrack2Bytes, 0,
					encTrack2Bytes.length);
			encTrack2 = HexCodec.bytesToHex(encTrack2Bytes);
			byte[] encTrack3Bytes = new byte[56];
			System.arraycopy(responseData, 33 + 2 + 24, encTrack3Bytes, 0,
					encTrack3Bytes.length);
			encTrack3 = HexCodec.bytesToHex(encTrack3Bytes);
			
			// Optional trailing fields are read only when the response is long enough, so shorter
			// responses still parse without setting verifyFailed.
			if (responseData.length >= 115 + 2) {
				byte[] serviceCodeBytes = new byte[2];
				System.arraycopy(responseData, 115, serviceCodeBytes, 0,
						serviceCodeBytes.length);
				serviceCode = HexCodec.bytesToHex(serviceCodeBytes).substring(0, 3);
			}
			
			// The full PAN is read only when all 10 bytes are present, and it is trimmed by the
			// same panLen as the masked form.
			if (responseData.length >= 117 + 10) {
				byte[] panBytes = new byte[10];
				System.arraycopy(responseData, 117, panBytes, 0,
						panBytes.length);
				pan = HexCodec.bytesToHex(panBytes).substring(0, panLen);
			}
		} else if (responseData[0] == 101) { // 65 
			// Format 0x65 (decimal 101): byte 1 is the product type and bytes 5 and 6 give the
			// encrypted length, big-endian. That many bytes from 7 are decrypted, and unlike 0x60,
			// any bytes after them are ignored.
			formatId = HexCodec.byteToHex(responseData[0]) + "";

			productType = (0xff & responseData[1]) + "";
			int dataLen = (0xff & responseData[5]) << 8 | (0xff & responseData[6]);
			
			byte[] trackRawData = new byte[dataLen];
			System.arraycopy(responseData, 7, trackRawData, 0, trackRawData.length);
			byte[] key = HexCodec.fromHex("YOUR_DATA_KEY_HEX");
			byte[] trackRawDataDecryptedBytes = DesCrypto.decryptDesEde(trackRawData, key);
			byte[] trackRawDataDecrypted = new byte[trackRawDataDecryptedBytes.length-1];
			System.arraycopy(trackRawDataDecryptedBytes, 0, trackRawDataDecrypted, 0, trackRawDataDecrypted.length);

			// the last decrypted byte is a checksum over the bytes before it
			if (Checksum.compute(trackRawDataDecrypted) != trackRawDataDecryptedBytes[trackRawDataDecryptedBytes.length-1]) {
				verifyFailed = true;
				return;
			}
			
			// The whole decrypted block, checksum byte included, goes to the TLV parser as hex.
			// Each field takes the path of its tag's entry, and a null path is replaced by an
			// empty string further down.
			List<MenuItem> tags = TlvParser.parse(HexCodec.bytesToHex(trackRawDataDecryptedBytes));
			maskedPan = TlvParser.find(tags, "C4").path;
			pan = TlvParser.find(tags, "5A").path;
			cardholderName = TlvParser.find(tags, "5F20").path;
			serviceCode = TlvParser.find(tags, "5F30").path;
			expiryDate = TlvParser.find(tags, "5F24").path;
			encTrack1 = TlvParser.find(tags, "D0").path;
			encTrack2 = TlvParser.find(tags, "D1").path;
			encTrack3 = TlvParser.find(tags, "D2").path;
			encTracks = TlvParser.find(tags, "DF8257").path;
			ksn = TlvParser.find(tags, "DF07").path;
			mac = TlvParser.find(tags, "DF0B").path;
			track1Length = TlvParser.find(tags, "DF8279").path;
			track2Length = TlvParser.find(tags, "DF827A").path;
			track3Length = TlvParser.find(tags, "DF827B").path;
			if (track1Length != null) {
				// Length tags hold hex, so 25 becomes 37. A value that is not hex throws
				// NumberFormatException, which the constructor does not catch.
				track1Length = Integer.parseInt(track1Length, 16)+"";
			}
			if (track2Length != null) {
				track2Length = Integer.parseInt(track2Length, 16)+"";
			}
			if (track3Length != null) {
				track3Length = Integer.parseInt(track3Length, 16)+"";
			}
			
			// The two PAN tags are turned from hex back into bytes and read as characters, while
			// the other tags stay as hex text. Null paths become empty strings, so toHashtable
			// never receives null.
			maskedPan = maskedPan == null ? "" : new String(HexCodec.fromHex(maskedPan));
			pan = pan == null ? "" : new String(HexCodec.fromHex(pan));
			cardholderName = cardholderName == null ? "" : cardholderName;
			// Only the first 3 characters of the service code tag are kept.
			serviceCode = serviceCode == null ? "" : serviceCode.substring(0, 3);
			expiryDate = expiryDate == null ? "" : expiryDate;
			encTrack1 = encTrack1 == null ? "" : encTrack1;
			encTrack2 = encTrack2 == null ? "" : encTrack2;
			encTrack3 = encTrack3 == null ? "" : encTrack3;
			encTracks = encTracks == null ? "" : encTracks;
			ksn = ksn == null ? "" : ksn;
			mac = mac == null ? "" : mac;
			track1Length = track1Length == null ? "" : track1Length;
			track2Length = track2Length == null ? "" : track2Length;
			track3Length = track3Length == null ? "" : track3Length;
		}
		
		// In this final pass for the hex-ID formats, any track whose length is 0 is blanked.
		// Formats 0x46, 0x55 and 0x64 never set track1Length, so it stays empty and only their
		// track 2 and 3 checks can apply.
		if (formatId.equals("46") || formatId.equals("55") || formatId.equals("60") || formatId.equals("64") || formatId.equals("65")) {
			if (track1Length.equals("0")) {
				encTrack1 = "";
			}
			if (track2Length.equals("0")) {
				encTrack2 = "";
			}
			if (track3Length.equals("0")) {
				encTrack3 = "";
			}
			// With neither track 1 nor track 2 present, service code and expiry are cleared.
			// Otherwise the all-zero values 000 and 0000 are treated as absent.
			if (track1Length.equals("0") && track2Length.equals("0")) {
				serviceCode = "";
				expiryDate = "";
			} else {
				if (serviceCode.equals("000")) {
					serviceCode = "";
				}
				if (expiryDate.equals("0000")) {
					expiryDate = "";
				}
			}
		}
	}
	
	/**
	 * Every field is copied into a new Hashtable under fixed keys, so all keys are present even
	 * for formats that never fill them. The fields are never null at this point, which matters
	 * because Hashtable rejects null values.
	 */
	protected final Hashtable<String, String> toHashtable() {
		String debug = "";
		Hashtable<String, String> result = new Hashtable<String, String>();
		result.put("formatID", formatId);
		debug += "formatID: " + formatId + "\n";
		result.put("maskedPAN", maskedPan);
		debug += "maskedPAN: " + maskedPan + "\n";
		result.put("PAN", pan);
		debug += "PAN: " + pan + "\n";		
		result.put("expiryDate", expiryDate);
		debug += "expiryDate: " + expiryDate + "\n";
		result.put("cardholderName", cardholderName);
		debug += "cardHolderName: " + cardholderName + "\n";
		result.put("ksn", ksn);
		debug += "ksn: " + ksn + "\n";
		result.put("serviceCode", serviceCode);
		debug += "serviceCode: " + serviceCode + "\n";
		result.put("track1Length", track1Length);
		debug += "track1Length: " + track1Length + "\n";
		result.put("track2Length", track2Length);
		debug += "track2Length: " + track2Length + "\n";
		result.put("track3Length", track3Length);
		debug += "track3Length: " + track3Length + "\n";
		result.put("encTracks", encTracks);
		debug += "encTracks: " + encTracks + "\n";
		result.put("encTrack1", encTrack1);
		debug += "encTrack1: " + encTrack1 + "\n";
		result.put("encTrack2", encTrack2);
		debug += "encTrack2: " + encTrack2 + "\n";
		result.put("encTrack3", encTrack3);
		debug += "encTrack3: " + encTrack3 + "\n";
		result.put("partialTrack", this.partialTrack);
		debug += "partialTrack: " + partialTrack + "\n";
		result.put("track1Status", this.track1Status);
		debug += "track1Status: " + track1Status + "\n";
		result.put("track2Status", this.track2Status);
		debug += "track2Status: " + track2Status + "\n";
		result.put("track3Status", this.track3Status);
		debug += "track3Status: " + track3Status + "\n";
		result.put("productType", productType);
		debug += "productType: " + productType + "\n";
		result.put("trackEncoding", trackEncoding);
		debug += "trackEncoding: " + trackEncoding + "\n";
		result.put("finalMessage", finalMessage);
		debug += "finalMessage: " + finalMessage + "\n";
		result.put("randomNumber", randomNumber);
		debug += "randomNumber: " + randomNumber + "\n";
		result.put("encWorkingKey", encWorkingKey);
		debug += "encWorkingKey: " + encWorkingKey + "\n";
		result.put("mac", mac);
		debug += "mac: " + mac + "\n";
		return result;
	}
}
