/*
 * Serializable holder for one card record, filled by the scan result parser from title, spendMoney
 * and overMoney.
 */
package com.galvebex.healthaide.fitness.model;

import java.io.Serializable;

public class ItemReceptionistsToScanQrCodeResultCardRecord implements Serializable{

    public String cardRecordTitle;
    public double cardRecordSpendMoney;
    public double cardRecordOverMoney;

}
