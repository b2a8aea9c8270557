/*
 * Wraps the app's remote service operations as static calls that queue Volley requests on one
 * shared RequestQueue. Most methods follow the same path: clear the queue's cache, build a
 * ServiceRequest that names a server operation, hand it the caller's params, often with a list of
 * keys, and the class the reply is parsed into, then add it to the queue so the result reaches the
 * caller's listener or error listener. setRequestQueue must run before any other call, because
 * every method uses the static queue. A few methods wrap that path in RxJava Observables that send
 * only on subscribe, and several tag their request and return the tag for use with cancel.
 */
package com.lanmeren.backend;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmeren.backend.model.BankAccountResponse;
import com.lanmeren.backend.model.BookingEntry;
import com.lanmeren.backend.model.BookingOrder;
import com.lanmeren.backend.model.Coupon;
import com.lanmeren.backend.model.CouponSelf;
import com.lanmeren.backend.model.DriverCalculateAmount;
import com.lanmeren.backend.model.Trips;
import com.lanmeren.backend.response.AppointmentData;
import com.lanmeren.backend.response.AppointmentDetails;
import com.lanmeren.backend.response.AppointmentResponse;
import com.lanmeren.backend.response.AppointmentStatusResponse;
import com.lanmeren.backend.response.BankBranchResponse;
import com.lanmeren.backend.response.BookAppointmentResponse;
import com.lanmeren.backend.response.BookingDetailResponse;
import com.lanmeren.backend.response.BookingEntryResponse;
import com.lanmeren.backend.response.CompanyDataResponse;
import com.lanmeren.backend.response.Countries;
import com.lanmeren.backend.response.CouponResponse;
import com.lanmeren.backend.response.CouponSelfResponse;
import com.lanmeren.backend.response.DisputeResponse;
import com.lanmeren.backend.response.DriverCalculateAmountResponse;
import com.lanmeren.backend.response.DriverLoginResponse;
import com.lanmeren.backend.response.EmailValidateResponse;
import com.lanmeren.backend.response.FareCalculation;
import com.lanmeren.backend.response.GetCarDetailsResponse;
import com.lanmeren.backend.response.GetMyProfileResponse;
import com.lanmeren.backend.response.GetWholeAppointmentDetail;
import com.lanmeren.backend.response.InvoiceResponse;
import com.lanmeren.backend.response.LiveBookingResponse;
import com.lanmeren.backend.response.LoginResponse;
import com.lanmeren.backend.response.LogoutResponse;
import com.lanmeren.backend.response.PassengerAppointmentHistory;
import com.lanmeren.backend.response.PendingAppointmentResponse;
import com.lanmeren.backend.response.PendingBookingResponse;
import com.lanmeren.backend.response.ProfileData;
import com.lanmeren.backend.response.SignUpResponse;
import com.lanmeren.backend.response.SignUpStatusResponse;
import com.lanmeren.backend.response.SystemConfigResponse;
import com.lanmeren.backend.response.TipResponse;
import com.lanmeren.backend.response.UpdateAppointmentDetail;
import com.lanmeren.backend.response.UploadImageResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * All members are static and the class keeps no instance state, so it acts as a namespace around
 * the single shared queue and the operation names, key lists and response classes each call pairs
 * together.
 */
public class Backend {
    /**
     * Public ent_snap_type codes for driver documents; uploadDriverLicense takes its type as a
     * free string, so any of these four can be passed through it, alongside the private codes 1
     * and 2 below.
     */
    public final static String UPLOAD_TYPE_DRIVER_LICENSE = "3";
    public final static String UPLOAD_TYPE_DRIVER_VEHICLE_REGISTRATION = "4";
    public final static String UPLOAD_TYPE_DRIVER_BUSINESS_REGISTRATION = "5";
    public final static String UPLOAD_TYPE_DRIVER_BANK = "6";

    /**
     * Null until setRequestQueue runs, so calling any request method first throws a
     * NullPointerException at its getCache() call; once set, every caller shares this queue, its
     * cache and its tag space.
     */
    private static RequestQueue requestQueue;

    /**
     * Snap-type codes used only by uploadPassengerPhoto and uploadDriverPhoto; they share the
     * ent_snap_type code space with the public driver document codes, so new codes must not reuse
     * 1 to 6.
     */
    private static final String UPLOAD_TYPE_PASSENGER = "1";
    private static final String UPLOAD_TYPE_DRIVER = "2";

    /**
     * Replaces the queue for all later calls; requests already added to a previous queue stay on
     * it and can no longer be reached by cancel, which only talks to the current queue.
     */
    public static void setRequestQueue(RequestQueue requestQueue) {
        Backend.requestQueue = requestQueue;
    }

    /**
     * Asks the getMasterCarDetails operation for car data, handing setParams the single key
     * ent_email and parsing the reply as GetCarDetailsResponse.
     */
    public static void getCarDetails(AuthParams params,
                                     Response.Listener<GetCarDetailsResponse> listener,
                                     Response.ErrorListener errorListener) {
        // Volley's Cache.clear empties the whole cache of the shared queue, not just this
        // operation's entries, so no earlier cached reply is kept; every method in this class
        // repeats this step before adding its request.
        requestQueue.getCache().clear();
        BaseRequest<GetCarDetailsResponse> myReq =
                new ServiceRequest<GetCarDetailsResponse>("getMasterCarDetails",
                        listener,
                        errorListener)
                        .setParams(params,
                                new String[]{"ent_email"},
                                GetCarDetailsResponse.class);

        requestQueue.add(myReq);
    }

    /**
     * Uses the getApptStatus operation with the two-argument setParams form, so no key list is
     * passed; getDriverAppStatus sends the same operation and differs only in parsing the reply as
     * AppointmentStatusResponse.
     */
    public static void getPendingAppointments(AuthParams params,
                                              Response.Listener<PendingAppointmentResponse> listener,
                                              Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<PendingAppointmentResponse> myReq =
                new ServiceRequest<PendingAppointmentResponse>("getApptStatus",
                        listener,
                        errorListener)
                        .setParams(params, PendingAppointmentResponse.class);

        requestQueue.add(myReq);
    }

