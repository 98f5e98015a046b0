/*
 * Builds and runs a tile-rendered map view. The static create method sets up the data manager,
 * camera controller, event dispatcher, tile manager and tile factory, prefetches styles, and
 * passes them all to the private constructor. The constructor wires gesture, accessibility,
 * UI-control, snapshot and update helpers around them. Map type, custom style ID and the raster,
 * indoor and label switches each add or remove tile layers built by the nested TileFactory. Style
 * changes go through refreshStyle, which rebuilds the base layer only when the effective style
 * changes.
 */
package com.google.android.m4b.maps.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.m4b.maps.MapFeatures;
import com.google.android.m4b.maps.common.ObjectUtil;
import com.google.android.m4b.maps.data.DataManager;
import com.google.android.m4b.maps.data.RenderConfig;
import com.google.android.m4b.maps.image.ImageFactory;
import com.google.android.m4b.maps.platform.Platform;
import com.google.android.m4b.maps.remote.CameraCallback;
import com.google.android.m4b.maps.remote.DialogHelper;
import com.google.android.m4b.maps.remote.IdleCallback;
import com.google.android.m4b.maps.renderer.HandshakeCallback;
import com.google.android.m4b.maps.renderer.MapEventDispatcher;
import com.google.android.m4b.maps.renderer.MapLayer;
import com.google.android.m4b.maps.renderer.MapPointListener;
import com.google.android.m4b.maps.renderer.MapViewBase;
import com.google.android.m4b.maps.renderer.PayCallback;
import com.google.android.m4b.maps.renderer.RasterOverlay;
import com.google.android.m4b.maps.renderer.RenderMode;
import com.google.android.m4b.maps.renderer.RenderStats;
import com.google.android.m4b.maps.renderer.RoadLayer;
import com.google.android.m4b.maps.renderer.fetchState;
import com.google.android.m4b.maps.style.StylePresets;
import com.google.android.m4b.maps.tile.StyleOptionsBuilder;
import com.google.android.m4b.maps.tile.TileType;
import com.google.android.m4b.maps.time.Clock;
import com.google.android.m4b.maps.util.Checks;
import com.google.android.m4b.maps.util.ClientInfo;
import com.google.android.m4b.maps.util.ExecutorUtil;
import com.google.android.m4b.maps.util.StringUtil;
import com.google.android.maps.view.ActionRecorder;
import com.google.android.maps.view.ContextManager;
import com.google.android.m4b.maps.view.FeatureFlags;
import com.google.android.m4b.maps.view.GestureHandler;
import com.google.android.m4b.maps.view.LayoutOptions;
import com.google.android.m4b.maps.view.MapConfig;
import com.google.android.m4b.maps.view.MapDependencies;
import com.google.android.maps.view.MapExploreByTouchHelper;
import com.google.android.m4b.maps.view.MapSettings;
import com.google.android.m4b.maps.view.ScaleDelegate;
import com.google.android.m4b.maps.view.SnapshotHelper;
import com.google.android.m4b.maps.view.TileCacheController;
import com.google.android.m4b.maps.view.UiComponents;
import com.google.android.m4b.maps.view.UiControls;
import com.google.android.m4b.maps.view.UpdateScheduler;
import com.google.android.m4b.maps.view.ViewProvider;
import com.google.android.m4b.maps.view.ViewportControl;
import com.google.android.m4b.maps.model.LatLngBounds;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Map view implementation backed by the tile renderer.
 */
