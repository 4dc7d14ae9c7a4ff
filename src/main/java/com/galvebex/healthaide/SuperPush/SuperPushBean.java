/*
 * Holds one push entry's text, time string and id.
 */
package com.galvebex.healthaide.SuperPush;

public class SuperPushBean  {

    public String content;
    public String time;
    public int id;

}
