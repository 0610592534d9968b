/*
 * Base for the supervision fragment: it wraps the fragment's context, injects the fragment once,
 * and routes view-model creation through Hilt's fragment factory. onAttach builds the wrapper
 * first and then calls inject. inject casts the object from d() to SupervisionFragmentInjector,
 * and d() gets that object from an ex1 created lazily by getComponentManager. getContext and
 * onGetLayoutInflater share the same cached wrapper.
 */
package com.daltaza.presentation.ui.supervision.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import lambda.SupervisionFragmentInjector;
import lambda.bm4;
import lambda.ex1;
import lambda.hm6;
import lambda.x62;
import lambda.zy1;

public abstract class SupervisionFragmentBase extends Fragment implements x62 {
    private ContextWrapper contextWrapper;
    /**
     * Set once from zy1.a on the first base context. When true, getContext returns the wrapper
     * even after the base context has become null.
     */
    private boolean disableGetContext;
    private volatile ex1 componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    SupervisionFragmentBase() {
    }

    private void ensureContextWrapper() {
        // Only the first call builds the wrapper. Later attaches keep it, and onAttach(Activity)
        // compares ex1.e of this wrapper with the new activity.
        if (this.contextWrapper == null) {
            this.contextWrapper = ex1.b(super.getContext(), this);
            this.disableGetContext = zy1.a(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.contextWrapper;
        // True on the first attach, when no wrapper exists yet, or when ex1.e of the existing
        // wrapper is this same activity object. The flag and its message go to bm4.c.
        boolean sameActivity = wrapper == null || ex1.e(wrapper) == activity;
        bm4.c(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments" +
                    " should not be retained.");
        ensureContextWrapper();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        inject();
    }

    @Override
    public Context getContext() {
        // Returns null only when the base context is null and disableGetContext is false.
        // Otherwise it returns the wrapper, creating it if needed.
        if (super.getContext() == null && !this.disableGetContext) {
            return null;
        } else {
            ensureContextWrapper();
            return this.contextWrapper;
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // The inflater is cloned into the context that ex1.c builds from it, so views this
        // fragment inflates use that context.
        return layoutInflater.cloneInContext(ex1.c(layoutInflater, this));
    }

    @Override
    public final Object d() {
        return getComponentManager().d();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    // Lazily creates the component manager with double-checked locking.
    public final ex1 getComponentManager() {
        // componentManager is volatile, so a thread that skips the lock still sees a fully built
        // ex1. The inner check stops two threads that both saw null from creating two instances.
        if (this.componentManager == null) {
            Object lock = this.componentLock;
            synchronized(lock) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }

        return this.componentManager;
    }

    /**
     * Overridable hook that getComponentManager calls at most once per instance, while holding
     * componentLock.
     */
    protected ex1 createComponentManager() {
        return new ex1(this);
    }

    protected void inject() {
        // The flag is set before injecting, so a repeat onAttach never injects again, and a failed
        // injection is not retried.
        if (!this.injected) {
            this.injected = true;
            ((SupervisionFragmentInjector) this.d()).injectSupervisionFragment(
                    (SupervisionFragment) hm6.a(this));
        }
    }
}
