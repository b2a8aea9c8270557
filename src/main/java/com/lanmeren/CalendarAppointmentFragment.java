/*
 * Shows a month calendar above a list of appointments, and fetches the shown month's appointments
 * from the backend when onChangeMonth runs. onChangeMonth records the zero-padded month and year
 * and calls BackgroundAppointmentMonthChange_Volley. Its response handler stores the response,
 * colors each appointment day blue and fills rowItems with the month's appointments. onSelectDate
 * then narrows rowItems to the tapped day using the stored response, or pages the calendar when
 * the tap falls outside the shown month. Tapping a row with status code 9, 4 or 5 opens an invoice
 * screen.
 */
package com.lanmeren;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmeren.backend.AuthParams;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.model.AppointmentDetail;
import com.lanmeren.backend.model.AppointmentList;
import com.lanmeren.backend.response.AppointmentResponse;
import com.lanmeren.core.Passenger;
import com.lanmeren.dialog.AlertDialogFragment;
import com.lanmeren.dialog.AlertDialogSupportFragment;
import com.lanmeren.utilities.Utility;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarAppointmentFragment extends Fragment implements AdapterView.OnItemClickListener{


	private CaldroidFragment caldroidFragment;
	private HistoryViewAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter is
	 * notified after each change instead of getting a new list.
	 */
	private List<AppointmentDetail> rowItems = new ArrayList<>();
	/**
	 * old_pressed_date is the last tapped day, whose highlight is undone on the next tap;
	 * new_pressed_date is the same day, reset to white by onChangeMonth.
	 */
	private Date old_pressed_date, new_pressed_date;
	/**
	 * Last backend response, reused by onSelectDate to list one day's appointments without a new
	 * request.
	 */
	private AppointmentResponse response;
	private ListView listView;
	/**
	 * Days that have appointments in the current response; decides whether a previously tapped day
	 * goes back to blue or to white.
	 */
	private ArrayList<Date> appointment_dates;
	private View view;
	private ProgressDialog progressDialog;
	/**
	 * Two-digit month (for example "03") and the year of the month the calendar shows, both set in
	 * onChangeMonth.
	 */
	private String displaying_month, displaying_year;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The view field can outlive an earlier onCreateView, so the old view is detached from its
		// parent before a new one is inflated.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		try {
			view = inflater.inflate(R.layout.appointment, container, false);
		} catch (InflateException e) {
			Log.e("", "onCreateView  InflateException " + e);
		}
		
		appointment_dates = new ArrayList<Date>();
		
		// Must run before addHeaderView and setAdapter below, since it assigns listView and
		// adapter.
		initializeVariables(view);
		
		caldroidFragment = new CaldroidFragment();
		// On recreation Caldroid restores its own month and selection from the saved bundle under
		// this key.
		if (savedInstanceState != null) {
			caldroidFragment.restoreStatesFromKey(savedInstanceState,
					"CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH is zero-based while Caldroid takes 1 to 12, so January (0) is passed
			// as 1.
			args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
			args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
			args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
			args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
			DateTime now = DateTime.now(TimeZone.getDefault());
			// date4j month and day are 1-based and not zero-padded here, so month 3, day 5 gives
			// the year followed by "-3-5".
			String selctedDate = now.getYear() + "-" + now.getMonth() + "-" + now.getDay();
			args.putStringArrayList("selectedDates", new ArrayList<String>(Collections.singletonList(selctedDate)));
			caldroidFragment.setArguments(args);
		}
		
		// Inflate the header view without attaching it to a view group, passing null as root view
				View header= inflater.inflate(R.layout.calender_appointment, null);
				// The header is added as not selectable, so taps reach only appointment rows.
				// ListView wraps the adapter set below, so getItemAtPosition in onItemClick still
				// maps positions past the header to rowItems.
				listView.addHeaderView(header, null, false);

		
		final FragmentTransaction t = getFragmentManager().beginTransaction();
		t.replace(R.id.cal_appointment_relative, caldroidFragment);
		t.commit();
		
		listView.setAdapter(adapter);
		
		final CaldroidListener listner = new CaldroidListener() {
			
			@Override
			public void onSelectDate(Date date, View view) {
				
				// Restores the previous tap's colors: blue with white text if it is an appointment
				// day, otherwise white with black text.
				if (old_pressed_date != null) {
					if (appointment_dates
							.contains(old_pressed_date)) {
						caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.blue), old_pressed_date);
						caldroidFragment.setTextColorForDate(R.color.white, old_pressed_date);
					} else {
						caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.white), old_pressed_date);
						caldroidFragment.setTextColorForDate(R.color.black, old_pressed_date);
					}
				}
				// Both fields are set so that onChangeMonth can clear this red highlight when the
				// month changes.
				old_pressed_date = new_pressed_date = date;
				caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.red), date);
				caldroidFragment.setTextColorForDate(R.color.white, date);

				// refreshView is needed for the color changes above to appear.
				caldroidFragment.refreshView();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				String selectedDate = formatter.format(date);
				
				Log.i("","Selected Date "+selectedDate);
				
				rowItems.clear();

				
				// Only the "MM" part is used, for comparison with displaying_month; both are
				// two-digit strings, so "03" matches "03".
				SimpleDateFormat newFormatter = new SimpleDateFormat("dd MM", Locale.US);
				String[] dateInformationArr = newFormatter.format(date).split(" ");
				
				// The grid shows six weeks, so a tap can land on a day of a neighbouring month;
				// that pages the calendar instead of listing appointments.
				if (dateInformationArr[1].equals(displaying_month)) {
					if (response != null && response.getAppointments() != null) {
						for (int i = 0; i < response.getAppointments().size(); i++) {
							AppointmentList appointmentList = response.getAppointments().get(i);
							// Response dates are compared as "yyyy-MM-dd" strings, and each
							// matching group's appointments go into the just-cleared rowItems, so
							// the list shows only that day.
							if (selectedDate.equals(appointmentList.getDate())) {
								setupItems(appointmentList);
							}
						}
						adapter.notifyDataSetChanged();
					}
					else {
						// rowItems is already cleared here, so the list ends up empty apart from
						// the header.
						Toast.makeText(getActivity(), getResources().getString(R.string.no_bookings_for_day), Toast.LENGTH_SHORT).show();
					}
					
					
				} else {
					Date firstDayOfMonth = null;
					// Builds the first day of the shown month, for example "01-03-" plus the year
					// for month "03", to decide whether the tapped day lies before it (go back) or
					// after it (go forward).
					String date_string = "01-"+displaying_month+"-"+displaying_year;
					try {
						firstDayOfMonth = CalendarHelper.getDateFromString(date_string, "dd-MM-yyyy");
						
					} catch (ParseException e) {
						e.printStackTrace();;
					}
					if (date.before(firstDayOfMonth)) {
						caldroidFragment.prevMonth();
					} else {
						caldroidFragment.nextMonth();
					}
				}
			}
			
			@Override
			public void onChangeMonth(int month, int year) {
				
				Log.i("","INSIDE onChangeMonth");
				
				// Clears the tapped-day highlight before the new month loads; old_pressed_date
				// keeps its value, so the next tap also resets that day's colors.
				if (new_pressed_date != null) {
					caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.white), new_pressed_date);
					caldroidFragment.setTextColorForDate(R.color.black, new_pressed_date);
					caldroidFragment.refreshView();
				}
				
				
				
				
				
				
				// Pads single-digit months, so 3 becomes "03". The request date then reads year +
				// "-03", and onSelectDate's "MM" comparison matches.
				String appt_month = ""+month;
				if (appt_month.length() == 1) {
					appt_month = "0"+appt_month;
				}
				displaying_month = appt_month;
				displaying_year = ""+year;

				BackgroundAppointmentMonthChange_Volley(year+"-"+appt_month);

			}
			
			@Override
			public void onCaldroidViewCreated() {
				Log.i("","INSIDE onCaldroidViewCreated");
				if (caldroidFragment.getLeftArrowButton() != null) {
			}

			}
		};
		
		// Setup listener
		caldroidFragment.setCaldroidListener(listner);
		
		return view;
	}
	
	/**
	 * Routes list clicks to this fragment and builds the adapter over rowItems, the same list
	 * instance that later updates change.
	 */
	private void initializeVariables(View view) {
		listView = view.findViewById(R.id.list_appointment);
		listView.setOnItemClickListener(this);
		adapter = new HistoryViewAdapter(getActivity(), R.layout.appointment_list_row, rowItems);
	}
	
	/**
	 * Shows a non-cancelable progress dialog and requests the appointment history for appt_date
	 * ("yyyy-MM"). The request sends the passenger's token, device id and email. Both listeners
	 * dismiss the dialog. Success rebuilds the month's data; failure shows a server-error toast.
	 */
	private void BackgroundAppointmentMonthChange_Volley(String appt_date) {
		progressDialog=Utility.GetProcessDialog(getActivity());
		progressDialog.setCancelable(false);
		if(progressDialog!=null)
		{
			progressDialog.show();
		}

		Response.Listener<AppointmentResponse> listener = new Response.Listener<AppointmentResponse>() {

			@Override
			public void onResponse(AppointmentResponse childResponse) {
				if(progressDialog!=null)
				{
					progressDialog.dismiss();
					progressDialog=null;
				}
				Utility.printLog("Appointments Response: " + childResponse);
				fetchData(childResponse);
			}

			private void fetchData(AppointmentResponse childResponse) {
				try {
					// Stored even when the response is unsuccessful, because onSelectDate reads it
					// later.
					response = childResponse;

					// Cleared before the null check, so a null response leaves no day counted as
					// an appointment day.
					appointment_dates.clear();
					AlertDialogSupportFragment alertDialogFragment = null;

					if (response == null) {
						alertDialogFragment = AlertDialogSupportFragment.newInstance(R.string.error, R.string.server_error, null);
						alertDialogFragment.setCancelable(false);
						alertDialogFragment.show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
						return;
					}

					rowItems.clear();

					// For every date group, each appointment is added to rowItems, and its date is
					// colored blue and added to appointment_dates. A date with three appointments
					// is therefore parsed and added three times.
					if(response.success()){
						for (int i = 0; i < response.getAppointments().size(); i++) {
							AppointmentList appointmentList = response.getAppointments().get(i);

							setupItems(appointmentList, new OnSetupItemListener() {
								@Override
								public void onSetupItem(String date) {
									Date app_Date = null;
									try {
										app_Date = CalendarHelper.getDateFromString(date, "yyyy-MM-dd");
										caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.blue), app_Date);
										caldroidFragment.setTextColorForDate(R.color.white, app_Date);
										appointment_dates.add(app_Date);
									} catch (ParseException e) {
										e.printStackTrace();
									}

								}
							});
						}
						caldroidFragment.refreshView();
					}
					else {
						Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e){
					// Any exception raised while handling the response ends in a generic error
					// alert.
					Utility.ShowAlert(getString(R.string.error_message), getActivity());
				}
			}

		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(progressDialog!=null)
				{
					progressDialog.dismiss();
					progressDialog=null;
				}
				Utility.printLog("Appointments Response:ERROR");
				Toast.makeText(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
			}
		};

		Passenger passenger = BaseApp.getPassenger();
		AuthParams params = new AuthParams(passenger.getBackendToken(), passenger.getDeviceId());
		params.add("ent_email", passenger.getEmail());
		params.add("ent_appnt_dt", appt_date);

		Backend.getAppointmentHistory(params, listener, errorListener);
	}

	/**
	 * Used by onSelectDate, which fills the list without changing calendar colors.
	 */
	private void setupItems(AppointmentList appointmentList) {
		setupItems(appointmentList, null);
	}

	/**
	 * Appends each appointment of the group to rowItems and calls the listener once per
	 * appointment with the group's date. Callers clear rowItems first.
	 */
	private void setupItems(AppointmentList appointmentList, OnSetupItemListener onSetupItemListener){
		for (int j = 0; j < appointmentList.getAppt().size(); j++) {
			AppointmentDetail appointmentDetail = appointmentList.getAppt().get(j);
			if(onSetupItemListener != null) {
				onSetupItemListener.onSetupItem(appointmentList.getDate());
			}
			rowItems.add(appointmentDetail);
		}
	}

	/**
	 * Callback through which the month load colors appointment days while items are added.
	 */
	private interface OnSetupItemListener {
		void onSetupItem(String date);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

		AppointmentDetail rowItem = (AppointmentDetail) parent
				.getItemAtPosition(position);

		// A cancelled payment only shows the status text. A paid appointment opens
		// InvoicePaymentDone; otherwise InvoicePaymentNotDone opens. Both screens get the
		// appointment date and email.
		if (rowItem.getStatCode() != null) {
			if (rowItem.getStatCode().equals("9") || rowItem.getStatCode().equals("4")
					|| rowItem.getStatCode().equals("5")) {
				if (rowItem.isPayCanceled()) {
					Utility.ShowAlert(rowItem.getStatus(), getActivity());
				} else if (rowItem.isPayDone()) {
					Intent new_intent = new Intent(getActivity(), InvoicePaymentDone.class);
					new_intent.putExtra("apt_date", rowItem.getApntDt());
					new_intent.putExtra("apt_email", rowItem.getEmail());
					startActivity(new_intent);
				} else {
					Intent new_intent = new Intent(getActivity(), InvoicePaymentNotDone.class);
					new_intent.putExtra("apt_date", rowItem.getApntDt());
					new_intent.putExtra("apt_email", rowItem.getEmail());
					startActivity(new_intent);
				}
			}
		}
	}
}
