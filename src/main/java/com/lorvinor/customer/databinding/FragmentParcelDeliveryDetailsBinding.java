/*
 * Binds the fragment_parcel_delivery_details layout, whose root must be a NestedScrollView, to
 * typed fields for its text inputs, their input layouts, error texts, chips and checkbox. inflate
 * inflates the layout without attaching, adds the root to the parent on request and passes it to
 * bind. bind looks up each child by ID, stops at the first one absent and throws with that ID's
 * resource name. The root is held three times: rootView_, the public rootView and scrollView all
 * refer to the one object.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.customer.R;

/**
 * Only the private constructor sets the fields and only bind calls it, so every instance has all
 * of its views present.
 */
public final class FragmentParcelDeliveryDetailsBinding {
  /**
   * Backs getRoot(); the trailing underscore is needed because the public field below already
   * takes the name rootView.
   */
  @NonNull
  private final NestedScrollView rootView_;

  /**
   * The layout's root, the same object as getRoot().
   */
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final TextView addressError;

  @NonNull
  public final TextView buttonAddDetails;

  @NonNull
  public final AppCompatCheckBox checkAddToFav;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final Chip chipHome;

  @NonNull
  public final Chip chipOther;

  @NonNull
  public final Chip chipWork;

  @NonNull
  public final TextView contactNumberError;

  @NonNull
  public final TextView header;

  /**
   * Each input has two bound fields: the TextInputEditText holds the typed text, and the matching
   * TextInputLayout is the Material wrapper drawn around it.
   */
  @NonNull
  public final TextInputEditText inputContactNumber;

  @NonNull
  public final TextInputEditText inputHouseAddress;

  @NonNull
  public final TextInputEditText inputLandmark;

  @NonNull
  public final TextInputLayout inputLayoutContactNumber;

  @NonNull
  public final TextInputLayout inputLayoutHouseAddress;

  @NonNull
  public final TextInputLayout inputLayoutLandmark;

  @NonNull
  public final TextInputLayout inputLayoutName;

  @NonNull
  public final TextInputLayout inputLayoutSaveAs;

  @NonNull
  public final TextInputEditText inputName;

  @NonNull
  public final TextInputEditText inputSaveAs;

  @NonNull
  public final TextView landmarkError;

  @NonNull
  public final TextView nameError;

