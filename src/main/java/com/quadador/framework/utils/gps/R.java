package com.quadador.framework.utils.gps;

public final class R {
    private R()
    {
        super();
    }
}
