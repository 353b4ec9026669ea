/*
 * Static one-line helpers. Each forwards its arguments to one method on a spinner, a search text
 * field or a coordinator layout, and returns that method's result unchanged. No state is held, so
 * the calls may come in any order.
 */
package androidx.core.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class BundleCompat$$ExternalSyntheticApiModelOutline0 {
    public static int getTextAlignment(AppCompatSpinner appCompatSpinner) {
        return appCompatSpinner.getTextAlignment();
    }

    public static int getTextDirection(AppCompatSpinner appCompatSpinner) {
        return appCompatSpinner.getTextDirection();
    }

    public static void refreshAutoCompleteResults(SearchView.SearchAutoComplete searchAutoComplete) {
        searchAutoComplete.refreshAutoCompleteResults();
    }

    /**
     * The styleable array, attribute set, typed array and both int values go through in the order
     * received, so callers must supply them in the order the layout method expects.
     */
    public static void saveAttributeDataForStyleable(CoordinatorLayout coordinatorLayout, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        coordinatorLayout.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    public static void setInputMethodMode(SearchView.SearchAutoComplete searchAutoComplete, int i) {
        searchAutoComplete.setInputMethodMode(i);
    }
}
