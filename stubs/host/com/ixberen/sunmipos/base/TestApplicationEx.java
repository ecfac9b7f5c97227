/*
 * Host part, not app code: Robolectric creates this class in place of the manifest's ApplicationEx
 * (it looks for "Test" + the application class's name). It registers the POS device's stand-in
 * services so that the binds made in ApplicationEx.onCreate reach them, then runs the app's onCreate.
 */
package com.ixberen.sunmipos.base;

import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.util.IOUtil;
import org.xutils.db.DbManagerImpl;
import org.xutils.x;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Map;

import stubs.DeviceStandIn;
import stubs.PrinterStandIn;

public class TestApplicationEx extends ApplicationEx {

    @Override
    public void onCreate() {
        PrinterStandIn.register(this);
        DeviceStandIn.register(this);
        super.onCreate();
        // xUtils keeps the first Application of the JVM; each Robolectric run makes a new one.
        ReflectionHelpers.setStaticField(x.Ext.class, "app", this);
        // It keeps its DbManagers too (DbManagerImpl.DAO_MAP), open on an earlier run's database: close them.
        Map<?, ? extends Closeable> daos = ReflectionHelpers.getStaticField(DbManagerImpl.class, "DAO_MAP");
        for (Closeable dao : new ArrayList<>(daos.values())) {
            IOUtil.closeQuietly(dao);
        }
    }
}