    /**
     * Same getApptStatus operation as getPendingAppointments, but the reply is read as
     * AppointmentStatusResponse, so each caller picks the method whose response class it expects.
     */
    public static void getDriverAppStatus(AuthParams params,
                                          Response.Listener<AppointmentStatusResponse> listener,
                                          Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<AppointmentStatusResponse> myReq =
                new ServiceRequest<AppointmentStatusResponse>("getApptStatus",
                        listener,
                        errorListener)
                        .setParams(params, AppointmentStatusResponse.class);
        requestQueue.add(myReq);
    }

    /**
     * Sends payForBooking with ent_appnt_dt as the listed key; the reply shares the
     * DisputeResponse class with reportDispute.
     */
    public static void payForBooking(AuthParams params,
                                     Response.Listener<DisputeResponse> listener,
                                     Response.ErrorListener errorListener) {
        // add is called on the caller's own params object, so after this call that object also
        // carries ent_flag set to 1 and any later reuse of it sends the flag too.
        params.add("ent_flag", "1");
        requestQueue.getCache().clear();
        BaseRequest<DisputeResponse> myReq =
                new ServiceRequest<DisputeResponse>("payForBooking",
                        listener,
                        errorListener)
                        .setParams(params, new String[]{"ent_appnt_dt"},
                                DisputeResponse.class);
        requestQueue.add(myReq);
    }

    /**
     * Calls updateTip with the tip amount and booking id keys, parsing the result as TipResponse.
     */
    public static void updateTip(AuthParams params, Response.Listener<TipResponse> listener,
                                 Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<TipResponse> myReq = new
                ServiceRequest<TipResponse>
                ("updateTip", listener, errorListener)
                .setParams(params, new String[]{"ent_tip", "ent_booking_id"},
                        TipResponse.class);
        requestQueue.add(myReq);

    }

    /**
     * Calls cancelAppointmentRequest with no key list; this is a different server operation from
     * cancelAppointment below, which lists ent_appnt_dt and ent_dri_email.
     */
    public static void cancelRequestPickup(AuthParams params,
                                           Response.Listener<LiveBookingResponse> listener,
                                           Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<LiveBookingResponse> myReq =
                new ServiceRequest<LiveBookingResponse>("cancelAppointmentRequest",
                        listener,
                        errorListener)
                        .setParams(params, LiveBookingResponse.class);
        requestQueue.add(myReq);
    }

    /**
     * The only list call that takes no params from the caller: a fresh empty Params is built here
     * and passed without a key list.
     */
    public static void getCountryList(Response.Listener<Countries> listener,
                                      Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<Countries> myReq =
                new ServiceRequest<Countries>("getCountryList",
                        listener,
                        errorListener)
                        .setParams(new Params(), Countries.class);

        requestQueue.add(myReq);
    }

    /**
     * Takes plain Params rather than AuthParams, as do checkCity, forgotPassword,
     * validateReferralCode, login, signUp, fareCalculator and the driver sign-up and login calls;
     * the three listed keys carry country id, mobile number and email.
     */
    public static void validateData(Params params,
                                    Response.Listener<com.lanmeren.backend.response.Response> listener,
                                    Response.ErrorListener errorListener) {

        requestQueue.getCache().clear();
        BaseRequest<com.lanmeren.backend.response.Response> myReq =
                new ServiceRequest<com.lanmeren.backend.response.Response>("validateData",
                        listener,
                        errorListener)
                        .setParams(params, new String[]{"ent_countryID", "ent_mobile", "ent_email"},
                                com.lanmeren.backend.response.Response.class);
        requestQueue.add(myReq);

    }

    /**
     * Fetches history from getSlaveAppointments with ent_email, ent_appnt_dt and ent_user_type, so
     * the same operation can be driven by the user type value the caller puts into params.
     */
    public static void getAppointmentHistory(AuthParams params,
                                             Response.Listener<AppointmentResponse> listener,
                                             Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<AppointmentResponse> myReq =
                new ServiceRequest<AppointmentResponse>("getSlaveAppointments",
                        listener,
                        errorListener)
                        .setParams(params, new String[]{"ent_email", "ent_appnt_dt", "ent_user_type"},
                                AppointmentResponse.class);
        requestQueue.add(myReq);
    }

    /**
     * Sends checkCoupon with ent_coupon, ent_lat and ent_long; validateReferralCode lists the same
     * three keys but calls verifyCode and takes plain Params.
     */
    public static void validatePromoCode(AuthParams params,
                                         Response.Listener<com.lanmeren.backend.response.Response> listener,
                                         Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<com.lanmeren.backend.response.Response> myReq =
                new ServiceRequest<com.lanmeren.backend.response.Response>("checkCoupon",
                        listener,
                        errorListener)
                        .setParams(params, new String[]{"ent_coupon", "ent_lat", "ent_long"},
                                com.lanmeren.backend.response.Response.class);
        requestQueue.add(myReq);
    }

    /**
     * One of three users of the getAppointmentDetails operation: this one lists ent_email and
     * ent_appnt_dt and parses AppointmentDetails, getInvoiceDetails parses InvoiceResponse, and
     * getDriverAppointmentDetails adds ent_sess_token and ent_dev_id and parses AppointmentData.
     */
    public static void getAppointmentDetails(AuthParams params,
                                             Response.Listener<AppointmentDetails> listener,
                                             Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<AppointmentDetails> myReq =
                new ServiceRequest<AppointmentDetails>("getAppointmentDetails",
                        listener,
                        errorListener)
                        .setParams(params,
                                new String[]{"ent_email", "ent_appnt_dt"},
                                AppointmentDetails.class);

        requestQueue.add(myReq);
    }

