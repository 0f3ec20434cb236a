/*
 * Emulates a small stack-based Lua C API on top of LuaJ, with values kept in a Java list.
 * getGlobal and pushString push onto it, pcall pops a function and its arguments and pushes the
 * results, and tostring and pop read and trim it. openlibs must run first, because doString and
 * getGlobal use the globals it creates. doString and pcall push any error as a message string and
 * return false.
 */
package com.branoro.msmartsdk.access.protocol.lua;

import com.branoro.msmartsdk.common.utils.LogUtils;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * A Lua VM (LuaJ) with the stack calls LuaManager makes: load a script, push a global function
 * and its arguments, call it, read the result.
 */
public class LuaState {
    private Globals globals;
    private final List<LuaValue> stack = new ArrayList<>();

    public void openlibs() {
        globals = JsePlatform.standardGlobals();
    }

    public boolean doString(String script) {
        try {
            // load compiles the chunk and call runs it, so top-level definitions become globals
            // for later getGlobal calls.
            globals.load(script).call();
            return true;
        } catch (LuaError e) {
            push(LuaValue.valueOf(e.getMessage()));
            return false;
        }
    }

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    public void pushString(String value) {
        push(LuaValue.valueOf(value));
    }

    /** Calls the function below the nargs arguments; true on success, its nres results pushed. */
    public boolean pcall(int nargs, int nres) {
        // The function sits just below its nargs arguments; with stack [f, a, b] and nargs 2, base
        // is 0.
        int base = stack.size() - nargs - 1;
        LuaValue function = stack.get(base);
        LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[0]);
        // Function and arguments are removed before the call, so afterwards only the results or
        // the error message remain.
        stack.subList(base, stack.size()).clear();
        try {
            Varargs results = function.invoke(LuaValue.varargsOf(args));
            // Varargs.arg yields nil past the last result, so exactly nres values are pushed even
            // when the function returns fewer.
            for (int i = 1; i <= nres; i++) {
                push(results.arg(i));
            }
            return true;
        } catch (LuaError e) {
            push(LuaValue.valueOf(e.getMessage()));
            return false;
        }
    }

    public String tostring(int index) {
        // Negative indexes count from the top, so -1 is the last value; positive ones count from
        // the bottom starting at 1, as in the Lua C API.
        LuaValue value = stack.get(index < 0 ? stack.size() + index : index - 1);
        return value.isnil() ? null : value.tojstring();
    }

    public void pop(int count) {
        // Stops early on an empty stack instead of throwing.
        for (int i = 0; i < count && !stack.isEmpty(); i++) {
            stack.remove(stack.size() - 1);
        }
    }

    public void dumpStack() {
        LogUtils.e("LuaState", "stack: " + stack);
    }

    private void push(LuaValue value) {
        stack.add(value);
    }
}
