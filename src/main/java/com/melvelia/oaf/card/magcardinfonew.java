/*
 * Parses the byte response of a magnetic card read into string and int fields. A fixed 33-byte
 * header gives a status, a type, two 8-byte blocks rendered as hex, a packed card number, a
 * two-byte BCD yymm and three track lengths. The type byte then chooses how tracks 2 and 3 and a
 * three-byte service code are laid out after the header. Parsing returns early as soon as the
 * buffer is too short for the next step, so any field not yet reached keeps its default; a copy
 * constructor and getters expose the result.
 */
package com.melvelia.oaf.card;

import com.melvelia.common.ByteUtils;
import com.melvelia.common.LogUtils;

import java.io.Serializable;

public class magcardinfonew implements Serializable {

	public magcardinfonew() {

	}

	/**
	 * Copies the parsed values through the getters; strings are immutable, so afterwards the copy
	 * and the source can change fields independently through the setters.
	 */
	public magcardinfonew(magcardinfonew currentMag) {
		this.state = currentMag.getState();
		this.type = currentMag.getType();
		this.cardNumber = currentMag.getCardNumber();

		this.track1len = currentMag.getTrack1len();
		this.track2len = currentMag.getTrack2len();
		this.track3len = currentMag.getTrack3len();

		this.track1 = currentMag.getTrack1();
		this.track2 = currentMag.getTrack2();
		this.track3 = currentMag.getTrack3();

		this.len2 = currentMag.getLen2();
		this.len3 = currentMag.getLen3();
		this.servicecode = currentMag.getservicecode();
		this.random = currentMag.getRandom();
		this.yymm = currentMag.getYymm();
	}

