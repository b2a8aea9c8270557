/*
 * Review status codes held as strings, for comparison with equals.
 */
package com.lanmeren.backend.model;

public interface SignUpNeedsStatus {
    String UNDER_REVIEW = "0";
    String PASS = "1";
    String REJECT = "2";
}
