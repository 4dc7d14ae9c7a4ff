/*
 * A plain holder pairing a target phone number with a target id.
 */
package com.galvebex.healthaide.fitness.model;

public class ItemSendGroupSms {

    public String targetPhoneNumber;
    public int targetId;
}
