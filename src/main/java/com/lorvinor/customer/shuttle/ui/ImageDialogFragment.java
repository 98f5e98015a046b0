/*
 * Shows one image full screen in a dialog. onCreate applies the ImageDialog style and picks up the
 * app component used as the image loader. onCreateView inflates the layout and immediately
 * requests the image named by the "selected_image" argument, and onStart stretches the dialog
 * window to fill its parent in both directions. The result arrives through imageCallback, which
 * sets the bitmap as the view background on success or a fallback image on failure, in both cases
 * only while the fragment is still added. Touching the image area or the close text dismisses the
 * dialog.
 */
package com.lorvinor.customer.shuttle.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ResultCallback;

import java.lang.ref.WeakReference;

public class ImageDialogFragment extends DialogFragment {
    private ImageView imageView;
    private RelativeLayout imageLayout;
    private AppComponent imageLoader;

    private void loadImage(String imageUrl) {
        getResources().getDimensionPixelSize(R.dimen.ofd_image_height);
        // The loader gets the callback only through a WeakReference, so the imageCallback field is
        // the strong reference that keeps it alive for the fragment's lifetime. The view's current
        // height and width are passed as the requested size.
        this.imageLoader.fetchImage(new WeakReference<ResultCallback>(this.imageCallback), imageUrl, this.imageView.getHeight(), this.imageView.getWidth(), Bitmap.Config.RGB_565, "");
    }

    /**
     * Creates the fragment with no arguments; the caller must supply a bundle holding
     * "selected_image" before it is shown, because onCreateView reads it from getArguments().
     */
    static ImageDialogFragment newInstance() {
        return new ImageDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.ImageDialog);
        // The cast requires the host activity's Application to be an OlaApp and throws otherwise.
        this.imageLoader = ((OlaApp) getActivity().getApplication()).getAppComponent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_dialog, container, false);
        this.imageView = (ImageView) rootView.findViewById(R.id.place_image_viewer);
        this.imageLayout = (RelativeLayout) rootView.findViewById(R.id.image_layout);
        this.imageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                ImageDialogFragment.this.dismiss();
                // Returning true consumes the touch, so the first touch anywhere in the layout
                // closes the dialog.
                return true;
            }
        });
        loadImage(getArguments().getString("selected_image"));
        ((TextView) rootView.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDialogFragment.this.dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(-1, -1);
        }
    }

    private ResultCallback imageCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object data) {
            // isAdded skips a result that arrives after the fragment was removed, when
            // getResources and the views are no longer usable.
            if (ImageDialogFragment.this.isAdded()) {
                ImageDialogFragment.this.imageView.setBackgroundDrawable(new BitmapDrawable(ImageDialogFragment.this.getResources(), (Bitmap) data));
            }
        }

        @Override
        public void onFailure(Throwable error) {
            OLog.logError("Fetching Driver Image failed", error);
            if (ImageDialogFragment.this.isAdded()) {
                ImageDialogFragment.this.imageView.setImageResource(2131231710);
            }
        }
    };
}