	/**
	 * Header offsets are 0 state, 1 type, 2-9 ksn, 10-17 random, 18-27 card number, 28-29 yymm and
	 * 30-32 track lengths; the variable part starts at offset 33.
	 */
	public magcardinfonew(byte[] bRev) {
		int totallen = 0;

		// State 1 means there was no data at all, and 0xff means the first byte was 0xff or the
		// buffer is too short for the header; in both cases every other field keeps its default.
		if (bRev == null) {
			this.state = 1;
			return;
		} else if (bRev.length == 0) {
			this.state = 1;
			return;
		} else if ((bRev[0] & 0xff) == 0xff) {
			this.state = 0xff;
			return;
		}

		if(bRev.length < 33){
			this.state = 0xff;
			return;
		}
		LogUtils.debug("接收解析有效数据：" , new Object[]{bRev});

		byte sn[] = new byte[8];
		byte pan[] = new byte[10];
		byte cardNo[] = new byte[20];
		byte byT[] = new byte[1];
		byte random[] = new byte[8];
		LogUtils.debug("receive read data length= \n {}",
				String.valueOf(bRev.length), new Object[0]);
		// State and type are sign-extended from bytes, so a value of 0x80 or above is stored as a
		// negative int, and such a type falls through to the final else branch.
		this.state = bRev[0];
		System.arraycopy(bRev, 1, byT, 0, 1);
		this.type = byT[0];
		System.arraycopy(bRev, 2, sn, 0, 8);
		this.ksn = ByteUtils.byteArray2HexString(sn);
		System.arraycopy(bRev, 10, random, 0, 8);
		this.random = ByteUtils.byteArray2HexString(random);
		System.arraycopy(bRev, 18, pan, 0, 10);

		// Each of the ten bytes becomes two characters, high nibble first, so the number has at
		// most 20 characters; a low nibble of 10-15 becomes 'A'-'F' by adding 0x37, so 0x5F gives
		// "5F".
		for (int i = 0; i < pan.length; i++) {
			if ((pan[i] & 0xF0) >> 4 <= 9) {
				cardNo[2 * i] = (byte) ((pan[i] >> 4 & 0x0F) + 0x30);
			} else {
				cardNo[2 * i] = (byte) ((pan[i] >> 4) & 0x46);
			}
			if ((pan[i] & 0x0F) <= 9) {
				cardNo[2 * i + 1] = (byte) ((pan[i] & 0x0f) + 0x30);
			} else {
				cardNo[2 * i + 1] = (byte) ((pan[i] & 0x0f) + 0x37);
			}
		}
		this.cardNumber = ByteUtils.asciiByteArray2String(cardNo);

		// The number is cut at its first F, which drops the padding: ten bytes ending in 0x1F
		// yield 19 characters.
		if (this.cardNumber.indexOf("F") >= 0)
			this.cardNumber = this.cardNumber.substring(0,
					this.cardNumber.indexOf("F"));
		if (this.cardNumber.indexOf("f") >= 0)
			this.cardNumber = this.cardNumber.substring(0,
					this.cardNumber.indexOf("f"));

		byte byYM[] = new byte[2];
		System.arraycopy(bRev, 28, byYM, 0, 2);
		this.yymm = ByteUtils.asciiByteArray2String(ByteUtils.bcd2Ascii(byYM));

		// Masking with 0xff reads each length as 0-255 rather than as a negative byte.
		track1len = bRev[30] & 0xff;
		LogUtils.debug("\r\ntrack1len:" + track1len + "\r\n");
		track2len = bRev[31] & 0xff;
		LogUtils.debug("\r\ntrack2len:" + track2len + "\r\n");
		track3len = bRev[32] & 0xff;
		LogUtils.debug("\r\ntrack3len:" + track3len + "\r\n");

		// A length above its cap stops parsing here, leaving the track strings and the service
		// code empty.
		if (track1len > 79) {
			return;
		}
		if (track2len > 39) {
			return;
		}
		if (track3len > 107) {
			return;
		}

		totallen = 33;
		LogUtils.debug("\r\ntotallen:" + totallen + "  " + track2len + " "
				+ bRev.length + "\r\n");
		// For type 0 the track lengths count hex digits packed two per byte, so the byte count
		// rounds up: 37 digits take (37+1)>>1 = 19 bytes, which print as 38 characters.
		if (totallen + ((track2len + 1) >> 1) > bRev.length)
			return;

		if (this.type == 0) {
			byte track2[] = new byte[(track2len + 1) >> 1];
			System.arraycopy(bRev, totallen, track2, 0, (track2len + 1) >> 1);
			this.track2 = ByteUtils.byteArray2HexString(track2);
			// With an odd digit count the hex string ends in a filler "f"; it is cut to the digit
			// count and "0" is appended, so 37 digits still give 38 characters with the filler
			// replaced.
			if (this.track2.endsWith("f")) {
				this.track2 = this.track2.substring(0, track2len) + "0";
			}
			LogUtils.debug("\r\ntrack2 length:" + this.track2.length() + "\r\n");
			totallen += (track2len + 1) >> 1;

			if (totallen + ((track3len + 1) >> 1) > bRev.length)
				return;
			byte track3[] = new byte[(track3len + 1) >> 1];
			System.arraycopy(bRev, totallen, track3, 0, (track3len + 1) >> 1);
			this.track3 = ByteUtils.byteArray2HexString(track3);
			if (this.track3.endsWith("f")) {
				this.track3 = this.track3.substring(0, track3len) + "0";
			}
			LogUtils.debug("\r\ntrack3 length:" + this.track3.length() + "\r\n");
			totallen += (track3len + 1) >> 1;

			// Six bytes must remain: two are skipped, then a four-byte block follows, and totallen
			// is not advanced past that block, so the service code is its first three bytes.
			if (totallen + 6 > bRev.length)
				return;

			totallen += 2;
			// the 4-byte block is read but not kept
			byte[] track1 = new byte[4];
			System.arraycopy(bRev, totallen, track1, 0, 4);

			if (totallen + 3 > bRev.length)
				return;
			byte servicecode[] = new byte[3];
			System.arraycopy(bRev, totallen, servicecode, 0, 3);
			this.servicecode = ByteUtils.asciiByteArray2String(servicecode);
			LogUtils.debug("\r\nservicecode:" + this.servicecode + "\r\n");

		} else if (this.type == 1) {
			// From here on each track is prefixed by a length byte that counts bytes, not digits.
			// After track 3 the parser skips 2 bytes and then 4 more before reading three ASCII
			// service-code bytes. With len2 = 19 and len3 = 0, track 2 fills offsets 34-52, len3
			// sits at 53 and the service code comes from 60-62, so the buffer needs at least 63
			// bytes.
			if (totallen >= bRev.length)
				return;
			this.len2 = bRev[totallen] & 0xff;
			if (totallen + 1 + this.len2 > bRev.length)
				return;
			byte track2[] = new byte[this.len2];
			System.arraycopy(bRev, totallen + 1, track2, 0, this.len2);
			this.track2 = ByteUtils.byteArray2HexString(track2);
			totallen += 1 + this.len2;

			if (totallen >= bRev.length)
				return;
			this.len3 = bRev[totallen] & 0xff;
			if (totallen + 1 + this.len3 > bRev.length)
				return;
			byte track3[] = new byte[this.len3];
			System.arraycopy(bRev, totallen + 1, track3, 0, this.len3);
			this.track3 = ByteUtils.byteArray2HexString(track3);
			totallen = totallen + 1 + this.len3 + 2;

			totallen += 4;

			if (totallen + 3 > bRev.length)
				return;
			byte servicecode[] = new byte[3];
			System.arraycopy(bRev, totallen, servicecode, 0, 3);
			this.servicecode = ByteUtils.asciiByteArray2String(servicecode);
			LogUtils.debug("\r\nservicecode:" + this.servicecode + "\r\n");
		} else if (this.type == 2) {
			// This layout repeats type 1 step for step, as do the branches for types 3, 4 and 5
			// and the final else.
			if (totallen >= bRev.length)
				return;
			this.len2 = bRev[totallen] & 0xff;
			if (totallen + 1 + this.len2 > bRev.length)
				return;
			byte track2[] = new byte[this.len2];
			System.arraycopy(bRev, totallen + 1, track2, 0, this.len2);
			this.track2 = ByteUtils.byteArray2HexString(track2);
			totallen += 1 + this.len2;

			if (totallen >= bRev.length)
				return;
			this.len3 = bRev[totallen] & 0xff;
			if (totallen + 1 + this.len3 > bRev.length)
				return;
			byte track3[] = new byte[this.len3];
			System.arraycopy(bRev, totallen + 1, track3, 0, this.len3);
			this.track3 = ByteUtils.byteArray2HexString(track3);
			totallen = totallen + 1 + this.len3 + 2;

			totallen += 4;

			if (totallen + 3 > bRev.length)
				return;
			byte servicecode[] = new byte[3];
			System.arraycopy(bRev, totallen, servicecode, 0, 3);
			this.servicecode = ByteUtils.asciiByteArray2String(servicecode);
			LogUtils.debug("\r\nservicecode:" + this.servicecode + "\r\n");
		} else if (this.type == 3) {
			if (totallen >= bRev.length)
				return;
			this.len2 = bRev[totallen] & 0xff;
			if (totallen + 1 + this.len2 > bRev.length)
				return;
			byte track2[] = new byte[this.len2];
			System.arraycopy(bRev, totallen + 1, track2, 0, this.len2);
			this.track2 = ByteUtils.byteArray2HexString(track2);
			totallen += 1 + this.len2;

			if (totallen >= bRev.length)
				return;
			this.len3 = bRev[totallen] & 0xff;
			if (totallen + 1 + this.len3 > bRev.length)
				return;
			byte track3[] = new byte[this.len3];
			System.arraycopy(bRev, totallen + 1, track3, 0, this.len3);
			this.track3 = ByteUtils.byteArray2HexString(track3);
			totallen = totallen + 1 + this.len3 + 2;

			totallen += 4;

			if (totallen + 3 > bRev.length)
				return;
			byte servicecode[] = new byte[3];
			System.arraycopy(bRev, totallen, servicecode, 0, 3);
			this.servicecode = ByteUtils.asciiByteArray2String(servicecode);
			LogUtils.debug("\r\nservicecode:" + this.servicecode + "\r\n");
		} else if (this.type == 4 || this.type == 5) {
			if (totallen >= bRev.length)
				return;
			this.len2 = bRev[totallen] & 0xff;
			if (totallen + 1 + this.len2 > bRev.length)
				return;
			byte track2[] = new byte[this.len2];
			System.arraycopy(bRev, totallen + 1, track2, 0, this.len2);
			this.track2 = ByteUtils.byteArray2HexString(track2);
			totallen += 1 + this.len2;

			if (totallen >= bRev.length)
				return;
			this.len3 = bRev[totallen] & 0xff;
			if (totallen + 1 + this.len3 > bRev.length)
				return;
			byte track3[] = new byte[this.len3];
			System.arraycopy(bRev, totallen + 1, track3, 0, this.len3);
			this.track3 = ByteUtils.byteArray2HexString(track3);
			totallen = totallen + 1 + this.len3 + 2;

			totallen += 4;

			if (totallen + 3 > bRev.length)
				return;
			byte servicecode[] = new byte[3];
			System.arraycopy(bRev, totallen, servicecode, 0, 3);
			this.servicecode = ByteUtils.asciiByteArray2String(servicecode);
			LogUtils.debug("\r\nservicecode:" + this.servicecode + "\r\n");
		} else if (this.type == 7) {
			// Type 7 has no track 3 field: after track 2 the parser skips 2 and then 4 bytes and
			// reads the service code, so len2 = 19 puts it at offsets 59-61 and track3 stays "".
			if (totallen >= bRev.length)
				return;
			this.len2 = bRev[totallen] & 0xff;
			if (totallen + 1 + this.len2 > bRev.length)
				return;
			byte track2[] = new byte[this.len2];
			System.arraycopy(bRev, totallen + 1, track2, 0, this.len2);
			this.track2 = ByteUtils.byteArray2HexString(track2);
			totallen += 1 + this.len2;

			totallen = totallen + 2;

			totallen += 4;

			if (totallen + 3 > bRev.length)
				return;
			byte servicecode[] = new byte[3];
			System.arraycopy(bRev, totallen, servicecode, 0, 3);
			this.servicecode = ByteUtils.asciiByteArray2String(servicecode);
			LogUtils.debug("\r\nservicecode:" + this.servicecode + "\r\n");
		} else {
			// Reached by type 6, by types above 7 and by the negative types that come from type
			// bytes of 0x80 or above.
			if (totallen >= bRev.length)
				return;
			this.len2 = bRev[totallen] & 0xff;
			if (totallen + 1 + this.len2 > bRev.length)
				return;
			byte track2[] = new byte[this.len2];
			System.arraycopy(bRev, totallen + 1, track2, 0, this.len2);
			this.track2 = ByteUtils.byteArray2HexString(track2);
			totallen += 1 + this.len2;

			if (totallen >= bRev.length)
				return;
			this.len3 = bRev[totallen] & 0xff;
			if (totallen + 1 + this.len3 > bRev.length)
				return;
			byte track3[] = new byte[this.len3];
			System.arraycopy(bRev, totallen + 1, track3, 0, this.len3);
			this.track3 = ByteUtils.byteArray2HexString(track3);
			totallen = totallen + 1 + this.len3 + 2;

			totallen += 4;

			if (totallen + 3 > bRev.length)
				return;
			byte servicecode[] = new byte[3];
			System.arraycopy(bRev, totallen, servicecode, 0, 3);
			this.servicecode = ByteUtils.asciiByteArray2String(servicecode);
			LogUtils.debug("\r\nservicecode:" + this.servicecode + "\r\n");
		}

	}

