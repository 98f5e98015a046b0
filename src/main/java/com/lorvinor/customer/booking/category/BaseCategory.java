package com.lorvinor.customer.booking.category;

import com.lorvinor.customer.model.BookingResponse;
import com.lorvinor.customer.model.FrequentDrop;
import com.lorvinor.customer.ui.profile.SelectedProfileDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the booking flow: the cab info it shows, the drops it suggests and the profile it books for.
 */
public class BaseCategory {

    /** What the category last heard: the cab info answer it shows. */
    public static class State {

        private BookingResponse cabInfo;

        public BookingResponse getCabInfo() {
            return cabInfo;
        }

        public void setCabInfo(BookingResponse cabInfo) {
            this.cabInfo = cabInfo;
        }
    }

    private final String id;
    private final State state = new State();
    private final ArrayList<FrequentDrop> frequentDrops = new ArrayList<>();
    private int dropSuggestionCount;
    private SelectedProfileDetails appliedProfile;
    public SelectedProfileDetails selectedProfile;

    public BaseCategory(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public State getState() {
        return state;
    }

    /** The drops to suggest: the first count of the list. */
    public void setFrequentDrops(ArrayList<FrequentDrop> drops, int count) {
        frequentDrops.clear();
        if (drops != null) {
            frequentDrops.addAll(drops.subList(0, Math.min(Math.max(count, 0), drops.size())));
        }
        dropSuggestionCount = count;
    }

    public List<FrequentDrop> getFrequentDrops() {
        return frequentDrops;
    }

    /** Books for the profile from now on. */
    public void applyProfile(SelectedProfileDetails profile) {
        this.appliedProfile = profile;
        this.selectedProfile = profile;
    }

    public SelectedProfileDetails getAppliedProfile() {
        return appliedProfile;
    }
}
