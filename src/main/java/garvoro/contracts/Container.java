package garvoro.contracts;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.airbnb.epoxy.EpoxyModel;

import java.util.List;

import yoda.rearch.feed.model.ContainerData;

/**
 * Provides a list of Epoxy models and observes the lifecycle of its owner.
 */
public abstract class Container implements LifecycleObserver {

  private final LifecycleOwner lifecycleOwner;

  /**
   * @param lifecycleOwner - owner whose lifecycle this container observes
   */
  public Container(LifecycleOwner lifecycleOwner) {
    this.lifecycleOwner = lifecycleOwner;
    // This runs before any subclass constructor body, so subclass fields are still unset here.
    this.lifecycleOwner.getLifecycle().addObserver(this);
  }

  /**
   * Set new data to this container.
   *
   * @param data - new data
   */
  public abstract void setData(ContainerData data);

  public abstract List<EpoxyModel<?>> getModels();

  /**
   * All six lifecycle callbacks are abstract, so every subclass must implement each one, even if
   * it ignores most of them.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  public abstract void onCreate();

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  public abstract void onResume();

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public abstract void onStart();

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public abstract void onStop();

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  public abstract void onPause();

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public abstract void onDestroy();
}
