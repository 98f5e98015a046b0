/*
 * A hero section view that inflates its own layout and caches title, description, link text, image
 * and logo views. setHeroUiData stores a HeroUiData and binds it at once. setHeroSectionUiData
 * only stores it, so bindUiData must be called afterwards to show it. bindUiData reads views
 * through getters, so views swapped in with the setHeroTitle-style setters are the ones it fills.
 * Images load through Glide with one shared placeholder and error drawable.
 */
package daltetia.olaone.upsell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.R;

public final class OneHeroSectionView extends ConstraintLayout {
    private HeroUiData heroUiData;
    private AppCompatTextView heroTitleView;
    private AppCompatTextView heroDescriptionView;
    private AppCompatTextView heroLinkTextView;
    private AppCompatImageView heroImageView;
    private AppCompatImageView heroLogoView;

    /**
     * Plain holder for the texts and the two image URLs that bindUiData reads.
     */
    public static final class HeroUiData {
        private String title;
        private String imageUrl;
        private String description;
        private String linkText;
        private String logoUrl;

        public final String getDescription() {
            return this.description;
        }

        public final String getImageUrl() {
            return this.imageUrl;
        }

        public final String getLinkText() {
            return this.linkText;
        }

        public final String getLogoUrl() {
            return this.logoUrl;
        }

        public final String getTitle() {
            return this.title;
        }

        public final void setDescription(String description) {
            this.description = description;
        }

        public final void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public final void setLinkText(String linkText) {
            this.linkText = linkText;
        }

        public final void setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
        }

        public final void setTitle(String title) {
            this.title = title;
        }
    }

    public OneHeroSectionView(Context context) {
        super(context);
        initView(context, null);
    }

    /**
     * With attachToRoot true, inflate returns this view, so view.findViewById searches the
     * children just added. attrs is not read.
     */
    private final void initView(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.one_hero_section_view, this, true);
        this.heroTitleView = (AppCompatTextView) view.findViewById(R.id.hero_title);
        this.heroDescriptionView = (AppCompatTextView) view.findViewById(R.id.hero_description);
        this.heroImageView = (AppCompatImageView) view.findViewById(R.id.hero_image);
        this.heroLinkTextView = (AppCompatTextView) view.findViewById(R.id.hero_link_text);
        this.heroLogoView = (AppCompatImageView) view.findViewById(R.id.hero_logo);
    }

    /**
     * With no data nothing changes. Otherwise the three texts are set whether or not their values
     * are null, while the image and logo load only for non-null URLs.
     */
    public final void bindUiData() {
        HeroUiData heroUiData = this.heroUiData;
        if (heroUiData != null) {
            TextView heroTitle = getHeroTitle();
            if (heroTitle != null) {
                heroTitle.setText((CharSequence) heroUiData.getTitle());
            }
            TextView heroDescription = getHeroDescription();
            if (heroDescription != null) {
                heroDescription.setText((CharSequence) heroUiData.getDescription());
            }
            TextView heroLinkText = getHeroLinkText();
            if (heroLinkText != null) {
                heroLinkText.setText((CharSequence) heroUiData.getLinkText());
            }
            // The same drawable is used for placeholder and error, so a failed load looks the same
            // as one still in progress.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.one_background_fill_new).error(R.drawable.one_background_fill_new);
            // A null image URL skips the load and leaves the previously shown image in place.
            if (heroUiData.getImageUrl() != null) {
                AppCompatImageView heroImage = getHeroImage();
                if (heroImage != null) {
                    RequestManager with = Glide.with(getContext());
                    // This getter returns the same field as the local heroUiData checked above, so
                    // it is non-null here.
                    HeroUiData heroSectionUiData = getHeroSectionUiData();
                    with.load(heroSectionUiData.getImageUrl()).apply(options).into(heroImage);
                }
            }
            HeroUiData heroSectionUiData2 = getHeroSectionUiData();
            // The logo is only ever made visible here, never hidden. A later bind with a null logo
            // URL leaves an earlier logo showing.
            if ((heroSectionUiData2 == null ? null : heroSectionUiData2.getLogoUrl()) != null) {
                ImageView heroLogo = getHeroLogo();
                if (heroLogo != null) {
                    heroLogo.setVisibility(View.VISIBLE);
                }
                AppCompatImageView heroLogo2 = getHeroLogo();
                if (heroLogo2 != null) {
                    RequestManager with2 = Glide.with(getContext());
                    HeroUiData heroSectionUiData3 = getHeroSectionUiData();
                    with2.load(heroSectionUiData3.getLogoUrl()).apply(options).into(heroLogo2);
                }
            }
        }
    }

    /**
     * getDescriptionView and getHeroDescription return the same field. getLinkView/getHeroLinkText
     * and getTitleView/getHeroTitle are paired the same way.
     */
    public final AppCompatTextView getDescriptionView() {
        return this.heroDescriptionView;
    }

    public final AppCompatTextView getHeroDescription() {
        return this.heroDescriptionView;
    }

    public final AppCompatImageView getHeroImage() {
        return this.heroImageView;
    }

    public final AppCompatTextView getHeroLinkText() {
        return this.heroLinkTextView;
    }

    public final AppCompatImageView getHeroLogo() {
        return this.heroLogoView;
    }

    public final HeroUiData getHeroSectionUiData() {
        return this.heroUiData;
    }

    public final AppCompatTextView getHeroTitle() {
        return this.heroTitleView;
    }

    public final AppCompatTextView getLinkView() {
        return this.heroLinkTextView;
    }

    public final AppCompatTextView getTitleView() {
        return this.heroTitleView;
    }

    /**
     * These setters swap only the cached reference. The view hierarchy is unchanged, and the new
     * view is filled only on the next bindUiData.
     */
    public final void setHeroDescription(AppCompatTextView appCompatTextView) {
        this.heroDescriptionView = appCompatTextView;
    }

    public final void setHeroImage(AppCompatImageView appCompatImageView) {
        this.heroImageView = appCompatImageView;
    }

    public final void setHeroLinkText(AppCompatTextView appCompatTextView) {
        this.heroLinkTextView = appCompatTextView;
    }

    public final void setHeroLogo(AppCompatImageView appCompatImageView) {
        this.heroLogoView = appCompatImageView;
    }

    /**
     * Stores without binding, unlike setHeroUiData below.
     */
    public final void setHeroSectionUiData(HeroUiData heroUiData) {
        this.heroUiData = heroUiData;
    }

    public final void setHeroTitle(AppCompatTextView appCompatTextView) {
        this.heroTitleView = appCompatTextView;
    }

    /**
     * Stores and then binds, so the views show the new data right away.
     */
    public final void setHeroUiData(HeroUiData uiData) {
        this.heroUiData = uiData;
        bindUiData();
    }

    /**
     * initView runs after super in every constructor, so the cached views exist before any bind.
     */
    public OneHeroSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public OneHeroSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
}
