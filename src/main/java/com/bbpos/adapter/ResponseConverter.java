/*
 * Maps between the adapter's enums and the audio layer's by constant name, and copies card tags
 * and values between CardData and CardRecord. currencyExponents gives the number of decimal places
 * for a currency code.
 */
package com.bbpos.adapter;

import com.bbpos.audio.CardRecord;
import com.bbpos.audio.DeviceContext;

import java.util.Hashtable;

/**
 * Values of the reader controller in the reader's own terms and back.
 */
public final class ResponseConverter {

	/**
	 * Minor-unit digits of an amount, by ISO 4217 numeric currency code.
	 */
	protected static final Hashtable<String, Integer> currencyExponents = new Hashtable<String, Integer>();

	static {
		// Keys are four-digit strings with a leading zero, so looking up a three-digit code finds
		// nothing and Hashtable.get returns null.
		String[] twoDigits = {"0036", "0124", "0156", "0344", "0356", "0360", "0446", "0458", "0608", "0682", "0702",
				"0764", "0784", "0826", "0840", "0901", "0978"};
		for (String code : twoDigits) {
			currencyExponents.put(code, 2);
		}
		for (String code : new String[] {"0392", "0410", "0704"}) {
			currencyExponents.put(code, 0);
		}
		for (String code : new String[] {"0048", "0414", "0512"}) {
			currencyExponents.put(code, 3);
		}
	}

	protected static DeviceContext.CardEntryMode toCardEntryMode(ReaderController.CardReadModeType mode) {
		// Conversions go by name: a name missing from the target enum makes valueOf throw
		// IllegalArgumentException. A null argument maps to null.
		return mode == null ? null : DeviceContext.CardEntryMode.valueOf(mode.name());
	}

	protected static ReaderController.CardReadModeType toCardEntryMode(DeviceContext.CardEntryMode mode) {
		return mode == null ? null : ReaderController.CardReadModeType.valueOf(mode.name());
	}

	protected static DeviceContext.TransactionType toTransactionType(ReaderController.TransactionType type) {
		return type == null ? null : DeviceContext.TransactionType.valueOf(type.name());
	}

	protected static DeviceContext.EmvOption toEmvOption(ReaderController.EmvStartMode option) {
		return option == null ? null : DeviceContext.EmvOption.valueOf(option.name());
	}

	protected static String toEncryptionMethod(ReaderController.EncryptionMode method) {
		// These four methods call name() directly, so a null argument throws NullPointerException.
		return method.name();
	}

	protected static String toKeySource(ReaderController.KeyMode source) {
		return source.name();
	}

	protected static String toPaddingMethod(ReaderController.PaddingMode padding) {
		return padding.name();
	}

	protected static String toKeyUsage(ReaderController.KeyType usage) {
		return usage.name();
	}

	protected static CardData toCardData(CardRecord record) {
		return new CardData(record.tag, record.value);
	}

	/**
	 * Only the tag and value are carried over.
	 */
	public static CardRecord toCardRecord(CardData data) {
		return new CardRecord(data.tag, data.value);
	}

	public static DeviceContext.TagResult toDeviceAction(ReaderController.CardAction action) {
		return action == null ? null : DeviceContext.TagResult.valueOf(action.name());
	}
}