public class MapViewImpl extends MapViewBase implements InternalMapView {
  /**
   * Package-visible so OverlayForwarder can read it at each event. It is set through
   * setCameraListener, which also installs or removes the forwarder.
   */
  CameraCallback cameraListener;
  IdleCallback idleListener;
  /**
   * Each optional layer field is null while that layer is off, and holds the layer currently added
   * to the view while it is on.
   */
  private MapLayer indoorTiles;
  private MapLayer labelTiles;
  private MapLayer mapTypeTiles;
  private RasterOverlay rasterTiles;
  // 1 is the normal map type.
  private int mapType = 1;
  /**
   * Tile type of the current base layer. Together with appliedStyleId, it lets refreshStyle skip
   * the rebuild when nothing has changed.
   */
  private TileType currentStyle = TileType.BASE;
  /**
   * Style ID requested through setStyleId, kept even while the map type ignores it. appliedStyleId
   * is the ID last used to build the base layer, and it is null for any map type other than 1.
   */
  private String customStyleId = null;
  private String appliedStyleId = null;
  private final MapSettings mapOptions;
  private final ContextManager mapParams;
  private final ImageFactory imageFactory;
  private final RenderConfig renderConfig;
  private final DataManager renderer;
  private ClientInfo clientInfo;
  private final FeatureFlags featureFlags;
  private final PayCallback mapController;
  private final DeviceInfo stateManager;
  private final ErrorCallbacks gestureController;
  private final ZoomRefresher zoomRefresher;
  private final ErrorHandler scaleController;
  private final MapPointListener listenerAdapter;
  private final MapEventDispatcher zoomController;
  private final AsyncTileRenderer tileRenderer;
  private final UpdateScheduler updateScheduler;
  private final Viewport viewport;
  private MapExploreByTouchHelper hoverHandler;

  private final TileManager tileManager;
  private final TileFactory tileRequestFactory;
  private final UiControlsImpl tileFactoryHolder;

  private final ActionRecorder lifecycleHelper;

  private MapConfig mapConfig;

  private MapViewImpl(
      ContextManager mapParams,
      PayCallback mapController,
      MapEventDispatcher zoomController,
      TileFactory request,
      TileManager tileManager,
      ScheduledExecutorService uiExecutor,
      View stageView,
      ViewProvider overlayProvider,
      String baseTileUrl,
      boolean useVectorTile,
      TextView tos,
      ViewportControl viewportControl,
      ClientInfo clientInfo,
      FeatureFlags featureFlags,
      ImageFactory imageFactory,
      ActionRecorder lifecycleHelper,
      MapSettings mapOptions,
      DataManager renderer,
      RenderConfig renderConfig,
      MapConfig preloadedMapConfig,
      LayoutOptions layoutDecorOptions,
      boolean isMapInRecyclerView) {
    super(mapParams, tos, overlayProvider.getPrimaryView(), mapOptions, renderer, preloadedMapConfig,
        isMapInRecyclerView);
    this.mapOptions = mapOptions;
    this.mapParams = mapParams;
    this.imageFactory = imageFactory;
    this.featureFlags = featureFlags;
    this.mapController = mapController;
    this.renderer = renderer;
    this.clientInfo = clientInfo;
    this.renderConfig = renderConfig;

    // Sets the tilt cap on the camera controller before the viewport and camera controller are
    // built around it.
    mapController.setMaxTilt(67.5F);

    this.viewport = new Viewport(mapController, this);
    setCameraController(mapController);

    setGesturesEnabled(true);
    // Animation is on only when useVectorTile is false. The create method passes its
    // isContentPassedInVisibleCaret argument here.
    setAnimationEnabled(!useVectorTile);

    this.zoomController = zoomController;
    // A listener that does nothing becomes the dispatcher's fallback, and then the dispatcher is
    // given to the camera controller.
    zoomController.setFallbackListener(new NoOpListener());
    mapController.setEventDispatcher(zoomController);

    gestureController = new ErrorCallbacks(this, mapParams, uiExecutor, renderer);
    // DeviceInfo must exist before the accessibility helper below, which is built from it. Its
    // layer is added at the end of the constructor.
    this.stateManager = DeviceInfo.create(this, viewport, clientInfo);

    hoverHandler = new MapExploreByTouchHelper(this, stateManager);
    // The same helper is both the accessibility delegate and the first handler of hover events in
    // dispatchHoverEvent.
    ViewCompat.setAccessibilityDelegate(this, hoverHandler);

    Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    tileFactoryHolder = new UiControlsImpl(this, mapParams, viewport, mainThreadHandler,
        layoutDecorOptions);

    scaleController = new ErrorHandler(this, mapParams, lifecycleHelper);

    zoomRefresher = ZoomRefresher.create(this, viewportControl, lifecycleHelper);

    this.tileManager = tileManager;
    this.tileRequestFactory = request;
    this.mapConfig = preloadedMapConfig;
    this.lifecycleHelper = lifecycleHelper;

    // An initial base layer is built only when a base tile URL is given, using BASE and no style
    // ID.
    if (!StringUtil.isNullOrEmpty(baseTileUrl)) {
      setBaseLayer(request.createStyledTile(currentStyle, mapParams.getWidth(), mapParams.getHeight(),
          null));
    }

    // Snapshot bitmaps are displayed and delivered on the main thread.
    Executor bitmapExecutor = mainThreadHandler::post;
    tileRenderer = new AsyncTileRenderer(this, stageView, overlayProvider.getOverlayView(), bitmapExecutor,
        featureFlags);
    listenerAdapter = new OverlayForwarder(this);
    // The scheduler runs a ViewUpdater, which calls baseUpdate. Scheduled updates therefore skip
    // the accessibility reset done in update.
    updateScheduler = new UpdateScheduler(new ViewUpdater(this));

    // The enhanced preset is never used on limited platforms.
    boolean enhancedStyle =
        !Platform.isLimited() && mapParams.isEnabled(MapFeatures.ENHANCED_STYLE);
    setStylePreset(enhancedStyle ? StylePresets.ENHANCED : StylePresets.STANDARD);

    addLayer(stateManager.getLayer());
    addLayer(gestureController);
  }

