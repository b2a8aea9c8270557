/*
 * Maps a reply with a penCount string, an appointments list of GetNumberOffMasterApointment
 * entries and a refIndex list of strings. Each of the three has a getter and a setter.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.GetNumberOffMasterApointment;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetWholeAppointmentDetail extends Response {

    /**
     * The count is kept as the raw string from the reply; it is not parsed into a number here.
     */
    @SerializedName("penCount")
    private String penCount;

    /**
     * The JSON key comes from the annotation, not from the field name. Renaming the field leaves
     * parsing unchanged, but editing the annotation changes which key is read.
     */
    @SerializedName("appointments")
    private ArrayList<GetNumberOffMasterApointment> numberOffAppointmentsList;

    /**
     * A separate list of strings; nothing in this class ties its entries to positions in the
     * appointments list.
     */
    @SerializedName("refIndex")
    private ArrayList<String> refIndex;


    public String getPenCount() {
        return penCount;
    }

    public void setPenCount(String penCount) {
        this.penCount = penCount;
    }

    public ArrayList<GetNumberOffMasterApointment> getNumberOffAppointmentsList() {
        return numberOffAppointmentsList;
    }

    public void setNumberOffAppointmentsList(ArrayList<GetNumberOffMasterApointment> numberOffAppointmentsList) {
        this.numberOffAppointmentsList = numberOffAppointmentsList;
    }

    public ArrayList<String> getRefIndex() {
        return refIndex;
    }

    public void setRefIndex(ArrayList<String> refIndex) {
        this.refIndex = refIndex;
    }

}
