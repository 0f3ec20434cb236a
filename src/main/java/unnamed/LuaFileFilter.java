/*
 * Selects the Lua script files of one device sub type in directory listings: names that start with
 * the prefix LuaManager builds for that sub type and end in .lua.
 */
package unnamed;

import com.branoro.msmartsdk.access.protocol.lua.LuaManager;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Lua scripts of one device sub type: T_0000_<TYPE>_<version>.lua.
 */
public final class LuaFileFilter implements FilenameFilter {

    final LuaManager manager;
    final String prefix;

    public LuaFileFilter(LuaManager manager, String deviceSubType) {
        this.manager = manager;
        // The prefix is built once here instead of on each accept call.
        this.prefix = LuaManager.buildLuaTagPrefix(deviceSubType);
    }

    @Override
    public final boolean accept(File dir, String name) {
        // The match is case-sensitive, so a name ending in .LUA is rejected.
        return name.startsWith(prefix) && name.endsWith(".lua");
    }
}