  /** Updates the listener used for map view events, cleaning up if needed. */
  private final void updateListener() {
    // The forwarder stays installed while either listener is set. It reads both fields at each
    // event, so replacing one non-null listener with another needs nothing beyond this check.
    if (cameraListener != null || idleListener != null) {
      setPointListener(listenerAdapter);
    } else {
      setPointListener(null);
    }
  }

  private final boolean hasTileManager() {
    // Raster tiles count as on only when the manager exists and reports itself enabled.
    // setRasterEnabled returns this value.
    return tileManager != null && tileManager.isEnabled();
  }

  /**
   * Recalculates the style to be used for tiles, and if it has changed, regenerates underlying
   * tiles.
   */
  private final void refreshStyle() {
    // A custom style ID applies only to map type 1. For example, after setStyleId with any ID
    // followed by setMapType(2), styleId here is null.
    String styleId = mapType == 1 ? customStyleId : null;

    TileType newStyle = TileType.BASE;
    // Map types other than 1 switch to the alternate base when the flag allows it. Type 1 always
    // yields BASE, which keeps the style-ID-only-on-BASE check in createStyledTile satisfied.
    if (mapType != 1 && featureFlags.useAlternateBase()) {
      newStyle = TileType.BASE_ALTERNATE;
    }
    // All work is skipped when both the style ID and the tile type match what was last applied, so
    // repeated calls with unchanged state rebuild nothing.
    if (ObjectUtil.equal(appliedStyleId, styleId) && currentStyle == newStyle) {
      return;
    }
    appliedStyleId = styleId;
    currentStyle = newStyle;
    // The new style is prefetched with the current size, density and text scale before the
    // replacement base layer is created.
    HandshakeCallback.prefetch(newStyle, mapParams.getContext(), mapParams.getPixelDensity(),
        mapParams.getTextScale(), mapParams.getWidth(), mapParams.getHeight(), imageFactory,
        mapOptions, renderConfig, featureFlags, styleId);
    setBaseLayer(tileRequestFactory.createStyledTile(newStyle, mapParams.getWidth(),
        mapParams.getHeight(), styleId));

    if (labelTiles != null) {
      // The label layer is built from the base layer and the applied style ID, so it is removed
      // and re-created to follow the new base.
      setLabelsEnabled(false);
      setLabelsEnabled(true);
    }

    invalidateLayers();
  }

