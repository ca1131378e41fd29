/*
 * Pairs two float arrays in one mutable holder. The constructor and setters store the caller's
 * arrays by reference, so later writes to those arrays show through the getters and toString.
 */
package quavovik.api.enity;

import java.util.Arrays;

public class FeatureAndLiveness {
    private float[] feature;
    private float[] liveness;

    public FeatureAndLiveness(){}

    public FeatureAndLiveness(float[] feature, float[] liveness) {
        this.feature = feature;
        this.liveness = liveness;
    }

    public float[] getFeature() {
        return feature;
    }

    public float[] getLiveness() {
        return liveness;
    }

    public void setFeature(float[] feature) {
        this.feature = feature;
    }

    public void setLiveness(float[] liveness) {
        this.liveness = liveness;
    }

    /**
     * Arrays.toString prints each element in turn, and prints null for an array that was never
     * set.
     */
    @Override
    public String toString() {
        return "FeatureAndLiveness{" +
                "feature=" + Arrays.toString(feature) +
                ", liveness=" + Arrays.toString(liveness) +
                '}';
    }
}
