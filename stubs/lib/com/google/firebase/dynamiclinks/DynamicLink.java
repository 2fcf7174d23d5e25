// Stand-in for the dynamic-links SDK (not served here): a long dynamic link,
// <domainUriPrefix>/?link=...&apn=...&ibi=...&isi=...&st=...&sd=...&si=..., built from the
// parameters the app set.
package com.google.firebase.dynamiclinks;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DynamicLink {

    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            /** The package of this app (known once FirebaseApp.initializeApp has run). */
            public Builder() {
                // Without FirebaseApp.initializeApp the context is null, so the package is null
                // and the built link has no apn parameter; in the library FirebaseApp.getInstance
                // throws when no default app has been set up.
                Context context = FirebaseApp.getInstance().getApplicationContext();
                this.packageName = context == null ? null : context.getPackageName();
            }

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class IosParameters {
        final String bundleId;
        final String appStoreId;

        IosParameters(String bundleId, String appStoreId) {
            this.bundleId = bundleId;
            this.appStoreId = appStoreId;
        }

        public static final class Builder {
            private final String bundleId;
            private String appStoreId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setAppStoreId(String appStoreId) {
                this.appStoreId = appStoreId;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, appStoreId);
            }
        }
    }

    public static final class SocialMetaTagParameters {
        final String title;
        final String description;
        final Uri imageUrl;

        SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static final class Builder {
            private String title;
            private String description;
            private Uri imageUrl;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description, imageUrl);
            }
        }
    }

    public static final class Builder {
        private String domainUriPrefix;
        private final Map<String, String> parameters = new LinkedHashMap<>();
        private Uri longLink;

        Builder() {}

        public Builder setLink(Uri link) {
            return put("link", link);
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            return put("apn", parameters.packageName);
        }

        public Builder setIosParameters(IosParameters parameters) {
            put("ibi", parameters.bundleId);
            return put("isi", parameters.appStoreId);
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            put("st", parameters.title);
            put("sd", parameters.description);
            return put("si", parameters.imageUrl);
        }

        private Builder put(String key, Object value) {
            if (value != null && !value.toString().isEmpty()) parameters.put(key, value.toString());
            else parameters.remove(key);
            return this;
        }

        /** The long link; needs the domain prefix and the link. */
        public DynamicLink buildDynamicLink() {
            if (domainUriPrefix == null || domainUriPrefix.trim().isEmpty()) {
                throw new IllegalArgumentException("FDL domain is missing. Set with setDomainUriPrefix().");
            }
            if (!parameters.containsKey("link")) throw new IllegalArgumentException("Link must be set.");
            String prefix = domainUriPrefix.contains("://") ? domainUriPrefix : "https://" + domainUriPrefix;
            Uri.Builder builder = Uri.parse(prefix).buildUpon();
            if (builder.build().getPath() == null || builder.build().getPath().isEmpty()) builder.path("/");
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
            return new DynamicLink(builder.build());
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            return buildShortDynamicLink(ShortDynamicLink.Suffix.UNGUESSABLE);
        }

        /** Completes at once: the short link is the long link (set, or built from the parameters). */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            // The suffix argument is ignored here, and no service is called, whereas in the
            // library it picks between a short and an unguessable path that the link service
            // makes.
            Uri link;
            try {
                link = longLink != null ? longLink : buildDynamicLink().getUri();
            } catch (IllegalArgumentException e) {
                return Tasks.forException(e);
            }
            final Uri shortLink = link;
            final Uri previewLink = link.buildUpon().appendQueryParameter("d", "1").build();
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }

                @Override
                public Uri getPreviewLink() {
                    return previewLink;
                }
            });
        }
    }
}
