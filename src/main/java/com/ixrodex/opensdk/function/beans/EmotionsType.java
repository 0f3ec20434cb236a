/*
 * Maps each facial expression constant to a numeric code from 0 to 19 and back: the constructor
 * stores the code in data, and valueOf(int) turns a code into its constant.
 */
package com.ixrodex.opensdk.function.beans;

/**
 * Declaration order does not follow the codes, so ordinal() differs from data; ARROGANCE has
 * ordinal 0 but data 14, so code must read data rather than the ordinal.
 */
public enum EmotionsType {
    ARROGANCE(14),
    SURPRISE(15),
    WHISTLE(19),
    LAUGHTER(2),
    GOODBYE(4),
    SHY(16),
    SWEAT(5),
    SNICKER(3),
    PICKNOSE(6),
    CRY(7),
    ABUSE(17),
    ANGRY(8),
    KISS(9),
    SLEEP(10),
    SMILE(1),
    GRIEVANCE(18),
    QUESTION(11),
    FAINT(12),
    PRISE(13),
    NORMAL(0);


    public int data;

    EmotionsType(int data) {
        this.data = data;
    }



    public static EmotionsType valueOf(int data) {
        switch (data) {
            case 0:
                return NORMAL;
            case 1:
                return SMILE;
            case 2:
                return LAUGHTER;
            case 3:
                return SNICKER;
            case 4:
                return GOODBYE;
            case 5:
                return SWEAT;
            case 6:
                return PICKNOSE;
            case 7:
                return CRY;
            case 8:
                return ANGRY;
            case 9:
                return KISS;
            case 10:
                return SLEEP;
            case 11:
                return QUESTION;
            case 12:
                return FAINT;
            case 13:
                return PRISE;
            case 14:
                return ARROGANCE;
            case 15:
                return SURPRISE;
            case 16:
                return SHY;
            case 17:
                return ABUSE;
            case 18:
                return GRIEVANCE;
            case 19:
                return WHISTLE;
        }

        // Any code outside 0 to 19, such as 20 or -1, returns NORMAL rather than throwing, so such
        // a code looks the same as 0.
        return NORMAL;
    }
}
