/*
 * Builds a card-backed view that lists apps by icon and name, either as a four-column GridLayout
 * or as a vertical LinearLayout with an optional heading. getViewToDisplayAppList picks the
 * layout. It returns null for a null or empty list and uses the grid only when asked and when more
 * than one entry exists. Both builders pass the list to addElementsToView, which reorders the
 * caller's list in place and inflates one clickable cell per usable entry. Every cell shares the
 * one click listener passed in.
 */
package com.razorpay;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

class CustomViews {
    private static void addElementsToView(ViewGroup appListviewContainer, int layoutId,
                                          Context c, ArrayList<ApplicationDetails> applicationDetailsArrayList,
                                          int windowWidth, View.OnClickListener itemClickListener,
                                          ViewGroup.LayoutParams layoutParams) {

        // Taken before reordering, which removes and re-adds entries without changing the count,
        // so the second loop still covers the whole list.
        int appListSize = applicationDetailsArrayList.size();

        LayoutInflater mInflater = LayoutInflater.from(c);
        ArrayList<ApplicationDetails> deletableList = new ArrayList<>();
        //Moving apps without an icon to the end so that apps with icons come first

        for (int index = 0; index < applicationDetailsArrayList.size(); index++) {
            ApplicationDetails appDetail = applicationDetailsArrayList.get(index);
            if (appDetail.getIconBase64() == null) {
                deletableList.add(appDetail);
                applicationDetailsArrayList.remove(index);
                index--;
            }
        }
        applicationDetailsArrayList.addAll(deletableList);

        for (int i = 0; i < appListSize; i++) {
            ApplicationDetails ad = applicationDetailsArrayList.get(i);
            if (ad == null) continue;
            String appName = ad.getAppName();
            String iconBase64 = ad.getIconBase64();
            String packageName = ad.getPackageName();

            View cell_view = mInflater.inflate(layoutId, null);
            ImageView appIcon = (ImageView) cell_view.findViewById(R.id.app_logo);
            TextView appNameTextView = (TextView) cell_view.findViewById(R.id.app_name);

            // Entries lacking a name or package name get no cell, while an entry with no icon
            // still gets a cell with an empty ImageView.
            if (appName != null && packageName != null) {

                //below code decodes the base64 app logo into the ImageView; apps whose logo can't be decoded are skipped
                if (iconBase64 != null) {
                    // Everything up to the first comma is dropped so a prefix such as
                    // data:image/png;base64, is skipped; with no comma indexOf gives -1, the
                    // substring starts at 0 and the whole string is decoded.
                    byte[] decodedBytes = Base64.decode(iconBase64.substring(iconBase64.indexOf(",") + 1), 0);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    if (bitmap != null)
                        appIcon.setImageBitmap(bitmap);
                    else
                        continue;
                }

                appNameTextView.setText(appName);
                // The package name stored as the tag is how the one shared listener can tell which
                // cell was clicked.
                cell_view.setTag(packageName);
                cell_view.setClickable(true);
                cell_view.setOnClickListener(itemClickListener);

                if (layoutParams != null) {
                    cell_view.setLayoutParams(layoutParams);
                }

                // Looks up the theme's selectableItemBackground resource to give each cell
                // pressed-state feedback, and recycles the TypedArray once the id is read.
                int attrs[] = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = c.obtainStyledAttributes(attrs);
                int backgroundResource = typedArray.getResourceId(0, 0);
                cell_view.setBackgroundResource(backgroundResource);
                typedArray.recycle();

                appListviewContainer.addView(cell_view);
            }
        }
    }

