/*
 * Holds what was read from a card: the number, the expiry date, three track strings and a flag for
 * a composite card; all fields are filled one at a time through setters.
 */
package com.pos.model;

public class CardInfo {
    private String cardNum;
    private String expiryDate;
    private String track1Info;
    private String track2Info;
    private String track3Info;
    /**
     * It stays false unless setComposite is called, because the constructor sets nothing.
     */
    private boolean composite = false;

    public CardInfo() {

    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }


    public void setTrack1Info(String track1Info) {
        this.track1Info = track1Info;
    }

    public void setTrack2Info(String track2Info) {
        this.track2Info = track2Info;
    }

    public void setTrack3Info(String track3Info) {
        this.track3Info = track3Info;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    @Override
    public String toString() {
        // Prints every field, including the full card number and track data, under the label
        // CardInfoEntity rather than the class name.
        return "CardInfoEntity{" +
                "cardNum='" + cardNum + '\'' +
                ", track1Info='" + track1Info + '\'' +
                ", track2Info='" + track2Info + '\'' +
                ", track3Info='" + track3Info + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
                ", isComposite='" + composite + '\'' +
                '}';
    }

    public boolean isComposite() {
        return composite;
    }

    public void setComposite(boolean composite) {
        this.composite = composite;
    }
}
