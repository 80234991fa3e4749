/*
 * Holds the parsed fields of one reader transaction, with setters and getters and no checks of its
 * own. Array setters keep the caller's array and getters return that same array, so a later change
 * to it shows through both. Several getters near the end read fields that other getters also
 * expose, so one setter's value surfaces under two names. Changing either mapping changes what
 * both callers see. index starts at -1 and cardType and cardMode at 0xFF; every other field starts
 * as zero or null.
 */
package com.b.bluetooth;

public class TransactionData {
	/**
	 * Public, so it can be read directly; setVersion writes the same field.
	 */
	public byte version;
    private byte protocolFlag;
    private int index = -1;
    private byte[] counter;
    private byte[] sequence;
    private byte dataLength;
    private byte[] aidData;
    private byte[] sessionKey;
    private byte[] randomData;
    private byte channel;
    /**
     * getResult reads this field too, so it also returns 0xFF until setCardType runs.
     */
    private byte cardType = (byte) 0xFF;
    private byte[] cardSerial;
    private byte retryCount;
    private byte cardMode = (byte) 0xFF;
    private byte[] cardNumber;
    private byte[] expiry;
    private byte flags;
    private byte keyIndex;
    private byte[] inputData;
    private byte[] track2;
    private byte[] track3;
    private byte[] ksn;
    private byte[] pinBlock;
    private byte[] mac;
    private byte[] cryptogram;
    private byte[] authCode;
    private byte[] issuerData;
    private byte[] data;
    private byte resultCode;
    private byte status;
    private byte[] amount;
    private byte[] currency;
    private byte[] random;
    private int retries;
    private TradeMode tradeMode;
    private int timeout;
    private byte serialLength;
    private int icDataLength;
    private byte[] icData;
    private byte[] cashBalance;
    private byte[] psamNumber;
    private byte[] terminalBytes;
    private byte tradeResult;
    
    public void setInputData(byte[] inputData) {
        this.inputData = inputData;
    }

    public void setRandom(byte[] random) {
        this.random = random;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setAidData(byte[] aidData) {
        this.aidData = aidData;
    }

    public void setSequence(byte[] sequence) {
        this.sequence = sequence;
    }

    public void setKsn(byte[] ksn) {
        this.ksn = ksn;
    }

    public void setPinBlock(byte[] pinBlock) {
        this.pinBlock = pinBlock;
    }

    public void setCardNumber(byte[] cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setExpiry(byte[] expiry) {
        this.expiry = expiry;
    }

    public void setAmount(byte[] amount) {
        this.amount = amount;
    }

    public void setCurrency(byte[] currency) {
        this.currency = currency;
    }

    public void setCounter(byte[] counter) {
        this.counter = counter;
    }

    public void setRandomData(byte[] randomData) {
        this.randomData = randomData;
    }

    public void setTrack2(byte[] track2) {
        this.track2 = track2;
    }

    public void setTrack3(byte[] track3) {
        this.track3 = track3;
    }

    public void setCardSerial(byte[] cardSerial) {
        this.cardSerial = cardSerial;
    }

    public void setCryptogram(byte[] cryptogram) {
        this.cryptogram = cryptogram;
    }

    public void setAuthCode(byte[] authCode) {
        this.authCode = authCode;
    }

    public void setIssuerData(byte[] issuerData) {
        this.issuerData = issuerData;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    public void setTradeMode(TradeMode tradeMode) {
        this.tradeMode = tradeMode;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public byte[] getCryptogram() {
        return cryptogram;
    }

    public byte[] getAuthCode() {
        return authCode;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getKsn() {
        return ksn;
    }

    public byte[] getMac() {
        return mac;
    }

    public byte[] getRandomData() {
        return randomData;
    }

    public byte getResultCode() {
        return resultCode;
    }

    public byte[] getRandom() {
        return random;
    }

    public byte[] getAidData() {
        return aidData;
    }

    public byte[] getCardNumber() {
        return cardNumber;
    }

    public byte[] getExpiry() {
        return expiry;
    }

    public byte getProtocolFlag() {
        return protocolFlag;
    }

    public byte[] getAmount() {
        return amount;
    }

    public byte[] getCurrency() {
        return currency;
    }

    public byte[] getCounter() {
        return counter;
    }

    public byte[] getTrack2() {
        return track2;
    }

    public byte[] getTrack3() {
        return track3;
    }

    public byte getCardType() {
        return cardType;
    }

    public byte[] getCardSerial() {
        return cardSerial;
    }

    public byte getCardMode() {
        return cardMode;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public void setResultCode(byte resultCode) {
        this.resultCode = resultCode;
    }

    public void setDataLength(byte dataLength) {
        this.dataLength = dataLength;
    }

    public void setChannel(byte channel) {
        this.channel = channel;
    }

    public void setProtocolFlag(byte protocolFlag) {
        this.protocolFlag = protocolFlag;
    }

    public void setRetryCount(byte retryCount) {
        this.retryCount = retryCount;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public void setKeyIndex(byte keyIndex) {
        this.keyIndex = keyIndex;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setCardType(byte cardType) {
        this.cardType = cardType;
    }

    public void setCardMode(byte cardMode) {
        this.cardMode = cardMode;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setSerialLength(byte serialLength) {
        this.serialLength = serialLength;
    }

    public void setIcDataLength(int icDataLength) {
        this.icDataLength = icDataLength;
    }

    public void setIcData(byte[] icData) {
        this.icData = icData;
    }

    public void setCashBalance(byte[] cashBalance) {
        this.cashBalance = cashBalance;
    }

    public void setPsamNumber(byte[] psamNumber) {
        this.psamNumber = psamNumber;
    }

    public void setTerminalBytes(byte[] terminalBytes) {
        this.terminalBytes = terminalBytes;
    }

    public void setTradeResult(byte tradeResult) {
        this.tradeResult = tradeResult;
    }

    // The card parsers store the reader's fields under the setters above and the older generic
    // ones; these read them back under the names BluetoothCardReader uses: the ack result went to
    // setCardType, the flag bytes to setAuthCode, the card format to setChannel, the track data to
    // setAmount, the cipher and plain track lengths to setExpiry and setCardNumber, the expiry
    // date to setSequence, the card number to setCurrency, the PAN to setCounter, the card serial
    // number to setTrack2 and the price data to setRandom.
    public byte getResult() {
        // Same field as getCardType, so the two always agree.
        return cardType;
    }

    public byte[] getFlagBytes() {
        // Same array as getAuthCode.
        return authCode;
    }

    public byte getCardCategory() {
        // channel has no other getter.
        return channel;
    }

    public byte[] getTrackData() {
        // Same array as getAmount.
        return amount;
    }

    public byte[] getTrackLengths() {
        // Same array as getExpiry.
        return expiry;
    }

    public byte[] getOriginalTrackLengths() {
        // Same array as getCardNumber.
        return cardNumber;
    }

    public byte[] getExpiryDate() {
        // sequence has no other getter.
        return sequence;
    }

    public byte[] getCardNo() {
        // Same array as getCurrency.
        return currency;
    }

    public byte[] getPan() {
        // Same array as getCounter.
        return counter;
    }

    public byte[] getSerialNumber() {
        // Same array as getTrack2.
        return track2;
    }

    public byte[] getRandomBytes() {
        // Same array as getRandom.
        return random;
    }

    public byte[] getField55() {
        // icDataLength is kept in its own field and never compared with this array.
        return icData;
    }
}
