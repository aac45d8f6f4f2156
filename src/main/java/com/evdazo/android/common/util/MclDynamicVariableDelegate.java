/*
 * Wraps another MclDynamicVariable and forwards every overridden setter, getter and lifecycle call
 * to it unchanged, returning its results as they are. The superclass is built with 0L, while all
 * the shown overrides, including getPeer, go to the wrapped variable instead, so callers see the
 * wrapped variable's peer and value.
 */
package com.evdazo.android.common.util;

import com.evdazo.MclDynamicVariable;
import com.evdazo.TriState;

public class MclDynamicVariableDelegate extends MclDynamicVariable {
    /**
     * Not checked for null; with a null delegate every forwarded call throws NullPointerException.
     */
    private MclDynamicVariable delegate;

    public MclDynamicVariableDelegate(MclDynamicVariable delegate) {
        // The superclass gets 0L; no override here reads superclass state, each one goes straight
        // to delegate.
        super(0l);
        this.delegate = delegate;
    }

    @Override
    public boolean Set(String mclString) {
        return delegate.Set(mclString);
    }

    @Override
    public boolean Set(char value) {
        return delegate.Set(value);
    }

    @Override
    public boolean Set(boolean value) {
        return delegate.Set(value);
    }

    @Override
    public boolean Set(TriState value) {
        return delegate.Set(value);
    }

    @Override
    public boolean Set(double value) {
        return delegate.Set(value);
    }

    @Override
    public boolean Set(long value) {
        return delegate.Set(value);
    }

    @Override
    public void Append(String mclString) {
        delegate.Append(mclString);
    }

    @Override
    public boolean SetGeneric(Object value) {
        return delegate.SetGeneric(value);
    }

    /**
     * Gives the wrapped variable's peer rather than anything derived from the 0L passed to the
     * superclass.
     */
    @Override
    public long getPeer() {
        return delegate.getPeer();
    }

    /**
     * Releases the wrapped variable itself, so any other holder of that same object sees it
     * released.
     */
    @Override
    public void Release() {
        delegate.Release();
    }

    @Override
    public boolean Update() {
        return delegate.Update();
    }

    @Override
    public boolean IsEmpty() {
        return delegate.IsEmpty();
    }

    @Override
    public char GetAsByte(char defaultValue) {
        return delegate.GetAsByte(defaultValue);
    }

    @Override
    public boolean GetAsBool(boolean defaultValue) {
        return delegate.GetAsBool(defaultValue);
    }

    @Override
    public TriState GetAsTristate(TriState defaultValue) {
        return delegate.GetAsTristate(defaultValue);
    }

    @Override
    public double GetAsDouble(double defaultValue) {
        return delegate.GetAsDouble(defaultValue);
    }

    @Override
    public long GetAsLong(long defaultValue) {
        return delegate.GetAsLong(defaultValue);
    }

    /**
     * Forwarded like the others; only the parameter name differs.
     */
    @Override
    public long GetAsUnsignedLong(long default_value) {
        return delegate.GetAsUnsignedLong(default_value);
    }

    @Override
    public long GetAsLongLong(long defaultValue) {
        return delegate.GetAsLongLong(defaultValue);
    }

    @Override
    public String GetAsIMclString(String defaultValue) {
        return delegate.GetAsIMclString(defaultValue);
    }
}
