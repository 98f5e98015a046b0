/*
 * Holds the texts and images for one primer screen: title, subtitle, a settings hint, a local
 * drawable id or a remote URL, bullet lines and card images. It is annotated for Parceler so that
 * it can travel inside the dialog's arguments.
 */
package com.lorvinor.customer.permission;

import androidx.annotation.NonNull;

import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.permission.PermissionItem;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

import yoda.utils.ObjectsUtils;

@Parcel
public class PrimerItem {
    public String title, subTitle, imageUrl;
    String goToSettingsText;
    int image;
    /**
     * Both lists start empty so that instances built with either constructor have non-null lists
     * to iterate.
     */
    @NonNull
    List<String> bulletMsgs = new ArrayList<>();
    @NonNull
    List<Integer> cardImages = new ArrayList<>();

    /**
     * Fills the template with the base URL, the density from DeviceInfo and the file name; for
     * example, "img" and "a.png" give "img/<density>/a.png".
     */
    private static String getImageUrl(@NonNull String baseUrl, @NonNull String fileName) {
        return Phrase.from("{base_url}/{density}/{file_name}")
                .put("base_url", baseUrl)
                .put("density", DeviceInfo.getDeviceDensity())
                .put("file_name", fileName)
                .format().toString();
    }

    public PrimerItem() {
        // Required by parceler
    }

    /**
     * The image id is set to -1, and the URL is built only when both the path and the item's image
     * name are non-empty; otherwise imageUrl stays null.
     */
    public PrimerItem(PermissionItem pItem, String iPath) {
        this.image = -1;
        if (ObjectsUtils.isNotEmpty(iPath) && ObjectsUtils.isNotEmpty(pItem.imageName))
            this.imageUrl = getImageUrl(iPath, pItem.imageName);
        this.title = pItem.title;
        this.subTitle = pItem.subTitle;
        this.goToSettingsText = pItem.goToSettingsText;
    }
}
