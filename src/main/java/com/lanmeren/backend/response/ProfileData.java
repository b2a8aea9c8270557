/*
 * Holds one ProfileDetailsData object read from the JSON "data" key, next to the error fields.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.ProfileDetailsData;
import com.google.gson.annotations.SerializedName;

public class ProfileData extends Response {
    @SerializedName("data")
    private ProfileDetailsData data;

    public ProfileDetailsData getData() {
        return data;
    }
}
