/*
 * A compound view that shows a title, a description, link text, an icon and an optional banner.
 * The layout is inflated into this view in the constructor. setHeroUiData stores a HeroViewUiModel
 * and immediately calls updateViews, which copies the text fields and loads the images with Glide.
 * The text views are exposed through getters so callers can adjust them directly.
 */
package daltetia.upsell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

public class HeroSectionView  extends ConstraintLayout {

    static public class HeroViewUiModel {
        public String title;
        public String iconUrl;
        public String description;
        public String linkText;
        public String bannerUrl;
        /**
         * Drawable resource shown while the icon loads and also when its load fails.
         */
        public int placeholderRes;
    }

    // UI Elements
    AppCompatTextView titleView;
    AppCompatTextView descriptionView;
    AppCompatTextView linkView;
    AppCompatImageView iconView;
    AppCompatImageView bannerView;

    HeroViewUiModel uiData;

    public HeroSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context,attrs);
    }

    private void initViews(Context context, AttributeSet attrs){
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the inflated children are added to this view, and the returned
        // root is this view itself.
        View rootView = inflater.inflate(LayoutIds.heroSection,this,true);

        titleView = rootView.findViewById(ViewIds.heroTitle);
        descriptionView = rootView.findViewById(ViewIds.heroDescription);
        iconView = rootView.findViewById(ViewIds.heroIcon);
        linkView = rootView.findViewById(ViewIds.heroLink);
        bannerView = rootView.findViewById(ViewIds.heroBanner);

    }

    public AppCompatTextView getDescriptionView(){
        return this.descriptionView;
    }

    public AppCompatTextView getLinkView(){ return this.linkView; }

    public AppCompatTextView getTitleView(){ return this.titleView; }

    /**
     * Does nothing until a model has been set; it can be called again to reapply the stored model.
     */
    public void updateViews(){
        if(uiData!=null) {
            titleView.setText(uiData.title);
            descriptionView.setText(uiData.description);
            linkView.setText(uiData.linkText);

            Glide.with(getContext())
                    .load(uiData.iconUrl)
                    .placeholder(uiData.placeholderRes)
                    .error(uiData.placeholderRes)
                    .into(iconView);

            // With a null bannerUrl the banner's visibility is left unchanged, so it shows only if
            // the layout or an earlier call made it visible.
            if(uiData.bannerUrl!=null){
                bannerView.setVisibility(VISIBLE);
                Glide.with(getContext())
                        .load(uiData.bannerUrl)
                        .into(bannerView);
            }
        }
    }

    public void setHeroUiData(HeroViewUiModel uiData){
        this.uiData = uiData;
        updateViews();
    }

}
