/*
 * Shows the driver and trip status panel for the passenger's current booking, and offers the
 * actions available during a ride. onResume takes the shared appointment from HomePageFragment.
 * For a trip on the road, updateUI fills in the driver details and status line and starts a
 * 10-second ticker. On each tick, updateDistance picks the leg that matches the appointment's
 * state and starts DistanceCalculatorService with its coordinates. The service answers through
 * local broadcasts, which mReceiver passes to onDistanceFound or onDistanceNotFound; these rewrite
 * the distance and ETA text and may give a single spoken and on-screen near-arrival alert. The
 * receiver and speech engine live from onResume to onPause, and the ticker lives until
 * onDestroyView.
 */
package com.lanmeren.appointment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmeren.BaseApp;
import com.lanmeren.R;
import com.lanmeren.ResideMenuActivity;
import com.lanmeren.backend.AuthParams;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.response.LiveBookingResponse;
import com.lanmeren.core.Appointment;
import com.lanmeren.core.Driver;
import com.lanmeren.core.OnAppointmentStatusChangeListener;
import com.lanmeren.core.Passenger;
import com.lanmeren.dialog.AlertDialogSupportFragment;
import com.lanmeren.dialog.ProgressSupportDialogFragment;
import com.lanmeren.utilities.Utility;
import com.lanmeren.utils.DistanceCalculatorService;
import com.lanmeren.utils.GoogleTextToSpeech;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class AppointmentFragment extends Fragment implements View.OnClickListener, OnAppointmentStatusChangeListener {
    /**
     * Log tag passed to Utility.printLog in the ticker's error handler and in onDistanceFound.
     */
    private String TAG = AppointmentFragment.class.getSimpleName();
    /**
     * Static, so its value is shared by every instance of this fragment. onDistanceFound clears it
     * after the first near-arrival alert, and while it stays false no further alert is shown.
     */
    public static boolean driverWillArrive = true;
    /**
     * Saved in onAttach. It is used for assets, system services, starting activities and toasts.
     */
    private Activity activity;
    private TextView driverDistance, driverTime;
    private TextView driverStatusView, nameView, carTypeView, plateNoView;
    private Button cancelTrip, contactUs, contactDriver, shareEta, arrowButton;
    private ImageView photoView;
    private RatingBar ratingBar;
    private TextToSpeech mspeech;
    private boolean isTTSAvailable = false;
    private RelativeLayout driverOptionView;
    /**
     * Two filters, one per broadcast action, both registered on the same receiver.
     */
    private IntentFilter distanceFound, distanceNotFound;
    private BroadcastReceiver mReceiver;
    private Appointment appointment;
    private LocalBroadcastManager mLocalBroadcastManager = null;
    private View popupLayout;
    private PopupWindow popupShare;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * The interval subscription that drives the periodic distance requests. It is stopped before a
     * new one is made and in onDestroyView.
     */
    private Subscription sendCalculateDistance;
    /**
     * Assigned inside showProgressDialog's runnable and dismissed by closeProgressDialog. It stays
     * null until the first cancel request.
     */
    private ProgressSupportDialogFragment progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        distanceFound = new IntentFilter(DistanceCalculatorService.DISTANCEFOUND);
        distanceNotFound = new IntentFilter(DistanceCalculatorService.DISTANCENOTFOUND);
        // Routes the service's broadcasts by action. A missing "meter" extra reads as 0, which
        // counts as under the 500 m threshold in onDistanceFound.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("DISTANCEFOUND")) {
                    String distance = intent.getStringExtra("distance");
                    String duration = intent.getStringExtra("duration");
                    long meter = intent.getLongExtra("meter", 0);
                    onDistanceFound(distance, duration, meter);
                } else if (intent.getAction().equals("DISTANCENOTFOUND")) {
                    onDistanceNotFound();
                }
            }
        };
        // A local broadcast manager delivers only within this app's process, so the service's
        // results never leave the app.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.on_appointment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        driverDistance = view.findViewById(R.id.driver_distance);
        driverTime = view.findViewById(R.id.driver_time);
        driverStatusView = view.findViewById(R.id.driver_status);
        driverOptionView = view.findViewById(R.id.driver_parent);
        shareEta = driverOptionView.findViewById(R.id.share_eta);
        contactDriver = driverOptionView.findViewById(R.id.contact_driver);
        cancelTrip = driverOptionView.findViewById(R.id.cancel_trip);
        contactUs = driverOptionView.findViewById(R.id.contact_us);
        photoView = view.findViewById(R.id.driver_profile_pic);
        nameView = view.findViewById(R.id.driver_name);
        ratingBar = view.findViewById(R.id.driver_rating);
        carTypeView = view.findViewById(R.id.driver_car_type);
        plateNoView = view.findViewById(R.id.driver_car_plate_no);
        arrowButton = view.findViewById(R.id.driver_arrow);
        // Both fonts are loaded from the assets each time the view is created. Only the name, car
        // type and plate views get them.
        Typeface roboto_regular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface roboto_condensed = Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Light.ttf");
        nameView.setTypeface(roboto_regular);
        carTypeView.setTypeface(roboto_condensed);
        plateNoView.setTypeface(roboto_condensed);
        // Configures the global ImageLoader singleton before imageLoader reads it, so setPhoto
        // always works against an initialised loader.
        initImageLoader();
        imageLoader = ImageLoader.getInstance();
        // The same border drawable stands in while loading, for an empty URI and on failure.
        // Images are cached in memory and on disk, and the rounded displayer is built with a
        // radius of 0.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.driver_image_border)
                .showImageForEmptyUri(R.drawable.driver_image_border).showImageOnFail(R.drawable.driver_image_border)
                .cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
        shareEta.setOnClickListener(this);
        contactDriver.setOnClickListener(this);
        cancelTrip.setOnClickListener(this);
        contactUs.setOnClickListener(this);
        // A tap on the panel's own background hides it; see the driver_parent branch in onClick.
        driverOptionView.setOnClickListener(this);
        arrowButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so distance results only update a resumed
        // fragment. One unregister call removes the receiver for both filters.
        mLocalBroadcastManager.registerReceiver(mReceiver, distanceFound);
        mLocalBroadcastManager.registerReceiver(mReceiver, distanceNotFound);
        // Rebuilds the speech engine after onPause has shut it down and set it to null.
        createTextToSpeechIfNeed();
        // Reread on every resume, so the panel follows the appointment currently stored on
        // HomePageFragment. If it is null, nothing is drawn and no ticker starts.
        appointment = HomePageFragment.appointment;
        if (appointment != null)
            updateUI(appointment);
    }

    @Override
    public void onPause() {
        super.onPause();
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        if (mspeech != null) {
            mspeech.stop();
            mspeech.shutdown();
            // onResume builds a new engine.
            mspeech = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sendCalculateDistance != null)
            sendCalculateDistance.unsubscribe();
    }

    private void createTextToSpeechIfNeed() {
        if (mspeech == null) {
            // Initialisation is asynchronous. isTTSAvailable stays false until onInit reports
            // SUCCESS, and speech() stays silent until then.
            mspeech = new GoogleTextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    isTTSAvailable = status == TextToSpeech.SUCCESS ? true : false;
                }
            });
            // Asks for Chinese speech as soon as the engine object exists.
            mspeech.setLanguage(Locale.CHINESE);
        }

    }

    /**
     * QUEUE_FLUSH drops anything still queued, so only the latest announcement is spoken. Nothing
     * happens if the engine is absent or failed to start.
     */
    private void speech(String text) {
        if (mspeech != null && isTTSAvailable)
            mspeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Hides the option panel first, so a refresh never leaves it open. Only an appointment on the
     * road updates the driver views and status and starts the ticker; for any other state the
     * views keep their previous content.
     */
    public void updateUI(final Appointment appointment) {
        if (driverOptionView.getVisibility() == View.VISIBLE)
            driverOptionView.setVisibility(View.GONE);
        final Driver driver = appointment.getDriver();
        if (appointment.isOnRoad()) {
            updateDriverInfoView(appointment.getDriver());
            updateStatusBar(appointment, driver);
            // The first tick comes after 10000 ms, not at once, so the distance and ETA text stay
            // unchanged for the first 10 s. Later ticks follow at 20 s, 30 s and so on, and each
            // one starts the distance service again.
            Observable<Long> calculateDistance = Observable.interval(10000, TimeUnit.MILLISECONDS);
            // The subscription is kept in a field so onDestroyView can stop the ticks. An earlier
            // one from a previous resume or status change is stopped first.
            if (sendCalculateDistance != null)
                sendCalculateDistance.unsubscribe();
            sendCalculateDistance = calculateDistance.
                    subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            updateDistance(appointment, driver);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors are only logged, and an error ends the subscription, so
                            // distance updates stop until updateUI runs again.
                            Utility.printLog(TAG, "error=" + throwable.getMessage());
                        }
                    });
        }
    }

    /**
     * Picks the leg to measure from the appointment's state. On the way, it measures from the
     * driver to the pickup point; after arrival and after the trip begins, it measures from pickup
     * to drop-off. If none of these states holds, no request is sent for that tick. The driver is
     * the object captured when updateUI ran.
     */
    public void updateDistance(final Appointment appointment, Driver driver) {
        if (appointment.isDriverOnTheWay())
            onDriverOnTheWay(driver);
        else if (appointment.isDriverOnArrived())
            onDriverArrived(driver);
        else if (appointment.isTripBegin()) {
            onDriverStartedJourney(driver);
        }
    }

    /**
     * statusText stays empty when none of the three states matches. The result has the form
     * "<status> <plate label>:<plate number>".
     */
    public void updateStatusBar(Appointment appointment, Driver driver) {
        String statusText = "";
        if (appointment.isDriverOnTheWay())
            statusText = getString(R.string.driver_on_the_way);
        else if (appointment.isDriverOnArrived())
            statusText = getString(R.string.dirver_reached);
        else if (appointment.isTripBegin()) {
            statusText = getString(R.string.journey_started);
            // Once the trip has begun, the cancel button is hidden but keeps its layout space. No
            // branch here makes it visible again.
            cancelTrip.setVisibility(View.INVISIBLE);
        }
        driverStatusView.setText(String.format("%s %s:%s", statusText, getString(R.string.plate_no), driver.getPlateNo()));
    }

    private void updateDriverInfoView(Driver driver) {
        nameView.setText(driver.getName());
        // A picture value that is null, the literal text "null" in any case, or empty falls back
        // to the launcher icon through setPhoto(null).
        if (driver.getPic() != null && !driver.getPic().equalsIgnoreCase("null") && !driver.getPic().equalsIgnoreCase("")) {
            setPhoto(driver.getPic());
        } else {
            setPhoto(null);
        }
        // The rating arrives as a string and is parsed with Float.parseFloat. A non-numeric value
        // throws NumberFormatException.
        if (driver.getRating() != null)
            ratingBar.setRating(Float.parseFloat(driver.getRating()));
        carTypeView.setText(driver.getModel());
        plateNoView.setText(driver.getPlateNo());
    }

    private void initImageLoader() {
        // getMemoryClass gives the per-app heap limit in megabytes, and an eighth of it is used
        // for the memory cache. For example, a memory class of 64 gives 64 / 8 = 8, so 8 × 1024 ×
        // 1024 = 8388608 bytes, and the FIFO cache is capped at 8388608 − 1000000 = 7388608 bytes.
        // Devices below ECLAIR get 2 MiB.
        int memoryCacheSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            final int memClass = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            memoryCacheSize = (memClass / 8) * 1024 * 1024;
        } else memoryCacheSize = 1024 * 1024 * 2;
        // Five loader threads at priority MIN_PRIORITY + 2 (3). LIFO order loads the newest
        // request first. Only one decoded size per URI is kept in memory, and disk cache files are
        // named by the MD5 hash of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
                .threadPoolSize(5)
                .threadPriority(Thread.MIN_PRIORITY + 2)
                .memoryCacheSize(memoryCacheSize)
                .memoryCache(new FIFOLimitedMemoryCache(memoryCacheSize - 1000000))
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * A null URI shows the launcher icon straight away. Otherwise the image loads asynchronously,
     * and when it completes the loaded bitmap is set on photoView directly.
     */
    public void setPhoto(@Nullable String uri) {
        if (uri != null) {
            imageLoader.displayImage(uri, photoView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    photoView.setImageBitmap((loadedImage));
                }
            });
        } else
            photoView.setImageResource(R.drawable.ic_launcher_main);
    }

    /**
     * A new full-screen popup is inflated on every share tap. Its four buttons report to this
     * fragment's onClick, and the focusable flag lets it take key and outside-touch events. The
     * caller must show it; see the share_eta branch.
     */
    private void showPopupForShare() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupLayout = inflater.inflate(R.layout.popup_share_new, null);
        Button messageShare, whatsAppShare, emailShare, cancelShare;
        messageShare = popupLayout.findViewById(R.id.message_share);
        whatsAppShare = popupLayout.findViewById(R.id.whatsapp_share);
        emailShare = popupLayout.findViewById(R.id.email_share);
        cancelShare = popupLayout.findViewById(R.id.cancel_share);
        messageShare.setOnClickListener(this);
        whatsAppShare.setOnClickListener(this);
        emailShare.setOnClickListener(this);
        cancelShare.setOnClickListener(this);
        popupShare = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    /**
     * The dismissal is run through the host's safeCommit. The cast requires the host to be a
     * ResideMenuActivity, or a ClassCastException is thrown.
     */
    private void closeProgressDialog() {
        ((ResideMenuActivity) getActivity()).safeCommit(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Each call creates a new dialog and replaces the field, so closeProgressDialog only dismisses
     * the most recent one.
     */
    private void showProgressDialog(@StringRes final int messageRes, final boolean cancelable) {
        ((ResideMenuActivity) getActivity()).safeCommit(new Runnable() {
            @Override
            public void run() {
                progressDialog = ProgressSupportDialogFragment.newInstance(messageRes);
                progressDialog.setCancelable(cancelable);
                progressDialog.show(getFragmentManager(), ProgressSupportDialogFragment.class.getSimpleName());
            }
        });
    }

    /**
     * Sends the passenger's token and device id, plus the appointment date and the driver's email,
     * to identify the booking. Because the dialog is cancelable, the user can close it while the
     * request is still running.
     */
    private void cancelAppointment() {
        showProgressDialog(R.string.cancelling_trip, true);
        Passenger passenger = BaseApp.getPassenger();
        AuthParams params = new AuthParams(passenger.getBackendToken(), passenger.getDeviceId());
        params.add("ent_appnt_dt", appointment.getDate());
        params.add("ent_dri_email", appointment.getDriver().getEmail());
        Backend.cancelAppointment(params, new Response.Listener<LiveBookingResponse>() {
            @Override
            public void onResponse(LiveBookingResponse response) {
                // After any server reply, success or refusal, the progress dialog closes and the
                // main activity restarts.
                closeProgressDialog();
                // A refused cancel keeps the trip, which the main screen then restores.
                if (response.success()) passenger.setCurrentAppointment(null);
                Intent i = new Intent(activity, ResideMenuActivity.class);
                // CLEAR_TASK with NEW_TASK removes every activity in the task and starts
                // ResideMenuActivity as the new root, so this screen cannot be reached with Back.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                // Network or server failures leave the trip and screen as they are, and only show
                // an alert.
                Utility.ShowAlert(getResources().getString(R.string.server_error), activity);
            }
        });
    }

    //---Sending mail function---
    public void sendTrackTrip() {
        // Writes the launcher icon to a fresh file in the image directory, then opens an email
        // chooser with the track-my-journey text, the share link and that file attached.
        File sdCardPath = Utility.getSdCardPath();
        Log.i("SD CARD PATH!!", "" + sdCardPath);
        File _picDir = new File(sdCardPath, getResources().getString(R.string.imagedire));
        // Empties the image directory first, so the attachment is always the file written just
        // below.
        Utility.deleteNon_EmptyDir(_picDir);
        File imageFile = Utility.createFile(getResources().getString(R.string.imagedire), getResources()
                .getString(R.string.imagefilename)
                + "_twit.jpg");
        Bitmap bm = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher_main);
        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // When the file could not be opened, the mail goes without the image written.
        if (outStream != null) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            try {
                outStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The message text and the share link are separated by a newline.
        String smsBody = getString(R.string.track_my_journey) + "\n" + appointment.getShareLink();
        // The recipient list is an empty string, so the user fills in the address in the mail app.
        String mail = "";
        Uri uri = Uri.fromFile(new File(imageFile.getAbsolutePath()));
        Intent email = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email.
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        email.putExtra(Intent.EXTRA_STREAM, uri);
        email.putExtra(Intent.EXTRA_EMAIL, mail);
        email.putExtra(Intent.EXTRA_TEXT, smsBody);
        startActivity(Intent.createChooser(email, getString(R.string.choose_an_email_client)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.driver_arrow) {
            driverOptionView.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.share_eta) {
            driverOptionView.setVisibility(View.GONE);
            showPopupForShare();
            // The popup fills the screen and is centred, anchored on its own layout view.
            popupShare.showAtLocation(popupLayout, Gravity.CENTER, 0, 0);
        } else if (v.getId() == R.id.contact_us) {
            driverOptionView.setVisibility(View.GONE);
            Intent call_phone = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with the number filled in, so it needs no call
            // permission.
            call_phone.setData(Uri.parse("tel:" + "0200000000"));
            activity.startActivity(call_phone);
        } else if (v.getId() == R.id.contact_driver) {
            driverOptionView.setVisibility(View.GONE);
            Driver driver = appointment.getDriver();
            Utility.printLog("phone num=" + driver.getMobileNumber());
            if (driver.getMobileNumber() != null) {
                // ACTION_CALL places the call straight away and needs the CALL_PHONE permission.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + driver.getMobileNumber()));
                activity.startActivity(callIntent);
            } else {
                Toast.makeText(activity, getResources().getString(R.string.driver_phone_num_not_available), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.cancel_trip) {
            driverOptionView.setVisibility(View.GONE);
            cancelAppointment();
        } else if (v.getId() == R.id.message_share) {
            popupShare.dismiss();
            // The "sms:" URI with an sms_body extra opens a messaging app with the text ready to
            // send and no recipient.
            String smsBody = getString(R.string.track_my_journey) + "\n" + appointment.getShareLink();
            Intent intentsms = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("sms:"));
            intentsms.putExtra("sms_body", smsBody);
            startActivity(intentsms);
        } else if (v.getId() == R.id.whatsapp_share) {
            popupShare.dismiss();
            PackageManager pm = getActivity().getPackageManager();
            try {
                // Unlike the SMS and email text, this joins the message and the link with no
                // separator.
                String smsBody = getString(R.string.track_my_journey) + appointment.getShareLink();
                Intent waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.setType("text/plain");
                // throws NameNotFoundException when WhatsApp is not installed
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                // Setting the package limits the send intent to that one app, so the chooser only
                // lists it.
                waIntent.setPackage("com.whatsapp");
                waIntent.putExtra(Intent.EXTRA_TEXT, smsBody);
                startActivity(Intent.createChooser(waIntent, "Share with"));
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (v.getId() == R.id.email_share) {
            popupShare.dismiss();
            sendTrackTrip();
        } else if (v.getId() == R.id.cancel_share) {
            popupShare.dismiss();
        } else if (v.getId() == R.id.driver_parent) {
            driverOptionView.setVisibility(View.GONE);
        }
    }

    /**
     * Always updates both text views, then gives the near-arrival alert at most once while
     * driverWillArrive is true. For example, a driver on the way at meter 420 gets speech and a
     * dialog, and the flag is cleared. At meter 620, or after arrival, only the text changes.
     */
    public void onDistanceFound(String distance, String duration, long meter) {
        driverDistance.setText(String.format("%s%s", getResources().getString(R.string.dist), distance));
        driverTime.setText(String.format("%s%s", getResources().getString(R.string.eta), duration));
        if (appointment.isDriverOnTheWay() && meter < 500 && driverWillArrive) {
            speech(getString(R.string.driver_will_arrive_your_pickup_location_soon));
            AlertDialogSupportFragment dialog = AlertDialogSupportFragment.newInstance(R.string.message, R.string
                    .driver_will_arrive_your_pickup_location_soon, null);
            dialog.show(getFragmentManager(), AlertDialogSupportFragment.class.getSimpleName());
            driverWillArrive = false;
        }
        Utility.printLog(TAG, "checkDistance", distance);
    }

    public void onDistanceNotFound() {
        // Shows fixed zero values, "0.0m" and "0min", when the service reports no result.
        driverDistance.setText(String.format("%s%sm", getResources().getString(R.string.dist), 0.0));
        driverTime.setText(String.format(Locale.getDefault(), "%s%dmin", getResources().getString(R.string.eta), 0));
    }

    @Override
    public void onDriverOnTheWay(Driver driver) {
        // Measures from the driver's reported position to the pickup point. All four coordinates
        // are passed as strings.
        distanceCalculator(driver.getLat(),
                driver.getLng(), String.valueOf(appointment.getPickupLat()),
                String.valueOf(appointment.getPickupLng()));
    }

    @Override
    public void onDriverArrived(Driver driver) {
        // Uses the same pickup-to-drop-off leg as onDriverStartedJourney, so the shown distance
        // covers the whole trip rather than the driver's position.
        distanceCalculator(String.valueOf(appointment.getPickupLat()),
                String.valueOf(appointment.getPickupLng()),
                String.valueOf(appointment.getDropOffLat()),
                String.valueOf(appointment.getDropOffLng()));
    }

    @Override
    public void onDriverStartedJourney(Driver driver) {
        distanceCalculator(String.valueOf(appointment.getPickupLat()),
                String.valueOf(appointment.getPickupLng()),
                String.valueOf(appointment.getDropOffLat()),
                String.valueOf(appointment.getDropOffLng()));
    }

    @Override
    public void onDriverSendInvoice() {

    }

    @Override
    public void onDriverCancelledRequest() {

    }

    @Override
    public void onDriverUpdateLocation(Driver driver) {

    }

    /**
     * Packs the four coordinates under fixed keys and starts DistanceCalculatorService on the
     * application context. Results come back only as the DISTANCEFOUND or DISTANCENOTFOUND
     * broadcasts that mReceiver handles.
     */
    public void distanceCalculator(String driverLat, String driverLng, String desLat, String desLng) {
        Intent i = new Intent(getActivity().getApplicationContext(),
                DistanceCalculatorService.class);
        Bundle bundle = new Bundle();
        bundle.putString("driverLat", driverLat);
        bundle.putString("driverLng", driverLng);
        bundle.putString("desLat", desLat);
        bundle.putString("desLng", desLng);
        i.putExtras(bundle);
        getActivity().startService(i);
    }
}
