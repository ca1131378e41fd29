/*
 * Carries a list of YMFace results together with an OptimizationData and two flags. The flags are
 * set independently of the data, and nothing checks that hasOptimizationData agrees with
 * optimizationData being non-null, so readers should test both. The list and the data are held by
 * reference.
 */
package quavovik.api.enity;

import java.util.ArrayList;

public class TraceOptimizationMsg {

    private OptimizationData optimizationData;
    private ArrayList<YMFace> faces;
    private boolean hasOptimizationData;
    private boolean hasFeatureData;

    public TraceOptimizationMsg(){

    }

    /**
     * Leaves hasFeatureData false.
     */
    public TraceOptimizationMsg(ArrayList<YMFace> faces, boolean hasOptimizationData, OptimizationData optimizationData) {
        this.faces = faces;
        this.hasOptimizationData = hasOptimizationData;
        this.optimizationData = optimizationData;
    }

    /**
     * Works like the three-argument form but also sets hasFeatureData. The argument order differs:
     * both flags come before optimizationData.
     */
    public TraceOptimizationMsg(ArrayList<YMFace> faces, boolean hasOptimizationData,boolean hasFeatureData,OptimizationData optimizationData) {
        this.optimizationData = optimizationData;
        this.faces = faces;
        this.hasOptimizationData = hasOptimizationData;
        this.hasFeatureData = hasFeatureData;
    }

    public ArrayList<YMFace> getFaces() {
        return faces;
    }

    public OptimizationData getOptimizationData() {
        return optimizationData;
    }

    public boolean isHasFeatureData() {
        return hasFeatureData;
    }

    public boolean isHasOptimizationData() {
        return hasOptimizationData;
    }

    public void setFaces(ArrayList<YMFace> faces) {
        this.faces = faces;
    }

    public void setHasFeatureData(boolean hasFeatureData) {
        this.hasFeatureData = hasFeatureData;
    }

    public void setHasOptimizationData(boolean hasOptimizationData) {
        this.hasOptimizationData = hasOptimizationData;
    }

    public void setOptimizationData(OptimizationData optimizationData) {
        this.optimizationData = optimizationData;
    }

    /**
     * The faces print through YMFace's inherited Object.toString, since YMFace does not override
     * it.
     */
    @Override
    public String toString() {
        return "TraceOptimizationMsg{" +
                "optimizationData=" + optimizationData +
                ", faces=" + faces +
                ", hasOptimizationData=" + hasOptimizationData +
                ", hasFeatureData=" + hasFeatureData +
                '}';
    }
}