    /**
     * Calls cancelAppointment keyed by the appointment date and driver email, returning the same
     * LiveBookingResponse type as cancelRequestPickup and requestBooking.
     */
    public static void cancelAppointment(AuthParams params,
                                         Response.Listener<LiveBookingResponse> listener,
                                         Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<LiveBookingResponse> myReq =
                new ServiceRequest<LiveBookingResponse>("cancelAppointment",
                        listener,
                        errorListener)
                        .setParams(params,
                                new String[]{"ent_appnt_dt", "ent_dri_email"},
                                LiveBookingResponse.class);

        requestQueue.add(myReq);
    }

    /**
     * Unlike the other calls, this sends a plain Volley StringRequest to a caller-supplied URL and
     * parses the body itself with TripParser, so no ServiceRequest or params are involved.
     */
    public static void getTrips(String url,
                                final Response.Listener<Trips> listener,
                                final Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        // GET to exactly the url given; no service prefix is added and no parameters are attached,
        // so the caller must build the complete address, query included.
        StringRequest myReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null result from TripParser is turned into a bare VolleyError on
                        // errorListener, so listener only ever receives a non-null Trips and
                        // callers need one error path for both network and parse failures.
                        Trips trips = new TripParser(response).getTrips();
                        if (trips != null) {
                            listener.onResponse(trips);
                        } else {
                            errorListener.onErrorResponse(new VolleyError());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures pass through unchanged, so errorListener receives Volley's
                // original error object.
                errorListener.onErrorResponse(error);
            }
        });
        requestQueue.add(myReq);
    }

    /**
     * Same getAppointmentDetails operation and keys as getAppointmentDetails, but the reply is
     * parsed as InvoiceResponse. Returns the request's fixed tag for cancel(tag).
     */
    public static String getInvoiceDetails(AuthParams params,
                                         Response.Listener<InvoiceResponse> listener,
                                         Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<InvoiceResponse> myReq = new ServiceRequest<InvoiceResponse>("getAppointmentDetails",
                listener, errorListener)
                .setParams(params, new String[]{"ent_email", "ent_appnt_dt"}, InvoiceResponse.class);
        // The tag is a fixed string rather than per-request, so cancel with it drops every pending
        // invoice request on the queue, including ones started by other callers.
        String tag = "getInvoiceDetails";
        myReq.setTag(tag);
        requestQueue.add(myReq);
        return tag;
    }

    /**
     * Posts updateSlaveReview with driver email, appointment date, rating and a date-time value,
     * and reads the reply as BookAppointmentResponse.
     */
    public static void submitReview(AuthParams params, Response.Listener<BookAppointmentResponse> listener,
                                    Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<BookAppointmentResponse> myReq =
                new ServiceRequest<BookAppointmentResponse>("updateSlaveReview",
                        listener,
                        errorListener)
                        .setParams(params, new String[]{"ent_dri_email", "ent_appnt_dt",
                                        "ent_rating_num", "ent_date_time"},
                                BookAppointmentResponse.class);
        requestQueue.add(myReq);
    }

    /**
     * Observable.create defers everything to call: no request is built or sent until something
     * subscribes, and each subscription clears the cache and sends its own getCouponFromSource
     * request.
     */
    public static Observable<ArrayList<Coupon>> getCoupons(AuthParams params) {
        return Observable.create(new Observable.OnSubscribe<ArrayList<Coupon>>() {
            @Override
            public void call(final Subscriber<? super ArrayList<Coupon>> subscriber) {
                requestQueue.getCache().clear();
                BaseRequest<CouponResponse> myReq =
                        new ServiceRequest<CouponResponse>("getCouponFromSource",
                                new Response.Listener<CouponResponse>() {
                                    @Override
                                    public void onResponse(CouponResponse response) {
                                        // On success the coupon list is emitted once and the
                                        // stream completes; otherwise the server's message becomes
                                        // a RuntimeException, so subscribers see either one item
                                        // plus completion or a single error.
                                        if (response.success()) {
                                            subscriber.onNext(response.getData());
                                            subscriber.onCompleted();
                                        } else {
                                            subscriber.onError(new RuntimeException(response.getMessage()));
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Volley transport errors reach the subscriber as the
                                        // original VolleyError, while server-side failures above
                                        // arrive as RuntimeException; subscribers can tell the two
                                        // apart by type.
                                        subscriber.onError(error);
                                    }
                                })
                                .setParams(params, new String[]{"ent_email"}, CouponResponse.class);
                requestQueue.add(myReq);
            }
        });
    }

    /**
     * Same subscribe-time request and success or message-carrying error handling as getCoupons,
     * but against getCouponFromSelf and parsed as CouponSelfResponse.
     */
    public static Observable<ArrayList<CouponSelf>> getCouponsSelf(AuthParams params) {
        return Observable.create(new Observable.OnSubscribe<ArrayList<CouponSelf>>() {
            @Override
            public void call(final Subscriber<? super ArrayList<CouponSelf>> subscriber) {
                requestQueue.getCache().clear();
                BaseRequest<CouponSelfResponse> myReq =
                        new ServiceRequest<CouponSelfResponse>("getCouponFromSelf",
                                new Response.Listener<CouponSelfResponse>() {
                                    @Override
                                    public void onResponse(CouponSelfResponse response) {
                                        if (response.success()) {
                                            subscriber.onNext(response.getData());
                                            subscriber.onCompleted();
                                        } else {
                                            subscriber.onError(new RuntimeException(response.getMessage()));
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        subscriber.onError(error);
                                    }
                                })
                                .setParams(params, new String[]{"ent_email"}, CouponSelfResponse.class);
                requestQueue.add(myReq);
            }
        });
    }


    /**
     * Sends getBookingID without a key list each time the Observable is subscribed to, emitting
     * the booking entry list from the reply.
     */
    public static Observable<ArrayList<BookingEntry>> getBookingId(AuthParams params) {
        return Observable.create(new Observable.OnSubscribe<ArrayList<BookingEntry>>() {
            @Override
            public void call(final Subscriber<? super ArrayList<BookingEntry>> subscriber) {
                requestQueue.getCache().clear();
                BaseRequest<BookingEntryResponse> request = new ServiceRequest<BookingEntryResponse>(
                        "getBookingID", new Response.Listener<BookingEntryResponse>() {
                    @Override
                    public void onResponse(BookingEntryResponse bookingEntryResponse) {
                        // The null check runs before success, so even a reply marked successful
                        // but without data becomes an error and onNext never receives null; both
                        // failure branches use a bare VolleyError with no server message.
                        if (bookingEntryResponse.getData() == null) {
                            subscriber.onError(new VolleyError());
                        } else if (bookingEntryResponse.success()) {
                            subscriber.onNext(bookingEntryResponse.getData());
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new VolleyError());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        subscriber.onError(error);
                    }
                }).setParams(params, BookingEntryResponse.class);
                requestQueue.add(request);
            }
        });
    }

    /**
     * Emits the whole BookingDetailResponse rather than an inner data field, keyed by
     * ent_bookingID and a key named email without the ent_ prefix used elsewhere.
     */
    public static Observable<BookingDetailResponse> getBookingDetail(AuthParams params) {
        return Observable.create(new Observable.OnSubscribe<BookingDetailResponse>() {
            @Override
            public void call(final Subscriber<? super BookingDetailResponse> subscriber) {
                requestQueue.getCache().clear();
                BaseRequest<BookingDetailResponse> request = new ServiceRequest<BookingDetailResponse>(
                        "getBookingDetail", new Response.Listener<BookingDetailResponse>() {
                    @Override
                    public void onResponse(BookingDetailResponse bookingDetailResponse) {
                        // On success the full response is passed to onNext; a reply not marked
                        // successful is reported through onError as a bare VolleyError without the
                        // server message.
                        if (bookingDetailResponse.success()) {
                            subscriber.onNext(bookingDetailResponse);
                        } else {
                            subscriber.onError(new VolleyError());
                        }
                        subscriber.onCompleted();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        subscriber.onError(error);
                    }
                }).setParams(params, new String[]{"ent_bookingID", "email"}, BookingDetailResponse.class);
                requestQueue.add(request);
            }
        });
    }


    /**
     * Calls checkCity with only ent_city, using plain Params and the generic Response class.
     */
    public static void checkCity(Params params,
                                 Response.Listener<com.lanmeren.backend.response.Response> listener,
                                 Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<com.lanmeren.backend.response.Response> myReq =
                new ServiceRequest<com.lanmeren.backend.response.Response>("checkCity",
                        listener,
                        errorListener)
                        .setParams(params, new String[]{"ent_city"},
                                com.lanmeren.backend.response.Response.class);
        requestQueue.add(myReq);
    }

    /**
     * Takes a BookingOrder in the place where other methods pass Params, and returns the fixed tag
     * so a pending booking can be withdrawn with cancel before the reply arrives.
     */
    public static String requestBooking(
            BookingOrder bookingOrder,
            Response.Listener<LiveBookingResponse> listener,
            Response.ErrorListener errorListener) {
        String tag = "requestBooking";
        requestQueue.getCache().clear();
        // Ten keys describe the booking: work type, address, coordinates, payment type, zip code,
        // notes, driver email, card id and ent_later_dt.
        String[] needKeys = new String[]{
                "ent_wrk_type", "ent_addr_line1", "ent_lat",
                "ent_long", "ent_payment_type",
                "ent_zipcode", "ent_extra_notes", "ent_dri_email", "ent_card_id",
                "ent_later_dt"};

        BaseRequest<LiveBookingResponse> myReq =
                new ServiceRequest<LiveBookingResponse>("liveBooking",
                        listener,
                        errorListener)
                        .setParams(bookingOrder, needKeys,
                                LiveBookingResponse.class);
        // Because the tag is the constant requestBooking, cancel with it drops every queued
        // liveBooking request, not only the one this call created.
        myReq.setTag(tag);
        requestQueue.add(myReq);
        return tag;
    }

    /**
     * Calls forgotPassword with only ent_email, taking plain Params.
     */
    public static void forgotPassword(Params params, Response.Listener<com.lanmeren.backend.response.Response> listener,
                                      Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<com.lanmeren.backend.response.Response> myReq =
                new ServiceRequest<com.lanmeren.backend.response.Response>("forgotPassword",
                        listener,
                        errorListener)
                        .setParams(params, new String[]{"ent_email"},
                                com.lanmeren.backend.response.Response.class);
        requestQueue.add(myReq);
    }

    /**
     * Sends reportDispute with the appointment date and report message, parsed as DisputeResponse
     * like payForBooking.
     */
    public static void reportDispute(AuthParams params,
                                         Response.Listener<DisputeResponse> listener,
                                         Response.ErrorListener errorListener) {

        requestQueue.getCache().clear();
        BaseRequest<DisputeResponse> myReq =
                new ServiceRequest<DisputeResponse>("reportDispute",
                        listener,
                        errorListener)
                        .setParams(params, new String[]{"ent_appnt_dt", "ent_report_msg"},
                                DisputeResponse.class);
        requestQueue.add(myReq);

    }

    /**
     * Calls checkSession with the two-argument setParams form, so no key list is given and the
     * reply is read as BookAppointmentResponse.
     */
    public static void checkSession(AuthParams params,
                                    Response.Listener<BookAppointmentResponse> listener,
                                    Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<BookAppointmentResponse> myReq =
                new ServiceRequest<BookAppointmentResponse>("checkSession",
                        listener,
                        errorListener)
                        .setParams(params, BookAppointmentResponse.class);
        requestQueue.add(myReq);
    }

    /**
     * Calls verifyCode with the same coupon and coordinate keys as validatePromoCode, but takes
     * plain Params instead of AuthParams.
     */
    public static void validateReferralCode(Params params,
                                            Response.Listener<com.lanmeren.backend.response.Response> listener,
                                            Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<com.lanmeren.backend.response.Response> myReq =
                new ServiceRequest<com.lanmeren.backend.response.Response>("verifyCode",
                        listener,
                        errorListener)
                        .setParams(params, new String[]{"ent_coupon", "ent_lat", "ent_long"},
                                com.lanmeren.backend.response.Response.class);
        requestQueue.add(myReq);
    }

    /**
     * Sends logout with ent_submit and ent_user_type, parsing LogoutResponse.
     */
    public static void logOut(AuthParams params,
                              Response.Listener<LogoutResponse> listener,
                              Response.ErrorListener errorListener) {
        // Written into the caller's params object, so ent_submit stays set on it after the call;
        // it is also one of the two listed keys.
        params.add("ent_submit", "Submit");
        requestQueue.getCache().clear();
        BaseRequest<LogoutResponse> myReq = new ServiceRequest<LogoutResponse>(
                "logout", listener, errorListener).
                setParams(params, new String[]{"ent_submit", "ent_user_type"},
                        LogoutResponse.class);
        requestQueue.add(myReq);
    }

    /**
     * Calls getProfile with no key list and parses GetMyProfileResponse.
     */
    public static void getUserProfile(AuthParams params,
                                      Response.Listener<GetMyProfileResponse> listener,
                                      Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<GetMyProfileResponse> myReq =
                new ServiceRequest<GetMyProfileResponse>("getProfile",
                        listener,
                        errorListener)
                        .setParams(params, GetMyProfileResponse.class);
        requestQueue.add(myReq);
    }

    /**
     * Calls updateProfile with first name, last name, email and phone keys; fields not listed are
     * not named to setParams.
     */
    public static void updateUserProfile(AuthParams params,
                                         Response.Listener<com.lanmeren.backend.response.Response> listener,
                                         Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<com.lanmeren.backend.response.Response> myReq =
                new ServiceRequest<com.lanmeren.backend.response.Response>("updateProfile",
                        listener,
                        errorListener)
                        .setParams(params, new String[]{"ent_first_name",
                                "ent_last_name", "ent_email", "ent_phone"},
                                com.lanmeren.backend.response.Response.class);
        requestQueue.add(myReq);
    }

    /**
     * Passenger login through slaveLogin with seven keys: email, password, device id, push token,
     * latitude, longitude and device type.
     */
    public static void login(Params params,
                             Response.Listener<LoginResponse> listener,
                             Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        String[] needKeys = new String[]{"ent_email", "ent_password", "ent_dev_id",
                "ent_push_token", "ent_latitude", "ent_longitude", "ent_device_type"};
        BaseRequest<LoginResponse> myReq =
                new ServiceRequest<LoginResponse>("slaveLogin",
                        listener,
                        errorListener)
                        .setParams(params, needKeys,
                                LoginResponse.class);
        requestQueue.add(myReq);
    }

    /**
     * Passenger sign-up through slaveSignup; the fifteen keys add name, country id, ent_otp,
     * mobile number, terms and pricing flags and a date-time value to the login fields.
     */
    public static void signUp(Params params,
                              Response.Listener<SignUpResponse> listener,
                              Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        String[] needKeys = new String[]{"ent_first_name", "ent_last_name",
                "ent_countryID", "ent_otp", "ent_email", "ent_password",
                "ent_mobile", "ent_latitude", "ent_longitude",
                "ent_terms_cond", "ent_pricing_cond",
                "ent_dev_id", "ent_push_token",
                "ent_device_type", "ent_date_time"};

        BaseRequest<SignUpResponse> myReq =
                new ServiceRequest<SignUpResponse>("slaveSignup",
                        listener,
                        errorListener)
                        .setParams(params, needKeys,
                                SignUpResponse.class);
        requestQueue.add(myReq);
    }

    /**
     * Sends fareCalculator with the vehicle type id and three coordinate pairs: current position,
     * pickup and destination.
     */
    public static void fareCalculator(Params params,
                                      Response.Listener<FareCalculation> listener,
                                      Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        String[] needKeys = new String[]{"ent_type_id", "ent_curr_lat",
                "ent_curr_long", "ent_from_lat", "ent_from_long", "ent_to_lat", "ent_to_long"};

        BaseRequest<FareCalculation> myReq =
                new ServiceRequest<FareCalculation>("fareCalculator",
                        listener,
                        errorListener)
                        .setParams(params, needKeys,
                                FareCalculation.class);
        requestQueue.add(myReq);
    }

    /**
     * Marks ent_upld_from as 2 on the caller's params and uploads with snap type 1; the driver
     * variants below use ent_upld_from 1.
     */
    public static void uploadPassengerPhoto(AuthParams params,
                                            File file,
                                            Response.Listener<UploadImageResponse> listener,
                                            Response.ErrorListener errorListener) {
        params.add("ent_upld_from", "2");
        uploadProfilePhoto(params, file, UPLOAD_TYPE_PASSENGER, listener, errorListener);
    }

    /**
     * Marks ent_upld_from as 1 and uploads with snap type 2, the private driver photo code.
     */
    public static void uploadDriverPhoto(AuthParams params,
                                         File file,
                                         Response.Listener<UploadImageResponse> listener,
                                         Response.ErrorListener errorListener) {
        params.add("ent_upld_from", "1");
        uploadProfilePhoto(params, file, UPLOAD_TYPE_DRIVER, listener, errorListener);
    }

    /**
     * Takes plain Params and passes licenseType through unchanged as ent_snap_type, so the caller
     * chooses which document code is sent.
     */
    public static void uploadDriverLicense(Params params,
                                           File file, String licenseType,
                                           Response.Listener<UploadImageResponse> listener,
                                           Response.ErrorListener errorListener) {
        params.add("ent_upld_from", "1");
        uploadProfilePhoto(params, file, licenseType, listener, errorListener);
    }

    /**
     * Builds an anonymous PhotoUploadRequest aimed at the uploadImage path of Environment's
     * service URL, supplying form fields through getParams and the file through getImageFiles, and
     * parses the string reply with Gson itself.
     */
    private static void uploadProfilePhoto(final Params params,
                                           final File file,
                                           final String type,
                                           final Response.Listener<UploadImageResponse> listener,
                                           Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        PhotoUploadRequest photoUploadRequest = new PhotoUploadRequest(
                Environment.getServiceUrl() + "uploadImage",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw body goes straight to Gson's fromJson into UploadImageResponse;
                        // errorListener is only called for failures Volley itself reports.
                        listener.onResponse(Environment.getGson().fromJson(response, UploadImageResponse.class));
                    }
                }, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                params.add("ent_snap_name", "");
                params.add("ent_snap_type", type);
                params.add("ent_offset", "1");
                return params.build(null);
            }

            @Override
            public Map<String, File> getImageFiles() {
                Map<String, File> keyPairs = new HashMap<>();
                keyPairs.put("ent_snap_chunk", file);
                return keyPairs;
            }
        };
        requestQueue.add(photoUploadRequest);
    }

    private static String getDatetime() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date()).trim().replace(" ", "20").trim().replace(":", "20").trim().replace("-", "20");
    }

    /**
     * Volley's cancelAll drops every request on the current queue whose tag equals the given
     * value, and their listeners are not called; untagged requests are untouched, so only the
     * tagged methods can be cancelled this way.
     */
    public static void cancel(String tag) {
        requestQueue.cancelAll(tag);
    }


    /* ###################### Driver method ################*/
    public static void driverSignUpStep1(Params params,
                                         Response.Listener<EmailValidateResponse> listener,
                                         Response.ErrorListener errorListener) {
        // First driver sign-up step through masterSignup1, with nine keys covering name, mobile
        // number, email, password, device id, date-time, push token and device type.
        requestQueue.getCache().clear();
        String[] needKeys = new String[]{"ent_first_name", "ent_last_name",
                "ent_mobile", "ent_email", "ent_password", "ent_dev_id",
                "ent_date_time", "ent_push_token",
                "ent_device_type"};
        BaseRequest<EmailValidateResponse> myReq =
                new ServiceRequest<EmailValidateResponse>("masterSignup1",
                        listener,
                        errorListener)
                        .setParams(params, needKeys,
                                EmailValidateResponse.class);

        requestQueue.add(myReq);
    }

    /**
     * The driver calls list ent_sess_token and ent_dev_id explicitly in their key arrays; this one
     * adds ent_appnt_dt and ent_date_time for getMasterAppointments.
     */
    public static void getMonthAppointment(AuthParams params,
                                           Response.Listener<GetWholeAppointmentDetail> listener,
                                           Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        String[] needKeys = new String[]{"ent_sess_token", "ent_dev_id",
                "ent_appnt_dt", "ent_date_time"};
        BaseRequest<GetWholeAppointmentDetail> myReq =
                new ServiceRequest<GetWholeAppointmentDetail>("getMasterAppointments",
                        listener,
                        errorListener)
                        .setParams(params, needKeys,
                                GetWholeAppointmentDetail.class);
        requestQueue.add(myReq);
    }

    /**
     * Sends respondToAppointment with session keys, passenger email, appointment date,
     * ent_response and ent_book_type.
     */
    public static void respondToAppointment(AuthParams params,
                                            Response.Listener<com.lanmeren.backend.response.Response> listener,
                                            Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        String[] needKeys = new String[]{"ent_sess_token", "ent_dev_id",
                "ent_pas_email", "ent_appnt_dt", "ent_response", "ent_book_type"};

        BaseRequest<com.lanmeren.backend.response.Response> myReq =
                new ServiceRequest<com.lanmeren.backend.response.Response>("respondToAppointment",
                        listener,
                        errorListener)
                        .setParams(params, needKeys,
                                com.lanmeren.backend.response.Response.class);
        requestQueue.add(myReq);
    }

    /**
     * Uses updateApptStatus with amount and remarks keys; notificationPassengerDetail calls the
     * same operation with four more keys, so the choice of method controls which extra fields are
     * named.
     */
    public static void notificationPassenger(AuthParams params,
                                             Response.Listener<com.lanmeren.backend.response.Response> listener,
                                             Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        String[] needKeys = new String[]{"ent_sess_token", "ent_dev_id",
                "ent_pas_email", "ent_appnt_dt", "ent_response", "ent_amount",
                "ent_doc_remarks"};

        BaseRequest<com.lanmeren.backend.response.Response> myReq =
                new ServiceRequest<com.lanmeren.backend.response.Response>("updateApptStatus",
                        listener,
                        errorListener)
                        .setParams(params, needKeys,
                                com.lanmeren.backend.response.Response.class);
        requestQueue.add(myReq);

    }


    /**
     * Same updateApptStatus operation as notificationPassenger plus ent_rating, ent_parking,
     * ent_toll and ent_airport, for a total of eleven keys.
     */
    public static void notificationPassengerDetail(AuthParams params,
                                                   Response.Listener<com.lanmeren.backend.response.Response> listener,
                                                   Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        String[] needKeys = new String[]{"ent_sess_token", "ent_dev_id",
                "ent_pas_email", "ent_appnt_dt", "ent_response",
                "ent_amount", "ent_doc_remarks", "ent_rating", "ent_parking",
                "ent_toll", "ent_airport"};

        BaseRequest<com.lanmeren.backend.response.Response> myReq =
                new ServiceRequest<com.lanmeren.backend.response.Response>("updateApptStatus",
                        listener,
                        errorListener)
                        .setParams(params, needKeys,
                                com.lanmeren.backend.response.Response.class);
        requestQueue.add(myReq);

    }

    /**
     * Calls updateApptDetails keyed by ent_appnt_id rather than the ent_appnt_dt used by most
     * appointment calls, with the drop-off address, coordinates and distance.
     */
    public static void updateAppointment(AuthParams params,
                                         Response.Listener<UpdateAppointmentDetail> listener,
                                         Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        String[] needKeys = new String[]{"ent_sess_token", "ent_dev_id",
                "ent_appnt_id", "ent_drop_addr_line1", "ent_drop_lat", "ent_drop_long",
                "ent_distance"};

        BaseRequest<UpdateAppointmentDetail> myReq =
                new ServiceRequest<UpdateAppointmentDetail>("updateApptDetails",
                        listener,
                        errorListener)
                        .setParams(params, needKeys,
                                UpdateAppointmentDetail.class);
        requestQueue.add(myReq);
    }

    /**
     * Pages through getHistoryWith using ent_pat_email and ent_page alongside the session keys,
     * parsing PassengerAppointmentHistory.
     */
    public static void getAppointmentDetailHistory(AuthParams params,
                                                   Response.Listener<PassengerAppointmentHistory> listener,
                                                   Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        String[] needKeys = new String[]{"ent_sess_token", "ent_dev_id",
                "ent_pat_email", "ent_page"};
        BaseRequest<PassengerAppointmentHistory> myReq =
                new ServiceRequest<PassengerAppointmentHistory>("getHistoryWith",
                        listener,
                        errorListener)
                        .setParams(params, needKeys,
                                PassengerAppointmentHistory.class);
        requestQueue.add(myReq);
    }

    /**
     * Calls abortJourney with appointment date, passenger email and ent_cancel_type plus the
     * session keys.
     */
    public static void abortJourney(AuthParams params,
                                    Response.Listener<com.lanmeren.backend.response.Response> listener,
                                    Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        String[] needKeys = new String[]{"ent_sess_token", "ent_dev_id",
                "ent_appnt_dt", "ent_pas_email", "ent_cancel_type"};
        BaseRequest<com.lanmeren.backend.response.Response> myReq =
                new ServiceRequest<com.lanmeren.backend.response.Response>("abortJourney",
                        listener,
                        errorListener)
                        .setParams(params, needKeys,
                                com.lanmeren.backend.response.Response.class);
        requestQueue.add(myReq);
    }

    /**
     * Only the two session keys are listed, so the reply is tied to whichever session params
     * carries.
     */
    public static void getDriverProfile(AuthParams params,
                                        Response.Listener<ProfileData> listener,
                                        Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        String[] needKeys = new String[]{"ent_sess_token", "ent_dev_id"};
        BaseRequest<ProfileData> myReq =
                new ServiceRequest<ProfileData>("getMasterProfile",
                        listener,
                        errorListener)
                        .setParams(params, needKeys,
                                ProfileData.class);
        requestQueue.add(myReq);
    }

    /**
     * Sends updateMasterStatus with ent_status plus the session keys, replying with the generic
     * Response.
     */
    public static void updateDriverStatus(AuthParams params,
                                          Response.Listener<com.lanmeren.backend.response.Response> listener,
                                          Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        String[] needKeys = new String[]{"ent_sess_token", "ent_dev_id",
                "ent_status"};
        BaseRequest<com.lanmeren.backend.response.Response> myReq =
                new ServiceRequest<com.lanmeren.backend.response.Response>("updateMasterStatus",
                        listener,
                        errorListener)
                        .setParams(params, needKeys,
                                com.lanmeren.backend.response.Response.class);
        requestQueue.add(myReq);

    }


    /**
     * Calls getPendingRequests with only the session keys and parses PendingBookingResponse.
     */
    public static void getPendingBooking(AuthParams params,
                                         Response.Listener<PendingBookingResponse> listener,
                                         Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        String[] needKeys = new String[]{"ent_sess_token", "ent_dev_id"};
        BaseRequest<PendingBookingResponse> myReq =
                new ServiceRequest<PendingBookingResponse>("getPendingRequests",
                        listener,
                        errorListener)
                        .setParams(params, needKeys,
                                PendingBookingResponse.class);
        requestQueue.add(myReq);
    }

    /**
     * Driver-side use of getAppointmentDetails: the two session keys are added to the email and
     * date keys, and the reply is read as AppointmentData.
     */
    public static void getDriverAppointmentDetails(AuthParams params,
                                                   Response.Listener<AppointmentData> listener,
                                                   Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        String[] needKeys = new String[]{"ent_sess_token", "ent_dev_id", "ent_email", "ent_appnt_dt"};
        BaseRequest<AppointmentData> myReq =
                new ServiceRequest<AppointmentData>("getAppointmentDetails",
                        listener,
                        errorListener)
                        .setParams(params, needKeys,
                                AppointmentData.class);
        requestQueue.add(myReq);
    }

    /**
     * Wraps calculateAmount the same way as getCoupons: sent once per subscription, with no key
     * list, emitting the inner data on success or a RuntimeException carrying the server message
     * otherwise.
     */
    public static Observable<DriverCalculateAmount> getDriverCalculateAmount(AuthParams params) {
        return Observable.create(new Observable.OnSubscribe<DriverCalculateAmount>() {
            @Override
            public void call(final Subscriber<? super DriverCalculateAmount> subscriber) {
                requestQueue.getCache().clear();
                BaseRequest<DriverCalculateAmountResponse> myReq =
                        new ServiceRequest<DriverCalculateAmountResponse>("calculateAmount",
                                new Response.Listener<DriverCalculateAmountResponse>() {
                                    @Override
                                    public void onResponse(DriverCalculateAmountResponse response) {
                                        if (response.success()) {
                                            subscriber.onNext(response.getData());
                                            subscriber.onCompleted();
                                        } else {
                                            subscriber.onError(new RuntimeException(response.getMessage()));
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        subscriber.onError(error);
                                    }
                                })
                                .setParams(params, DriverCalculateAmountResponse.class);
                requestQueue.add(myReq);
            }
        });
    }

    /**
     * Driver login through masterLogin identifies the driver by country id and mobile number
     * rather than email, and its seven keys include the car id and coordinates.
     */
    public static void driverLogin(Params params,
                                   Response.Listener<DriverLoginResponse> listener,
                                   Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        String[] needKeys = new String[]{
                "ent_password",
                "ent_push_token",
                "ent_car_id", "ent_lat",
                "ent_long", "ent_countryID", "ent_mobile"};
        BaseRequest<DriverLoginResponse> myReq =
                new ServiceRequest<DriverLoginResponse>("masterLogin",
                        listener,
                        errorListener)
                        .setParams(params, needKeys,
                                DriverLoginResponse.class);
        requestQueue.add(myReq);
    }

    /**
     * The only call built on SystemConfigRequest rather than ServiceRequest; no params or key list
     * are supplied.
     */
    public static void getSystemConfig(Response.Listener<SystemConfigResponse> listener,
                                       Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<SystemConfigResponse> myReq =
                new SystemConfigRequest("getSystemConfig",
                        listener,
                        errorListener);
        requestQueue.add(myReq);
    }

    /**
     * Passes a fresh empty Params and an empty key array, so the caller supplies nothing beyond
     * the listeners.
     */
    public static void getCompanyData(Response.Listener<CompanyDataResponse> listener,
                                      Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        BaseRequest<CompanyDataResponse> myReq = new ServiceRequest<CompanyDataResponse>(
                "getCompanyData", listener, errorListener).setParams(new Params(), new String[0],
                CompanyDataResponse.class);
        requestQueue.add(myReq);
    }


    public static void setDriverPreData(Params params,
                                        Response.Listener<com.lanmeren.backend.response.Response> listener,
                                        Response.ErrorListener errorListener) {
        // Placeholders go into internalParams, built from params, so the dash values are added
        // there rather than through add on the caller's object.
        Params internalParams = new Params(params);
        // Eleven fields are set to this dash value: license number, plate, business certificate,
        // three bank fields, vehicle type, model and colour, address and numberOfBearer.
        String noData = "-";
        internalParams.add("driverLicenseNumber", noData);
        internalParams.add("licensePlate", noData);
        internalParams.add("businessRegistrationCertificate", noData);
        internalParams.add("bankCode", noData);
        internalParams.add("bankName", noData);
        internalParams.add("bankAccount", noData);
        internalParams.add("vehicleType", noData);
        internalParams.add("vehicleModel", noData);
        internalParams.add("vehicleColor", noData);
        internalParams.add("driverAddress", noData);
        internalParams.add("numberOfBearer", noData);

        requestQueue.getCache().clear();
        // Of these sixteen keys, lastName, firstName, phoneNumber, companyConfirmationCode and
        // countryID are the five not filled in above, and unlike the rest of the class none of the
        // keys carries the ent_ prefix.
        String[] needKeys = new String[]{"lastName", "firstName", "phoneNumber",
                "driverLicenseNumber", "licensePlate", "businessRegistrationCertificate",
                "bankCode", "bankName", "bankAccount", "vehicleType", "vehicleModel",
                "vehicleColor", "companyConfirmationCode", "driverAddress",
                "countryID", "numberOfBearer"};
        BaseRequest<com.lanmeren.backend.response.Response> myReq =
                new ServiceRequest<com.lanmeren.backend.response.Response>("driverPreData",
                listener, errorListener).setParams(internalParams, needKeys,
                com.lanmeren.backend.response.Response.class);
        requestQueue.add(myReq);
    }

    //get account review status.
    public static void getSignUpStatus(AuthParams params,
                                       Response.Listener<SignUpStatusResponse> listener,
                                       Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        // Uses an empty key array with the caller's AuthParams and parses SignUpStatusResponse.
        BaseRequest<SignUpStatusResponse> myReq = new ServiceRequest<SignUpStatusResponse>(
                "getSignUpStatus", listener, errorListener).setParams(params, new String[0],
                SignUpStatusResponse.class);
        requestQueue.add(myReq);
    }

    //get bank account data dictionary.
    public static String getBankAccount(AuthParams params,
                                        Response.Listener<BankAccountResponse> listener,
                                        Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        // Calls the getBankDict operation with an empty key array; the returned tag has the same
        // text as the operation name.
        BaseRequest<BankAccountResponse> request = new ServiceRequest<BankAccountResponse>(
                "getBankDict", listener, errorListener).setParams(params, new String[0],
                BankAccountResponse.class);
        String tag = "getBankDict";
        request.setTag(tag);
        requestQueue.add(request);
        return tag;
    }

    /**
     * Sends ent_bankCode to getBankBranchByBankCode and returns a fixed tag, so a branch lookup
     * still pending can be cancelled when the selected bank changes.
     */
    public static String getBankBranchByBankCode(AuthParams params,
                                                 Response.Listener<BankBranchResponse> listener,
                                                 Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        String[] needKeys = new String[]{"ent_bankCode"};
        BaseRequest<BankBranchResponse> request = new ServiceRequest<BankBranchResponse>(
                "getBankBranchByBankCode", listener, errorListener).setParams(params, needKeys,
                BankBranchResponse.class);
        String tag = "getBankBranchByBankCode";
        request.setTag(tag);
        requestQueue.add(request);
        return tag;
    }

    /**
     * Writes the bank code, branch and account through updateBankDict, tagging the request with
     * the operation name and returning it.
     */
    public static String updateBankData(AuthParams params,
                                        Response.Listener<com.lanmeren.backend.response.Response> listener,
                                        Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        String[] needKeys = new String[]{"ent_bankCode", "ent_bankBranch", "ent_bankAccount"};
        BaseRequest<com.lanmeren.backend.response.Response> request =
                new ServiceRequest<com.lanmeren.backend.response.Response>(
                "updateBankDict", listener, errorListener).setParams(params, needKeys,
                com.lanmeren.backend.response.Response.class);
        String tag = "updateBankDict";
        request.setTag(tag);
        requestQueue.add(request);
        return tag;
    }

    //设置支付结果
    public static String setCreditCardPayResult(AuthParams params,
                                                Response.Listener<com.lanmeren.backend.response.Response> listener,
                                                Response.ErrorListener errorListener) {
        requestQueue.getCache().clear();
        // The two keys carry the trade number and a message for the updateOrderRes operation.
        String[] needKeys = new String[]{"ent_tradeno", "ent_msg"};
        // The operation name also serves as the tag, so the returned value can be passed to cancel
        // to drop every pending updateOrderRes request.
        String apiName = "updateOrderRes";
        BaseRequest<com.lanmeren.backend.response.Response> request =
                new ServiceRequest<com.lanmeren.backend.response.Response>(
                apiName, listener, errorListener).setParams(params, needKeys,
                com.lanmeren.backend.response.Response.class);
        request.setTag(apiName);
        requestQueue.add(request);
        return apiName;
    }
}
