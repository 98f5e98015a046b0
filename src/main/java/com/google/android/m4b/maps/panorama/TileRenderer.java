/*
 * Draws a panorama as a pyramid of textured tiles with OpenGL ES 1.x. init builds TileLevels from
 * PanoramaData, and it must run before draw: until then panoramaData is null and draw returns at
 * once. draw sets the projection and rotates the model-view by the panorama's tilt and heading.
 * drawTiles then picks a resolution level, finds the visible tiles with VisibilityTester, and
 * draws each one with the finest cached texture, falling back to coarser ancestors. Missing tiles
 * are requested through PanoramaLoader with this renderer's listener. Subclasses supply the tile
 * geometry.
 */
package com.google.android.m4b.maps.panorama;

import android.opengl.GLU;

import com.google.android.m4b.maps.util.Checks;
import com.google.android.m4b.maps.view.MathUtil;
import com.google.android.m4b.maps.view.ViewState;

import javax.microedition.khronos.opengles.GL10;

abstract class TileRenderer implements Renderable {
    private final PanoramaLoader requester;

    private final PanoramaListener listener;

    private final VisibilityTester drawBuffer;

    private TileCache tileCache;
    private RenderState renderState;

    private int sizeX;

    private int sizeY;

    private int sizeZ;

    /**
     * Index 0 is the coarsest level. Each higher index halves the tile footprint, as
     * bindBestTexture's fallback shows.
     */
    private TileLevel[] levels;

    /**
     * Degrees: the negated panorama heading reduced mod 360, applied about the y axis.
     */
    private float heading;

    protected int tileCount;
    protected float scale;

    // Temporary buffers used for drawing.
    private int[] visibleIds;
    private int[] selectedIds;

    public TileRenderer(PanoramaLoader requester, PanoramaListener listener) {
        this.requester = requester;
        this.listener = listener;
        this.drawBuffer = new VisibilityTester();
    }

    @Override
    public void draw(GL10 gl, ViewState view, RenderState renderState, CameraState cameraState) {
        if (panoramaData == null) {
            // Return if we don't have a default panorama set.
            return;
        }

        // Kept so that bindBestTexture can report each bound tile's texture scale.
        this.renderState = renderState;

        float fov = view.getFov();
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Near and far clip planes are 0.1 and 400.
        GLU.gluPerspective(gl, SelectionListener.fovScale(scale) * fov, scale, 0.1f, 400f);

        // Start from the view matrix, then apply the panorama's tilt and heading.
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glMultMatrixf(view.getViewMatrix(), 0);
        float tiltRotation = panoramaData.tiltHeading;
        // The tilt axis lies in the horizontal plane at 180 minus tiltHeading degrees. For
        // example, a tiltHeading of 90 gives an angle of 90, an axis of (0, 0, -1) after the sign
        // flip on z, and a rotation of -tilt degrees about it.
        tiltRotation = 180 - tiltRotation;
        double heading = MathUtil.toRadians(tiltRotation);
        float rotX = (float) Math.cos(heading);
        float rotY = 0.0f;
        float rotZ = (float) Math.sin(heading);
        float headingDegrees = -panoramaData.tilt;
        gl.glRotatef(headingDegrees, rotX, rotY, -rotZ);
        gl.glRotatef(this.heading, 0.0f, 1.0f, 0.0f);

        // Passes tileCount as the radius and fov/4 as the tile size; for example, a 60-degree view
        // gives 15.
        drawTiles(gl, tileCount, (1 / 8f) * fov * 2, 2, view.getMinRadius(), cameraState);
    }

