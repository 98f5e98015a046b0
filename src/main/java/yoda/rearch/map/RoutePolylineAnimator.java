/*
 * Animates an encoded route on the map. Over one second a start polyline grows along the decoded
 * points, then its colour fades from startColor to endColor over two seconds. After the fade the
 * points pass to the end polyline, the start line is emptied and the growth begins again. The
 * polylines arrive through MapViewModel LiveData, so every use checks them for null. setRoute and
 * updateRoute both go through drawRoute, which restarts only for a different encoded string. The
 * loop ends when cancelAnimators runs, directly or through reset, or when a polyline is missing.
 */
package yoda.rearch.map;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.m_2;
import com.lorvinor.customer.utils.PolylineDecoder;

import java.util.ArrayList;
import java.util.List;

import yoda.editpickup.listener.DefaultAnimatorListener;
import yoda.rearch.core.RearchUtils;
import yoda.rearch.map.utils.MapUtils;
import yoda.utils.ObjectsUtils;

public class RoutePolylineAnimator {
    private List<LatLng> points = new ArrayList<>();
    private Marker marker;
    private m_2 startPolyline;
    private PolylineOptions startOptions;
    private m_2 endPolyline;
    private PolylineOptions endOptions;
    /**
     * The last drawn encoded string. drawRoute compares against it, and clear resets it to null so
     * the same route can be drawn again.
     */
    private String encodedPath;
    private ValueAnimator progressAnimator;
    private ValueAnimator colorAnimator;
    private boolean routeReady = false;
    private int startColor;
    private int endColor;
    private MapViewModel viewModel;

    /**
     * The colours are passed into the two options objects once here, and observeLiveData reuses
     * those objects for every new polyline.
     */
    public RoutePolylineAnimator(MapViewModel viewModel,int startColor, int endColor, PolylineOptions startOptions, PolylineOptions endOptions ) {
        this.viewModel = viewModel;
        this.startOptions = startOptions;
        this.endOptions = endOptions;
        this.startOptions.a(startColor);
        this.endOptions.a(endColor);
        this.startColor = startColor;
        this.endColor = endColor;
    }

