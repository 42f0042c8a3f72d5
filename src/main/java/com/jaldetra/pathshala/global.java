package com.jaldetra.pathshala;

/**
 * App-wide values shared by the screens: the backend's address and the logged-in member's details.
 */
public class global {
    public static String urlprefix = "http://localhost:8080";
    public static String m_id = "0";
    public static String mid_name = "";
    public static String mid_address = "";
    public static String mid_mob = "";
    public static String mid_email = "";
    public static String msg_count = "0";
}
