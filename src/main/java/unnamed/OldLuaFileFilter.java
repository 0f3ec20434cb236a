package unnamed;

import com.branoro.msmartsdk.access.protocol.lua.LuaManager;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Lua scripts of one device sub type, to find the older of two versions: T_0000_<TYPE>_<version>.lua.
 */
public final class OldLuaFileFilter implements FilenameFilter {

    final LuaManager manager;
    final String prefix;

    public OldLuaFileFilter(LuaManager manager, String deviceSubType) {
        this.manager = manager;
        this.prefix = LuaManager.buildLuaTagPrefix(deviceSubType);
    }

    @Override
    public final boolean accept(File dir, String name) {
        return name.startsWith(prefix) && name.endsWith(".lua");
    }
}
