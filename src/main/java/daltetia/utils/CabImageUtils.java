/*
 * Maps a cab category name to its image, either as a bundled drawable resource ID or as a
 * Drawable. getCategoryResId returns only the resource ID. loadCategoryDrawable first looks for a
 * file named exactly after the category under the app's files directory, in a folder chosen by
 * refClass, and uses the bundled resource only when no such file is found. Names with no case of
 * their own fall back to category_default. getCabImage and loadCategoryDrawableReversed only
 * forward to these two methods.
 */
package daltetia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.lorvinor.customer.daltetia.DrawableRes;

import java.io.File;

public class CabImageUtils {


    /**
     * A null carName returns category_default. Any name the switch does not list also keeps it,
     * because the switch has no default branch. Some names share a resource: "auto", "local_auto",
     * "auto_offline" and "auto_saas" all give category_auto, and "lux" and "premium" both give
     * category_premium.
     */
    public static int getCategoryResId(String carName) {
        int resId = DrawableRes.category_default;
        if(carName == null) {
            return resId;
        }
        // A String switch compares with equals, so the match is case-sensitive: "Auto" falls
        // through to category_default.
        switch (carName) {
            case "auto":
            case "local_auto":
            case "auto_offline":
            case "auto_saas":
                resId = DrawableRes.category_auto;
                break;
            case "bike_package":
                resId = DrawableRes.category_bike_package;
                break;
            case "bike":
                resId = DrawableRes.category_bike;
                break;
            case "micro":
                resId = DrawableRes.category_micro;
                break;
            case "economy_suv":
                resId = DrawableRes.category_economy_suv;
                break;
            case "luxury_suv":
                resId = DrawableRes.category_luxury_suv;
                break;
            case "local":
                resId = DrawableRes.category_local;
                break;
            case "book_any":
                resId = DrawableRes.category_book_any;
                break;
            case "compact":
                resId = DrawableRes.category_compact;
                break;
            case "cool_cab":
                resId = DrawableRes.category_cool_cab;
                break;
            case "comfort_mini":
                resId = DrawableRes.category_comfort_mini;
                break;
            case "ebike":
                resId = DrawableRes.category_ebike;
                break;
            case "erick":
                resId = DrawableRes.category_erick;
                break;
            case "electric_vehicle":
                resId = DrawableRes.category_electric_vehicle;
                break;
            case "comfort_sedan":
                resId = DrawableRes.category_comfort_sedan;
                break;
            case "exec":
                resId = DrawableRes.category_exec;
                break;
            case "kp":
                resId = DrawableRes.category_kp;
                break;
            case "ola_ev":
                resId = DrawableRes.category_ev;
                break;
            case "black_cab":
                resId = DrawableRes.category_black_cab;
                break;
            case "lux":
            case "premium":
                resId = DrawableRes.category_premium;
                break;
            case "prime_plus":
                resId = DrawableRes.category_prime_plus;
                break;
            case "ride_share":
                resId = DrawableRes.category_ride_share;
                break;
            case "ola_sure":
                resId = DrawableRes.category_sure;
                break;
            case "premium_exec":
                resId = DrawableRes.category_premium_exec;
                break;
            case "prime_play":
                resId = DrawableRes.category_prime_play;
                break;
            case "pedal":
                resId = DrawableRes.category_pedal;
                break;
            case "assured_sedan":
                resId = DrawableRes.category_assured_sedan;
                break;
            case "assured_suv":
                resId = DrawableRes.category_assured_suv;
                break;
            case "assured_compact":
                resId = DrawableRes.category_assured_compact;
                break;
        }
        return resId;
    }

    /**
     * Takes the same arguments as loadCategoryDrawable with carName and refClass swapped, and
     * passes them on in the order that method expects.
     */
    public static Drawable loadCategoryDrawableReversed(String carName,String refClass,Context context) {
        return loadCategoryDrawable(refClass, carName, context);
    }

