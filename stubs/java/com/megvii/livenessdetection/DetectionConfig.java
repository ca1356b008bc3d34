// Stand-in for the Megvii liveness SDK (com.megvii.livenessdetection.DetectionConfig): not served here.
package com.megvii.livenessdetection;

public class DetectionConfig {
    /** Milliseconds allowed for each action. */
    public final long timeout;

    private DetectionConfig(long timeout) {
        this.timeout = timeout;
    }

    public static class Builder {
        private long timeout = 10000;

        public Builder setDetectionTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public DetectionConfig build() {
            return new DetectionConfig(timeout);
        }
    }
}
