/*
 * Holds one navigation menu entry as Gson maps it from JSON: label, target url, drawable and icon
 * references, flags and identifiers. Two entries count as the same entry when their key matches,
 * so the entries can be compared or looked up in hash-based collections by key alone.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class NavigationMenuModel {

    @SerializedName("drawables")
    @Expose
    private String drawables;
    /**
     * isDynamic, isNew and iconUrl carry no SerializedName, so Gson's field naming policy picks
     * their JSON names; under the default policy the names are the field names.
     */
    @Expose
    private boolean isDynamic;
    @Expose
    private boolean isNew;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("key")
    @Expose
    private String key;

    /**
     * The JSON name navigationItemId differs from the field name, so renaming the field is safe
     * but changing this annotation changes which key is read.
     */
    @SerializedName("navigationItemId")
    @Expose
    private String navigationId;


    @Expose
    private String iconUrl;


    /**
     * Only key is compared, so two entries with the same key but a different name or url are
     * equal. Two entries whose keys are both null are also equal, because Objects.equals treats
     * two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NavigationMenuModel that = (NavigationMenuModel) o;
        return Objects.equals(key, that.key);
    }

    public String getDrawables() {
        return drawables;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getNavigationId() {
        return navigationId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Hashes key alone, which keeps hashCode in step with equals. A null key gives
     * Objects.hash(null) = 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        return Objects.hash(key);
    }

    public boolean isDynamic() {
        return isDynamic;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setDrawables(String drawables) {
        this.drawables = drawables;
    }

    /**
     * The accessor names drop the "is" prefix of the field (setDynamic, isDynamic), so both flags
     * read as bean properties named dynamic and new.
     */
    public void setDynamic(boolean dynamic) {
        isDynamic = dynamic;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNavigationId(String navigationId) {
        this.navigationId = navigationId;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
