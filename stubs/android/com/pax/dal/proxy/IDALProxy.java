// Stand-in for PAX's device access layer (a device, not to be had here).
package com.pax.dal.proxy;

import com.pax.dal.IDAL;

public interface IDALProxy {
    IDAL getDal();
}
