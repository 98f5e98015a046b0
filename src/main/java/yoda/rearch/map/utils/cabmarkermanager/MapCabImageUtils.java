/*
 * Finds the bitmap for a cab type in three steps. It first tries a Base64 image from the customer
 * session whose id matches, then an image file under the app's files directory at the third
 * argument, then map, then the type. Last comes a bundled drawable picked by type.
 * getCabMarkerIcon wraps the result for map markers, and the file step reads the image through
 * loadDrawable and toBitmap.
 */
package yoda.rearch.map.utils.cabmarkermanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.m4b.maps.model.BitmapDescriptor;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.CabImages;
import com.lorvinor.customer.model.CustomerSession;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Objects;

public class MapCabImageUtils {

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is drawn at its intrinsic
     * size onto a new ARGB_8888 bitmap.
     */
    public static Bitmap toBitmap(Drawable image) {
        if (image instanceof BitmapDrawable) {
            return ((BitmapDrawable) image).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            image.draw(canvas);
            return bitmap;
        }
    }

    /**
     * The third argument, named city, only reaches resolveBitmap as the directory name;
     * CabMarkerOptionsMapper passes the marker's icon name here. A null cabType skips the session
     * images.
     */
    public static Bitmap getCabBitmap(Context mContext, String cabType, String city) {
        List<CabImages> mList = CustomerSession.getInstance(mContext).getAvailableCabImages();
        Bitmap cabBitmap = null;
        if (mList != null && mList.size() != 0 && cabType != null) {
            for (CabImages cabImages : mList) {
                // A type of ANY, in any case, takes the economy_sedan image. The loop does not
                // stop at a match, so when several entries match, the last one with non-empty data
                // sets the result.
                if (cabType.equalsIgnoreCase(cabImages.getId()) || (cabType.equalsIgnoreCase("ANY") &&
                        "economy_sedan".equalsIgnoreCase(cabImages.getId()))) {
                    String decodedValue = cabImages.getData();
                    if (!TextUtils.isEmpty(decodedValue)) {
                        // Data is decoded as Base64 and then as an image; BitmapFactory returns
                        // null for bytes it cannot decode, which leads on to the file and resource
                        // fallback.
                        byte[] decodedByteArray = Base64.decode(decodedValue.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
                        cabBitmap = BitmapFactory.decodeByteArray(decodedByteArray, 0, decodedByteArray.length);
                    }
                }
            }
        }
        // Passes map as the path segment that sits between the directory and the file name.
        return cabBitmap != null ? cabBitmap : resolveBitmap(city, cabType, mContext, "map");
    }

    private static Bitmap loadResourceBitmap(Context context, int iconResource) {
        // decodeResource returns null if the resource cannot be decoded.
        return BitmapFactory.decodeResource(context.getResources(), iconResource);
    }

    public static BitmapDescriptor getCabMarkerIcon(Context context, String cabType, String city) {
        return BitmapDescriptorFactory.fromBitmap(getCabBitmap(context, cabType, city));
    }

    /**
     * A null city becomes default, so the directory is /default/map/ with Android's / separator,
     * while city abc gives /abc/map/.
     */
    private static Bitmap resolveBitmap(String city, String cabType, Context mContext, String from) {
        if (city == null)
            city = "default";
        String lookupDir = File.separator + city + File.separator + from + File.separator;
        Bitmap iconBitmap;
        // A null cabType is switched as an empty string and so takes the default case.
        // Each case only chooses the fallback resource; the file name looked up is always cabType
        // itself.
        switch (cabType == null ? "" : cabType) {
            case "bike":
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, 2131231957);
                break;
            case "ebike":
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, 2131231959);
                break;
            case "ola_ev":
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, 2131231962);
                break;
            case "economy_sedan":
            case "luxury_sedan":
            case "outstation":
            case "comfort_mini":
            case "local":
            case "comfort_sedan":
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, R.drawable.icr_map_mini);
                break;
            case "economy_suv":
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, R.drawable.icr_map_suv);
                break;
            case "lux":
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, R.drawable.icr_map_lux);
                break;
            case "auto":
            case "auto_offline":
            case "auto_saas":
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, R.drawable.icr_map_auto_meter_idle);
                break;
            case "erick":
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, R.drawable.ic_erick);
                break;
            case "electric_vehicle":
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, R.drawable.ic_ev);
                break;
            case "cool_cab":
            case "kp":
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, R.drawable.ic_cool_cab);
                break;
            case "bike_package":
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, R.drawable.le_ic_bike_small);
                break;
            case "ola_sure":
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, R.drawable.ic_ola_sure);
                break;
            case "prime_plus":
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, R.drawable.icr_map_prime_plus);
                break;
            case "micro":
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, R.drawable.icr_map_micro);
                break;
            case "prime_play":
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, R.drawable.icr_map_prime);
                break;
            case "compact":
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, R.drawable.icr_map_compact);
                break;
            case "premium_exec":
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, R.drawable.icr_map_prime_exec);
                break;
            case "black_cab":
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, R.drawable.icr_map_black_cab);
                break;
            // Unlisted types fall back to the same mini icon as the sedan group.
            default:
                iconBitmap = loadBitmapOrDefault(mContext, lookupDir, cabType, R.drawable.icr_map_mini);
        }
        return iconBitmap;
    }

    /**
     * Looks for the files directory plus lookUpDirectory plus cabType and loads it when it exists;
     * otherwise, or on any exception, returns defaultResource. If the file exists but cannot be
     * decoded, loadDrawable returns null, toBitmap then throws on it, and the catch returns the
     * default resource.
     */
    public static Bitmap loadBitmapOrDefault(Context context, String lookUpDirectory, String cabType, int defaultResource) {
        OLog.e("log_tag  , " + lookUpDirectory + "::" + cabType);

        try {
            File internalDirectoryFile = new File(context.getApplicationContext().getFilesDir(), lookUpDirectory);
            String internalDirectory = context.getFilesDir().toString();
            // Existence is checked on a path joined as a string, while the load builds the file
            // from the application context's files directory and cabType.
            File internalImage = new File(internalDirectory + lookUpDirectory + cabType);
            if (fileExists(internalImage)) {
                return MapCabImageUtils.toBitmap(MapCabImageUtils.loadDrawable(new File(internalDirectoryFile, cabType)));
            }
        } catch (Exception exception) {
            OLog.e("log_tag , ResourcesNotFoundException");
            return loadResourceBitmap(context, defaultResource);
        }
        // Reached when the file is missing; the log shows the fallback resource id.
        OLog.e("log_tag , Not Found: " + String.valueOf(defaultResource));
        return loadResourceBitmap(context, defaultResource);
    }

    /**
     * Any exception from exists() is logged and read as a missing file.
     */
    private static boolean fileExists(File file) {
        try {
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            Log.e("Image", e.toString());
        }
        return false;
    }

    public static Drawable loadDrawable(File myImageFile) {
        try {
            // createFromPath returns null for a file it cannot decode; requireNonNull turns that
            // into an exception, so both failures log and return null.
            return Objects.requireNonNull(Drawable.createFromPath(myImageFile.getAbsolutePath()));
        } catch (Exception e) {
            Log.e("MapImageUtils", "Error loading image from file: " + e.getMessage());
            return null;
        }
    }
}