  /**
   * Adds style options only for a non-empty ID. A null or empty ID leaves the tile's default
   * styling untouched.
   */
  private static void applyStyling(fetchState tile, String styleId) {
    if (!StringUtil.isNullOrEmpty(styleId)) {
      tile.setStyleOptions(new StyleOptionsBuilder().setStyle(styleId).build());
    }
  }

  /**
   * Creates a map view together with the services it depends on.
   */
  public static InternalMapView create(
      ContextManager mapParams,
      MapDependencies factoryParams,
      ScheduledExecutorService uiExecutor,
      View stageView,
      ViewProvider overlayProvider,
      String baseTileUrl,
      boolean isContentPassedInVisibleCaret,
      TextView tos,
      ViewportControl viewportControl,
      ActionRecorder lifecycleHelper,
      MapConfig preloadedMapConfig,
      LayoutOptions layoutDecorOptions,
      boolean isMapInRecyclerView) {
    // Builds the shared services once and hands the same instances to the constructor. The
    // prefetches below warm style data for BASE when a base URL exists, and for the preloaded
    // config's tile type when a config is given.
    Context appContext = mapParams.getContext();
    ImageFactory imageFactory = factoryParams.getServices().getImageFactory();
    MapSettings mapOptions = factoryParams.getMapSettings();
    ClientInfo clientInfo = ClientInfo.DEFAULT;
    DataManager renderer =
        new DataManager(appContext, mapOptions, factoryParams.getServices(), clientInfo);
    RenderConfig renderConfig = RenderConfig.DEFAULT;
    // Initialized with the same data manager and render config that the view receives, before any
    // tile layer exists.
    TrackRideDriverModel.initialize(mapParams, factoryParams, renderer, renderConfig);

    PayCallback mapController = new PayCallback(mapParams);
    MapEventDispatcher zoomController = new MapEventDispatcher(imageFactory);
    Handler handler = new Handler(Looper.getMainLooper());

    TileManager tileManager = TileManager.create(Clock.getInstance(),
        handler, lifecycleHelper);

    // The base tile URL becomes the factory's styleId field. applyStyling then adds it to the
    // styled, restyled and road tiles the factory builds.
    TileFactory request =
        new TileFactory(mapOptions, renderer, baseTileUrl, tileManager);

    if (!StringUtil.isNullOrEmpty(baseTileUrl)) {
      HandshakeCallback.prefetch(TileType.BASE,
          appContext, mapParams.getPixelDensity(), mapParams.getTextScale(),
          mapParams.getWidth(), mapParams.getHeight(), imageFactory, mapOptions,
          renderConfig, factoryParams.getFeatureFlags(), null);
    }

    if (preloadedMapConfig != null) {
      HandshakeCallback.prefetch(MapViewBase.tileTypeFor(preloadedMapConfig), appContext,
          mapParams.getPixelDensity(), mapParams.getTextScale(), mapParams.getWidth(),
          mapParams.getHeight(), imageFactory, mapOptions, renderConfig,
          factoryParams.getFeatureFlags(), null);
    }

    return new MapViewImpl(mapParams, mapController,
        zoomController, request, tileManager, uiExecutor, stageView, overlayProvider,
        baseTileUrl, isContentPassedInVisibleCaret, tos, viewportControl, clientInfo,
        factoryParams.getFeatureFlags(), imageFactory, lifecycleHelper, mapOptions, renderer,
        renderConfig, preloadedMapConfig, layoutDecorOptions, isMapInRecyclerView);
  }

  @Override
  public final void setCameraTargetBounds(LatLngBounds bounds) {
    mapController.setTargetBounds(bounds);
  }

  @Override
  public final void setIdleListener(IdleCallback listener) {
    this.idleListener = listener;
    updateListener();
  }