    private static View getGridLayout(Context c, ArrayList<ApplicationDetails> applicationDetailsArrayList,
                                      int windowWidth, View.OnClickListener itemClickListener) {

        int noOfColumns = 4;
        GridLayout appListGridView = new GridLayout(c);
        appListGridView.setColumnCount(noOfColumns);

        int leftAndRightMarginsInPx = BaseUtils.dpToPixels(c, 12);   // marginLeft, marginRIght
        int topMarginInPx = BaseUtils.dpToPixels(c, 16);    //marginTop
        int bottomMarginInPx = BaseUtils.dpToPixels(c, 6);    //marginBottom

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.width = GridLayout.LayoutParams.MATCH_PARENT;
        layoutParams.setMargins(leftAndRightMarginsInPx, topMarginInPx, leftAndRightMarginsInPx, bottomMarginInPx);
        appListGridView.setLayoutParams(layoutParams);
        appListGridView.setOrientation(GridLayout.HORIZONTAL);

        appListGridView.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.razorpay_card));

        // Cell width is the window width minus both side margins, split four ways; e.g.
        // windowWidth 1080 with 36 px margins gives (1080 - 72) / 4 = 252 px.
        RelativeLayout.LayoutParams cellLayoutParams = new RelativeLayout.LayoutParams(
                (int) ((windowWidth - leftAndRightMarginsInPx - leftAndRightMarginsInPx) / (noOfColumns * 1f)), RelativeLayout.LayoutParams.WRAP_CONTENT);
        cellLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Every grid cell is given this same LayoutParams object.
        addElementsToView(appListGridView, R.layout.apps_display_grid_element, c,
                applicationDetailsArrayList, windowWidth, itemClickListener, cellLayoutParams);
        return appListGridView;
    }

    private static View getLinearLayout(Context c, ArrayList<ApplicationDetails> applicationDetailsArrayList,
                                        int windowWidth, View.OnClickListener itemClickListener,
                                        String headingTextString) {

        LinearLayout appListListView = new LinearLayout(c);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int leftAndRightMarginsInPx = BaseUtils.dpToPixels(c, 12);   // marginLeft, marginRIght
        int topMarginInPx = BaseUtils.dpToPixels(c, 12);    //marginTop
        int bottomMarginInPx = BaseUtils.dpToPixels(c, 6);    //marginBottom

        layoutParams.setMargins(leftAndRightMarginsInPx, topMarginInPx, leftAndRightMarginsInPx, bottomMarginInPx);
        appListListView.setLayoutParams(layoutParams);
        appListListView.setOrientation(LinearLayout.VERTICAL);

        appListListView.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.razorpay_card));
        // The heading appears only on this list path and only for a non-empty string; the grid
        // path never receives headingString.
        if (headingTextString != null && headingTextString.length() != 0) {
            LayoutInflater mInflater = LayoutInflater.from(c);
            RelativeLayout txtLayout = (RelativeLayout) mInflater.inflate(R.layout.app_display_list_heading_tv, null);

            TextView headerTextView = txtLayout.findViewById(R.id.text_view);
            headerTextView.setText(headingTextString);

            appListListView.addView(txtLayout);
        }

        addElementsToView(appListListView, R.layout.apps_display_list_element, c,
                applicationDetailsArrayList, windowWidth, itemClickListener, null);
        return appListListView;
    }

    static View getViewToDisplayAppList(Context c, ArrayList<ApplicationDetails> applicationDetailsArrayList,
                                        boolean isGrid, int windowWidth, View.OnClickListener itemClickListener) {
        return getViewToDisplayAppList(c, applicationDetailsArrayList, isGrid, windowWidth, itemClickListener, null);
    }

    static View getViewToDisplayAppList(Context c, ArrayList<ApplicationDetails> applicationDetailsArrayList,
                                        boolean isGrid, int windowWidth, View.OnClickListener itemClickListener,
                                        String headingString) {

        // Null or empty input yields no view at all, so callers must handle a null return.
        if (applicationDetailsArrayList == null || applicationDetailsArrayList.size() == 0) return null;

        View appListView;

        // A single entry always uses the list layout, even when isGrid is true.
        if (isGrid && applicationDetailsArrayList.size() != 1) {
            appListView = getGridLayout(c, applicationDetailsArrayList, windowWidth, itemClickListener);
        } else {
            appListView = getLinearLayout(c, applicationDetailsArrayList, windowWidth, itemClickListener, headingString);
        }
        return appListView;
    }
}
