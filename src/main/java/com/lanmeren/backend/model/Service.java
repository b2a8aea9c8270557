package com.lanmeren.backend.model;

/**
 * One service type of the nearby-services message (a=2), filled by Gson: the field names are the
 * JSON keys. Fares and the maximum size stay text; the flags tell which bookings the type takes.
 */
public class Service {
    String type_id;
    String type_name;
    String type_desc;
    String min_fare;
    String basefare;
    String price_per_min;
    String price_per_km;
    String max_size;
    boolean chartered_now;
    boolean chartered_later;
    boolean metered_now;
    boolean metered_later;
    boolean estimated_now;
    boolean estimated_latter;
    ServicePaymentType payment_type;

    public String getType_id() { return type_id; }

    public String getType_name() { return type_name; }

    public String getType_desc() { return type_desc; }

    public String getMin_fare() { return min_fare; }

    public String getBasefare() { return basefare; }

    public String getPrice_per_min() { return price_per_min; }

    public String getPrice_per_km() { return price_per_km; }

    public String getMax_size() { return max_size; }

    public boolean isChartered_now() { return chartered_now; }

    public boolean isChartered_later() { return chartered_later; }

    public boolean isMetered_now() { return metered_now; }

    public boolean isMetered_later() { return metered_later; }

    public boolean isEstimated_now() { return estimated_now; }

    public boolean isEstimated_latter() { return estimated_latter; }

    public ServicePaymentType getPayment_type() { return payment_type; }
}