  @Override
  public final void setMinZoom(float deg) {
    mapController.setMinZoom(deg);
  }

  @Override
  public final void onDestroy() {
    // Raster tiles are turned off first, which removes and releases their layer and disables the
    // tile manager. Only then do the data manager and the base class shut down.
    setRasterEnabled(false);
    setAnimationEnabled(false);
    renderer.shutdown();
    super.onDestroy();
  }

  @Override
  public final void refresh() {
    // Refreshes zoom state, then queues a base update through the scheduler instead of calling
    // update directly.
    zoomRefresher.refresh();
    updateScheduler.schedule();
  }

  @Override
  public final RenderStats getRenderStats() {
    return getEngine().getRenderStats();
  }

  @Override
  public final void setFeatureListener(FeatureListener callback) {
    // A non-null callback is wrapped in NeverMatchFilter, whose click and long-click checks both
    // return false.
    if (callback == null) {
      setFeatureFilter(null);
    } else {
      setFeatureFilter(new NeverMatchFilter(callback));
    }
  }

  @Override
  public final void setDialogHelper(DialogHelper callback) {
    if (callback == null) {
      getEngine().getInputHandler().setDialogListener(null);
    } else {
      getEngine().getInputHandler().setDialogListener(new DialogHelperAdapter(callback));
    }
  }

  @Override
  public final ScaleDelegate getScaleDelegate() {
    return scaleController;
  }

  @Override
  public final UiControls getUiControls() {
    return tileFactoryHolder;
  }

  @Override
  public final UiComponents.StateProvider getStateProvider() {
    return stateManager;
  }

  @Override
  public final GestureHandler getGestureHandler() {
    return gestureController;
  }

  @Override
  public final TileCacheController getTileCacheController() {
    return tileManager;
  }

  @Override
  public final SnapshotHelper getSnapshotHelper() {
    return tileRenderer;
  }

  @Override
  public final void clearCache() {
    HandshakeCallback.clearPrefetched();
  }

  @Override
  public boolean canScrollHorizontally(int direction) {
    // Scrollability ignores direction, so the view accepts scrolling in every direction or in
    // none.
    return isScrollable();
  }

  @Override
  public boolean canScrollVertically(int direction) {
    return isScrollable();
  }

  @Override
  public boolean dispatchHoverEvent(MotionEvent event) {
    // The accessibility helper sees hover events first. The base class receives only the events
    // the helper did not consume.
    if (hoverHandler.dispatchHoverEvent(event)) {
      return true;
    }
    return super.dispatchHoverEvent(event);
  }

  @Override
  public final MapConfig getMapConfig() {
    return mapConfig;
  }

  @Override
  public final void panBy(float pitch, float yaw) {
    // Resets the accessibility helper before passing the pan to the base class.
    hoverHandler.reset();
    super.panBy(pitch, yaw);
  }

  @Override
  public final boolean setRasterEnabled(boolean enabled) {
    // Acts only when the requested state differs from the current one, so repeated calls do
    // nothing. The return value is the resulting state, which stays false if the tile manager
    // refuses to enable.
    if (tileManager != null && hasTileManager() != enabled) {
      if (enabled) {
        // The raster layer is created and added only after the manager enables successfully.
        if (tileManager.enable()) {
          rasterTiles = tileRequestFactory.createRasterTile(mapParams.getWidth(),
              mapParams.getHeight());
          addLayer(rasterTiles);
        }
      } else {
        // Disabling clears the dispatcher listener, removes and releases the layer, and disables
        // the manager last.
        zoomController.setListener(null);
        removeLayer(rasterTiles);
        rasterTiles.release();
        rasterTiles = null;
        tileManager.disable();
      }
    }
    return hasTileManager();
  }

  @Override
  public final void stop() {
    super.stop();
    // Recorded actions are flushed after the base class has stopped.
    lifecycleHelper.flush();
  }

