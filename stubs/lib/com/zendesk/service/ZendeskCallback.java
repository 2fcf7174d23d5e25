// Stand-in for the support SDK's result callback (not served here).
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
    /**
     * No onError here, unlike the SDK's callback.
     */
    public abstract void onSuccess(T result);
}
