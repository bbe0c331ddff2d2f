/*
 * Static helpers that build Bitmaps from drawable resources: recolouring with a tint, stacking two
 * drawables, and scaling. resizeTint chains scaling into tintImage. tintImage draws into a new
 * ARGB_8888 bitmap and leaves its input unchanged.
 */
package systems.welrinex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class BitmapUtil {
    public static Bitmap tintImage(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        // SRC_IN keeps each source pixel's alpha and replaces its colour, so the shape keeps its
        // outline as a solid colour. For example, with red, a half-transparent black pixel becomes
        // half-transparent red.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapResult);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return bitmapResult;
    }

    public static Bitmap bitmapDescriptorFromVector(Context context, int vectorResId, int vectorResId2) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());

        Drawable vectorDrawable2 = ContextCompat.getDrawable(context, vectorResId2);
        // The second drawable is drawn 40 px right of and 20 px below the first one's origin.
        vectorDrawable2.setBounds(40, 20, vectorDrawable2.getIntrinsicWidth() + 40, vectorDrawable2.getIntrinsicHeight() + 20);

        // The canvas takes only the first drawable's size, so any part of the second that extends
        // past it is clipped. For example, with a 100x100 base and an 80x80 overlay, the overlay
        // shows only across x 40..100 and y 20..100.
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        vectorDrawable2.draw(canvas);
        return bitmap;
    }

    public static Bitmap resize(Context c, int bitmapResource, int width, int height) {
        // The cast needs a bitmap resource; a vector or other drawable type throws
        // ClassCastException.
        BitmapDrawable bitmapdraw = (BitmapDrawable) c.getResources().getDrawable(bitmapResource);

        Bitmap b = bitmapdraw.getBitmap();
        // The true flag turns on filtering, which smooths the scaled pixels.
        return Bitmap.createScaledBitmap(b, width, height, true);
    }

    public static Bitmap resizeTint(Context c, int bitmapResource, int width, int height, int colorResource) {
        BitmapDrawable bitmapdraw = (BitmapDrawable) c.getResources().getDrawable(bitmapResource);

        Bitmap b = bitmapdraw.getBitmap();
        Bitmap bitmapResize = Bitmap.createScaledBitmap(b, width, height, true);
        // Tinting runs after scaling, so tintImage works at the target size. getColor resolves the
        // colour resource to an ARGB int.
        bitmapResize = BitmapUtil.tintImage(bitmapResize, c.getResources().getColor(colorResource));
        return bitmapResize;
    }
}