  @Override
  public final void resetZoomLimits() {
    mapController.resetZoomLimits();
  }

  @Override
  public final void setMaxZoom(float zoom) {
    mapController.setMaxZoom(zoom);
  }

  @Override
  public final void setMapType(int maptype) {
    TileType foregroundStyle;
    RenderMode renderStyle;
    // An ambient map config overrides the requested type. Its own tile type is used with ambient
    // rendering, though maptype is still stored below.
    if (mapConfig != null && mapConfig.isAmbient()) {
      foregroundStyle = tileTypeFor(mapConfig);
      renderStyle = RenderMode.AMBIENT;
    } else {
      // Type 0 is none, 2 satellite, 3 terrain and 4 hybrid. Type 1 and any other value map to the
      // normal BASE style.
      switch (maptype) {
        case 3: // Terrain.
          foregroundStyle = TileType.TERRAIN;
          renderStyle = RenderMode.TERRAIN;
          break;
        case 4: // Hybrid.
          foregroundStyle = TileType.SATELLITE;
          renderStyle = RenderMode.HYBRID;
          break;
        case 2: // Satellite.
          foregroundStyle = TileType.SATELLITE;
          renderStyle = RenderMode.RASTER_ONLY;
          break;
        case 0: // None.
          foregroundStyle = null;
          renderStyle = RenderMode.RASTER_ONLY;
          break;
        default:
          foregroundStyle = TileType.BASE;
          renderStyle = RenderMode.NORMAL;
          break;
      }
    }

    // The previous map-type layer is always removed first, so at most one such layer is present at
    // a time.
    if (mapTypeTiles != null) {
      removeLayer(mapTypeTiles);
      mapTypeTiles = null;
    }
    // BASE and none add no map-type layer. Only terrain, satellite or an ambient config's non-BASE
    // type adds one.
    if (foregroundStyle != null && foregroundStyle != TileType.BASE) {
      // When the style matches the preloaded config's tile type, it is built as an overlay tile;
      // otherwise it is built as a base tile.
      if (mapConfig != null && foregroundStyle == tileTypeFor(mapConfig)) {
        mapTypeTiles = tileRequestFactory.createOverlayTile(foregroundStyle, mapParams.getWidth(),
            mapParams.getHeight());
      } else {
        mapTypeTiles = tileRequestFactory.createBaseTile(foregroundStyle, mapParams.getWidth(),
            mapParams.getHeight());
      }
      addLayer(mapTypeTiles);
    }
    mapType = maptype;

    // The render mode is applied before refreshStyle, which reads the mapType stored just above.
    applyMapType(foregroundStyle, renderStyle);
    refreshStyle();
  }

  @Override
  public final boolean setIndoorEnabled(boolean enabled) {
    if (enabled) {
      // Enabling builds the indoor layer through createDefaultTile, which is the road tile with
      // the INDOOR type. Repeated enables keep the existing layer, and the return value is always
      // the requested one.
      if (indoorTiles == null) {
        indoorTiles = tileRequestFactory.createDefaultTile(mapParams.getWidth(),
            mapParams.getHeight());
        addLayer(indoorTiles);
      }
    } else {
      if (indoorTiles != null) {
        removeLayer(indoorTiles);
        indoorTiles = null;
      }
    }
    return enabled;
  }

  @Override
  public final boolean setLabelsEnabled(boolean enabled) {
    if (enabled) {
      if (labelTiles == null) {
        // The label layer reuses the current base layer's source with the applied style ID.
        // refreshStyle toggles it off and on to rebuild it after the base changes.
        labelTiles = tileRequestFactory.restyleTile(getBaseLayer(),
            mapParams.getWidth(), mapParams.getHeight(),
            appliedStyleId);
        addLayer(labelTiles);
      }
    } else {
      if (labelTiles != null) {
        removeLayer(labelTiles);
        labelTiles = null;
      }
    }
    return enabled;
  }

