package com.lorvinor.customer.share.models;

/**
 * A row of the share group list: a group type's header, or one of its groups (name, label, image),
 * with the error the server gave when joining it failed.
 */
public class ShareGroupItem {

    private String groupTypeHeaderName;
    private String groupType;
    private String category;
    private String categoryLabel;
    private String image;
    private boolean isError;
    private String errorMessage;

    public String getGroupTypeHeaderName() {
        return groupTypeHeaderName;
    }

    public void setGroupTypeHeaderName(String groupTypeHeaderName) {
        this.groupTypeHeaderName = groupTypeHeaderName;
    }

    /** A header row names its group type and has no group of its own. */
    public boolean isHeader() {
        return groupTypeHeaderName != null;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryLabel() {
        return categoryLabel;
    }

    public void setCategoryLabel(String categoryLabel) {
        this.categoryLabel = categoryLabel;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isError() {
        return isError;
    }

    public void setIsError(boolean isError) {
        this.isError = isError;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
