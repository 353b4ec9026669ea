/*
 * Robolectric tests that call each static helper of
 * BundleCompat$$ExternalSyntheticApiModelOutline0 and
 * CanvasUtils$$ExternalSyntheticApiModelOutline0 on real library views and objects, then check the
 * platform state the helper changed or returned. All of them share one AppCompat-themed context.
 * Both tests use assertSavesAttributeData, which turns View's attribute debugging on for its check
 * and off after it.
 */
package androidx.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.transition.CanvasUtils$$ExternalSyntheticApiModelOutline0;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.manager.RequestManagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 16: each compat outline reaches its platform member on a real object of the libraries. */
@RunWith(RobolectricTestRunner.class)
public class CompatOutlineTest {
    /**
     * The AppCompat theme gives the AppCompat widgets built below the theme attributes they read.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);

    @Test
    public void bundleCompatOutlines() throws Exception {
        // Alignment and direction resolve to what was set only in an app that supports RTL.
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        AppCompatSpinner spinner = new AppCompatSpinner(context);
        spinner.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        spinner.setTextDirection(View.TEXT_DIRECTION_RTL);
        assertEquals(View.TEXT_ALIGNMENT_VIEW_END, BundleCompat$$ExternalSyntheticApiModelOutline0.getTextAlignment(spinner));
        assertEquals(View.TEXT_DIRECTION_RTL, BundleCompat$$ExternalSyntheticApiModelOutline0.getTextDirection(spinner));

        SearchView.SearchAutoComplete search = new SearchView.SearchAutoComplete(context);
        BundleCompat$$ExternalSyntheticApiModelOutline0.setInputMethodMode(search, ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        assertEquals(ListPopupWindow.INPUT_METHOD_NOT_NEEDED, search.getInputMethodMode());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{"apple", "apricot", "banana"});
        search.setAdapter(adapter);
        search.setText("ap", false);
        BundleCompat$$ExternalSyntheticApiModelOutline0.refreshAutoCompleteResults(search);
        // Filtering runs off the main thread, so the loop sleeps and drains the main looper up to
        // 100 times, about 2 s, until the filter's result is published. With the prefix "ap",
        // apple and apricot remain, so the count becomes 2.
        for (int i = 0; i < 100 && adapter.getCount() != 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("the adapter was filtered by the text", 2, adapter.getCount());

        // CoordinatorLayout goes through the BundleCompat helper; ViewPager2, in the other test,
        // goes through the CanvasUtils one.
        assertSavesAttributeData(new CoordinatorLayout(context), false);
    }

    @Test
    public void canvasUtilsOutlines() throws Exception {
        // Glide 3's fragment can't be attached without the old support library, so its parent is set directly.
        RequestManagerFragment child = new RequestManagerFragment();
        // A fragment whose parent was never set yields null.
        assertSame(null, CanvasUtils$$ExternalSyntheticApiModelOutline0.getParentFragment(child));
        Fragment parent = new Fragment();
        ReflectionHelpers.setField(child, "mParentFragment", parent);
        assertSame(parent, CanvasUtils$$ExternalSyntheticApiModelOutline0.getParentFragment(child));

        assertSavesAttributeData(new ViewPager2(context), true);

        DrawerLayout drawer = new DrawerLayout(context);
        boolean[] heard = {false};
        CanvasUtils$$ExternalSyntheticApiModelOutline0.setOnApplyWindowInsetsListener(drawer, (v, insets) -> {
            heard[0] = true;
            return insets;
        });
        // Dispatching insets to the drawer must reach the listener installed through the helper;
        // the listener hands the insets back unchanged.
        drawer.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertTrue(heard[0]);

        BitmapFactory.Options options = new BitmapFactory.Options();
        ColorSpace srgb = ColorSpace.get(ColorSpace.Named.SRGB);
        ColorSpace p3 = ColorSpace.get(ColorSpace.Named.DISPLAY_P3);
        // Each setter writes the Options field of the same name, and the three asserts below read
        // those fields back by identity.
        CanvasUtils$$ExternalSyntheticApiModelOutline0.setInPreferredColorSpace(options, srgb);
        CanvasUtils$$ExternalSyntheticApiModelOutline0.setOutColorSpace(options, p3);
        CanvasUtils$$ExternalSyntheticApiModelOutline0.setOutConfig(options, Bitmap.Config.RGB_565);
        assertSame(srgb, options.inPreferredColorSpace);
        assertSame(p3, options.outColorSpace);
        assertSame(Bitmap.Config.RGB_565, options.outConfig);
    }

    /** The view keeps, per attribute of a styleable, the resource that its value came from. */
    private void assertSavesAttributeData(View view, boolean viewPager2) {
        // View records attribute sources only while this static debug flag is on, so it is set
        // before the values are saved and reset after the checks.
        ReflectionHelpers.setStaticField(View.class, "sDebugViewAttributes", true);
        // Two attributes are read from the Widget_Button style, so the map is expected to hold two
        // entries and clickable's source to be that style.
        int[] styleable = {android.R.attr.gravity, android.R.attr.clickable};
        TypedArray values = context.obtainStyledAttributes(null, styleable, 0, android.R.style.Widget_Button);
        // The flag picks which helper class saves the data, since each helper takes its own view
        // type.
        if (viewPager2) {
            CanvasUtils$$ExternalSyntheticApiModelOutline0.saveAttributeDataForStyleable((ViewPager2) view, context, styleable, null, values, 0, android.R.style.Widget_Button);
        } else {
            BundleCompat$$ExternalSyntheticApiModelOutline0.saveAttributeDataForStyleable((CoordinatorLayout) view, context, styleable, null, values, 0, android.R.style.Widget_Button);
        }
        // The array is recycled only after the save, which reads the source resources from it.
        values.recycle();
        assertEquals(2, view.getAttributeSourceResourceMap().size());
        assertEquals(android.R.style.Widget_Button, (int) view.getAttributeSourceResourceMap().get(android.R.attr.clickable));
        ReflectionHelpers.setStaticField(View.class, "sDebugViewAttributes", false);
    }
}