	public int getState() {
		return state;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getRandom() {
		return random;
	}

	public String getTrack1() {
		return track1;
	}

	public int getTrack1len() {
		return track1len;
	}

	public String getTrack2() {
		return track2;
	}

	public int getTrack2len() {
		return track2len;
	}

	public String getTrack3() {
		return track3;
	}

	public int getTrack3len() {
		return track3len;
	}

	public int getType() {
		return type;
	}

	public String getYymm() {
		return yymm;
	}

	public int getLen2() {
		return len2;
	}

	public int getLen3() {
		return len3;
	}

	public String getservicecode() {
		return servicecode;
	}


	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public void setTrack1(String track1) {
		this.track1 = track1;
	}


	public void setTrack2(String track2) {
		this.track2 = track2;
	}


	public void setTrack3(String track3) {
		this.track3 = track3;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setservicecode(String servicecode) {
		this.servicecode = servicecode;
	}


	/**
	 * The byte-array constructor overwrites state. The strings default to "", so any track or
	 * service code that is not reached reads as empty, while yymm and ksn stay null until they are
	 * parsed.
	 */
	private int state = 0;
	private String cardNumber = "";
	private String random = "";
	/**
	 * These come straight from header bytes 30-32 for every type, but only type 0 uses track2len
	 * and track3len to size the tracks.
	 */
	private int track1len = 0;
	private int track2len = 0;
	private int track3len = 0;
	private String track1 = "";
	private String track2 = "";
	private String track3 = "";
	private int type;
	private String yymm;
	private String ksn;
	/**
	 * Set only by the length-prefixed layouts, where they count bytes rather than digits.
	 */
	private int len2 = 0;
	private int len3 = 0;
	private int len1 = 0;
	private String servicecode = "";


}
