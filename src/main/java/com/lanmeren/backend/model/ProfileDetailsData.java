package com.lanmeren.backend.model;

/**
 * A driver's profile, the data of ProfileData. No member of it is read.
 */
public class ProfileDetailsData {
}
