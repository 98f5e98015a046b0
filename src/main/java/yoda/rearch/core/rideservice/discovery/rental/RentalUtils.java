/*
 * Static helpers for rental discovery that keep no state. They turn Boundary points into LatLng
 * values, build the analytics parameter map for a rental request, and build a map polygon that
 * shades the area around a location with the service boundary cut out.
 */
package yoda.rearch.core.rideservice.discovery.rental;

import com.google.android.m4b.maps.model.Gap;
import com.google.android.m4b.maps.model.Dash;
import android.graphics.Color;
import android.location.Location;

import androidx.lifecycle.MutableLiveData;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.PatternItem;
import com.google.android.m4b.maps.model.PolygonOptions;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.payments.models.CorpReasons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.models.rentals.Boundary;
import yoda.utils.ObjectsUtils;

public class RentalUtils {

	/**
	 * Null or empty input gives an empty list, never null. Point order is kept, which matters when
	 * the list is used as a polygon hole.
	 */
	public static List<LatLng> toLatLngs(ArrayList<Boundary> boundaries) {
		List<LatLng> latLngs = new ArrayList<>();
		if (ObjectsUtils.isNotEmptyList(boundaries)) {
			for (Boundary boundary : boundaries) {
				latLngs.add(new LatLng(boundary.getLat(), boundary.getLng()));
			}
		}
		return latLngs;
	}

	/**
	 * Values may be nested maps. For example, a pickup at (12.9, 77.6) and corpReasons with reason
	 * "client" and an empty expenseCode give pickup {lat 12.9, lng 77.6}, profile serviceId,
	 * corporate {ride_reason "client"} and discovery_tab "rental". rooted is added as well when
	 * available.
	 */
	public static HashMap<String, Object> buildAnalyticsParams(LocationData pickupData, String serviceId, CorpReasons corpReasons) {
		HashMap<String, Object> params = new HashMap<>();
		if (pickupData != null && isValidLatLng(pickupData.getLatLng())) {
			Map<String, Double> latLong = new HashMap<>();
			latLong.put("lat", pickupData.getLatLng().a);
			latLong.put("lng", pickupData.getLatLng().b);
			params.put("pickup", latLong);
		}

		// rooted is added only when the booking LiveData currently holds a value.
		DeviceInfo deviceInfo = (DeviceInfo) BookingRepository.getInstance().getBookingLive().getValue();
		if (deviceInfo != null) {
			params.put("rooted", String.valueOf(deviceInfo.isRooted()));
		}

		params.put("profile", serviceId);

		if (ObjectsUtils.isNonNull(corpReasons)) {
			Map<String, Object> paymentInfo = new HashMap<>();
			if (ObjectsUtils.isNotEmpty(corpReasons.reason)) {
				paymentInfo.put("ride_reason", corpReasons.reason);
			}
			if (ObjectsUtils.isNotEmpty(corpReasons.expenseCode)) {
				paymentInfo
						.put("corp_expense_code", corpReasons.expenseCode);
			}
			// A non-null corpReasons with both fields empty still adds an empty corporate map.
			params.put("corporate", paymentInfo);
		}

		params.put("discovery_tab", "rental");
		return params;
	}

	/**
	 * Returns null when there are no boundaries. Otherwise it builds a rectangle offset MARGIN on
	 * each axis around the given location, with a dashed stroke of 10-unit dashes and 12-unit gaps
	 * at width 4.
	 */
	public static MapViewModel.PolygonRequest buildBoundaryPolygon(Location latLng, ArrayList<Boundary> boundaries) {
		if (ObjectsUtils.isNotEmptyList(boundaries)) {
			PatternItem gap = new Gap(12);
			PatternItem dash = new Dash(10);
			List<PatternItem> PATTERN_POLYGON_ALPHA = Arrays.asList(dash, gap);

			PolygonOptions polygonOptions = new PolygonOptions().strokeWidth(4).strokePattern(PATTERN_POLYGON_ALPHA);
			ArrayList<LatLng> world = new ArrayList<>();
			double MARGIN = 1000;
			// Create our world rectangle
			world.add(new LatLng(latLng.getLatitude() - MARGIN,
					latLng.getLongitude() - MARGIN));
			world.add(new LatLng(latLng.getLatitude() - MARGIN,
					latLng.getLongitude() + MARGIN));
			world.add(new LatLng(latLng.getLatitude() + MARGIN,
					latLng.getLongitude() + MARGIN));
			world.add(new LatLng(latLng.getLatitude() + MARGIN,
					latLng.getLongitude() - MARGIN));
			polygonOptions.addAll(world);
			// A semi-transparent grey shades everything inside the rectangle except the hole.
			polygonOptions.fillColor(0x9FD3D3D3);
			polygonOptions.strokeColor(Color.DKGRAY);
			List<LatLng> boundaryLatLngs = toLatLngs(boundaries);
			if (ObjectsUtils.isNotEmptyList(boundaryLatLngs)) {
				// The service boundary is cut out of the world rectangle
				polygonOptions.addHole(boundaryLatLngs);
				// Each request gets its own new MutableLiveData.
				return new MapViewModel.PolygonRequest(polygonOptions, new MutableLiveData<>());
			}
		}
		return null;
	}

	public static boolean isValidLatLng(LatLng latLng) {
		// Only the exact point (0, 0) is rejected. A zero latitude with a nonzero longitude counts
		// as valid. Fields a and b are read as latitude and longitude, matching
		// buildAnalyticsParams.
		return latLng != null && (latLng.a != 0 || latLng.b != 0);
	}
}
