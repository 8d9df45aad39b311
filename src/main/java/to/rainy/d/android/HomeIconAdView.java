/*
 * Exposes the library home-icon ad view under this package, passing each constructor's arguments
 * straight to the library superclass.
 */
package to.rainy.d.android;

import android.content.Context;
import android.util.AttributeSet;

public class HomeIconAdView extends com.velvanor.android.homeiconad.HomeIconAdView {
    public HomeIconAdView(final Context context, final String applicationId) {
        super(context, applicationId);
    }
    public HomeIconAdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    public HomeIconAdView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
