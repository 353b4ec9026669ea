/*
 * Static helpers. Each forwards to one member of a Glide request-manager fragment, a view pager, a
 * drawer layout or a BitmapFactory.Options object, and no state is shared between them. The three
 * options helpers only assign a field on the given object, changing it in place and returning
 * nothing.
 */
package androidx.transition;

import android.app.Fragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.util.AttributeSet;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.manager.RequestManagerFragment;

public final class CanvasUtils$$ExternalSyntheticApiModelOutline0 {
    public static Fragment getParentFragment(RequestManagerFragment requestManagerFragment) {
        return requestManagerFragment.getParentFragment();
    }

    public static void saveAttributeDataForStyleable(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    /**
     * Asks the decoder to prefer this color space when it builds the bitmap.
     */
    public static void setInPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static void setOnApplyWindowInsetsListener(DrawerLayout drawerLayout, View.OnApplyWindowInsetsListener onApplyWindowInsetsListener) {
        drawerLayout.setOnApplyWindowInsetsListener(onApplyWindowInsetsListener);
    }

    /**
     * Writes outColorSpace directly, a field that decoding normally fills to report the resulting
     * bitmap's color space.
     */
    public static void setOutColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.outColorSpace = colorSpace;
    }

    /**
     * Writes outConfig directly, a field that decoding normally fills with the config of the
     * decoded bitmap.
     */
    public static void setOutConfig(BitmapFactory.Options options, Bitmap.Config config) {
        options.outConfig = config;
    }
}
