/*
 * Holds the four values a REST send needs: the RestfulType method, the target url, the
 * RestfulOptions, and the RestfulAsyncCallback, which only asynchronous sends use. Instances come
 * from builder(): its chained setters collect values and build() passes them to the
 * package-private constructor. Lombok @Setter adds public setters, so the fields can still change
 * after building, and any field never set on the builder is null.
 */
package com.huawei.baize.web.https.bsp.bean;

import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;

import lombok.Setter;

@Setter
public class RequestParametes {
    private RestfulType method;
    private String url;
    private RestfulOptions restfulOptions;
    private RestfulAsyncCallback restfulAsyncCallback;

    /**
     * This constructor is package-private, so code outside this package must go through builder().
     */
    RequestParametes(RestfulType method, String url, RestfulOptions restfulOptions, RestfulAsyncCallback restfulAsyncCallback) {
        this.method = method;
        this.url = url;
        this.restfulOptions = restfulOptions;
        this.restfulAsyncCallback = restfulAsyncCallback;
    }

    public static RequestParametesBuilder builder() {
        return new RequestParametesBuilder();
    }

    public RestfulType getMethod() {
        return this.method;
    }

    public String getUrl() {
        return this.url;
    }

    public RestfulOptions getRestfulOptions() {
        return this.restfulOptions;
    }

    public RestfulAsyncCallback getRestfulAsyncCallback() {
        return this.restfulAsyncCallback;
    }

    /**
     * Each setter returns the builder itself so calls can chain. build() can be called more than
     * once, and each call creates a new RequestParametes from the current values.
     */
    public static class RequestParametesBuilder {
        private RestfulType method;
        private String url;
        private RestfulOptions restfulOptions;
        private RestfulAsyncCallback restfulAsyncCallback;

        RequestParametesBuilder() {
        }

        public RequestParametesBuilder method(RestfulType method) {
            this.method = method;
            return this;
        }

        public RequestParametesBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestParametesBuilder restfulOptions(RestfulOptions restfulOptions) {
            this.restfulOptions = restfulOptions;
            return this;
        }

        public RequestParametesBuilder restfulAsyncCallback(RestfulAsyncCallback restfulAsyncCallback) {
            this.restfulAsyncCallback = restfulAsyncCallback;
            return this;
        }

        public RequestParametes build() {
            return new RequestParametes(this.method, this.url, this.restfulOptions, this.restfulAsyncCallback);
        }

        /**
         * Prints every builder field through string concatenation, so unset fields appear as null.
         */
        @Override
        public String toString() {
            return "RequestParametes.RequestParametesBuilder(method=" + this.method + ", url=" + this.url + ", restfulOptions=" + this.restfulOptions + ", restfulAsyncCallback=" + this.restfulAsyncCallback
                    + ")";
        }
    }
}
