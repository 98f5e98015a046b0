/*
 * Compound view showing an icon, a full name and a coloured background. The one- and two-argument
 * constructors delegate to the three-argument one, which inflates the layout into this view and
 * caches its three children. setContent always uses a local drawable, while setContentWithImage
 * loads a remote image when a URL is given.
 */
package daltetia.olaone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.R;

public final class OneUserInformationView extends ConstraintLayout {

    private AppCompatImageView imageView;

    private AppCompatTextView textView;

    private ConstraintLayout rootLayout;

    public OneUserInformationView(Context context) {
        this(context, null, 0);
    }

    private void inflateLayout(Context context) {
        View view = ViewGroup.inflate(context, R.layout.one_user_information_view, this);
        View findViewById = view.findViewById(R.id.image_view);
        this.imageView = (AppCompatImageView) findViewById;
        View findViewById2 = view.findViewById(R.id.text_view);
        this.textView = (AppCompatTextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.root_layout);
        this.rootLayout = (ConstraintLayout) findViewById3;
    }

    public OneUserInformationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OneUserInformationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * bgColor is a colour value, not a resource id, because it goes straight to
     * setBackgroundColor.
     */
    public final void setContent(int drawableId, String fullName, int bgColor) {
        TextView textView = this.textView;
        textView.setText(fullName);

        AppCompatImageView imageView = this.imageView;
        imageView.setImageResource(drawableId);

        ViewGroup rootLayout = this.rootLayout;
        rootLayout.setBackgroundColor(bgColor);
    }

    public final void setContentWithImage(int drawableId, String fullName, int bgColor, String imageUrl) {
        TextView textView = this.textView;
        textView.setText(fullName);

        // A null or empty URL skips loading and shows the drawable directly.
        if (imageUrl == null || imageUrl.length() == 0) {
            imageView.setImageResource(drawableId);
        } else {
            // The same drawable serves as the placeholder while loading and as the fallback if the
            // load fails, so the slot is never left blank.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(drawableId)
                    .error(drawableId);

            ImageView imageView = this.imageView;

            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(this.imageView);
        }

        ViewGroup rootLayout = this.rootLayout;
        rootLayout.setBackgroundColor(bgColor);
    }
}
