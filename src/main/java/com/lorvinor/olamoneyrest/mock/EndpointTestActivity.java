/*
 * Shows the results of endpoint calls on a screen with three buttons and one result text view.
 * onCreate gets the shared OlaClient, builds a Handler bound to the main looper, finds the views
 * and registers the activity as the click listener for all three buttons. Each result arrives as a
 * Message: the handler reads status, message and an outcome key from the Message's data Bundle and
 * writes a labelled line into the text view, picking the label from Message.what.
 */
package com.lorvinor.olamoneyrest.mock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ViewIds;

public class EndpointTestActivity extends AppCompatActivity implements View.OnClickListener {
    TextView resultView;
    OlaClient client;
    EndpointTestActivity.ResponseHandler responseHandler;
    Bundle extras;
    Button buttonOne;
    Button buttonTwo;
    Button buttonThree;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(LayoutIds.activityEndpointTest);
        this.client = OlaClient.getInstance(getApplicationContext());
        Looper localLooper = Looper.getMainLooper();
        // Binding the handler to the main looper makes handleMessage run on the UI thread, so it
        // can update resultView even when the Message is sent from a background thread.
        this.responseHandler = new EndpointTestActivity.ResponseHandler(localLooper);
        this.extras = new Bundle();
        this.buttonOne = ((Button)findViewById(ViewIds.endpointButtonOne));
        this.buttonTwo = ((Button)findViewById(ViewIds.endpointButtonTwo));
        this.buttonThree = ((Button) findViewById(ViewIds.endpointButtonThree));
        this.resultView = ((TextView)findViewById(ViewIds.endpointResultText));
        // The activity itself is the listener, so a click on any of the three buttons reaches the
        // same onClick.
        this.buttonOne.setOnClickListener(this);
        this.buttonTwo.setOnClickListener(this);
        this.buttonThree.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Inner (non-static) class, so it writes straight to the enclosing activity's resultView.
     */
    private class ResponseHandler extends Handler {
        public ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            // The "which" entry holds the outcome (success, fail or IOError), not the call; the
            // call is told apart by Message.what.
            Bundle data = paramMessage.getData();
            String status = data.getString("status");
            String response = data.getString("message");
            String callId = data.getString("which");

            // Codes 10, 20 and 30 label the balance, get-cards and save-card results; any other
            // code, or an outcome other than the three compared, leaves the text as it was.
            switch (paramMessage.what) {
                case 10:
                    if (callId.equals("success")) {
                        resultView.setText("Get Balance with cash success \n"
                                + status + "\n" + response);
                    } else if (callId.equals("fail")) {
                        resultView.setText("Get Balance with cash failed \n " + status + "\n" + response);
                    } else if (callId.equals("IOError")) {
                        // IOError results show only the message, without the status.
                        resultView.setText("Get Balance with cash IOException " + "\n " + response);
                    }
                    break;
                case 20:
                    if (callId.equals("success")) {
                        resultView.setText("Got cards"+"\n" + response);
                    } else if (callId.equals("fail")) {
                        resultView.setText("Get Cards with cash failed \n " + status + "\n" + response);
                    } else if (callId.equals("IOError")) {
                        resultView.setText("Get Cards with cash IOException " + "\n " + response);
                    }
                    break;
                case 30:
                    if (callId.equals("success")) {
                        resultView.setText("Card Saved"+"\n" + response);
                    } else if (callId.equals("fail")) {
                        resultView.setText("Save Cards with cash failed \n " + status + "\n" + response);
                    } else if (callId.equals("IOError")) {
                        resultView.setText("Save Cards with cash IOException " + "\n " + response);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
