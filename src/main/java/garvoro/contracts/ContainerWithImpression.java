/*
 * Adds impression hooks to Container: subclasses give a title per position and handle rendered and
 * visible card events, and keep the ImpressionConfig passed in. That config can only come from the
 * static Builder, and both its methods act on one shared default instance, so every built config
 * is the same object.
 */
package garvoro.contracts;

import androidx.lifecycle.LifecycleOwner;

import com.lorvinor.garvoro.models.RenderedCardData;
import com.lorvinor.garvoro.models.VisibleCardData;

/**
 * Add this class if you want your container to listen impression events.
 * */
public abstract class ContainerWithImpression extends Container {
  private final ImpressionConfig impressionConfig;

  public ContainerWithImpression(LifecycleOwner lifecycleOwner, ImpressionConfig impressionConfig) {
    super(lifecycleOwner);
    this.impressionConfig = impressionConfig;
  }

  public abstract String getTitle(int position);

  public abstract void onTrackEvent(RenderedCardData trackEvent);

  public abstract void onCardVisible(VisibleCardData cardVisibleEvent);

  public final ImpressionConfig getImpressionConfig() {
    return impressionConfig;
  }

  public static final class ImpressionConfig {
    /**
     * For example, setEnabled(true).build() followed by setEnabled(false).build() leaves both
     * returned references reporting false.
     */
    public static final Builder builder = new Builder();
    private static final ImpressionConfig defaultConfig = new ImpressionConfig();
    private boolean enabled;

    private ImpressionConfig() {

    }

    public final boolean isEnabled() {
      return enabled;
    }

    private static void setEnabled(ImpressionConfig config, boolean enabled) {
      config.enabled = enabled;
    }

    private static ImpressionConfig getDefault() {
      return defaultConfig;
    }

    // Builds on the single shared default instance.
    public static final class Builder {
      private Builder() {
      }

      public final Builder setEnabled(boolean enabled) {
        ImpressionConfig.setEnabled(ImpressionConfig.getDefault(), enabled);
        return this;
      }

      public final ImpressionConfig build() {
        return ImpressionConfig.getDefault();
      }
    }
  }
}