    protected void init(PanoramaData panoramaData, TileCache tileCache, int radius, int tileCount,
            float worldZoom, int tileSize) {
        this.panoramaData = panoramaData;
        this.tileCache = tileCache;
        this.tileCount = tileCount;
        // For example, radius 512 with tileCount 256 gives a scale of 2.
        this.scale = radius * 1f / tileCount;
        this.sizeX = panoramaData.sizeX;
        this.sizeY = panoramaData.sizeY;
        this.sizeZ = panoramaData.sizeZ;

        // LevelCount is the full pyramid depth. The array keeps only the coarsest min(maxLevels,
        // LevelCount) levels, each given its index counted from the finest. For example,
        // LevelCount 5 and maxLevels 3 give levels 0, 1 and 2 with level indexes 4, 3 and 2.
        LevelCount = MathUtil.levelCount(panoramaData.faceSize, sizeX, sizeY, sizeZ);
        int levelCount = Math.min(panoramaData.maxLevels, LevelCount);
        levels = new TileLevel[levelCount];
        for (int level = 0; level < levelCount; ++level) {
            int levelIndex = LevelCount - 1 - level;
            TileLevel tileLevel = new TileLevel(level, levelIndex, this, panoramaData.faceSize, panoramaData.sizeX,
                    sizeY, sizeZ, 1f, tileSize);
            levels[level] = tileLevel;
        }
        heading = MathUtil.mod(-panoramaData.heading, 360f);
    }

    private int LevelCount;

    // Information for the default panorama.
    protected PanoramaData panoramaData;

    private final static int MAX_TO_SELECT = 16;

    protected void drawTiles(GL10 gl, float radius, float tileSize, float min, float minRadius,
            CameraState cameraState) {
        TileLevel[] levels = this.levels;

        // Pick the tile level from the projected tile size.
        float angle = sizeX * tileSize / radius;
        float levelBias = scale > 1f ? 1f : min;
        int tileLevel = (int) Math.floor(levelBias + MathUtil.log2(angle));
        tileLevel = LevelCount - 1 - tileLevel;
        tileLevel = MathUtil.clamp(tileLevel, 0, levels.length - 1);

        if (minRadius == 0) {
            // With no minimum radius, no level finer than 3 is used.
            tileLevel = Math.min(tileLevel, 3);
        }

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        if (cameraState != null) {
            // The strafe offset is scaled by a ramp of the strafe progress. Depth testing is
            // enabled only while a camera state is given, and the depth buffer is cleared so each
            // frame starts fresh.
            float strafeAmount = MathUtil.ramp(0f, .1f, .95f, 1f,
                    cameraState.getStrafeProgress());
            // Move the camera by the strafe offset.
            gl.glTranslatef(-cameraState.getStrafeX() * strafeAmount, 0f,
                            cameraState.getStrafeZ() * strafeAmount);
            gl.glEnable(GL10.GL_DEPTH_TEST);
            gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
        } else {
            gl.glDisable(GL10.GL_DEPTH_TEST);
        }
        drawBuffer.update(gl);

        // Starts at the chosen level and steps toward coarser levels only when too many tiles
        // would be drawn.
        for (int level = tileLevel; level >= 0; --level) {
            TileLevel candidateLevel = levels[level];

            // Reallocate buffers if necessary.
            int visibleEstimate = candidateLevel.maxTileCount();
            if (visibleIds == null || visibleEstimate > visibleIds.length) {
                visibleIds = new int[visibleEstimate];
                selectedIds = new int[visibleEstimate];
            }

            int visibleCount = drawBuffer.findVisible(
                    candidateLevel.getBounds(cameraState != null), 0, visibleEstimate, visibleIds, 0,
                    visibleIds.length);
            // Walk the visible set of textures to see if they are loaded, and store the ids of those
            // we will be rendering.
            int selectedCount = 0;
            for (int vi = 0; vi < visibleCount; ++vi) {
                int tileId = visibleIds[vi];
                TileDrawable tile = candidateLevel.getTile(tileId, cameraState != null);
                int pixels = tile.visiblePixels(drawBuffer);
                // Only tiles with visible pixels are kept. Selection stops once the count exceeds
                // MAX_TO_SELECT, which is on the 17th tile.
                if (pixels > 0) {
                    selectedIds[selectedCount++] = tileId;
                    if (selectedCount > MAX_TO_SELECT) {
                        break;
                    }
                }
            }

            // More than 16 tiles means the next coarser level is tried. Level 0 draws whatever was
            // selected.
            if (selectedCount > MAX_TO_SELECT && level > 0) {
                // Try lower tile level.
                continue;
            }

            // Draw our selection.
            gl.glColor4x(0, 0, 0, 0);
            // Reset here so that addTile accumulates over this frame's tiles only.
            renderState.scale = 0;
            renderState.count = 0;
            // Request hires tiles of the default panorama.
            for (TileKey tileKey : panoramaData.hiresTiles) {
                if (tileCache.get(tileKey) == null) {
                    requestTile(tileKey);
                }
            }
            // Render the tiles selected for drawing at the chosen level.
            int xyStride = candidateLevel.tilesX * candidateLevel.tilesY;
            for (int select = 0; select < selectedCount; ++select) {
                int idIndex = selectedIds[select];
                int layer_3d = (idIndex / xyStride);
                int cubeIndex = candidateLevel.cubeIndex(layer_3d);
                int idIndex2D = idIndex % xyStride;
                int tileY = idIndex2D / candidateLevel.tilesX;
                int tileX = idIndex2D % candidateLevel.tilesX;
                // Asserts that the decomposition round-trips through tileId.
                Checks.check(selectedIds[select] == candidateLevel.tileId(tileX, tileY, layer_3d));
                drawLevel(gl, level, selectedIds[select], tileX, tileY, cubeIndex, cameraState != null);
            }
            // Restore model view matrix state.
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            // Matches the push made before the level loop. It is reached only on this drawing
            // path.
            gl.glPopMatrix();

            return;
        }
    }

