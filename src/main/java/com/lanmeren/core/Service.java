/*
 * Holds one ride service type with its fares as strings, its booking-mode flags, its accepted
 * payments and the drivers available for it, and carries it between Android components as a
 * Parcelable. The static from method turns a socket message into a list of these. It pairs each
 * type with its driver group through getAllDrivers and getSameTypeGroupIndex, which first tries
 * the group at the same position and then scans. Equality and hashing use only the id, which
 * Services relies on when comparing collections. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.lanmeren.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.lanmeren.backend.model.ServicePaymentType;
import com.lanmeren.socket.AvailableDrivers;

import java.util.ArrayList;

public class Service implements Parcelable {
	private String id;
	private String name;
	private String desc;
	private String minFare;
	private String baseFare;
	private String pricePerMin;
	private String pricePerKm;
	private String maxSize;
	/**
	 * The first entry is what getNearestDriver returns; from and the parcel constructor both
	 * always set a list here.
	 */
	private ArrayList<AvailableDriver> availableDrivers;
	private boolean isCharteredNow;
	private boolean isCharteredLater;
	private boolean isMeteredNow;
	private boolean isMeteredLater;
	private boolean isEstimatedNow;
	private boolean isEstimatedLatter;
	private ServicePaymentType acceptedPayments;


	/**
	 * <pre>
	 *  - 1 : payment type credit card </pre>
	 */
	public static final int PAYMENT_TYPE_CREDIT_CARD = 1;
	/**
	 * <pre> - 2 : payment type cash </pre>
	 */
	public static final int PAYMENT_TYPE_CASH = 2;
	/**
	 * <pre> - 3 : payment type alipay </pre>
	 */
	public static final int PAYMENT_TYPE_ALIPAY = 3;
	/**
	 * <pre> - 4 : payment type tenpay </pre>
	 */
	public static final int PAYMENT_TYPE_TENPAY = 4;

	/**
	 * Stores every argument as given, including the driver list reference, so later changes to
	 * that list show through getAllDrivers.
	 */
	public Service(String id, String name, String desc, String minFare, String baseFare, String pricePerMin, String pricePerKm, String maxSize, ArrayList<AvailableDriver> availableDrivers, boolean isCharteredNow,
		boolean isCharteredLater, boolean isMeteredNow, boolean isMeteredLater, boolean isEstimatedNow, boolean isEstimatedLatter, ServicePaymentType acceptedPayments)

	{



		this.id = id;
		this.name = name;
		this.desc = desc;
		this.minFare = minFare;
		this.baseFare = baseFare;
		this.pricePerMin = pricePerMin;
		this.pricePerKm = pricePerKm;
		this.maxSize = maxSize;
		this.availableDrivers = availableDrivers;
		this.isCharteredNow = isCharteredNow;
		this.isCharteredLater = isCharteredLater;
		this.isMeteredNow = isMeteredNow;
		this.isMeteredLater = isMeteredLater;
		this.isEstimatedNow = isEstimatedNow;
		this.isEstimatedLatter = isEstimatedLatter;
		this.acceptedPayments = acceptedPayments;
	}


	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getMinFare() {
		return minFare;
	}

	public String getBaseFare() {
		return baseFare;
	}

	public String getPricePerMin() {
		return pricePerMin;
	}

	public String getPricePerKm() {
		return pricePerKm;
	}

	public String getMaxSize() {
		return maxSize;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList<AvailableDriver> getAllDrivers() {
		return availableDrivers;
	}

	public boolean isCharteredNow() {
		return isCharteredNow;
	}

	public boolean isCharteredLater() {
		return isCharteredLater;
	}

	public boolean isMeteredNow() {
		return isMeteredNow;
	}

	public boolean isMeteredLater() {
		return isMeteredLater;
	}

	public boolean isEstimatedNow() {
		return isEstimatedNow;
	}

	public boolean isEstimatedLatter() {
		return isEstimatedLatter;
	}

	public ServicePaymentType getAcceptedPayments() {
		return acceptedPayments;
	}



	public AvailableDriver getNearestDriver() {
		// The first entry counts as nearest, and no distance is computed here; a null or empty
		// list gives null.
		return availableDrivers != null && availableDrivers.size() > 0 ? availableDrivers.get(0) : null;
	}

	public boolean hasDriver() {
		// Reads size directly, so it expects the non-null list that from and the parcel
		// constructor provide.
		return availableDrivers.size() > 0;
	}

	/**
	 * Builds one Service per type, in the same order as the types. Each type gets the driver group
	 * whose type id matches, or none when masArr has no group for it.
	 */
	public static ArrayList<Service> from(com.lanmeren.socket.Service serviceFromSocket) {

		// The types list sets both the number and the order of the services returned.
		ArrayList<com.lanmeren.backend.model.Service> types = serviceFromSocket.getTypes();


		// With no types the result is an empty list, never null, and masArr is not read.
		if (types.size() == 0)
		{
			return new ArrayList<>();
		}

		// masArr may be shorter than types or in another order; getSameTypeGroupIndex handles both
		// cases.
		ArrayList<AvailableDrivers> masArr = serviceFromSocket.getMasArr();

		ArrayList<Service> services = new ArrayList<>(types.size());

		for (int i = 0; i < types.size(); i++)
		{
			com.lanmeren.backend.model.Service carType = types.get(i);

			// Example: with types [A, B] and masArr [group B], A at index 0 fails the same-index
			// check (B is not A), finds nothing in the scan and gets an empty list. B at index 1
			// is past masArr's end, so the scan finds group 0.
			ArrayList<AvailableDriver> drivers = getAllDrivers(i, masArr, carType);
			// Adding at index i while the list holds exactly i items appends, so the order of
			// types is kept.
			services.add(i, new Service(
				carType.getType_id(), carType.getType_name(), carType.getType_desc(), carType.getMin_fare(), carType.getBasefare(), carType.getPrice_per_min(),
				carType.getPrice_per_km(), carType.getMax_size(), drivers, carType.isChartered_now(), carType.isChartered_later(),

				carType.isMetered_now(), carType.isMetered_later(), carType.isEstimated_now(), carType.isEstimated_latter(), carType.getPayment_type()
			));
		}
		return services;
	}

	public ArrayList<String> getAllDriverChannels() {
		ArrayList<String> channels = new ArrayList<>();
		// Gives one channel per driver, in list order, with duplicates kept.
		for (AvailableDriver availableDriver : availableDrivers)
		{
			channels.add(availableDriver.channel);
		}
		return channels;
	}

	@NonNull
	private static ArrayList<AvailableDriver> getAllDrivers(int i, ArrayList<AvailableDrivers> masArr, com.lanmeren.backend.model.Service carType) {

		// A fresh list for each call, so every Service owns its drivers; it stays empty when no
		// group matches.
		ArrayList<AvailableDriver> drivers = new ArrayList<>();

		int sameTypeGroupIndex = getSameTypeGroupIndex(i, carType, masArr);

		// is this driver belong under type
		if (sameTypeGroupIndex >= 0)
		{
			// get all drivers under this types
			ArrayList<com.lanmeren.socket.Driver> availableDrivers = masArr.get(sameTypeGroupIndex).getDrivers();
			// build a driver list
			for (com.lanmeren.socket.Driver driver : availableDrivers)
			{
				// Each socket driver is converted through AvailableDriver.from, in the group's
				// order.
				drivers.add(AvailableDriver.from(driver));
			}
		}
		return drivers;
	}

	private static int getSameTypeGroupIndex(int carTypeIdx, com.lanmeren.backend.model.Service carType, ArrayList<AvailableDrivers> masArr) {
		// Stays -1 when no group in masArr has this type's id.
		int found = -1;

		// checking driver with same carType exist
		if (carTypeIdx < masArr.size() && carType.getType_id().equals(masArr.get(carTypeIdx).getTypeId()))
		{
			// Fast path: when masArr lists groups in the same order as types, the group at the
			// same index is used without a scan.
			found = carTypeIdx;
		}
		else
		{
			// Otherwise the first group whose type id matches wins, and any later group with the
			// same id is ignored.
			for (int x = 0; x < masArr.size(); x++)
			{
				if (carType.getType_id().equals(masArr.get(x).getTypeId()))
				{
					found = x;
					break;
				}
			}
		}
		return found;
	}

	public ArrayList<String> getAllDriverEmails() {
		ArrayList<String> emails = new ArrayList<>();
		for (AvailableDriver availableDriver : availableDrivers)
		{
			// Gives one email per driver, in list order, with duplicates kept.
			emails.add(availableDriver.email);
		}
		return emails;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares ids only, so two services with the same id but different fares or drivers are
		// equal; the id must be non-null here.
		return obj instanceof Service && id.equals(((Service) obj).getId());
	}

	@Override
	public int hashCode() {
		// Hashes the id alone, matching equals.
		return id.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the parcel constructor exactly, because a Parcel is read
		// back positionally.
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.desc);
		dest.writeString(this.minFare);
		dest.writeString(this.baseFare);
		dest.writeString(this.pricePerMin);
		dest.writeString(this.pricePerKm);
		dest.writeString(this.maxSize);
		dest.writeList(this.availableDrivers);
		// Each boolean is written as one byte, 1 or 0, and read back with any non-zero byte
		// meaning true.
		dest.writeByte(this.isCharteredNow ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isCharteredLater ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isMeteredNow ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isMeteredLater ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isEstimatedNow ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isEstimatedLatter ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.acceptedPayments, 0);
	}

	protected Service(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.desc = in.readString();
		this.minFare = in.readString();
		this.baseFare = in.readString();
		this.pricePerMin = in.readString();
		this.pricePerKm = in.readString();
		this.maxSize = in.readString();
		// readList fills an existing list, so the list is created before reading, using
		// AvailableDriver's class loader.
		this.availableDrivers = new ArrayList<>();
		in.readList(this.availableDrivers, AvailableDriver.class.getClassLoader());
		this.isCharteredNow = in.readByte() != 0;
		this.isCharteredLater = in.readByte() != 0;
		this.isMeteredNow = in.readByte() != 0;
		this.isMeteredLater = in.readByte() != 0;
		this.isEstimatedNow = in.readByte() != 0;
		this.isEstimatedLatter = in.readByte() != 0;
		this.acceptedPayments = in.readParcelable(ServicePaymentType.class.getClassLoader());
	}

	/**
	 * Android uses this factory to rebuild Service objects and arrays from a Parcel.
	 */
	public static final Creator<Service> CREATOR = new Creator<Service>() {
		@Override
		public Service createFromParcel(Parcel source) {
			return new Service(source);
		}

		@Override
		public Service[] newArray(int size) {
			return new Service[size];
		}
	};
}
