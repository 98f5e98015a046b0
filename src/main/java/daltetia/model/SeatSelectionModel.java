package daltetia.model;

import java.util.ArrayList;

import org.parceler.Parcel;

//Use Parcel to allow passing this model as a Parcelable
@Parcel
public class SeatSelectionModel {

    //Texts of the radio buttons
    public ArrayList<String> radioTexts;

    //To keep track of the selected radio button
    public int selectedSeat;

}
