/*
 * One shared constant for the banner ad unit id; the private constructor prevents instances.
 */
package ads;

/**
 * The ad unit ids the screens load their banners with.
 */
public final class AdUnitIds {
    // Google's sample banner unit, which serves test ads only.
    public static final String BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";

    private AdUnitIds() {
    }
}
