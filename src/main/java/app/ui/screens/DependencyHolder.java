/*
 * Pairs a CustomerData component with a Context in final fields, and can be passed wherever an
 * OrderScreenRef is expected.
 */
package app.ui.screens;

import android.content.Context;

import app.callbacks.OrderScreenRef;

public class DependencyHolder implements OrderScreenRef {

    public final CustomerData component;
    public final Context context;

    public DependencyHolder(
            final CustomerData component,
            final Context context) {
        this.component = component;
        this.context = context;
    }
}
