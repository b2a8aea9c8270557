/*
 * Holds one booking as the server sends it. On top of Response's status fields it adds the booking
 * id and time, the pickup and drop points, the share flag and the driver's contact, car and name.
 * Nothing is converted: codes, coordinates and times stay text for each reader to parse.
 * PendingAppointment extends it with the driver's rating.
 */
package com.lanmeren.backend.response;

/**
 * One booking as getAppointmentDetails returns it. Every field is the string received, keyed by its
 * own name; status is the code "1".."9", payStatus "1" means paid and ltg is "lat,lng".
 */
public class AppointmentDetails extends Response {
    private String bid;
    private String apptDt;
    private String status;
    private String payStatus;
    private String addr1;
    /**
     * Pickup latitude and longitude arrive as two separate strings, e.g. "12.97" and "77.59",
     * unlike ltg, which packs a pair into one "12.97,77.59".
     */
    private String pickLat;
    private String pickLong;
    private String dropAddr1;
    /**
     * The drop point is stored the same way, with its own address text and two coordinate strings.
     */
    private String dropLat;
    private String dropLong;
    private String share;
    private String chn;
    private String email;
    private String mobile;
    private String ltg;
    private String plateNo;
    private String model;
    private String fName;
    private String lName;
    private String pPic;

    public String getBid() {
        return bid;
    }

    public String getApptDt() {
        return apptDt;
    }

    public String getStatus() {
        return status;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getAddr1() {
        return addr1;
    }

    public String getPickLat() {
        return pickLat;
    }

    public String getPickLong() {
        return pickLong;
    }

    public String getDropAddr1() {
        return dropAddr1;
    }

    public String getDropLat() {
        return dropLat;
    }

    public String getDropLong() {
        return dropLong;
    }

    public String getShare() {
        return share;
    }

    public String getChn() {
        return chn;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLtg() {
        return ltg;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public String getModel() {
        return model;
    }

    public String getfName() {
        return fName;
    }

    public String getlName() {
        return lName;
    }

    public String getpPic() {
        return pPic;
    }
}
