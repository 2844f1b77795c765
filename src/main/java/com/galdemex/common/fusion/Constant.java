/*
 * Shared integer codes for screen density classes, numbered 1 to 5, plus a prefix string for log
 * tags.
 */
package com.galdemex.common.fusion;

public interface Constant{

    public static final int SCREEN_L = 1;                //LDPI
    public static final int SCREEN_M = 2;                //MDPI
    public static final int SCREEN_H = 3;                //HDPI

    public static final int SCREEN_HH = 4;
    public static final int SCREEN_HHH = 5;
    public static final String LOG_KEY = "LIFE_LOG ";	
}
