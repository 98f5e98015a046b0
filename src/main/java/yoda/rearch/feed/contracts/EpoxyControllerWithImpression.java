/*
 * Builds an Epoxy model list from an ordered set of card containers and reports card render and
 * visibility events back to them. Subclasses pass each container's models through
 * addToListFromContainers in container order. That records, for every flat adapter position, its
 * container and each container's starting offset. prepareVisibleCards maps visible positions back
 * through those maps to a container and card title, then calls onCardVisible once per title per
 * session. The exception is a container whose options ask for repeated notification.
 * Already-notified titles live in the list shared through SessionImpressionTracker for the session
 * id.
 */
package yoda.rearch.feed.contracts;

import android.util.Pair;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.lorvinor.garvoro.contracts.FeedController;
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController;
import com.lorvinor.garvoro.models.RenderedCardData;
import com.lorvinor.garvoro.models.VisibleCardData;

import java.util.List;

import yoda.rearch.feed.impression.SessionImpressionTracker;
import yoda.utils.ObjectsUtils;

public abstract class EpoxyControllerWithImpression extends EpoxyController {
    private final String feedSource;
    private final String sessionId;

    /**
     * List obtained from SessionImpressionTracker for this session id; other controllers that get
     * the same list from the tracker see titles added here.
     */
    private List<String> taggedCards;

    public EpoxyControllerWithImpression(String feedSource, String sessionId) {
        this.feedSource = feedSource;
        this.sessionId = sessionId;
        taggedCards = SessionImpressionTracker.getInstance().getTaggedCards(sessionId);
    }

    /**
     * Flat position to container index, and container index to that container's first flat
     * position; both describe only the build since the last resetCounters.
     */
    private SparseIntArray cardAndContainerMap = new SparseIntArray(), containerAndSizeMap = new SparseIntArray();
    private int cardsCount = 0;
    private int containerIndex = 0;
    /**
     * @return pair of card id and its container, or null when the container is not a FeedController
     */
    @Nullable
    private Pair<String, FeedController> getIdAndContainer(int position, List<LifecycleEpoxyController> list) {
        int containerIndex = cardAndContainerMap.get(position);
        LifecycleEpoxyController container = list.get(containerIndex);
        if (container instanceof FeedController) {
            // Turns the flat position into a position inside the container: with containers of 3
            // and 2 models, position 4 maps to container 1, whose offset is 3, giving card 1.
            int effectivePosition = position - containerAndSizeMap.get(containerIndex);
            String cardId = ((FeedController) container).getCardTitle(effectivePosition);
            return new Pair<>(cardId, (FeedController) container);
        }
        return null;
    }

    private boolean notifyVisibleCardAlways(FeedController container) {
        if (ObjectsUtils.isNonNull(container.getOptions())) {
            return container.getOptions().shouldNotifyVisibleAlways();
        }
        return false;
    }

    @NonNull
    public abstract List<LifecycleEpoxyController> getContainers();


    /**
     * Must be called once per container, in the order getContainers returns them, so
     * containerIndex matches list indexes; a container with no models still advances the index
     * with offset 0.
     */
    protected void addToListFromContainers(List<EpoxyModel<?>> models) {
        if (ObjectsUtils.isNotEmptyList(models)) {
            for (int i = 0; i < models.size(); i++) {
                add(models.get(i));
                cardAndContainerMap.put(cardsCount + i, containerIndex);
            }
            containerAndSizeMap.put(containerIndex, cardsCount);
            cardsCount+= models.size();
            containerIndex++;
        } else {
            containerAndSizeMap.put(containerIndex, 0);
            containerIndex++;
        }
    }


    public void prepareRenderedCards() {
        List<LifecycleEpoxyController> sourceList = getContainers();
        for (LifecycleEpoxyController controller: sourceList) {
            if (controller instanceof FeedController) {
                ((FeedController) controller).onCardRendered(new RenderedCardData(feedSource, sessionId));
            }
        }
    }

    public void prepareVisibleCards(List<Integer> cardsIndex) {
        for (Integer index : cardsIndex) {
            List<LifecycleEpoxyController> sourceList = getContainers();
            Pair<String, FeedController> mData = getIdAndContainer(index, sourceList);
            if (ObjectsUtils.isNonNull(mData) && ObjectsUtils.isNotEmpty(mData.first) && ObjectsUtils.isNonNull(mData.second)) {
                FeedController controller = mData.second;
                boolean hasViewBeenNotified = taggedCards.contains(mData.first);
                // An already tagged title is notified again only when shouldNotifyVisibleAlways is
                // set, and its title is then added to the list once more.
                if (notifyVisibleCardAlways(controller) || !hasViewBeenNotified) {
                    taggedCards.add(mData.first);
                    controller.onCardVisible(new VisibleCardData(mData.first, index, feedSource, sessionId));
                }
            }
        }
    }


    protected void resetCounters() {
        cardsCount = 0;
        containerIndex = 0;
        cardAndContainerMap.clear();
        containerAndSizeMap.clear();
    }


}
