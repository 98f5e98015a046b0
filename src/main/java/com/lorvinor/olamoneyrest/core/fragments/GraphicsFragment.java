/*
 * Renders one page of a graphics pager, chosen by the page number stored in its arguments. Page 0
 * uses a separate intro layout, and every other page fills a shared layout with an image, title
 * and description picked by the same number.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;

public class GraphicsFragment extends Fragment {

    public static GraphicsFragment newInstance(int pageNumber) {
        // Fragment arguments are restored when the fragment is recreated, so the page number
        // survives configuration changes.
        Bundle args = new Bundle();
        GraphicsFragment fragment = new GraphicsFragment();
        args.putInt("page_number", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments, the page defaults to 0 and shows the intro.
        int position = 0;
        if (getArguments() != null) {
            position = getArguments().getInt("page_number");
        }
        if (position == 0) {
            return inflater.inflate(LayoutIds.fragment_graphics_intro, container, false);
        }

        View view = inflater.inflate(LayoutIds.fragment_graphics, container, false);
        ImageView graphicsView = view.findViewById(ViewIds.graphic);
        TextView whiteText = view.findViewById(ViewIds.page_title);
        TextView greyText = view.findViewById(ViewIds.text);

        graphicsView.setImageResource(getImageResId(position));
        whiteText.setText(getTitle(position));
        greyText.setText(getDescription(position));

        return view;
    }

    /**
     * Pages 1 to 4 map directly; any other non-zero number, such as 7 or -1, falls back to the
     * page 1 image.
     */
    private int getImageResId(int pageNumber) {
        return switch (pageNumber) {
            case 4 -> ResourceIdTable.graphics_page_4;
            case 3 -> ResourceIdTable.graphics_page_3;
            case 2 -> ResourceIdTable.graphics_page_2;
            case 1 -> ResourceIdTable.graphics_page_1;
            default -> ResourceIdTable.graphics_page_1;
        };
    }

    /**
     * Uses the same mapping as getImageResId, so an out-of-range page gets the page 1 title to
     * match its image.
     */
    private String getTitle(int pageNumber) {
        return switch (pageNumber) {
            case 4 -> getString(StringIds.graphics_title_4);
            case 3 -> getString(StringIds.graphics_title_3);
            case 2 -> getString(StringIds.graphics_title_2);
            case 1 -> getString(StringIds.graphics_title_1);
            default -> getString(StringIds.graphics_title_1);
        };
    }

    /**
     * Out-of-range pages get the page 1 description, matching the image and title fallbacks.
     */
    private String getDescription(int pageNumber) {
        return switch (pageNumber) {
            case 4 -> getString(StringIds.graphics_description_4);
            case 3 -> getString(StringIds.graphics_description_3);
            case 2 -> getString(StringIds.graphics_description_2);
            case 1 -> getString(StringIds.graphics_description_1);
            default -> getString(StringIds.graphics_description_1);
        };
    }
}
