/*
 * Binds a promo category row whose root view is itself the ConstraintLayout. bind sets the title
 * and its colour, loads the image from a URL with Glide, and paints a top-to-bottom two-colour
 * gradient background. Colour strings from the model are used only when Utils.isValidColor accepts
 * them; otherwise resource defaults take their place.
 */
package daltetia.cabcategory;

import daltetia.utils.Utils;

public class PromoCategory {

    private android.content.Context context;
    private androidx.appcompat.widget.AppCompatTextView titleText;
    private androidx.appcompat.widget.AppCompatImageView imageView;
    private androidx.constraintlayout.widget.ConstraintLayout container;

    public PromoCategory(android.view.View root) {
        context = root.getContext();
        // The root is cast directly, so the promo layout's root must be a ConstraintLayout or
        // construction fails with ClassCastException.
        container = (androidx.constraintlayout.widget.ConstraintLayout) root;
        titleText = root.findViewById(com.lorvinor.customer.daltetia.ViewIds.promoTitle);
        imageView = root.findViewById(com.lorvinor.customer.daltetia.ViewIds.promoImage);
    }

    public static int getLayoutId() {
        return com.lorvinor.customer.daltetia.LayoutIds.promoCategory;
    }


    public void bind(UiModel categoryModel) {
        setTitle(categoryModel.title, categoryModel.titleColor);
        loadImage(categoryModel.imageUrl);
        applyGradient(categoryModel.gradientStart, categoryModel.gradientEnd);
    }

    public void setTitle(String title, String color) {
        titleText.setText(title);
        // Example: a title colour "#FF0000" that passes isValidColor is parsed to red, while null
        // or rejected text falls back to the highlight colour resource.
        int colorInt = Utils.isValidColor(color)
                ? android.graphics.Color.parseColor(color) : container
                .getResources().getColor(com.lorvinor.customer.daltetia.ColorRes.textHighlighted);
        titleText.setTextColor(colorInt);
    }

    private void loadImage(String url) {
        // Glide loads into the view directly, and a later bind on the same view starts a new load
        // into it.
        com.bumptech.glide.Glide.with(imageView.getContext())
                .load(url)
                .into(imageView);
    }

    private void applyGradient(String gradientStart, String gradientEnd) {
        int startColor = Utils.isValidColor(gradientStart)
                ? android.graphics.Color.parseColor(gradientStart)
                : context.getResources().getColor(com.lorvinor.customer.daltetia.ColorRes.promoGradientStart);

        // Each end of the gradient falls back on its own, so one valid colour still pairs with the
        // default for the other.
        int endColor = Utils.isValidColor(gradientEnd) ? android.graphics.Color.parseColor(gradientEnd)
                : context.getResources().getColor(com.lorvinor.customer.daltetia.ColorRes.cardBackground);

        int[] colors = new int[]{startColor, endColor};
        // The start colour is at the top and the end colour at the bottom. A zero radius gives
        // square corners, and the drawable replaces any earlier background.
        android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gd.setCornerRadius(0f);
        container.setBackground(gd);
    }

    public static class UiModel {
        public String title;
        public String titleColor;
        public String imageUrl;
        public String gradientStart;
        public String gradientEnd;
    }
}
