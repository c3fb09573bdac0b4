// Stand-in for the ad network's interstitial (not rebuilt here): no ad is ever loaded.
package ads;

public class Interstitial {
    public boolean isLoaded() { return false; }

    public void show() {}
}
