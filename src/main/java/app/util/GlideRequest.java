package app.util;

import android.content.Context;
import android.net.Uri;

import d.c.a.c;
import d.c.a.g_2;
import d.c.a.i_2;
import d.c.a.j_2;
import d.c.a.n.b;
import d.c.a.n.l_2;
import d.c.a.n.n_2;
import d.c.a.n.s_2;
import d.c.a.n.u.k_2;
import d.c.a.r.a;
import d.c.a.r.d_2;

/**
 * Request builder whose overrides cast superclass results back to GlideRequest so callers keep the
 * subclass type through a chain.
 */
public class GlideRequest<TranscodeType> extends i_2<TranscodeType> implements Cloneable
{


    public GlideRequest( c glide,  j_2 requestManager,  Class<TranscodeType> transcodeClass,  Context context) {
        super(glide, requestManager, transcodeClass, context);
    }


    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest) super.clone();
    }
    /**
     * Clears H before registering the listener through K, so any listeners held in H are dropped
     * and targetListener becomes the only one added here.
     */
    @Override
    public i_2 S(d_2 targetListener) {
        H = null;
        super.K(targetListener);
        return this;
    }



    @Override
    public i_2 K(d_2 requestListener) {
        super.K(requestListener);
        return (GlideRequest) this;
    }


    @Override
    public a J( boolean value) {
    return (GlideRequest) super.J(value);
}

    /**
     * Stores the path as the model and sets K to record that a model was supplied; the same two
     * assignments appear in T and U, so keep them in step.
     */
    @Override
    public i_2 V( final String p_path)
    {
        G = p_path;
        K = true;
        return (GlideRequest) this;
    }


    @Override
    public i_2 T( Uri imageUri)
    {
        G = imageUri;
        K = true;
        return (GlideRequest) this;
    }

    /**
     * Accepts any model object, including null, and returns this without a cast.
     */
    @Override
    public i_2 U( Object model)
    {
        G = model;
        K = true;
        return this;
    }

    @Override
    public a A(float value)
    {
        return (GlideRequest) super.A(value);
    }

    @Override
    public a B(boolean value)
    {
        return (GlideRequest) super.B(value);
    }

    @Override
    public a C(s_2 transformation)
    {
        return (GlideRequest) D(transformation, true);
    }

    @Override
    public a G(s_2... transformations)
    {
        return (GlideRequest) super.G(transformations);
    }

    @Override
    @Deprecated
    public a H(s_2... transformations)
    {
        return (GlideRequest) super.H(transformations);
    }

    @Override
    public i_2 L_2(a options)
    {
        return (GlideRequest) super.L_2(options);
    }

    @Override
    public i_2 X(float value)
    {
        super.X(value);
        return this;
    }

    /**
     * Delegates to L_2 instead of super.b, so merging options through either method follows the
     * same path.
     */
    @Override
    public a b(a options)
    {
        return (GlideRequest) super.L_2(options);
    }

    @Override
    public a d()
    {
        return (GlideRequest) super.d();
    }

    @Override
    public a e()
    {
        return (GlideRequest) super.e();
    }

    /**
     * Routes f_5 to clone so both copy methods return a GlideRequest.
     */
    @Override
    public a f_5()
    {
        return clone();
    }

    @Override
    public a g(Class type)
    {
        return (GlideRequest) super.g(type);
    }

    @Override
    public a h(k_2 strategy)
    {
        return (GlideRequest) super.h(strategy);
    }

    @Override
    public a i()
    {
        return (GlideRequest) super.i();
    }

    @Override
    public a j(d.c.a.n.w.c.k_2 strategy)
    {
        return (GlideRequest) super.j(strategy);
    }

    @Override
    public a l()
    {
        return (GlideRequest) super.l();
    }

    @Override
    public a m(b format)
    {
        return (GlideRequest) super.m(format);
    }

    @Override
    public a p()
    {
        return (GlideRequest) super.p();
    }

    @Override
    public a q()
    {
        return (GlideRequest) super.q();
    }

    @Override
    public a s()
    {
        return (GlideRequest) super.s();
    }

    @Override
    public a u(int width, int height)
    {
        return (GlideRequest) super.u(width, height);
    }

    @Override
    public a w(g_2 priority)
    {
        return (GlideRequest) super.w(priority);
    }

    @Override
    public a y(n_2 option, Object value)
    {
        return (GlideRequest) super.y(option, value);
    }

    @Override
    public a z(l_2 key)
    {
        return (GlideRequest) super.z(key);
    }

}
