package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.Camera;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

/**
 * The fluid the camera is in, cached.
 *
 * <p>The cache is keyed on the camera's identity, its position object and
 * whether it is initialised; the fluid is only looked up again when one of
 * those changes.
 */
public final class CameraFluid
{
    private CameraFluid() { }

    private static Camera camera;
    private static Vec3 position;
    private static boolean initialized;
    /**
     * Reads NONE until the first lookup.
     */
    private static FogType fluid = FogType.NONE;

    /**
     * The camera's fluid, asking the camera again if the cache is stale.
     *
     * @param view the frame's camera
     */
    public static FogType of(final Camera view)
    {
        if (stale(view))
        {
            fluid = view.m_167685_();
        }
        return fluid;
    }

    /**
     * The camera's fluid, consulting the supplied lookup if the cache is stale.
     *
     * @param view the frame's camera
     * @param lookup the wrapped lookup to call with the camera
     */
    public static FogType of(final Camera view, final Operation<FogType> lookup)
    {
        if (stale(view))
        {
            // The wrapped lookup fills the same cache as of(Camera), so each overload sees the
            // other's result.
            fluid = lookup.call(view);
        }
        return fluid;
    }

    /**
     * Whether the cache is out of date, recording the key it now belongs to
     * when it is.
     */
    private static boolean stale(final Camera view)
    {
        final Vec3 at = view.m_90583_();
        final boolean ready = view.m_90593_();

        // Compared by reference: a new position object counts as a change even when its value is
        // equal.
        if (view == camera && at == position && ready == initialized)
        {
            return false;
        }

        camera = view;
        position = at;
        initialized = ready;
        return true;
    }
}
