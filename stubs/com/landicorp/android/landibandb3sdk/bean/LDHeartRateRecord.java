/*
 * A stand-in for the Landi band B3 SDK's LDHeartRateRecord (a band data type; the callers use the type only).
 */
package com.landicorp.android.landibandb3sdk.bean;

public class LDHeartRateRecord {
}
