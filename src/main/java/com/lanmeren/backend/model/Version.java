/*
 * Holds a platform string plus passenger and driver version strings.
 */
package com.lanmeren.backend.model;

public class Version {
    public String platform;

    public String passenger;
    public String driver;
}
