/*
 * Fills a content card with an optional hero image or title text, a header, a subtitle with
 * divider, a bottom image and a horizontal strip of images. The constructor finds the views and
 * sets up the strip with an ImageListAdapter and a start-gravity GravitySnapHelper. It then builds
 * one set of Glide options (a 6 dp bottom-right corner transform plus placeholder and error
 * image), which the hero and bottom image loads share. bind hands each model field to a setter
 * that either fills and shows its view or hides it, so the card shows only what the model
 * supplies.
 */
package daltetia.cards;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.daltetia.DrawableRes;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.cards.adapter.ImageListAdapter;
import daltetia.helper.GravitySnapHelper;
import daltetia.utils.Utils;
import quanolor.clicklistener.DebounceClickListener;

import java.util.ArrayList;

public class CategoryCard {

    private ConstraintLayout container;
    private AppCompatImageView topImage, bottomImage;
    private RecyclerView recyclerView;
    private AppCompatTextView headerText, subtitleText, titleText;
    private ImageListAdapter adapter;
    private RequestOptions requestOptions;
    private final Context context;
    private final View view;
    private View divider;

    public CategoryCard(@NonNull View view) {
        this.view = view;
        this.context = view.getContext();
        initViews();
        // Built after initViews but depends only on context, which is already set; the same
        // options object serves both image loads.
        requestOptions = RequestOptions.bitmapTransform(new CornerTransform(context, getCornerRadius(),
                CornerTransform.CornerPosition.BOTTOM_RIGHT));
        requestOptions
                = requestOptions.placeholder(DrawableRes.imagePlaceholder).error(DrawableRes.imagePlaceholder);
    }

    private int getCornerRadius() {
        return Utils.dpToPx(context, 6.0F);
    }

    private void initViews() {
        container = view.findViewById(ViewIds.cardContainer);
        topImage = view.findViewById(ViewIds.heroImage);
        bottomImage = view.findViewById(ViewIds.bottomImage);
        headerText = view.findViewById(ViewIds.header);
        titleText = view.findViewById(ViewIds.title);
        recyclerView = view.findViewById(ViewIds.imageList);
        subtitleText = view.findViewById(ViewIds.description);
        divider = view.findViewById(ViewIds.divider);

        recyclerView.setLayoutManager(
                new LinearLayoutManager(context.getApplicationContext(),
                        LinearLayoutManager.HORIZONTAL, false));
        adapter = new ImageListAdapter();
        recyclerView.setAdapter(adapter);
        new GravitySnapHelper(Gravity.START, false, CategoryCard::onSelected)
                .attachToRecyclerView(recyclerView);
    }

    private static void onSelected(int selected) {

    }

    /**
     * Divider and subtitle are shown and hidden together, so the divider never appears alone.
     */
    private void setSubtitle(String text) {
        if (Utils.hasText(text)) {
            subtitleText.setText(text);
            divider.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
            subtitleText.setVisibility(View.GONE);
        }
    }

    // Shows the image when a URL is present, otherwise falls back to the text
    private void setHeroContent(String imageUrl, String subtitleText) {
        // The title view is hidden whenever a URL is given, so the hero image and the title text
        // are never both shown. A URL that fails to load shows the placeholder image.
        if (Utils.hasText(imageUrl)) {
            Glide.with(context)
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(topImage);
            topImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        } else {
            // The parameter subtitleText receives uiModel.title from bind, so the title fills this
            // view when there is no hero URL.
            if (Utils.hasText(subtitleText)) {
                titleText.setText(subtitleText);
                titleText.setVisibility(View.VISIBLE);
                topImage.setVisibility(View.GONE);
            } else {
                // With neither a URL nor text, the whole hero area collapses.
                titleText.setVisibility(View.GONE);
                topImage.setVisibility(View.GONE);
            }
        }
    }

    private void setImages(ArrayList<String> imageLinks,
                           DebounceClickListener clickListener) {
        // A null or empty list hides the strip without calling the adapter, so the adapter keeps
        // its previous images.
        if (Utils.hasItems(imageLinks)) {
            adapter.setData(imageLinks, clickListener);
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);

        }
    }

    private void setBottomImage(String imageUrl) {
        // Shares the hero's options, so the bottom image gets the same corner and placeholder.
        if (Utils.hasText(imageUrl)) {
            Glide.with(context)
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(bottomImage);
            bottomImage.setVisibility(View.VISIBLE);
        } else {
            bottomImage.setVisibility(View.GONE);
        }
    }

    private void setHeader(String text) {
        if (Utils.hasText(text)) {
            headerText.setText(text);
            headerText.setVisibility(View.VISIBLE);
        } else {
            headerText.setVisibility(View.GONE);

        }
    }

    /**
     * Returns the subtitle view itself so callers can work with it outside bind.
     */
    public View getSubtitleView() {
        return subtitleText;
    }


    public View getContainer() {
        return container;
    }


    /**
     * A null model changes nothing, unlike BasicCard, which resets to a loading state.
     */
    public void bind(UiModel uiModel) {
        if (uiModel != null) {
            setHeroContent(uiModel.heroImageUrl, uiModel.title);
            setHeader(uiModel.header);
            setSubtitle(uiModel.subtitle);
            setBottomImage(uiModel.bottomImageUrl);
            setImages(uiModel.imageUrls, uiModel.clickListener);
        }
    }


    /**
     * A null header, subtitle or bottomImageUrl makes bind hide the matching view; imageUrls may
     * be null or empty.
     */
    public static class UiModel {

        public String title, heroImageUrl, bottomImageUrl, header, subtitle;
        public String caption, footer;
        public ArrayList<String> tags;
        public DebounceClickListener clickListener;
        public ArrayList<String> imageUrls;
    }
}