    private void startProgressAnimation() {
        // With no decoded points, nothing animates and no loop starts.
        if (!ObjectsUtils.isNotEmptyList(points)) {
            return;
        }
        // Values 0 to 100 act as the percent of the path drawn, reached linearly over 1000 ms.
        progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setDuration(1000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(animation -> onProgressUpdate(animation));
        progressAnimator.addListener(new DefaultAnimatorListener(){
            private void updateColor(ValueAnimator animation){
                if(startPolyline!=null){
                    startPolyline.c((int)animation.getAnimatedValue());
                }
            }
            @Override
            public void onAnimationEnd(@NonNull Animator progressAnimation) {
                if(startPolyline!=null){
                    // Taken before the fade so that the same list is handed to the end polyline
                    // when the fade finishes.
                    List<LatLng> currentPoints = startPolyline.a();
                    // Fade the drawn route from the start colour to the end colour, then draw it again
                    colorAnimator = ValueAnimator.ofInt(startColor, endColor);
                    colorAnimator.setEvaluator(new ArgbEvaluator());
                    colorAnimator.setDuration(2000);
                    colorAnimator.removeAllUpdateListeners();
                    colorAnimator.addUpdateListener(colorAnimation-> updateColor(colorAnimation));
                    colorAnimator.removeAllListeners();
                    colorAnimator.addListener(new DefaultAnimatorListener(){
                        @Override
                        public void onAnimationEnd(@NonNull Animator animation) {
                            // The full list goes to the end polyline, the start polyline gets the
                            // emptied list and its start colour back, and the same progress
                            // animator starts again, so drawing and fading alternate.
                            if(endPolyline!=null && startPolyline!=null ){
                                endPolyline.d(currentPoints);
                                currentPoints.clear();
                                startPolyline.d(currentPoints);
                                startPolyline.c(startColor);
                                startPolyline.e(2);
                                progressAnimation.start();
                            }
                        }
                    });
                    colorAnimator.start();

                }

            }
        });
        progressAnimator.start();
    }


    /**
     * Animators are cancelled before clear so no callback touches polylines that are being
     * removed. Because clear nulls endPolyline, the full path is given to it here only if its
     * LiveData has already delivered.
     */
    private void drawRoute(String encodedPolyline) {
        if (ObjectsUtils.isNotEqual(encodedPolyline, encodedPath)) {
            cancelAnimators();
            clear();
            observeLiveData();
            encodedPath = encodedPolyline;
            points = PolylineDecoder.decode(encodedPolyline, 10);
            if (!hasNoPath() && ObjectsUtils.isNotEmpty(encodedPath)) {
                if(endPolyline!=null){
                    endPolyline.d(points);
                }
            }
            routeReady = false;
            startProgressAnimation();
        }
    }

    /**
     * Each call asks MapViewModel for a fresh start and end polyline and stores the value passed
     * to each observeOnce callback.
     */
    private void observeLiveData() {
        final LiveData<m_2> startPolylineLiveData = viewModel.addPolyline(startOptions);
        if(startPolylineLiveData!=null){
            RearchUtils.observeOnce(startPolylineLiveData, polyline -> setStartPolyline(polyline));
        }
        final   LiveData<m_2> endPolylineLiveData = viewModel.addRoutePolyline(endOptions);

        if(endPolylineLiveData!=null){
            RearchUtils.observeOnce(endPolylineLiveData, polyline -> setEndPolyline(polyline));
        }
    }


    private boolean hasNoPath() {
        return TextUtils.isEmpty(encodedPath) && !routeReady;
    }

    /**
     * Works from the percent rather than per frame, so frames missed while startPolyline was null
     * are caught up. For example, 250 points at 40 gives 250*40/100 = 100, so a line holding 60
     * points gets points 60 to 99 added.
     */
    private void onProgressUpdate(ValueAnimator animation) {
        if(startPolyline!=null){
            final List<LatLng> pointsList = startPolyline.a();
            final int currentPoints = pointsList.size();
            final int percentCompleted = (int) animation.getAnimatedValue();
            if((int)animation.getAnimatedValue()==1){
                startPolyline.e(2);
            }
            final int destinationPoints = points.size() * percentCompleted / 100;
            if (currentPoints < destinationPoints) {
                pointsList.addAll(points.subList(currentPoints, destinationPoints));
                startPolyline.d(pointsList);
            }
        }
    }


    private void setStartPolyline(m_2 polyline){
        startPolyline = polyline;
    }

    private void setEndPolyline(m_2 polyline){
        endPolyline = polyline;
    }

    /**
     * Listeners are removed before cancel because cancel also fires onAnimationEnd, which would
     * otherwise start the colour fade or restart the progress.
     */
    public void cancelAnimators() {
        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
            progressAnimator = null;
        }

        if (colorAnimator != null) {
            colorAnimator.removeAllUpdateListeners();
            colorAnimator.removeAllListeners();
            colorAnimator.cancel();
            colorAnimator = null;
        }
    }

    /**
     * Removes both polylines from the map if they are present, and resets encodedPath so the next
     * drawRoute always redraws.
     */
    public void clear() {
        MapUtils.removeMarker(marker);
        marker = null;
        encodedPath = null;

        if(startPolyline!=null){
            startPolyline.b() ;
            startPolyline = null;
        }
        if(endPolyline!=null){
            endPolyline.b();
            endPolyline = null;
        }
        viewModel.addPolyline(null);
        viewModel.addRoutePolyline(null);


    }

    public void reset() {
        clear();
        cancelAnimators();
    }

    public void setRoute(String encodedPath) {
        drawRoute(encodedPath);
    }

    public void updateRoute(String encodedPath) {
        drawRoute(encodedPath);
    }
}
