/*
 * A screen for entering a credit card number and expiry date. On save it checks the input locally,
 * then asks the server for the type of the card's first six digits. onCreateView finds the views,
 * builds a non-cancelable progress dialog and wires the save button to onClick, which validates
 * the input and sends the request with this fragment as callback. onSuccess posts a
 * CreditCardSavedEvent on the default EventBus only when the server reports a VISA or MAST credit
 * card. Every error shows a message in errorText, which errorHideTimer hides two seconds later.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.CreditCardSavedEvent;
import com.lorvinor.olamoneyrest.core.widgets.CreditCardEditText;
import com.lorvinor.olamoneyrest.core.widgets.ExpiryDateEditText;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

public class AddCreditCardFragment extends Fragment
        implements android.view.View.OnClickListener, OlaMoneyCallback {

  private CreditCardEditText cardNumberInput;
  private ExpiryDateEditText expiryInput;
  private TextView errorText;
  private Toolbar toolbar;
  /**
   * Set in onClick and read in onSuccess, so the saved event carries the values from the latest
   * save attempt.
   */
  private String cardNumber, expiryMonth, expiryYear;

  private ProgressDialog progressDialog;

  /**
   * Arguments are an empty bundle; the fragment needs no input.
   */
  public static AddCreditCardFragment newInstance() {

    Bundle args = new Bundle();

    AddCreditCardFragment fragment = new AddCreditCardFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The toolbar is found in onCreateView, so it can be installed as the action bar only after
    // that has run.
    if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
      ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
      ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
      if (actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(ResourceIdTable.h);
      }
    }
  }

  @Override public void onClick(View v) {
    if (v.getId() == ViewIds.Ib) {
        // Spaces are stripped before any check; for example, "4000 1234" becomes "40001234".
        cardNumber = cardNumberInput.getCardNumber() == null ? null
            : cardNumberInput.getCardNumber().replace(" ", "");

        if (!TextUtils.isEmpty(cardNumber)) {
          OMSessionInfo.getInstance().tagEvent("si save card clicked");
          Card.CardType cardType = Card.getCardType(cardNumber);
          // Only locally detected VISA or MAST cards continue. Any other recognised type is only
          // logged as a failed save, with no message shown. DEFAULT does nothing.
          if (cardType == Card.CardType.VISA || cardType == Card.CardType.MAST) {
            expiryMonth = expiryInput.getExpiryMonth();
            expiryYear = expiryInput.getExpiryYear();

            // Both the expiry month and year must be non-empty; otherwise Y2 is shown.
            if (!TextUtils.isEmpty(expiryMonth) && !TextUtils.isEmpty(expiryYear)) {
              // The check avoids showing the dialog again if it is already up.
              if (!progressDialog.isShowing()) {
                progressDialog.show();
              }
              try {
                OlaClient client = OlaClient.getInstance(getActivity());
                // Only the first six digits go to the server. A shorter number, such as "12345",
                // just dismisses the dialog, with no request and no message.
                if (cardNumber.length() >= 6) {
                  client.getCardType(cardNumber.substring(0, 6), this);
                } else {
                  progressDialog.dismiss();
                }
              } catch (IllegalArgumentException e) {
                OlaLog.d(AddCreditCardFragment.class.getSimpleName(),
                    e.getMessage(), e);
                if (progressDialog.isShowing()) {
                  progressDialog.dismiss();
                }
                errorText.setText(StringIds.Y6);
                errorText.setVisibility(View.VISIBLE);
                errorHideTimer.start();
              }
            } else {
              errorText.setText(StringIds.Y2);
              errorText.setVisibility(View.VISIBLE);
              errorHideTimer.start();
            }
          } else if (cardType != Card.CardType.DEFAULT) {
            OMSessionInfo.getInstance().tagEvent("si save card failed");
          }
        } else {
          errorText.setText(StringIds.Y2);
          errorText.setVisibility(View.VISIBLE);
          errorHideTimer.start();
        }
    }
  }

  /**
   * Runs for 2000 ms, with a tick interval of the same length and an empty onTick, so only
   * onFinish, which hides errorText, has an effect.
   */
  private CountDownTimer errorHideTimer = new CountDownTimer(2000L,
      2000L) {
    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
      errorText.setVisibility(View.GONE);
    }
  };

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle bundle) {

    View view = inflater.inflate(LayoutIds.i0, container, false);

    toolbar = (Toolbar) view.findViewById(ViewIds.qd);
    cardNumberInput = (CreditCardEditText) view.findViewById(ViewIds.h2);
    expiryInput = (ExpiryDateEditText) view.findViewById(ViewIds.fe);
    errorText = (TextView) view.findViewById(ViewIds.C4);
    view.findViewById(ViewIds.Ib).setOnClickListener(this);

    progressDialog = new ProgressDialog(getContext(), StyleRes.m);
    progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), ResourceIdTable.p1));
    // Not cancelable, so the dialog stays up until one of the callbacks or an error path dismisses
    // it.
    progressDialog.setCancelable(false);

    Utils.showKeyboard(cardNumberInput);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The progress dialog is handed to Utils for dismissal when the view is destroyed.
    Utils.dismissDialogs(new ArrayList<Dialog>(Collections.singletonList(progressDialog)));
  }

  /**
   * Handles every failing reply, whatever its which; only 670 is also logged as a failed save.
   * Every failure shows Y6.
   */
  @Override public void onFailure(OlaResponse response) {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    if (response.which == 670) {
      OMSessionInfo.getInstance().tagEvent("si save card failed");
    }
    errorText.setText(StringIds.Y6);
    errorText.setVisibility(View.VISIBLE);
    errorHideTimer.start();
  }

  @Override public void onSuccess(OlaResponse response) {
    // Replies that arrive after the fragment is detached are ignored.
    if (!isAdded()) {
      //fragment currently not in attached state
      return;
    }
    if (response.which == 670) {
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      if (response.data instanceof Card) {
        Card card = (Card) response.data;
        // Both checks are case-insensitive. For example, type "cc" with brand "visa" passes, while
        // type "DC" with brand "VISA" is logged as failed and shows Y2.
        if ("CC".equalsIgnoreCase(card.cardType) && (
            "VISA".equalsIgnoreCase(card.cardBrand) || "MAST".equalsIgnoreCase(card.cardBrand))) {
          //Card is a VISA or MAST credit card

          OMSessionInfo.getInstance().tagEvent("si save card success");
          // The event carries the number without spaces and the expiry captured in onClick, plus
          // the server's card type and brand.
          EventBus.getDefault().post(
              new CreditCardSavedEvent(cardNumber, expiryMonth, expiryYear, card.cardType,
                  card.cardBrand));
        } else {
          OMSessionInfo.getInstance().tagEvent("si save card failed");
          errorText.setText(StringIds.Y2);
          errorText.setVisibility(View.VISIBLE);
          errorHideTimer.start();
        }
      }
    } else if (response.which == 116) {
      if (!TextUtils.isEmpty(cardNumber)) {
        if (response.data instanceof GetBillResponse) {
        }
      }
    }
  }
}
