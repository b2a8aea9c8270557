/*
 * Generic base that adds a protected list of T; subclasses such as CouponResponse only fix T.
 */
package com.lanmeren.backend.response;

import java.util.ArrayList;

public class DataResponse<T> extends Response {

    protected ArrayList<T> data;

    public ArrayList<T> getData() {
        return data;
    }

}
