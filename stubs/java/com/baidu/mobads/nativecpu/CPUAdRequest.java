// Stand-in for the Baidu content-union SDK's CPUAdRequest: request options, kept but unused.
package com.baidu.mobads.nativecpu;

public class CPUAdRequest {
    public String customUserId;

    public static class Builder {
        public CPUAdRequest request = new CPUAdRequest();

        /**
         * Ignored here; the SDK keeps this policy in the request.
         */
        public Builder setDownloadAppConfirmPolicy(int policy) {
            return this;
        }

        public Builder setCustomUserId(String id) {
            request.customUserId = id;
            return this;
        }

        public CPUAdRequest build() {
            return request;
        }
    }
}
