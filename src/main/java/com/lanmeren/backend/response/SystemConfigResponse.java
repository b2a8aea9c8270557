/*
 * Carries the system configuration in public fields: a booking wait time, a Version, and config
 * items that wrap lists of payment, service and trip types.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.ConfigItem;
import com.lanmeren.backend.model.PaymentType;
import com.lanmeren.backend.model.ServiceType;
import com.lanmeren.backend.model.TripType;
import com.lanmeren.backend.model.Version;

import java.util.ArrayList;

public class SystemConfigResponse extends Response {
    public int requestBookingWaitTime;
    public Version version;
    public ConfigItem<ArrayList<PaymentType>> paymentType;
    public ConfigItem<ArrayList<ServiceType>> serviceType;
    /**
     * CharterCarOverview takes the value of this item as its list of trip types and filters that
     * list in place.
     */
    public ConfigItem<ArrayList<TripType>> tripType;

    /**
     * The only constructor takes the three error fields and passes them to Response.
     */
    public SystemConfigResponse(String num, String flag, String message) {
        super(num, flag, message);
    }
}
