/*
 * Binds DataResponse to BookingEntry, so getData returns a list of BookingEntry objects.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.BookingEntry;

public class BookingEntryResponse extends DataResponse<BookingEntry> {
}
