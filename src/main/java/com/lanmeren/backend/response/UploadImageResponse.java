/*
 * Exposes picURL and writeFlag from a nested Data object. Every getter and setter dereferences
 * data, so data must be non-null before any of them is called.
 */
package com.lanmeren.backend.response;

public class UploadImageResponse extends Response {
    Data data;

    public String getPicURL() {
        return data.picURL;
    }

    public void setPicURL(String picURL) {
        data.picURL = picURL;
    }

    public String getWriteFlag() {
        return data.writeFlag;
    }

    public void setWriteFlag(String writeFlag) {
        data.writeFlag = writeFlag;
    }

    public class Data {
        String picURL;
        String writeFlag;
    }

}
