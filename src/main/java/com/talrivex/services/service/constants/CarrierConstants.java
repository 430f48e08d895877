package com.talrivex.services.service.constants;

/**
 * Carrier settings: the local database file, the access number every call dials first and the
 * backend address. None of the fields is final, so code compiled against this class reads the
 * current value; the app start and the tests point SERVER_URL at the backend stand-in.
 */
public class CarrierConstants {
    /**
     * File name of the local SQLite database (MessagingDBHelper, Utils.doesDatabaseExist).
     */
    public static String DATABASE_NAME = "talrivex.db";
    /**
     * US access number (placeholder). Calls dial it, then ",," and the destination.
     */
    public static String CARRIER_ACCESS_NUMBER = "18005550100";
    /**
     * Base address of the backend; ServerAPI posts to SERVER_URL + method name.
     */
    public static String SERVER_URL = "http://localhost:8585/";
}
