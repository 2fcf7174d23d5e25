package d.c.a;

import android.content.Context;

import d.c.a.o.l_2;
import d.c.a.o.m_2;

import app.util.GlideRequests;

// Supplies the app's own request manager type.
public final class a implements l_2.b {
    @Override
    public j_2 a(c glideInstance, d.c.a.o.h_2 lifecycle, m_2 requestManagerTreeNode, Context context) {
        // A new GlideRequests is built on every call, with the arguments passed in order.
        return new GlideRequests(glideInstance, lifecycle, requestManagerTreeNode, context);
    }
}
