/*
 * Carries a list of DriverAppointmentDetailData under the JSON "data" key, and sorts the inherited
 * errNum code with two checks.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.DriverAppointmentDetailData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppointmentStatusResponse extends Response {

    @SerializedName("data")
    private ArrayList<DriverAppointmentDetailData> data;

    public ArrayList<DriverAppointmentDetailData> getData() {
        return data;
    }

    /**
     * Matches an empty errNum or one of the codes 79, 6, 7, 101 and 99. errNum must not be null,
     * since equals is called on it directly.
     */
    public boolean isValidOrExpired() {
        return errNum.equals("") || errNum.equals("79") || errNum.equals("6") || errNum.equals("7") || errNum.equals("101") || errNum.equals("99");
    }

    public boolean hasToDo() {
        return errNum.equals("21");
    }
}
