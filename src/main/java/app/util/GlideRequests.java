package app.util;

import android.content.Context;
import android.net.Uri;

import d.c.a.i_2;
import d.c.a.j_2;
import d.c.a.o.h_2;
import d.c.a.o.m_2;
import d.c.a.r.e_2;

/**
 * Request manager that creates GlideRequest instances so every request built through it exposes
 * the overridden builder methods.
 */
public class GlideRequests extends j_2
{

    public GlideRequests(d.c.a.c glide, h_2 lifecycle, m_2 treeNode, Context context)
    {
        super(glide, lifecycle, treeNode, context);
    }



    @Override
    public i_2 l(Class resourceClass)
    {
        // Passes the manager's b and c fields plus itself, matching the GlideRequest constructor
        // order of glide, manager, class and context.
        return new GlideRequest<>(b, this, resourceClass, c);
    }

    @Override
    public i_2 r( String p_path)
    {
        return (GlideRequest) n().V(p_path);
    }

    @Override
    public i_2 q( Uri imageUri) {
        return (GlideRequest) n().T(imageUri);
    }
    @Override
    public i_2 n()
    {
        return (GlideRequest) super.n();
    }
    @Override
    public i_2 m()
    {
        return (GlideRequest) super.m();
    }

    /**
     * Options stored here are always a GlideOptions; any other instance is merged into a fresh
     * GlideOptions first.
     */
    @Override
    public void u(e_2 requestOptions)
    {

            if (requestOptions instanceof GlideOptions)
            {
                 super.u(requestOptions);
            } else
            {
                 super.u(new GlideOptions().b(requestOptions));
            }
    }
}