  /**
   * Not found by ID: bind casts the root into this field, so it is the same object as rootView and
   * getRoot().
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView subHeader;

  /**
   * bind passes the same object as the first argument and as scrollView; the first is stored into
   * both rootView_ and rootView.
   */
  private FragmentParcelDeliveryDetailsBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView addressError, @NonNull TextView buttonAddDetails,
      @NonNull AppCompatCheckBox checkAddToFav, @NonNull ChipGroup chipGroup,
      @NonNull Chip chipHome, @NonNull Chip chipOther, @NonNull Chip chipWork,
      @NonNull TextView contactNumberError, @NonNull TextView header,
      @NonNull TextInputEditText inputContactNumber, @NonNull TextInputEditText inputHouseAddress,
      @NonNull TextInputEditText inputLandmark, @NonNull TextInputLayout inputLayoutContactNumber,
      @NonNull TextInputLayout inputLayoutHouseAddress,
      @NonNull TextInputLayout inputLayoutLandmark, @NonNull TextInputLayout inputLayoutName,
      @NonNull TextInputLayout inputLayoutSaveAs, @NonNull TextInputEditText inputName,
      @NonNull TextInputEditText inputSaveAs, @NonNull TextView landmarkError,
      @NonNull TextView nameError, @NonNull NestedScrollView scrollView,
      @NonNull TextView subHeader) {
    this.rootView_ = rootView;
    this.rootView = rootView;
    this.addressError = addressError;
    this.buttonAddDetails = buttonAddDetails;
    this.checkAddToFav = checkAddToFav;
    this.chipGroup = chipGroup;
    this.chipHome = chipHome;
    this.chipOther = chipOther;
    this.chipWork = chipWork;
    this.contactNumberError = contactNumberError;
    this.header = header;
    this.inputContactNumber = inputContactNumber;
    this.inputHouseAddress = inputHouseAddress;
    this.inputLandmark = inputLandmark;
    this.inputLayoutContactNumber = inputLayoutContactNumber;
    this.inputLayoutHouseAddress = inputLayoutHouseAddress;
    this.inputLayoutLandmark = inputLayoutLandmark;
    this.inputLayoutName = inputLayoutName;
    this.inputLayoutSaveAs = inputLayoutSaveAs;
    this.inputName = inputName;
    this.inputSaveAs = inputSaveAs;
    this.landmarkError = landmarkError;
    this.nameError = nameError;
    this.scrollView = scrollView;
    this.subHeader = subHeader;
  }

  /**
   * Returns rootView_, which is the same object as the public rootView and scrollView fields.
   */
  @NonNull
  public NestedScrollView getRoot() {
    return rootView_;
  }

  /**
   * Only this three-argument form exists here; a caller that wants no parent passes null with
   * attachToParent false.
   */
  @NonNull
  public static FragmentParcelDeliveryDetailsBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root rather than the parent; a
    // non-null parent only lends layout params.
    View root = inflater.inflate(R.layout.fragment_parcel_delivery_details, parent, false);
    // When true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order shown; the first absent ID ends the search and is the one reported,
   * even if later IDs are also absent.
   */
  @NonNull
  public static FragmentParcelDeliveryDetailsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step sets id first, so after a break it names the failing lookup: with address_error
      // and button_add_details present but check_add_to_fav absent, the message carries the
      // resource name of check_add_to_fav.
      id = R.id.address_error;
      TextView addressError = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (addressError == null) {
        break missingId;
      }

      id = R.id.button_add_details;
      TextView buttonAddDetails = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (buttonAddDetails == null) {
        break missingId;
      }

      id = R.id.check_add_to_fav;
      AppCompatCheckBox checkAddToFav = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (checkAddToFav == null) {
        break missingId;
      }

      id = R.id.chip_group;
      ChipGroup chipGroup = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.chip_home;
      Chip chipHome = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (chipHome == null) {
        break missingId;
      }

      id = R.id.chip_other;
      Chip chipOther = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (chipOther == null) {
        break missingId;
      }

      id = R.id.chip_work;
      Chip chipWork = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (chipWork == null) {
        break missingId;
      }

      id = R.id.contact_number_error;
      TextView contactNumberError = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (contactNumberError == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.input_contact_number;
      TextInputEditText inputContactNumber = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (inputContactNumber == null) {
        break missingId;
      }

      id = R.id.input_house_address;
      TextInputEditText inputHouseAddress = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (inputHouseAddress == null) {
        break missingId;
      }

      id = R.id.input_landmark;
      TextInputEditText inputLandmark = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (inputLandmark == null) {
        break missingId;
      }

      id = R.id.input_layout_contact_number;
      TextInputLayout inputLayoutContactNumber = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutContactNumber == null) {
        break missingId;
      }

      id = R.id.input_layout_house_address;
      TextInputLayout inputLayoutHouseAddress = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutHouseAddress == null) {
        break missingId;
      }

      id = R.id.input_layout_landmark;
      TextInputLayout inputLayoutLandmark = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutLandmark == null) {
        break missingId;
      }

      id = R.id.input_layout_name;
      TextInputLayout inputLayoutName = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutName == null) {
        break missingId;
      }

      id = R.id.input_layout_save_as;
      TextInputLayout inputLayoutSaveAs = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutSaveAs == null) {
        break missingId;
      }

      id = R.id.input_name;
      TextInputEditText inputName = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (inputName == null) {
        break missingId;
      }

      id = R.id.input_save_as;
      TextInputEditText inputSaveAs = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (inputSaveAs == null) {
        break missingId;
      }

      id = R.id.landmark_error;
      TextView landmarkError = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (landmarkError == null) {
        break missingId;
      }

      id = R.id.name_error;
      TextView nameError = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (nameError == null) {
        break missingId;
      }

      // The root cast comes between the name_error and sub_header lookups. If any earlier ID is
      // absent, the missing-view error is thrown instead. Otherwise a root that is not a
      // NestedScrollView throws ClassCastException here, before sub_header is checked.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      id = R.id.sub_header;
      TextView subHeader = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (subHeader == null) {
        break missingId;
      }

      // scrollView is passed twice, once as the root and once as its own field, which is why all
      // three root references are the same object.
      return new FragmentParcelDeliveryDetailsBinding(scrollView, addressError,
          buttonAddDetails, checkAddToFav, chipGroup, chipHome, chipOther, chipWork,
          contactNumberError, header, inputContactNumber, inputHouseAddress, inputLandmark,
          inputLayoutContactNumber, inputLayoutHouseAddress, inputLayoutLandmark, inputLayoutName,
          inputLayoutSaveAs, inputName, inputSaveAs, landmarkError, nameError, scrollView,
          subHeader);
    }
    // Reached only through a break; getResourceName turns the saved int into a full name of the
    // form package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
