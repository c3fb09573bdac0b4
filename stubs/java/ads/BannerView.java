// Stand-in for the ad network's banner (not rebuilt here): a View that stays blank.
package ads;

import android.content.Context;
import android.view.View;

public class BannerView extends View {
    public BannerView(Context context) { super(context); }
}
