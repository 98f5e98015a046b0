package yoda.utils.initializer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.lorvinor.customer.auth.impl.AuthManagerImpl;

import java.util.Collections;
import java.util.List;

/**
 * Startup initializer for the AuthManagerImpl; it reads the DataManager, so that one runs first.
 */
public class AuthManagerImplIntializer implements Initializer<AuthManagerImpl> {

    @NonNull
    @Override
    public AuthManagerImpl create(@NonNull Context context) {
        return AuthManagerImpl.create(context);
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.singletonList(DataManagerIntializer.class);
    }
}
