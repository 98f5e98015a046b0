/*
 * Shows a user's rides in a RecyclerView, with one extra footer row that holds a progress bar.
 * getItemCount adds one to the ride count, so the last position is the footer (view type 2) and
 * every earlier position is a ride card (view type 1). onCreateViewHolder inflates the layout for
 * the type, and onBindViewHolder splits each ride model across the car icon, ride details, driver
 * and booking bind steps. setRides must be called before the RecyclerView asks for the count.
 * Neither setter notifies the RecyclerView, so the caller must refresh it. Clicks on a card reach
 * the listener through a weak reference, with the card's adapter position.
 */
package yoda.rearch.myrides.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.widgets.OlaProgressBar;

import java.lang.ref.WeakReference;
import java.util.List;

import yoda.rearch.models.myrides.AllRidesModel;
import yoda.rearch.models.myrides.BookingDetailsModel;
import yoda.rearch.models.myrides.CarDetailsModel;
import yoda.rearch.models.myrides.DriverDetailsModel;
import yoda.rearch.models.myrides.RideDetailsModel;
import yoda.rearch.myrides.Helper;
import yoda.rearch.myrides.RideCardListener;
import yoda.utils.ObjectsUtils;

public class MyRidesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private List<AllRidesModel> rides;
  private boolean footerVisible;
  /**
   * Appended after the category name in bindDriverDetails, so a category shows as its name
   * followed by " . ".
   */
  private final String separator = " . ";
  /**
   * Held weakly, so the adapter does not keep the listener alive. Each click reads the reference
   * again and is dropped if the listener has been collected.
   */
  private WeakReference<RideCardListener> listenerRef;
  /**
   * Starts as the constructor's context and is replaced by the parent's context whenever a ride
   * holder is created. It is used for colour lookups and for GlideHelper image loads.
   */
  private Context context;

  public MyRidesAdapter(Context context, RideCardListener listenerRef) {
    this.context = context;
    this.listenerRef = new WeakReference<>(listenerRef);
  }

  // The last position is always the footer row.
  private boolean isLastPosition(int position) {
    return position == getItemCount() - 1;
  }

  public static class FooterViewHolder extends RecyclerView.ViewHolder {
    public OlaProgressBar progressBar;

    public FooterViewHolder(View view) {
      super(view);
      progressBar = view.findViewById(R.id.rides_progress);
    }
  }

  public static class RideViewHolder extends RecyclerView.ViewHolder {
    public ImageView
        carImage,
        driverImage,
        stampImage,
        pickUpIcon,
        dropIcon,
        dottedLine;
    public TextView
        pickUpTimeText,
        bookingIdText,
        categoryTypeText,
        pickUpAddressText,
        dropAddressText,
        bookingAmountText,
        corporateTag;

    public RideViewHolder(View view, final WeakReference<RideCardListener> listenerRef) {
      super(view);
      carImage = view.findViewById(R.id.cab_image);
      pickUpTimeText = view.findViewById(R.id.pic_up_time_txt);
      bookingIdText = view.findViewById(R.id.booking_id_txt);
      categoryTypeText = view.findViewById(R.id.category_type_txt);
      pickUpAddressText = view.findViewById(R.id.pick_up_address_text);
      dropAddressText = view.findViewById(R.id.drop_address_text);
      dottedLine = view.findViewById(R.id.dotted_line);
      pickUpIcon = view.findViewById(R.id.pick_up_icon);
      dropIcon = view.findViewById(R.id.drop_icon);
      bookingAmountText = view.findViewById(R.id.booking_amount_txt);
      driverImage = view.findViewById(R.id.driver_image);
      stampImage = view.findViewById(R.id.stamp_image);
      corporateTag = view.findViewById(R.id.corporate_txt);

      // The position is read when the click happens, not when the holder is bound, so it follows
      // moves in the list. A holder no longer in the adapter reports RecyclerView.NO_POSITION
      // (-1), and that value is passed on unchanged.
      view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View viewRef) {
          RideCardListener listener = listenerRef.get();
          if (listener != null) {
            listener.onItemClick(getAdapterPosition());
          }
        }
      });
    }
  }

  @Override public int getItemCount() {
    // One slot more than the ride list for the footer. For example, 10 rides give 11 items, and
    // position 10 is the footer.
    return rides.size() + 1;
  }

  /**
   * The literals 2 (footer) and 1 (ride) must match the checks in onCreateViewHolder and
   * onBindViewHolder.
   */
  @Override public int getItemViewType(int position) {
    if (isLastPosition(position)) {
      return 2;
    } else {
      return 1;
    }
  }

  public void setRides(List<AllRidesModel> models) {
    rides = models;
  }

  public void setFooterVisible(boolean visible) {
    footerVisible = visible;
  }

  /**
   * Type 1 positions are always below rides.size(), so rides.get(position) is in range. The
   * footer's progress bar follows footerVisible as of this bind, so a later setFooterVisible shows
   * only after the footer is bound again.
   */
  @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (1 == getItemViewType(position)) {
      RideViewHolder rideViewHolder = (RideViewHolder) holder;
      bindCarIcon(rideViewHolder, rides.get(position).getCarDetails());
      bindRideDetails(rideViewHolder, rides.get(position).getRideDetails(), rides.get(position).getCarDetails());
      bindDriverDetails(rideViewHolder, rides.get(position).getDriverDetails(), rides.get(position).getCarDetails());
      bindBookingDetails(rideViewHolder, rides.get(position).getBookingDetails());
    } else {
      ((FooterViewHolder) holder).progressBar.setVisibility(footerVisible ? View.VISIBLE : View.GONE);
    }
  }

  @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder;
    if (viewType == 2) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_rides_footer_view, parent, false);
      viewHolder = new FooterViewHolder(view);
    } else {
      // Refreshes the context from the parent each time a ride card is created, before the bind
      // steps use it.
      context = parent.getContext();
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_rides_list_item, parent, false);
      viewHolder = new RideViewHolder(view, listenerRef);
    }
    return viewHolder;
  }

  private void bindRideDetails(RideViewHolder rideViewHolder, RideDetailsModel rideDetailsModel, CarDetailsModel carDetailsModel) {
    // Both models are required. If either is null, none of the views below change, and a recycled
    // holder keeps the values of the ride it showed before.
    if (ObjectsUtils.isNonNull(rideDetailsModel) && ObjectsUtils.isNonNull(carDetailsModel)) {

      // The dotted line joins two rows, so it shows only when both addresses are present. For
      // example, a pickup with an empty drop address hides the line and the drop row but shows the
      // pickup row.
      if (TextUtils.isEmpty(rideDetailsModel.getPickUpAddress()) || TextUtils.isEmpty(rideDetailsModel.getDropAddress())) {
        rideViewHolder.dottedLine.setVisibility(View.GONE);
      } else {
        rideViewHolder.dottedLine.setVisibility(View.VISIBLE);
      }

      if (TextUtils.isEmpty(rideDetailsModel.getPickUpAddress())) {
        rideViewHolder.pickUpAddressText.setVisibility(View.GONE);
        rideViewHolder.pickUpIcon.setVisibility(View.GONE);
      } else {
        rideViewHolder.pickUpAddressText.setVisibility(View.VISIBLE);
        rideViewHolder.pickUpIcon.setVisibility(View.VISIBLE);
        rideViewHolder.pickUpAddressText.setText(rideDetailsModel.getPickUpAddress());
      }

      if (TextUtils.isEmpty(rideDetailsModel.getDropAddress())) {
        rideViewHolder.dropAddressText.setVisibility(View.GONE);
        rideViewHolder.dropIcon.setVisibility(View.GONE);
      } else {
        rideViewHolder.dropIcon.setVisibility(View.VISIBLE);
        rideViewHolder.dropAddressText.setVisibility(View.VISIBLE);
        rideViewHolder.dropAddressText.setText(rideDetailsModel.getDropAddress());
      }

      rideViewHolder.pickUpTimeText.setText(rideDetailsModel.getDatetime_text());
      rideViewHolder.corporateTag.setVisibility(rideDetailsModel.isCorpRide() ? View.VISIBLE : View.GONE);

      String rideStatus = rideDetailsModel.getStatus();
      // An empty status, or one not matched below, leaves the stamp and amount views as they were
      // last bound.
      if (!TextUtils.isEmpty(rideStatus)) {
        switch (rideStatus) {
          // Cancelled rides show the stamp image and the total fare in black. Completed rides show
          // the same fare but hide the stamp.
          case "CANCELLED":
            rideViewHolder.stampImage.setVisibility(View.VISIBLE);
            rideViewHolder.stampImage.setImageResource(2131233534);
            rideViewHolder.bookingAmountText.setVisibility(View.VISIBLE);
            rideViewHolder.bookingAmountText.setTextColor(context.getResources().getColor(R.color.ola_pitch_black));
            rideViewHolder.bookingAmountText.setText(rideDetailsModel.getTotalFare());
            break;
          case "COMPLETED":
            rideViewHolder.bookingAmountText.setVisibility(View.VISIBLE);
            rideViewHolder.stampImage.setVisibility(View.GONE);
            rideViewHolder.bookingAmountText.setTextColor(context.getResources().getColor(R.color.ola_pitch_black));
            rideViewHolder.bookingAmountText.setText(rideDetailsModel.getTotalFare());
            break;
          // Ride states that are still open show the status text in place of the fare. It is
          // orange for PAYMENT_PENDING and green for the others.
          case "ARRIVING":
          case "ONGOING":
          case "REQUESTED":
          case "SCHEDULED":
          case "PAYMENT_PENDING":
            rideViewHolder.bookingAmountText.setVisibility(View.VISIBLE);
            rideViewHolder.bookingAmountText.setText(rideDetailsModel.getStatusText());
            rideViewHolder.stampImage.setVisibility(View.GONE);
            rideViewHolder.bookingAmountText.setTextColor(context.getResources().getColor(rideStatus.equals("PAYMENT_PENDING")?
                R.color.orange_EE9F35: R.color.my_rides_green_txt));
            break;
          default:
        }
      }
    }
  }

  private void bindBookingDetails(RideViewHolder rideViewHolder, BookingDetailsModel bookingDetailsModel) {
    if (ObjectsUtils.isNonNull(bookingDetailsModel)) {
      // The booking type and reference number, joined by one space. A null booking model leaves
      // the previous text in place.
      rideViewHolder.bookingIdText.setText(bookingDetailsModel.getType() + " " + bookingDetailsModel.getReferenceNumber());
    }
  }

  private void bindCarIcon(RideViewHolder rideViewHolder, CarDetailsModel carDetailsModel) {
    if (ObjectsUtils.isNonNull(carDetailsModel)) {
      // The category icon is the placeholder while the car icon loads. An empty icon URL is passed
      // to load as null rather than as the empty string.
      int defaultCarIcon = Helper.getCabCategoryIcon(carDetailsModel.getCategoryId());
      GlideHelper.withContext(context)
          .load(ObjectsUtils.isNotEmpty(carDetailsModel.getCarIcon()) ? (carDetailsModel.getCarIcon()) : null)
          .placeholder(defaultCarIcon)
          .into(rideViewHolder.carImage);
    }
  }

  private void bindDriverDetails(RideViewHolder rideViewHolder, DriverDetailsModel driver, CarDetailsModel carDetailsModel) {
    if (ObjectsUtils.isNonNull(driver) && ObjectsUtils.isNonNull(carDetailsModel)) {
      // The category label and driver photo are set only when both the driver and car models
      // exist.
      rideViewHolder.categoryTypeText.setText(carDetailsModel.getCategoryDisplayName() + separator);
        // The driver photo is cropped to a circle, with a dummy avatar as the placeholder.
        GlideHelper.withContext(context)
            .load(driver != null ? driver.getDriverPhoto() : null)
            .placeholder(R.drawable.dummy_avatar)
            .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
            .circleCrop().into(rideViewHolder.driverImage);
    }
  }
}
