/*
 * Service type id with six flags for the chartered, metered and estimated now and later options,
 * where the id defaults to 0 and every flag to false.
 */
package com.lanmeren.backend.model;

public class ServiceType {
    public int typeId=0;
    public boolean charteredNow=false;
    public boolean charteredLater=false;
    public boolean meteredNow=false;
    public boolean meteredLater=false;
    public boolean estimatedNow=false;
    public boolean estimatedLatter=false;

}
