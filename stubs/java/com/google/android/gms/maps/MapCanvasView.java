// Part of the Google Maps stand-in (com.google.android.gms.maps): the view a SupportMapFragment
// shows. It draws its GoogleMap plainly (a solid background per map type, lines, markers as dots
// with a tick toward their rotation) and pans the camera when dragged.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * Unlike the real map, which draws tiles and marker icons, this stub paints a flat background,
 * polylines as straight segments and markers as dots ticked toward their rotation; dragging pans.
 */
final class MapCanvasView extends View {
    private static final int NORMAL_BACKGROUND = 0xFFE8E4D8;
    private static final int HYBRID_BACKGROUND = 0xFF3E5F3A;
    private static final int MARKER_COLOR = 0xFF1E3A8A;
    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    MapCanvasView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        map.setView(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_HYBRID ? HYBRID_BACKGROUND : NORMAL_BACKGROUND);
        Projection projection = map.getProjection();
        float density = getResources().getDisplayMetrics().density;
        for (Polyline polyline : map.polylines) {
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            Point from = null;
            for (LatLng latLng : polyline.getPoints()) {
                Point to = projection.toScreenLocation(latLng);
                if (from != null) canvas.drawLine(from.x, from.y, to.x, to.y, paint);
                from = to;
            }
        }
        paint.setStrokeWidth(2 * density);
        for (Marker marker : map.markers) {
            // Icon and anchor are ignored: the dot centres on the position.
            Point point = projection.toScreenLocation(marker.getPosition());
            paint.setColor(MARKER_COLOR);
            paint.setAlpha(Math.round(255 * marker.getAlpha()));
            canvas.drawCircle(point.x, point.y, 6 * density, paint);
            double heading = Math.toRadians(marker.getRotation());
            canvas.drawLine(point.x, point.y, point.x + (float) (12 * density * Math.sin(heading)),
                    point.y - (float) (12 * density * Math.cos(heading)), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            map.panBy(lastX - event.getX(), lastY - event.getY());
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
