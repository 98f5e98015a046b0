/*
 * Feeds a vertical list of rate card rows, one per car category, each showing car names, a
 * distance rate and a time rate. Rows alternate background shades by position so that neighbouring
 * categories stand apart. The holder is an inner class and reads the adapter's list directly when
 * it is bound.
 */
package yoda.rearch.category.rental.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.ArrayList;

import yoda.rearch.models.rentals.CategoryWiseRateCard;
import yoda.utils.ObjectsUtils;

public class RentalCarsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null, in which case the adapter reports no rows.
     */
    private ArrayList<CategoryWiseRateCard> rentalCars;

    public RentalCarsAdapter(ArrayList<CategoryWiseRateCard> rentalCars) {
        this.rentalCars = rentalCars;
    }

    @Override
    public int getItemCount() {
        return rentalCars != null ? rentalCars.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates RentalCarViewHolder and
        // there is a single view type.
        RentalCarViewHolder rentalCarViewHolder = (RentalCarViewHolder) holder;
        rentalCarViewHolder.bindCar(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params without adding it, since the RecyclerView adds rows itself.
        View packageShowMoreView = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_view_details_car_item, parent, false);
        return new RentalCarViewHolder(packageShowMoreView, parent.getContext());
    }


    public class RentalCarViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView carNamesText;
        AppCompatTextView distanceRateText;
        AppCompatTextView timeRateText;
        LinearLayout rateCardLayout;
        /**
         * Kept from the parent so bindCar can look up colour resources.
         */
        Context context;

        public RentalCarViewHolder(@NonNull View itemView, Context context) {
            super(itemView);
            this.context = context;
            carNamesText = itemView.findViewById(R.id.car_names);
            distanceRateText = itemView.findViewById(R.id.distance_rate);
            timeRateText = itemView.findViewById(R.id.time_rate);

            rateCardLayout = itemView.findViewById(R.id.rateCard_layout);
        }

        public void bindCar(int position) {

            if (ObjectsUtils.isNotEmptyList(rentalCars)) {
                CategoryWiseRateCard categoryWiseCard = rentalCars.get(position);

                // A null or invalid entry leaves the row's views untouched.
                if (categoryWiseCard != null && categoryWiseCard.isValid()) {
                    carNamesText.setText(categoryWiseCard.getCarNames());
                    distanceRateText.setText(categoryWiseCard.getDistanceRate());
                    timeRateText.setText(categoryWiseCard.getTimeRate());

                    // Even positions get the dk_white_F5 shade and odd ones plain dk_white, so
                    // rows 0, 1 and 2 come out F5, white, F5.
                    if (position % 2 == 0) {
                        rateCardLayout.setBackgroundColor(context.getResources().getColor(R.color.dk_white_F5));
                    } else {
                        rateCardLayout.setBackgroundColor(context.getResources().getColor(R.color.dk_white));
                    }
                }
            }
        }
    }
}
