/*
 * Concrete Epoxy model for InboxWorkflowCard, which supplies the layout, the holder factory,
 * chainable setters and value equality. Each setter calls onMutation before writing its field, so
 * Epoxy can reject changes made after the model has been added to a controller. handlePreBind and
 * handlePostBind check the same state just before and just after bind. equals and hashCode cover
 * the bound fields, so the controller's diffing treats a card as changed only when one of them
 * differs. The usual order is to create the model, set its fields and id, then call addTo on a
 * controller.
 */
package yoda.rearch.core.rideservice.discovery.cards;

import android.view.ViewParent;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.lorvinor.customer.R;

public class InboxWorkflowCard_ extends InboxWorkflowCard implements GeneratedModel<InboxWorkflowCard.ViewHolder> {

    @Override
    protected ViewHolder createNewHolder(ViewParent parent) {
        // The holder starts empty; Epoxy fills its views later through bindView on the inflated
        // layout.
        return new ViewHolder();
    }

    @Override
    public void addTo(EpoxyController epoxyController) {
        super.addTo(epoxyController);
        // Records the model's state at the moment it is added, so the later validate calls can
        // detect any change made after this point.
        addWithDebugValidation(epoxyController);
    }

    @Override
    public void handlePostBind(ViewHolder viewHolder, int i) {
        // Catches a field written while bind was running; i is the position reported in the error.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", i);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder epoxyHolder, ViewHolder viewHolder, int i) {
        // Catches a field written after addTo but before this bind.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", i);
    }


    @Override
    public InboxWorkflowCard_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        // Layout whose views ViewHolder.bindView looks up by id.
        return R.layout.workflow_card_template;
    }

    /**
     * Like every setter here, it calls onMutation before the write so that a change after addTo is
     * flagged rather than silently bound.
     */
    public InboxWorkflowCard_ setTitle(String title) {
        onMutation();
        this.title = title;
        return this;
    }


    public InboxWorkflowCard_ setImageUrl(String imageUrl) {
        onMutation();
        this.imageUrl = imageUrl;
        return this;
    }


    public InboxWorkflowCard_ setTotalTiers(int totalTiers) {
        onMutation();
        this.totalTiers = totalTiers;
        return this;
    }


    public InboxWorkflowCard_ setCompletedTiers(int completedTiers) {
        onMutation();
        this.completedTiers = completedTiers;
        return this;
    }


    public InboxWorkflowCard_ setAppScreens(String appScreens) {
        onMutation();
        this.appScreens = appScreens;
        return this;
    }


    /**
     * Epoxy's id(CharSequence) turns the text into the model id, so equal texts give equal ids.
     */
    public InboxWorkflowCard_ setIdFromText(CharSequence text) {
        super.id(text);
        return this;
    }

    @Override
    public void onVisibilityChanged(float modelVisibilityPercentDelta, float viewVisibilityPercentDelta, int width, int height, InboxWorkflowCard.ViewHolder holder) {
        // Delegates unchanged to the base visibility handling.
        super.onVisibilityChanged(modelVisibilityPercentDelta, viewVisibilityPercentDelta, width, height, holder);
    }

    @Override
    public void onVisibilityStateChanged(int position, InboxWorkflowCard.ViewHolder holder) {
        super.onVisibilityStateChanged(position, holder);
    }

    @Override
    public void unbind(ViewHolder holder) {
        super.unbind(holder);
    }

    @Override
    public boolean equals(Object o) {
        // Same instance is equal at once; super.equals then compares the base model state, such as
        // the id, before any field is read.
        if (o == this) return true;
        if (!(o instanceof InboxWorkflowCard_)) return false;
        if (!super.equals(o)) return false;
        InboxWorkflowCard_ that = (InboxWorkflowCard_) o;

        // Each field comparison is null-safe: two nulls count as equal, while null against a value
        // does not.
        if ((title != null) ? !title.equals(that.title) : that.title != null) return false;
        if ((imageUrl != null) ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null)
            return false;
        if ((ctaText != null) ? !ctaText.equals(that.ctaText) : that.ctaText != null) return false;
        if ((ctaUrl != null) ? !ctaUrl.equals(that.ctaUrl) : that.ctaUrl != null) return false;
        if (totalTiers != that.totalTiers) return false;
        if (completedTiers != that.completedTiers) return false;
        if ((appScreens != null) ? !appScreens.equals(that.appScreens) : that.appScreens != null)
            return false;
        return !((theme != null) ? !theme.equals(that.theme) : that.theme != null);
    }

    @Override
    public int hashCode() {
        // Starts from the base model's hash and folds in each field with the usual multiplier of
        // 31.
        int result = super.hashCode();
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (ctaText != null ? ctaText.hashCode() : 0);
        result = 31 * result + (ctaUrl != null ? ctaUrl.hashCode() : 0);
        // Int fields are added directly, with no hashing step.
        result = 31 * result + totalTiers;
        result = 31 * result + completedTiers;
        result = 31 * result + (appScreens != null ? appScreens.hashCode() : 0);
        result = 31 * result + (theme != null ? theme.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists the bound fields, then appends the base model's own description.
        return "InboxWorkflowCard_{" +
                "title=" + title +
                ", imageUrl=" + imageUrl +
                ", ctaText=" + ctaText +
                ", ctaUrl=" + ctaUrl +
                ", totalTiers=" + totalTiers +
                ", completedTiers=" + completedTiers +
                ", appScreens=" + appScreens +
                ", theme=" + theme +
                "}" + super.toString();
    }
}
