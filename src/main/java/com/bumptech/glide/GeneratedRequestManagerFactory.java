/*
 * Glide asks this factory for a RequestManager whenever its RequestManagerRetriever needs one, so
 * every manager it hands out is a GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import app.util.GlideRequests;

// Supplies the app's own request manager type.
public final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    /**
     * The four arguments are Glide's own and are passed on unchanged.
     */
    @Override
    public RequestManager build(Glide glideInstance, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        // A new GlideRequests is built on every call, with the arguments passed in order.
        return new GlideRequests(glideInstance, lifecycle, requestManagerTreeNode, context);
    }
}
