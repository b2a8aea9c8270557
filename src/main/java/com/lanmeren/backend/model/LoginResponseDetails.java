package com.lanmeren.backend.model;

/**
 * A driver's login details, the data of DriverLoginResponse. No member of it is read.
 */
public class LoginResponseDetails {
}
