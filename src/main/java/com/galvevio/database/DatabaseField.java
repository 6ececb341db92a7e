/*
 * Holds fixed integer positions for two record layouts, a saved route with ten fields and a
 * reminder with seventeen, each numbered from zero without gaps.
 */
package com.galvevio.database;

public class DatabaseField {

//save Route

    public static final int SaveRoute_SR_NO = 0;
    public static final int SaveRoute_SAVEROUTENAME = 1;
    public static final int SaveRoute_LONGNAME = 2;
    public static final int SaveRoute_DESCRIPTION = 3;
    public static final int SaveRoute_URI = 4;
    public static final int SaveRoute_SHORTNAME = 5;
    public static final int SaveRoute_ID = 6;
    public static final int SaveRoute_TYPE = 7;
    public static final int SaveRoute_ISSTOP = 8;
    /**
     * Positions run 0 to 9 in order; a new field takes the next free number.
     */
    public static final int SaveRoute_CODE = 9;



    //Reminder details

    public static final int Reminder_SR_NO = 0;
    public static final int Reminder_ITEMMILES = 1;
    public static final int Reminder_URI = 2;
    public static final int Reminder_CODE = 3;
    public static final int Reminder_SHORTNAME = 4;
    public static final int Reminder_ID = 5;
    public static final int Reminder_MORNINGTIME = 6;
    public static final int Reminder_EVENINGTIME = 7;
    /**
     * The seven day flags sit at 8 to 14, Monday through Sunday.
     */
    public static final int Reminder_MON = 8;
    public static final int Reminder_TUE = 9;
    public static final int Reminder_WED = 10;
    public static final int Reminder_THR = 11;
    public static final int Reminder_FRI = 12;
    public static final int Reminder_SAT = 13;
    public static final int Reminder_SUN = 14;
    public static final int Reminder_ISMILE = 15;
    public static final int Reminder_STOPNAME = 16;


}
