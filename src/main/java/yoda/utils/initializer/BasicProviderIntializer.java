package yoda.utils.initializer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.AppInitializer;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

import yoda.rearch.core.BookingRepository;

/**
 * Startup initializer for the BookingRepository, built over the DataManager.
 */
public class BasicProviderIntializer implements Initializer<BookingRepository> {

    @NonNull
    @Override
    public BookingRepository create(@NonNull Context context) {
        return new BookingRepository(
                AppInitializer.getInstance(context).initializeComponent(DataManagerIntializer.class));
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.singletonList(DataManagerIntializer.class);
    }
}
