/*
 * Serializable holder for the scanned user's name, avatar, phone and card number, filled by the
 * scan result parser.
 */
package com.galvebex.healthaide.fitness.model;

import java.io.Serializable;

public class ItemReceptionistsToScanQrCodeResultUserInfo implements Serializable {

    public String userName;
    public String userAvatar;
    public String userPhone;
    public String userCardNumber;
}