    /**
     * The texture matrix is pushed so that bindBestTexture's translate and scale affect only this
     * tile.
     */
    private void drawLevel(GL10 gl, int level, int tileIndex, int x, int y, int z,
            boolean strafe) {
        TileLevel tileLevel = levels[level];
        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glPushMatrix();
        boolean tileBound = bindBestTexture(gl, x, y, z, level);
        tileLevel.getTile(tileIndex, strafe).draw(gl, tileBound);
        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glPopMatrix();
    }

    /**
     * Each step up the pyramid halves x and y to reach the parent tile, shifts the texture origin
     * by the half the child sits in, and halves the scale. For example, (3, 2) missing at level 2
     * but cached at level 1 binds parent (1, 1) with translation (0.5, 0) and scale 0.5. The cube
     * face z stays fixed. Only the finest missing key is requested. Returns false, and reports
     * scale 0, when no level has a texture.
     */
    private boolean bindBestTexture(GL10 gl, int x, int y, int z, int maxLevel) {
        float scale = 1f;
        float tx = 0f;
        float ty = 0f;
        boolean requested = false;

        // Fall back to coarser levels until a loaded texture is found.
        while (maxLevel >= 0) {
            TileKey key = new TileKey(panoramaData.panoId, x, y, z, maxLevel);
            int textureId = tileCache.getTextureId(key);
            // A texture id of 0 means the tile is not cached.
            if (textureId != 0) {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
                gl.glLoadIdentity();
                gl.glTranslatef(tx, ty, 0);
                gl.glScalef(scale, scale, 1);
                renderState.addTile(scale);
                return true;
            } else {
                if (!requested) {
                    requestTile(key);
                    requested = true;
                }
            }
            tx = tx / 2 + (x & 1) * .5f;
            ty = ty / 2 + (y & 1) * .5f;
            x = x >> 1;
            y = y >> 1;
            --maxLevel;
            scale *= .5f;
        }

        renderState.addTile(0);
        return false;
    }

    private void requestTile(TileKey key) {
        // Tile requests from the renderer always pass true as the dumpUrl flag.
        requester.requestTile(listener, key, true);
    }

    public abstract TileDrawable createTile(int x, int y, float minH, float maxC, int z, float startX,
            float startY, float endX, float endY, boolean hasSharedEdge);

    public abstract int getLevelSize(int level);
}
