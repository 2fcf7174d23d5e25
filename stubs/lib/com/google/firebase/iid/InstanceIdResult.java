// Stand-in for the instance-id SDK (not served here): the id and the token of this app instance.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
