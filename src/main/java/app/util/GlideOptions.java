package app.util;

import d.c.a.g_2;
import d.c.a.n.b;
import d.c.a.n.l_2;
import d.c.a.n.n_2;
import d.c.a.n.s_2;
import d.c.a.n.u.k_2;
import d.c.a.r.a;
import d.c.a.r.e_2;

/**
 * Every override narrows the result back to GlideOptions so chained calls keep this subclass; the
 * casts hold only while the superclass returns this or a copy of this same runtime class.
 */
public final class GlideOptions extends e_2 implements Cloneable
{
    @Override
    public a A(float value)
    {
        return (GlideOptions) super.A(value);
    }

    @Override
    public a B(boolean value)
    {
        return (GlideOptions) super.B(value);
    }

    @Override
    public a C(s_2 transformation)
    {
        // Goes through D with true rather than super.C, so the single transformation is applied
        // through the varargs-capable path with that flag set.
        return (GlideOptions) D(transformation, true);
    }

    @Override
    @SafeVarargs
    public final a G(s_2... transformations)
    {
        return (GlideOptions) super.G(transformations);
    }

    @Override
    @Deprecated
    @SafeVarargs
    public final a H(s_2... transformations)
    {
        return (GlideOptions) super.H(transformations);
    }

    @Override
    public a J(boolean value)
    {
        return (GlideOptions) super.J(value);
    }

    /**
     * Unlike the other overrides this declares GlideOptions as its return type, which
     * GlideRequests.u relies on when wrapping foreign options.
     */
    @Override
    public GlideOptions b(a<?> options)
    {
        return (GlideOptions) super.b(options);
    }

    @Override
    public a c()
    {
        return (GlideOptions) super.c();
    }

    /**
     * Object.clone is routed to f_5 so both cloning entry points share one copy path and return a
     * GlideOptions.
     */
    @Override
    public Object clone()
    {
        return (GlideOptions) super.f_5();
    }

    @Override
    public a d()
    {
        return (GlideOptions) super.d();
    }

    @Override
    public a e()
    {
        return (GlideOptions) super.e();
    }

    @Override
    public a f_5()
    {
        return (GlideOptions) super.f_5();
    }

    @Override
    public a g(Class type)
    {
        return (GlideOptions) super.g(type);
    }

    @Override
    public a h(k_2 strategy)
    {
        return (GlideOptions) super.h(strategy);
    }

    @Override
    public a i()
    {
        return (GlideOptions) super.i();
    }

    @Override
    public a j(d.c.a.n.w.c.k_2 strategy)
    {
        return (GlideOptions) super.j(strategy);
    }

    @Override
    public a l()
    {
        return (GlideOptions) super.l();
    }

    @Override
    public a m(b format)
    {
        return (GlideOptions) super.m(format);
    }

    /**
     * Sets u directly and returns this without any cast or copy, unlike the other overrides that
     * delegate to the superclass.
     */
    @Override
    public a o()
    {
        u = true;
        return this;
    }

    @Override
    public a p()
    {
        return (GlideOptions) super.p();
    }

    @Override
    public a q()
    {
        return (GlideOptions) super.q();
    }

    @Override
    public a s()
    {
        return (GlideOptions) super.s();
    }

    @Override
    public a u(int width, int height)
    {
        return (GlideOptions) super.u(width, height);
    }

    @Override
    public a w(g_2 priority)
    {
        return (GlideOptions) super.w(priority);
    }

    @Override
    public a y(n_2 option, Object value)
    {
        return (GlideOptions) super.y(option, value);
    }

    @Override
    public a z(l_2 key)
    {
        return (GlideOptions) super.z(key);
    }
}
