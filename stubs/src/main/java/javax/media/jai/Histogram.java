package javax.media.jai;

/**
 * Stand-in for the imaging library's histogram, for one band: counts of samples in equal bins
 * between a low and a high value (NaN samples are not counted).
 */
public class Histogram {

    private final int[] bins;
    private final double lowValue;
    private final double binWidth;
    private int total;

    public Histogram(int numBins, double lowValue, double highValue, double[] samples) {
        this.bins = new int[numBins];
        this.lowValue = lowValue;
        this.binWidth = highValue > lowValue ? (highValue - lowValue) / numBins : 1;
        for (double sample : samples) {
            if (!Double.isNaN(sample)) {
                bins[Math.min(numBins - 1, Math.max(0, (int) ((sample - lowValue) / binWidth)))]++;
                total++;
            }
        }
    }

    public int[] getTotals() {
        return new int[]{total};
    }

    /**
     * The value below which the fraction p of the samples lies: the low edge of the bin at which
     * the running count reaches p times the total.
     */
    public double[] getPTileThreshold(double p) {
        int count = 0;
        for (int k = 0; k < bins.length; k++) {
            count += bins[k];
            if (count >= p * total) {
                return new double[]{lowValue + k * binWidth};
            }
        }
        return new double[]{lowValue + bins.length * binWidth};
    }
}
