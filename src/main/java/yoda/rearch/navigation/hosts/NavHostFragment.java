/*
 * Base host that owns a NavigatorWrapper around a FragmentNavigator bound to this fragment's child
 * fragment manager. onCreate builds the navigator. onCreateView supplies a FrameLayout whose id
 * equals this fragment's id, so child fragments are placed inside it. onDestroy releases the
 * navigator, so getNavigator returns null outside the span from onCreate to onDestroy.
 */
package yoda.rearch.navigation.hosts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import yoda.rearch.navigation.core.NavigatorWrapper;
import yoda.rearch.navigation.navigators.FragmentNavigator;

/**
 * Abstract {@link Fragment} Host object and provides a {@link NavigatorWrapper} that can be used to
 * perform the navigation.
 */
public abstract class NavHostFragment extends Fragment {

    protected NavigatorWrapper navigator;

    private int defaultId = -1;

    @NonNull
    protected FragmentNavigator createFragmentNavigator() {
        // Called from onCreate, where requireContext succeeds because the fragment is attached.
        return new FragmentNavigator(requireContext(), getChildFragmentManager(), getHostId());
    }

    public int getHostId() {
        return getId();
    }


    public NavigatorWrapper getNavigator() {
        return navigator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigator = new NavigatorWrapper(createFragmentNavigator());
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View frameLayout = new FrameLayout(inflater.getContext());
        frameLayout.setId(getHostId());
        return frameLayout;
    }

    @Override
    public void onDestroy() {
        // The navigator is released before the reference is dropped; callers must check
        // getNavigator for null after this.
        navigator.release();
        navigator = null;
        super.onDestroy();
    }
}