  @Override
  public final void update(boolean byUser, boolean forceCtrlAnimation) {
    // Resets the accessibility helper before the base class update runs.
    hoverHandler.reset();
    super.update(byUser, forceCtrlAnimation);
  }

  /** Runs the base class update directly, without resetting the hover helper. */
  final void baseUpdate() {
    super.update(true, false);
  }

  @Override
  public final void setCameraListener(CameraCallback listener) {
    this.cameraListener = listener;
    updateListener();
  }

  @Override
  public final void reapplyMapType() {
    // Re-running setMapType with the stored type happens only when a map config exists, since that
    // config can change which tile type is chosen.
    if (mapConfig != null) {
      setMapType(mapType);
    }
  }

  @Override
  public final void setStyleId(String prefix) {
    // The ID is stored even when the current map type ignores it, and it takes effect once the
    // type returns to 1.
    customStyleId = prefix;
    refreshStyle();
  }

  /**
   * MapViewImpl#TileFactory is used for obtaining and restyling tiles.
   */
  static class TileFactory {
    final MapSettings mapOptions;
    final DataManager renderer;
    /**
     * Holds the base tile URL passed in by create. applyStyling adds it as style options to
     * styled, restyled and road tiles, separately from the per-call styleId argument.
     */
    final String styleId;
    final TileManager tileManager;

    TileFactory(
        MapSettings mapOptions,
        DataManager renderer,
        String styleId,
        TileManager tileManager) {
      this.mapOptions = mapOptions;
      this.renderer = renderer;
      this.styleId = styleId;
      this.tileManager = tileManager;
    }

    /** Returns a base map tile of the specified style. */
    public fetchState createBaseTile(TileType style, int width, int height) {
      return fetchState.newBaseLayer(style, width, height, mapOptions,
          renderer);
    }

    /**
     * Returns the default tile layer, which is the road tile layer.
     */
    public fetchState createDefaultTile(int width, int height) {
      return createRoadTile(width, height);
    }

    /**
     * Returns a styled map tile with the given style and style ID.
     */
    public fetchState createStyledTile(
        TileType style, int width, int height, String styleId) {
      // Custom style IDs are accepted only on BASE tiles. A non-null ID with any other type throws
      // before the tile is built.
      Checks.checkArgument(styleId == null || style == TileType.BASE,
          "Invalid attempt to add styling to non-BASE tiles.");

      fetchState tile = fetchState.newStyledLayer(style,
          width, height, mapOptions, renderer, styleId);
      applyStyling(tile, this.styleId);

      return tile;
    }

    /**
     * Returns a styled map tile built from the existing base tile and the given style ID.
     */
    public fetchState restyleTile(
        fetchState oldTile, int width, int height, String styleId) {
      // Only the source of the old tile is reused. The new layer is always BASE, at the given size
      // and with the given style ID.
      fetchState tile = fetchState.newRestyledLayer(oldTile.getSource(), TileType.BASE,
          width, height, mapOptions, renderer, styleId);
      applyStyling(tile, this.styleId);
      return tile;
    }

    /** Returns a raster tile layer fed by the tile manager. */
    public RasterOverlay createRasterTile(int width, int height) {
      // The raster layer takes its data from the tile manager's source.
      return (RasterOverlay) fetchState.newRasterLayer(width, height,
          tileManager.getSource(), mapOptions, renderer);
    }

    /**
     * Returns an overlay map tile of the specified style.
     */
    public fetchState createOverlayTile(TileType style, int width, int height) {
      return fetchState.newOverlayLayer(style,
          width, height, mapOptions, renderer);
    }

    /** Returns the road tile layer. */
    public RoadLayer createRoadTile(int width, int height) {
      // Road tiles are built with the INDOOR tile type and receive the factory-wide style options.
      RoadLayer tile = fetchState.newRoadLayer(width, height, TileType.INDOOR,
          mapOptions, renderer);
      applyStyling(tile, styleId);
      return tile;
    }
  }
}
