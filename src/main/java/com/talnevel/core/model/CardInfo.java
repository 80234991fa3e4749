/*
 * Mutable holder for the data read from one card: type, card number, PIN, second and third track
 * data, expiry and a map of extras. It is the value passed to AdapterCallback.onCardRead.
 */
package com.talnevel.core.model;

import java.util.Map;

public class CardInfo {

    private int cardType;
    private String cardNumber;

    private String pin;

    private String track2;
    private String track3;
    private String expiry;
    private Map<String, String> extras;

    /**
     * Leaves every field at its default, so cardType is 0 and all references are null until set.
     */
    public CardInfo() {
    }

    public CardInfo(int cardType, String cardNumber, String pin, String track2, String track3, String expiry) {
        this.cardType = cardType;
        this.cardNumber = cardNumber;
        this.pin = pin;
        this.track2 = track2;
        this.track3 = track3;
        this.expiry = expiry;
    }

    /**
     * Leaves track3, expiry and extras null, so code reading those getters must allow for null.
     */
    public CardInfo(int cardType, String cardNumber, String pin, String track2) {
        this.cardType = cardType;
        this.cardNumber = cardNumber;
        this.pin = pin;
        this.track2 = track2;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * Keeps the caller's map reference itself, so later changes to that map show through this
     * object.
     */
    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getPin() {
        return pin;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }
}