    public static Drawable loadCategoryDrawable(String refClass, String carName, Context context) {

        // A null refClass selects the "default" folder, so the path built below never contains the
        // text "null".
        if(refClass == null) {
            refClass = "default";
        }
        // With refClass "city" and '/' as the separator this gives "/city/category_screen/". The
        // leading and trailing separators are required because loadDrawableOrFallback joins the
        // files directory, this path and the file name by plain string concatenation.
        String carDir = File.separator+refClass+File.separator+"category_screen"+File.separator;

        // This first lookup falls back to category_default, and its result is returned when
        // carName is null or not listed. For a listed name the switch below repeats the file
        // lookup with that category's own fallback and replaces this result.
        Drawable drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_default);

        if(carName == null) {
            return drawable;
        }
        // Uses the same name-to-resource table as getCategoryResId, but each entry is passed as
        // the fallback of a file lookup.
        switch (carName) {
            case "auto":
            case "local_auto":
            case "auto_offline":
            case "auto_saas":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_auto);
                break;
            case "bike_package":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_bike_package);
                break;
            case "bike":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_bike);
                break;
            case "micro":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_micro);
                break;
            case "economy_suv":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_economy_suv);
                break;
            case "luxury_suv":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_luxury_suv);
                break;
            case "local":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_local);
                break;
            case "book_any":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_book_any);
                break;
            case "compact":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_compact);
                break;
            case "cool_cab":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_cool_cab);
                break;
            case "comfort_mini":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_comfort_mini);
                break;
            case "ebike":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_ebike);
                break;
            case "erick":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_erick);
                break;
            case "electric_vehicle":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_electric_vehicle);
                break;
            case "comfort_sedan":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_comfort_sedan);
                break;
            case "exec":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_exec);
                break;
            case "kp":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_kp);
                break;
            case "ola_ev":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_ev);
                break;
            case "black_cab":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_black_cab);
                break;
            case "lux":
            case "premium":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_premium);
                break;
            case "prime_plus":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_prime_plus);
                break;
            case "ride_share":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_ride_share);
                break;
            case "ola_sure":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_sure);
                break;
            case "premium_exec":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_premium_exec);
                break;
            case "prime_play":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_prime_play);
                break;
            case "pedal":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_pedal);
                break;
            case "assured_sedan":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_assured_sedan);
                break;
            case "assured_suv":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_assured_suv);
                break;
            case "assured_compact":
                drawable = loadDrawableOrFallback(context, carDir, carName, DrawableRes.category_assured_compact);
                break;
        }
        return drawable;
    }

    // Prefers an image stored under the app's files dir, else the bundled resource.
    public static Drawable loadDrawableOrFallback(Context context,String path,String filename,int resFallback)
    {
        // Logs the directory and file name at error level on every call, including calls that
        // succeed.
        Log.e("log_tag ",path+"::"+filename);
        try {
            // The existence check on the next line builds its own path from context.getFilesDir(),
            // while the file that is decoded is resolved inside this directory, which comes from
            // the application context.
            File photoDirectory = new File(context.getApplicationContext().getFilesDir(),path);
            if(fileExists(new File(context.getFilesDir().toString() + path + filename)))
            {
                // If the file exists but cannot be decoded, createDrawableFromFile returns null,
                // and that null is returned instead of the fallback resource.
                return createDrawableFromFile(new File(photoDirectory,filename));
            }
        } catch (Exception e) {
            Log.e("log_tag","ResourcesNotFoundException");
            return ContextCompat.getDrawable(context,resFallback);
        }
        return ContextCompat.getDrawable(context,resFallback);
    }

    /**
     * Returns false both when the file is absent and when exists() throws, for example a
     * SecurityException, which is only logged.
     */
    private static boolean fileExists(File path){
        try{
            if (path.exists()) {
                return true;
            }
        }catch(Exception e){
            Log.e("Image", e.toString());
        }
        return false;
    }

    /**
     * Drawable.createFromPath returns null for a file it cannot decode, and a thrown exception
     * also produces null here, so callers must handle a null result.
     */
    public static Drawable createDrawableFromFile(File fileInputStream) {
        try {
            Drawable drawable = Drawable.createFromPath(fileInputStream.getAbsolutePath());
            return  drawable;
        } catch (Exception e) {
            Log.e("ImageUtils","Error loading image from file: " + e.getMessage());
            return null;
        }
    }

    /**
     * The drawable of a cab category; the same as {@link #getCategoryResId}.
     */
    public static int getCabImage(String carName) {
        return getCategoryResId(carName);
    }
}
