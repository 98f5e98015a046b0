package yoda.utils.initializer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.lorvinor.customer.app.DataManager;

import java.util.Collections;
import java.util.List;

/**
 * Startup initializer that builds the process-wide DataManager.
 */
public class DataManagerIntializer implements Initializer<DataManager> {

    @NonNull
    @Override
    public DataManager create(@NonNull Context context) {
        return DataManager.getInstance(context);
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
