/*
 * Turns fixed English texts from the server and from push notifications into the app's localized
 * Android string resources. getMessage checks the text against a fixed list of English phrases, in
 * order, using substring tests. It returns the resource text for the first phrase found; one
 * prefix branch instead swaps only the prefix and keeps the text after it. getPushMessage handles
 * notifications that carry variable parts: it passes a regex and a resource id to
 * getReplacedMessage, which puts the captured groups into the localized template and falls back to
 * the raw text on any exception. Both public methods are static, keep no state, and return the
 * input unchanged when the context or text is null or no phrase matches.
 */
package com.lanmeren.backend;

import android.content.Context;
import android.support.annotation.StringRes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static helpers and shares no state between calls, so callers on any thread get the
 * same result for the same context and input.
 */
public class MessageMapping {

    /**
     * The private constructor stops anyone from creating an instance, because every method here is
     * called statically.
     */
    private MessageMapping() {

    }

    /**
     * Returns the localized resource text for the first known English phrase found inside message,
     * tested from top to bottom. If ctx or message is null, or no phrase appears, the argument
     * comes back unchanged, which can be null. Callers can therefore pass any server text through
     * this method and show the result.
     */
    public static String getMessage(Context ctx, String message) {
        // Both checks are needed before the chain: ctx supplies every getString call, and calling
        // contains on a null message would throw.
        if ((ctx != null) && (message != null)) {
            // Each contains test is a case-sensitive substring search, and the first true branch
            // wins. In every branch except the prefix branch, the whole message is replaced, so
            // any text around the phrase is dropped. For example, "Error: Mandatory field missing.
            // (code 4)" skips this branch and matches the next one, and the result is only the
            // mandatory_field_missing resource text.
            if(message.contains("Currently all our drivers are busy serving passengers, please try after some time.")) {
                message = ctx.getString(R.string.all_driver_busy);
            }else if(message.contains("Mandatory field missing.")) {
                message = ctx.getString(R.string.mandatory_field_missing);
            }else if(message.contains("Email already registered, choose other.")) {
                message = ctx.getString(R.string.email_or_mobile_already_registered);
            }else if(message.contains("Error occurred while processing your request.")) {
                message = ctx.getString(R.string.error_occurred_while_processing_your_request);
            }else if(message.contains("Device type not supported.")) {
                message = ctx.getString(R.string.device_type_not_supported);
            }else if(message.contains("Signup completed !")) {
                message = ctx.getString(R.string.signup_completed);
            }else if(message.contains("Session token expired, please login.")) {
                message = ctx.getString(R.string.session_token_expired_please_login);
            }else if(message.contains("Invalid token, please login or register.")) {
                message = ctx.getString(R.string.invalid_token_please_login_or_register);
            }else if(message.contains("The email or password you entered is incorrect.")) {
                message = ctx.getString(R.string.the_email_or_password_you_entered_is_incorrect);
            }else if(message.contains("Login completed !")) {
                message = ctx.getString(R.string.login_completed);
            }else if(message.contains("Your profile is still under review, contact our customer care or wait for them to contact you!")) {
                message = ctx.getString(R.string.your_profile_is_still_under_review);
            }else if(message.contains("Thank you for providing your details! We are not available")) {
                message = ctx.getString(R.string.thank_you_for_providing_your_details);
            }else if(message.contains("Thank you for providing your details! One of our agents")) {
                message = ctx.getString(R.string.thank_you_for_providing_your_details_One_of_our);
            }else if(message.contains("Multiple logins not supported !")) {
                message = ctx.getString(R.string.multiple_logins_not_supported);
            }else if(message.contains("Please accept terms and conditions.")) {
                message = ctx.getString(R.string.please_accept_terms_and_conditions);
            }else if(message.contains("Please accept pricing conditions.")) {
                message = ctx.getString(R.string.please_accept_pricing_conditions);
            }else if(message.contains("Stripe error messages")) {
                message = ctx.getString(R.string.stripe_error_messages);
            }else if(message.contains("Upload Completed !")) {
                message = ctx.getString(R.string.upload_completed);
            }else if(message.contains("Chunk size greater than 1 MB.")) {
                message = ctx.getString(R.string.chunk_size_greater_than_1mb);
            }else if(message.contains("Uploading failed.")) {
                message = ctx.getString(R.string.uploading_failed);
            }else if(message.contains("User not available.")) {
                message = ctx.getString(R.string.user_not_available);
            }else if(message.contains("Got the details !")) {
                message = ctx.getString(R.string.got_the_details);
            }else if(message.contains("Update failed.")) {
                message = ctx.getString(R.string.update_failed);
            }else if(message.contains("Updated !")) {
                message = ctx.getString(R.string.updated);
            }else if(message.contains("Seems email does not exist, please check once.")) {
                message = ctx.getString(R.string.seems_email_does_not_exist);
            }else if(message.contains("Please check the email once, it seems wrong.")) {
                message = ctx.getString(R.string.please_check_the_email_once);
            }else if(message.contains("Image type not supported.")) {
                message = ctx.getString(R.string.image_type_not_supported);
            }else if(message.contains("Got the reviews !")) {
                message = ctx.getString(R.string.got_the_reviews);
            }else if(message.contains("Reviews not available.")) {
                message = ctx.getString(R.string.reviews_not_available);
            }else if(message.contains("Logged out !")) {
                message = ctx.getString(R.string.logged_out);
            }else if(message.contains("No appointments on this date.")) {
                message = ctx.getString(R.string.no_appointments_on_this_date);
            }else if(message.contains("Got Bookings !")) {
                message = ctx.getString(R.string.got_bookings);
            }else if(message.contains("History not available.")) {
                message = ctx.getString(R.string.history_not_available);
            }else if(message.contains("Email is valid.")) {
                message = ctx.getString(R.string.email_is_valid);
            }else if(message.contains("Got the schedule !")) {
                message = ctx.getString(R.string.got_the_schedule);
            }else if(message.contains("Schedule unavailable.")) {
                message = ctx.getString(R.string.schedule_unavailable);
            }else if(message.contains("Driver unavailable.")) {
                message = ctx.getString(R.string.driver_unavailable);
            }else if(message.contains("Driver type unavailable.")) {
                message = ctx.getString(R.string.driver_type_unavailable);
            }else if(message.contains("Request submitted, you will get a confirmation message when driver responds!")) {
                message = ctx.getString(R.string.request_submitted);
            }else if(message.contains("Booking updated successfully !")) {
                message = ctx.getString(R.string.booking_updated_successfully);
            }else if(message.contains("Sorry, passenger have cancelled this appointment.")) {
                message = ctx.getString(R.string.sorry_passenger_have_cancelled_this_appointment);
            }else if(message.contains("Booking cancelled.")) {
                message = ctx.getString(R.string.booking_cancelled);
            }else if(message.contains("Booking cancelled, you will be charged for cancellation as the cancellation period is not with in the range.")) {
                message = ctx.getString(R.string.booking_cancelled_you_will);
            }else if(message.contains("You can not cancel an rejected appointment.")) {
                message = ctx.getString(R.string.you_can_not_cancel_an_rejected_appointment);
            }else if(message.contains("Zipcode available.")) {
                message = ctx.getString(R.string.zipcode_available);
            }else if(message.contains("We are not available in your area yet, Thank you.")) {
                message = ctx.getString(R.string.we_are_not_available_in_your_area_yet);
            }else if(message.contains("Email and zip code are available")) {
                message = ctx.getString(R.string.email_and_zip_code_are_available);
            }else if(message.contains("Booking date or time not found.")) {
                message = ctx.getString(R.string.booking_date_or_time_not_found);
            }else if(message.contains("Card added !")) {
                message = ctx.getString(R.string.card_added);
            }else if(message.contains("Cards not found.")) {
                message = ctx.getString(R.string.cards_not_found);
            }else if(message.contains("Cards found !")) {
                message = ctx.getString(R.string.cards_found);
            }else if(message.contains("This card is already added !")) {
                message = ctx.getString(R.string.this_card_is_already_added);
            }else if(message.contains("Profile updated !")) {
                message = ctx.getString(R.string.profile_updated);
            }else if(message.contains("Card removed !")) {
                message = ctx.getString(R.string.card_removed);
            }else if(message.contains("Invalid status, cannot update.")) {
                message = ctx.getString(R.string.invalid_status_cannot_update);
            }else if(message.contains("Status updated as on the way.")) {
                message = ctx.getString(R.string.status_updated_as_on_the_way);
            }else if(message.contains("Status updated as arrived.")) {
                message = ctx.getString(R.string.status_updated_as_arrived);
            }else if(message.contains("Status updated as appointment completed.")) {
                message = ctx.getString(R.string.status_updated_as_appointment_completed);
            }else if(message.contains("You have already accepted another appointment for the same date and time.")) {
                message = ctx.getString(R.string.you_have_already_accepted_another_appointment_for_the_same_date_and_time);
            }else if(message.contains("Check your email.We 've sent you a link you can use to reset your password.")) {
                message = ctx.getString(R.string.check_your_email_we_ve_sent_you_a_link_you_can_use_to_reset_your_password);
            }else if(message.contains("Booking not found.")) {
                message = ctx.getString(R.string.booking_not_found);
            }else if(message.contains("Review updated !")) {
                message = ctx.getString(R.string.review_updated);
            }else if(message.contains("No one around you currently, please try after some time.")) {
                message = ctx.getString(R.string.no_one_around_you_currently_please_try_after_some_time);
            }else if(message.contains("No bookings for this month.")) {
                message = ctx.getString(R.string.no_bookings_for_this_month);
            }else if(message.contains("Email is not registered.")) {
                message = ctx.getString(R.string.email_is_not_registered);
            }else if(message.contains("Reset password instructions are sent to your registered mail, please follow them.")) {
                message = ctx.getString(R.string.reset_password_instructions_are_sent);
            }else if(message.contains("Unable to send email, please try after some time.")) {
                message = ctx.getString(R.string.unable_to_send_email);
            }else if(message.contains("Status updated.")) {
                message = ctx.getString(R.string.status_updated);
            }else if(message.contains("Sorry !this booking has now expired !Please be more active on the app to get good leads !")) {
                message = ctx.getString(R.string.this_booking_has_now_expired);
            }else if(message.contains("Session available.")) {
                message = ctx.getString(R.string.session_available);
            }else if(message.contains("Booking request cancelled !")) {
                message = ctx.getString(R.string.booking_request_cancelled);
            }else if(message.contains("Booking already completed !")) {
                message = ctx.getString(R.string.booking_already_completed);
            }else if(message.contains("The car id provided is not available currently.")) {
                message = ctx.getString(R.string.the_car_id_provided_is_not_available_currently);
            }else if(message.contains("Check car id once, seems unavailable in your company.")) {
                message = ctx.getString(R.string.check_car_id_once);
            }else if(message.contains("Thanks for the booking ! We will get the best possible cab and send you the booking details shortly !")) {
                message = ctx.getString(R.string.thanks_for_the_booking);
            }else if(message.contains("Your profile got rejected by our admin, please contact our support for further queries.")) {
                message = ctx.getString(R.string.your_profile_got_rejected_by_our_admin);
            }else if(message.contains("Thanks for your effort, we are not available in your city yet.")) {
                message = ctx.getString(R.string.thanks_for_your_effort);
            }else if(message.contains("Yes, we are available in this area.")) {
                message = ctx.getString(R.string.yes_we_are_available_in_this_area);
            }else if(message.contains("Driver cancelled this booking.")) {
                message = ctx.getString(R.string.driver_cancelled_this_booking);
            }else if(message.contains("Updated as Journey started.")) {
                message = ctx.getString(R.string.updated_as_Journey_started);
            }else if(message.contains("Payment done for the journey.")) {
                message = ctx.getString(R.string.payment_done_for_the_journey);
            }else if(message.contains("Dispute reported.")) {
                message = ctx.getString(R.string.dispute_reported);
            }else if(message.contains("Dispute reporting failed.")) {
                message = ctx.getString(R.string.dispute_reporting_failed);
            }else if(message.contains("Payment completed.")) {
                message = ctx.getString(R.string.payment_completed);
            }else if(message.contains("Details updated !")) {
                message = ctx.getString(R.string.details_updated);
            }else if(message.contains("Session updated !")) {
                message = ctx.getString(R.string.session_updated);
            }else if(message.contains("Session not found.")) {
                message = ctx.getString(R.string.session_not_found);
            }else if(message.contains("Please make sure job is started.")) {
                message = ctx.getString(R.string.please_make_sure_job_is_started);
            }else if(message.contains("Your company got rejected or suspended by our admin, please contact your company for further details.")) {
                message = ctx.getString(R.string.your_company_got_rejected);
            }else if(message.contains("The driver already accepted the booking.")) {
                message = ctx.getString(R.string.driver_already_accepted_the_booking);
            }else if(message.contains("Your account is been deactivated by our admin, please write an email to info@support.example to know more details.")) {
                message = ctx.getString(R.string.your_account_is_been_deactivated);
            }else if(message.contains("Final price is out of limit, please check once.")) {
                message = ctx.getString(R.string.final_price_is_out_of_limit);
            }else if(message.contains("You have been logged out of this mobile as you recently logged in from another mobile! If this was not you, please contact the Roadyo customer care immediately!")) {
                message = ctx.getString(R.string.You_have_been_logged_out_of_this_mobile);
            }else if(message.contains("No appointment available to update tip currently")) {
                message = ctx.getString(R.string.no_appointment_available_to_update_tip_currently);
            }else if(message.contains("Tip updated, thank you.")) {
                message = ctx.getString(R.string.tip_updated);
            }else if(message.contains("Referral code updated successfully")) {
                message = ctx.getString(R.string.referral_code_updated_successfully);
            }else if(message.contains("Coupon expired or not available currently")) {
                message = ctx.getString(R.string.coupon_expired_or_not_available_currently);
            }else if(message.contains("Valid coupon")) {
                message = ctx.getString(R.string.valid_coupon);
            }else if(message.contains("This appointment is not available or cancelled.")) {
                message = ctx.getString(R.string.this_appointment_is_not_available_or_cancelled);
            }else if(message.contains("Got the status.")) {
                message = ctx.getString(R.string.got_the_status);
            }else if(message.contains("Booking requested")) {
                message = ctx.getString(R.string.booking_requested);
            }else if(message.contains("Driver accepted")) {
                message = ctx.getString(R.string.driver_accepted);
            }else if(message.contains("You have cancelled")) {
                message = ctx.getString(R.string.you_have_cancelled);
            }else if(message.contains("Driver have cancelled")) {
                message = ctx.getString(R.string.driver_have_cancelled);
            }else if(message.contains("Driver is on the way")) {
                message = ctx.getString(R.string.driver_is_on_the_way);
            }else if(message.contains("Driver arrived")) {
                message = ctx.getString(R.string.driver_arrived);
            }else if(message.contains("Booking started")) {
                message = ctx.getString(R.string.booking_started);
            }else if(message.contains("Completed, Payment not done")) {
                message = ctx.getString(R.string.completed_payment_not_done);
            }else if(message.contains("Completed, Payment done")) {
                message = ctx.getString(R.string.completed_payment_done);
            }else if(message.contains("Booking expired")) {
                message = ctx.getString(R.string.booking_expired);
            }else if(message.contains("Status unavailable")) {
                message = ctx.getString(R.string.status_unavailable);
            }else if(message.contains("Driver cancelled the appointment on ")) {
                // keep the date that follows the prefix, only translate the prefix
                message = message.replace("Driver cancelled the appointment on ", ctx.getString(R.string.driver_cancelled_the_appointment));
            }else if(message.contains("Profile updated!")) {
                // "Profile updated!" with no space before "!" is a different literal from "Profile
                // updated !", and a contains test on one does not match the other. Both map to the
                // same profile_updated resource.
                message = ctx.getString(R.string.profile_updated);
            }else if(message.contains("Currently all our drivers are busy serving passengers, please try after some time.")) {
                message = ctx.getString(R.string.all_driver_busy);
            }else if(message.contains("Mandatory field missing.")) {
                message = ctx.getString(R.string.mandatory_field_missing);
            }else if(message.contains("Email already registered, choose other.")) {
                message = ctx.getString(R.string.email_or_mobile_already_registered);
            }else if(message.contains("Error occurred while processing your request.")) {
                message = ctx.getString(R.string.error_occurred_while_processing_your_request);
            }else if(message.contains("Device type not supported.")) {
                message = ctx.getString(R.string.device_type_not_supported);
            }else if(message.contains("Signup completed !")) {
                message = ctx.getString(R.string.signup_completed);
            }else if(message.contains("Session token expired, please login.")) {
                message = ctx.getString(R.string.session_token_expired_please_login);
            }else if(message.contains("Invalid token, please login or register.")) {
                message = ctx.getString(R.string.invalid_token_please_login_or_register);
            }else if(message.contains("The email or password you entered is incorrect.")) {
                message = ctx.getString(R.string.the_email_or_password_you_entered_is_incorrect);
            }else if(message.contains("Login completed !")) {
                message = ctx.getString(R.string.login_completed);
            }else if(message.contains("Your profile is still under review, contact our customer care or wait for them to contact you!")) {
                message = ctx.getString(R.string.your_profile_is_still_under_review);
            }else if(message.contains("Thank you for providing your details! We are not available")) {
                message = ctx.getString(R.string.thank_you_for_providing_your_details);
            }else if(message.contains("Thank you for providing your details! One of our agents")) {
                message = ctx.getString(R.string.thank_you_for_providing_your_details_One_of_our);
            }else if(message.contains("Multiple logins not supported !")) {
                message = ctx.getString(R.string.multiple_logins_not_supported);
            }else if(message.contains("Please accept terms and conditions.")) {
                message = ctx.getString(R.string.please_accept_terms_and_conditions);
            }else if(message.contains("Please accept pricing conditions.")) {
                message = ctx.getString(R.string.please_accept_pricing_conditions);
            }else if(message.contains("Stripe error messages")) {
                message = ctx.getString(R.string.stripe_error_messages);
            }else if(message.contains("Upload Completed !")) {
                message = ctx.getString(R.string.upload_completed);
            }else if(message.contains("Chunk size greater than 1 MB.")) {
                message = ctx.getString(R.string.chunk_size_greater_than_1mb);
            }else if(message.contains("Uploading failed.")) {
                message = ctx.getString(R.string.uploading_failed);
            }else if(message.contains("User not available.")) {
                message = ctx.getString(R.string.user_not_available);
            }else if(message.contains("Got the details !")) {
                message = ctx.getString(R.string.got_the_details);
            }else if(message.contains("Update failed.")) {
                message = ctx.getString(R.string.update_failed);
            }else if(message.contains("Updated !")) {
                message = ctx.getString(R.string.updated);
            }else if(message.contains("Seems email does not exist, please check once.")) {
                message = ctx.getString(R.string.seems_email_does_not_exist);
            }else if(message.contains("Please check the email once, it seems wrong.")) {
                message = ctx.getString(R.string.please_check_the_email_once);
            }else if(message.contains("Image type not supported.")) {
                message = ctx.getString(R.string.image_type_not_supported);
            }else if(message.contains("Got the reviews !")) {
                message = ctx.getString(R.string.got_the_reviews);
            }else if(message.contains("Reviews not available.")) {
                message = ctx.getString(R.string.reviews_not_available);
            }else if(message.contains("Logged out !")) {
                message = ctx.getString(R.string.logged_out);
            }else if(message.contains("No appointments on this date.")) {
                message = ctx.getString(R.string.no_appointments_on_this_date);
            }else if(message.contains("Got Bookings !")) {
                message = ctx.getString(R.string.got_bookings);
            }else if(message.contains("History not available.")) {
                message = ctx.getString(R.string.history_not_available);
            }else if(message.contains("Email is valid.")) {
                message = ctx.getString(R.string.email_is_valid);
            }else if(message.contains("Got the schedule !")) {
                message = ctx.getString(R.string.got_the_schedule);
            }else if(message.contains("Schedule unavailable.")) {
                message = ctx.getString(R.string.schedule_unavailable);
            }else if(message.contains("Driver unavailable.")) {
                message = ctx.getString(R.string.driver_unavailable);
            }else if(message.contains("Driver type unavailable.")) {
                message = ctx.getString(R.string.driver_type_unavailable);
            }else if(message.contains("Request submitted, you will get a confirmation message when driver responds!")) {
                message = ctx.getString(R.string.request_submitted);
            }else if(message.contains("Booking updated successfully !")) {
                message = ctx.getString(R.string.booking_updated_successfully);
            }else if(message.contains("Sorry, passenger have cancelled this appointment.")) {
                message = ctx.getString(R.string.sorry_passenger_have_cancelled_this_appointment);
            }else if(message.contains("Booking cancelled.")) {
                message = ctx.getString(R.string.booking_cancelled);
            }else if(message.contains("Booking cancelled, you will be charged for cancellation as the cancellation period is not with in the range.")) {
                message = ctx.getString(R.string.booking_cancelled_you_will);
            }else if(message.contains("You can not cancel an rejected appointment.")) {
                message = ctx.getString(R.string.you_can_not_cancel_an_rejected_appointment);
            }else if(message.contains("Zipcode available.")) {
                message = ctx.getString(R.string.zipcode_available);
            }else if(message.contains("We are not available in your area yet, Thank you.")) {
                message = ctx.getString(R.string.we_are_not_available_in_your_area_yet);
            }else if(message.contains("Email and zip code are available")) {
                message = ctx.getString(R.string.email_and_zip_code_are_available);
            }else if(message.contains("Booking date or time not found.")) {
                message = ctx.getString(R.string.booking_date_or_time_not_found);
            }else if(message.contains("Card added !")) {
                message = ctx.getString(R.string.card_added);
            }else if(message.contains("Cards not found.")) {
                message = ctx.getString(R.string.cards_not_found);
            }else if(message.contains("Cards found !")) {
                message = ctx.getString(R.string.cards_found);
            }else if(message.contains("This card is already added !")) {
                message = ctx.getString(R.string.this_card_is_already_added);
            }else if(message.contains("Profile updated !")) {
                message = ctx.getString(R.string.profile_updated);
            }else if(message.contains("Invalid status, cannot update.")) {
                message = ctx.getString(R.string.invalid_status_cannot_update);
            }else if(message.contains("Status updated as on the way.")) {
                message = ctx.getString(R.string.status_updated_as_on_the_way);
            }else if(message.contains("Status updated as arrived.")) {
                message = ctx.getString(R.string.status_updated_as_arrived);
            }else if(message.contains("Status updated as appointment completed.")) {
                message = ctx.getString(R.string.status_updated_as_appointment_completed);
            }else if(message.contains("You have already accepted another appointment for the same date and time.")) {
                message = ctx.getString(R.string.you_have_already_accepted_another_appointment_for_the_same_date_and_time);
            }else if(message.contains("Check your email.We 've sent you a link you can use to reset your password.")) {
                message = ctx.getString(R.string.check_your_email_we_ve_sent_you_a_link_you_can_use_to_reset_your_password);
            }else if(message.contains("Booking not found.")) {
                message = ctx.getString(R.string.booking_not_found);
            }else if(message.contains("Review updated !")) {
                message = ctx.getString(R.string.review_updated);
            }else if(message.contains("No one around you currently, please try after some time.")) {
                message = ctx.getString(R.string.no_one_around_you_currently_please_try_after_some_time);
            }else if(message.contains("No bookings for this month.")) {
                message = ctx.getString(R.string.no_bookings_for_this_month);
            }else if(message.contains("Email is not registered.")) {
                message = ctx.getString(R.string.email_is_not_registered);
            }else if(message.contains("Reset password instructions are sent to your registered mail, please follow them.")) {
                message = ctx.getString(R.string.reset_password_instructions_are_sent);
            }else if(message.contains("Unable to send email, please try after some time.")) {
                message = ctx.getString(R.string.unable_to_send_email);
            }else if(message.contains("Status updated.")) {
                message = ctx.getString(R.string.status_updated);
            }else if(message.contains("Sorry !this booking has now expired !Please be more active on the app to get good leads !")) {
                message = ctx.getString(R.string.this_booking_has_now_expired);
            }else if(message.contains("Session available.")) {
                message = ctx.getString(R.string.session_available);
            }else if(message.contains("Booking request cancelled !")) {
                message = ctx.getString(R.string.booking_request_cancelled);
            }else if(message.contains("Booking already completed !")) {
                message = ctx.getString(R.string.booking_already_completed);
            }else if(message.contains("The car id provided is not available currently.")) {
                message = ctx.getString(R.string.the_car_id_provided_is_not_available_currently);
            }else if(message.contains("Check car id once, seems unavailable in your company.")) {
                message = ctx.getString(R.string.check_car_id_once);
            }else if(message.contains("Thanks for the booking ! We will get the best possible cab and send you the booking details shortly !")) {
                message = ctx.getString(R.string.thanks_for_the_booking);
            }else if(message.contains("Your profile got rejected by our admin, please contact our support for further queries.")) {
                message = ctx.getString(R.string.your_profile_got_rejected_by_our_admin);
            }else if(message.contains("Thanks for your effort, we are not available in your city yet.")) {
                message = ctx.getString(R.string.thanks_for_your_effort);
            }else if(message.contains("Yes, we are available in this area.")) {
                message = ctx.getString(R.string.yes_we_are_available_in_this_area);
            }else if(message.contains("Driver cancelled this booking.")) {
                message = ctx.getString(R.string.driver_cancelled_this_booking);
            }else if(message.contains("Updated as Journey started.")) {
                message = ctx.getString(R.string.updated_as_Journey_started);
            }else if(message.contains("Payment done for the journey.")) {
                message = ctx.getString(R.string.payment_done_for_the_journey);
            }else if(message.contains("Dispute reported.")) {
                message = ctx.getString(R.string.dispute_reported);
            }else if(message.contains("Dispute reporting failed.")) {
                message = ctx.getString(R.string.dispute_reporting_failed);
            }else if(message.contains("Payment completed.")) {
                message = ctx.getString(R.string.payment_completed);
            }else if(message.contains("Details updated !")) {
                message = ctx.getString(R.string.details_updated);
            }else if(message.contains("Session updated !")) {
                message = ctx.getString(R.string.session_updated);
            }else if(message.contains("Session not found.")) {
                message = ctx.getString(R.string.session_not_found);
            }else if(message.contains("Please make sure job is started.")) {
                message = ctx.getString(R.string.please_make_sure_job_is_started);
            }else if(message.contains("Your company got rejected or suspended by our admin, please contact your company for further details.")) {
                message = ctx.getString(R.string.your_company_got_rejected);
            }else if(message.contains("The driver already accepted the booking.")) {
                message = ctx.getString(R.string.driver_already_accepted_the_booking);
            }else if(message.contains("Your account is been deactivated by our admin, please write an email to info@support.example to know more details.")) {
                message = ctx.getString(R.string.your_account_is_been_deactivated);
            }else if(message.contains("Final price is out of limit, please check once.")) {
                message = ctx.getString(R.string.final_price_is_out_of_limit);
            }else if(message.contains("You have been logged out of this mobile as you recently logged in from another mobile! If this was not you, please contact the Roadyo customer care immediately!")) {
                message = ctx.getString(R.string.You_have_been_logged_out_of_this_mobile);
            }else if(message.contains("No appointment available to update tip currently")) {
                message = ctx.getString(R.string.no_appointment_available_to_update_tip_currently);
            }else if(message.contains("Tip updated, thank you.")) {
                message = ctx.getString(R.string.tip_updated);
            }else if(message.contains("Referral code updated successfully")) {
                message = ctx.getString(R.string.referral_code_updated_successfully);
            }else if(message.contains("Coupon expired or not available currently")) {
                message = ctx.getString(R.string.coupon_expired_or_not_available_currently);
            }else if(message.contains("Valid coupon")) {
                message = ctx.getString(R.string.valid_coupon);
            }else if(message.contains("This appointment is not available or cancelled.")) {
                message = ctx.getString(R.string.this_appointment_is_not_available_or_cancelled);
            }else if(message.contains("Got the status.")) {
                message = ctx.getString(R.string.got_the_status);
            }
        }
        // The result is one of three things: a localized resource string, the input with its
        // prefix replaced, or the original argument (possibly null) when ctx was null or no phrase
        // matched.
        return message;
    }

