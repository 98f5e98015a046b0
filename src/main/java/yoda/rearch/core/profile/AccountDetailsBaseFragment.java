package yoda.rearch.core.profile;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the account-details edit screens (name, mobile, email, password). Once the screen's view
 * is laid out, it gives focus to the screen's first input field.
 */
public abstract class AccountDetailsBaseFragment extends Fragment {

    /** Gives focus to the field the screen starts on; a screen with no such field does nothing. */
    protected abstract void focusInitialField();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(() -> {
            if (isAdded()) {
                focusInitialField();
            }
        });
    }
}
