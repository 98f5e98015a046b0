package com.google.android.maps.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.m4b.maps.common.ObjectUtil;
import com.google.android.m4b.maps.exception.MapsException;
import com.google.android.m4b.maps.util.Checks;

import java.util.Arrays;

/**
 * Bitmap driven by the path location in the file system.
 * Since the image is loaded from the file system, this class encapsulates that path.
 */
public final class FileBitmapDescriptor extends BitmapDescriptor {

  private final String absolutePath;

  /**
   * Creates a new object with the specified absolute path.
   * @param absolutePath the absolute path of the image to load as a {@link Bitmap}.
   */
  public FileBitmapDescriptor(String absolutePath) {
    // Null is rejected here, so equals, hashCode and loadBitmap can rely on a non-null path.
    this.absolutePath = Checks.checkNotNull(absolutePath, "absolutePath cannot be null");
  }

  @Override
  public Bitmap loadBitmap(ContextManager contextManager) {
    // The file is decoded on every call; BitmapCache calls this only when it has no entry for the
    // descriptor.
    Bitmap bitmap = BitmapFactory.decodeFile(absolutePath);
    // decodeFile returns null for a missing or undecodable file; that becomes a MapsException
    // instead of a null bitmap.
    if (bitmap == null) {
      throw new MapsException("Failed to decode image. "
          + "The provided image must be a Bitmap.");
    }
    return bitmap;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof FileBitmapDescriptor)) {
      return false;
    }
    FileBitmapDescriptor that = (FileBitmapDescriptor) other;
    // Equality is by path alone, so two descriptors naming the same file share one cache entry.
    return ObjectUtil.equal(this.absolutePath, that.absolutePath);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[]{this.absolutePath});
  }

  @Override
  public String toString() {
    return ObjectUtil.toStringHelper(this)
                      .add("absolutePath", absolutePath)
                      .toString();
  }
}