    /**
     * Translates push notification text. The first three cases use regex templates that keep
     * variable parts such as names, dates and ids. The other cases either replace the whole text
     * with a resource or fill a template. Null ctx, null text or unknown text is returned
     * unchanged.
     */
    public static String getPushMessage(Context ctx, String pushMessage) {
        // Works on a local copy of the reference, so the parameter itself is never reassigned.
        String message = pushMessage;
        if ((ctx != null) && (message != null)) {
            // This check runs first. Any text containing "go:" anywhere takes this path, even if
            // it also contains a later phrase. In "go:(.*)", the dot does not match line
            // terminators, so the group runs from the first "go:" to the end of that line, and
            // text before "go:" is kept. For example, "Hi go:Sam" becomes "Hi " followed by the
            // template, with group 1 set to "Sam".
            if (message.contains("go:")) {
                message = getReplacedMessage(ctx, message, "go:(.*)", R.string.you_got_a_new_job_request_from);
            } else if (message.contains("New Job from")) {
                // Both groups are greedy. For "New Job from A for B for C", the first group takes
                // "A for B" and the second takes "C", because the regex backtracks only to the
                // last " for ". Any text before "New Job from" stays in the result.
                message = getReplacedMessage(ctx, message, "New Job from (.*) for (.*)", R.string.new_job_from_for);
            } else if(message.contains("Dispute reported for appointment dated")) {
                // The pattern captures six groups: two-digit, two-digit and four-digit date parts,
                // a two-digit hour and minute, then everything up to the fixed closing words. If
                // the date or time has another shape, nothing matches, replaceAll returns the
                // input unchanged, and the English text is shown.
                message = getReplacedMessage(ctx, message, "Dispute reported for appointment dated ([0-9]{2})-([0-9]{2})-([0-9]{4}) ([0-9]{2}):([0-9]{2}) (.*) on CabYo!", R.string.dispute_reported_for_appointment_dated);
            }  else {
                // The plain phrase checks run only after all three regex cases above have failed.
                if (message.contains("Passenger cancelled the appointment on")) {
                    // Unlike the prefix branch in getMessage, this replaces the whole text, so the
                    // date after "on" is lost.
                    message = ctx.getString(R.string.passenger_cancelled_the_appointment);
                } else if (message.contains("Driver cancelled the appointment on")) {
                    message = ctx.getString(R.string.driver_cancelled_the_appointment);
                } else if (message.contains("You don't have any coupon")) {
                    message = ctx.getString(R.string.you_dont_have_any_coupon);
                } else if (message.contains("You have received payment via card for booking id")) {
                    // There are seven capture groups: the booking id digits, three date parts,
                    // hour, minute, and two word characters. The final "." in the pattern is
                    // unescaped, so it matches any single character. The card and cash variants
                    // differ only in the payment word and the template resource.
                    message = getReplacedMessage(ctx, message, "You have received payment via card for booking id ([0-9]+) on ([0-9]{2})-([0-9]{2})-([0-9]{4}) ([0-9]{2}):([0-9]{2}) (\\w{2}).", R.string.you_have_received_payment_via_card_for_booking_id);
                } else if (message.contains("You have received payment via cash for booking id")) {
                    message = getReplacedMessage(ctx, message, "You have received payment via cash for booking id ([0-9]+) on ([0-9]{2})-([0-9]{2})-([0-9]{4}) ([0-9]{2}):([0-9]{2}) (\\w{2}).", R.string.you_have_received_payment_via_cash_for_booking_id);
                }
            }
        }
        // If none of the phrases appeared, the original push text, or null, is returned.
        return message;
    }

