/*
 * Groups EMV card values as strings: card number, interface device serial number, card sequence
 * number, expiry date and balance. Each field is marked with LKLEmvTagDefined carrying its EMV tag
 * number, and because the annotation is retained at runtime, reflection can read that tag from the
 * field. The constructor fills four of the fields, and the class offers only getters.
 */
package com.galvebex.healthaide.handring.model;

public class LKLEmvCardInfo {

    @LKLEmvTagDefined(tag = 0x5A)
    private String cardNo;

    @LKLEmvTagDefined(tag = 0x9F1E)
    private String interface_device_serial_number;

    @LKLEmvTagDefined(tag = 0x5F34)
    private String card_sequence_number;

    @LKLEmvTagDefined(tag = 0x5F24)
    private String cardExpirationDate;

    @LKLEmvTagDefined(tag = 0x9F79)
    private String cardBalance;

    public LKLEmvCardInfo(String cardNo, String interface_device_serial_number, String card_sequence_number, String cardExpirationDate) {
        this.cardNo = cardNo;
        this.interface_device_serial_number = interface_device_serial_number;
        this.card_sequence_number = card_sequence_number;
        this.cardExpirationDate = cardExpirationDate;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getInterface_device_serial_number() {
        return interface_device_serial_number;
    }

    public String getCard_sequence_number() {
        return card_sequence_number;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    /**
     * cardBalance is set by neither the constructor nor any setter, so within this class it keeps
     * its null default.
     */
    public String getCardBalance() {
        return cardBalance;
    }
}
