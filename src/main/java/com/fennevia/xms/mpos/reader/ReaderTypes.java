/*
 * Groups reader event listeners and two enums inside one namespace interface. Card events end with
 * onCardInfo carrying a CardInfo, and PIN entry reports start, messages and finish.
 * TransactionType ties each transaction kind to a byte code.
 */
package com.fennevia.xms.mpos.reader;

public interface ReaderTypes {
	public interface CardEventListener {

		void onOperationTimeout();
		void onInsertIcCard();
		void onCancelReadCard();
		
		void onCancelInputPin();
		void onNotifyReadCard();
		
		void onNotifyReadCardLowPower();
		
		void onNotifyInputPin();
		void onReswipeCard();
		
		void onFailReadCard();
		
		void onFailReadPin();

		void onCardInfo(CardInfo cardInfo);
	}

	public interface PinEventListener {

		void onStart();

		void onMessage(String number);
		void onFinish();
	}
	public enum KeyType {
		MASTER_KEY,
		PIN_KEY,
		MAC_KEY,
		TDK_KEY
	}
	public enum TransactionType {

		GOODS_AND_SERVER((byte) 0x00),
		CHEQUE_GUARANTEE((byte) 0x03),
		
		RETURNS((byte) 0x20),
		BALANCE_INQUIRY((byte) 0x31);
		
		private final byte value;

		/**
		 * Each constant passes its byte literal here, so RETURNS.getValue() returns 0x20 and
		 * GOODS_AND_SERVER.getValue() returns 0x00.
		 */
		private TransactionType(byte builder ) {
			value = builder;
		}
		
		public byte getValue(){
			return value;
		}
	}



}
