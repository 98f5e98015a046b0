// Stand-in for BranchUniversalObject of the Branch attribution SDK: the content a Branch link points
// at, with its metadata.
package io.branch.referral;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.branch.referral.util.ContentMetadata;

public class BranchUniversalObject {

    private String canonicalIdentifier = "";
    private String title = "";
    private String description = "";
    private ContentMetadata metadata = new ContentMetadata();

    @NonNull
    public BranchUniversalObject setCanonicalIdentifier(@NonNull String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    @NonNull
    public BranchUniversalObject setTitle(@NonNull String title) {
        this.title = title;
        return this;
    }

    @NonNull
    public BranchUniversalObject setContentDescription(@NonNull String description) {
        this.description = description;
        return this;
    }

    @NonNull
    public BranchUniversalObject setContentMetadata(@NonNull ContentMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    @NonNull
    public String getCanonicalIdentifier() {
        return canonicalIdentifier;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getDescription() {
        return description;
    }

    @Nullable
    public ContentMetadata getContentMetadata() {
        return metadata;
    }
}
