/*
 * Base for the module-detail fragment: on attach it builds a wrapped context and injects the
 * fragment exactly once. Injection casts the object returned by d() to
 * SupervisionModuleDetailFragmentInjector and passes it this fragment after hm6.a. d() delegates
 * to an ex1 that getComponentManager creates on first use under a lock. getContext and
 * onGetLayoutInflater reuse the cached wrapper, and the default view-model factory is wrapped by
 * Hilt's fragment factory.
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

import lambda.SupervisionModuleDetailFragmentInjector;
import lambda.bm4;
import lambda.ex1;
import lambda.hm6;
import lambda.x62;
import lambda.zy1;

public abstract class SupervisionModuleDetailFragmentBase extends Fragment implements x62 {
    private ContextWrapper contextWrapper;
    /**
     * Taken from zy1.a on the first base context. If true, getContext keeps returning the wrapper
     * after the base context goes null.
     */
    private boolean disableGetContext;
    private volatile ex1 componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    SupervisionModuleDetailFragmentBase() {
    }

    private void ensureContextWrapper() {
        // Builds the wrapper only once; a later attach to another context does not replace it
        // here.
        if (this.contextWrapper == null) {
            this.contextWrapper = ex1.b(super.getContext(), this);
            this.disableGetContext = zy1.a(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.contextWrapper;
        // Passes on the first attach, when no wrapper exists yet. After that it passes only if
        // ex1.e of the stored wrapper is the very same activity instance. bm4.c gets the result
        // with the retained-fragment message.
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
        // The only case that yields null is a null base context with disableGetContext false.
        // Every other case returns the lazily built wrapper.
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
        // The clone uses the context ex1.c derives from the inflater, so inflated views see it
        // rather than the plain base context.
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
        // The volatile read makes the unlocked fast path see a complete ex1. The re-check inside
        // the lock keeps racing callers from building a second one.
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
     * Subclasses may override this; getComponentManager invokes it under componentLock at most
     * once.
     */
    protected ex1 createComponentManager() {
        return new ex1(this);
    }

    protected void inject() {
        // The flag is set before the injector call, so repeated attaches inject only once, and an
        // injection that throws is not retried.
        if (!this.injected) {
            this.injected = true;
            ((SupervisionModuleDetailFragmentInjector) this.d()).injectSupervisionModuleDetailFragment(
                    (SupervisionModuleDetailFragment) hm6.a(this));
        }
    }
}
