/*
 * Holds three values as strings, dis, fare and curDis, each with a getter and a setter, beside the
 * error fields inherited from Response.
 */
package com.lanmeren.backend.response;

public class FareCalculation extends Response {


    String dis;
    String fare;
    String curDis;


    public String getDis() {
        return dis;
    }

    public void setDis(String dis) {
        this.dis = dis;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public String getCurDis() {
        return curDis;
    }

    public void setCurDis(String curDis) {
        this.curDis = curDis;
    }

}