    /**
     * Compiles regrex, replaces every match in rawMessage with the localized template, and returns
     * the result. Group references such as $1 in the template are filled from each match. Any
     * exception, from the pattern, the resource lookup or the replacement, makes it return
     * rawMessage unchanged.
     */
    private static String getReplacedMessage(Context context, String rawMessage, String regrex, @StringRes int stringId) {
        String resultString = "";
        try {
            // The pattern is compiled on every call. An invalid regex throws
            // PatternSyntaxException, which the catch below handles.
            Pattern p = Pattern.compile(regrex);
            Matcher m = p.matcher(rawMessage);
            // The resource is looked up inside the try, so a lookup failure also falls back to the
            // raw text instead of propagating.
            String message = context.getString(stringId);
            // Matcher.replaceAll treats $n in the replacement as a group reference and a backslash
            // as an escape. A template naming a group higher than the pattern's count throws
            // IndexOutOfBoundsException, and a lone trailing $ throws IllegalArgumentException;
            // either way the raw text is returned. With no match, the input string comes back as
            // it is. For example, with "New Job from A for B" and a template using $1 and $2,
            // those references become "A" and "B".
            resultString = m.replaceAll(message);
        } catch (Exception ex) {
            // Falls back to the untranslated text, so a template that does not match its pattern
            // never turns into an empty message.
            resultString = rawMessage;
        }
        return resultString;
    }
}
