/*
 * Base for the modules fragment: it wraps the fragment's context and injects the fragment on its
 * first attach. The injector is the object from d(), cast to SupervisionModulesFragmentInjector,
 * and d() forwards to an ex1 that getComponentManager creates lazily with double-checked locking.
 * The same cached wrapper backs getContext and the cloned layout inflater. The default view-model
 * factory is passed through Hilt's fragment factory.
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

import lambda.SupervisionModulesFragmentInjector;
import lambda.bm4;
import lambda.ex1;
import lambda.hm6;
import lambda.x62;
import lambda.zy1;

public abstract class SupervisionModulesFragmentBase extends Fragment implements x62 {
    private ContextWrapper contextWrapper;
    /**
     * Derived by zy1.a from the first base context. When set, getContext still hands back the
     * wrapper once the base context is null.
     */
    private boolean disableGetContext;
    private volatile ex1 componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    SupervisionModulesFragmentBase() {
    }

    private void ensureContextWrapper() {
        // Only the first call creates the wrapper, so it stays bound to the first context it saw.
        if (this.contextWrapper == null) {
            this.contextWrapper = ex1.b(super.getContext(), this);
            this.disableGetContext = zy1.a(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.contextWrapper;
        // True on the first attach, before any wrapper exists, or when ex1.e of the current
        // wrapper is identical to this activity. It is handed to bm4.c together with the message.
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
        // A null base context gives null only while disableGetContext is false. Otherwise the
        // wrapper is built if missing and returned.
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
        // Cloning into the context from ex1.c makes every view this fragment inflates use that
        // context.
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
        // The fast path reads the volatile field without locking. The second check under the lock
        // ensures only one ex1 is ever assigned.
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
     * Override point used once, inside the lock in getComponentManager.
     */
    protected ex1 createComponentManager() {
        return new ex1(this);
    }

    protected void inject() {
        // The flag is marked before the injector runs, so later attaches skip injection, and an
        // exception does not lead to a retry.
        if (!this.injected) {
            this.injected = true;
            ((SupervisionModulesFragmentInjector) this.d()).injectSupervisionModulesFragment(
                    (SupervisionModulesFragment) hm6.a(this));
        }
    }
}
