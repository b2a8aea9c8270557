package com.lanmeren.backend.model;

/**
 * Nothing reads its members yet, so no field is mapped.
 */
public class PendingBookingDetailList {
}
