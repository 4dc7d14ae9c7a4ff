/*
 * Serializable holder for the scan result's lacksMoney and successMoney amounts.
 */
package com.galvebex.healthaide.fitness.model;

import java.io.Serializable;

public class ItemReceptionistsToScanQrCodeResultPayInfo implements Serializable{

    public double lacksMoney;
    public double hasPayMoney;
}
