/*
 * Defers inflating a fragment's real layout. onCreateView inflates a shell holding a ViewStub and
 * a progress bar, then calls onCreateViewBeforeViewStubInflated. The stub is inflated, and
 * onCreateViewAfterViewStubInflated called, either when setUserVisibleHint(true) arrives after the
 * view exists or when a subclass calls inflate() while visible. mHasInflated blocks a second
 * inflation and is reset in onCreateView and onDetach.
 */
package com.zallatra.ui.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;

import com.zallatra.R;

public abstract class BaseViewStubFragment extends Fragment {
    private ViewStub mViewStub;
    private boolean mHasInflated = false;
    private Bundle mSavedInstanceState;
    private View parent;
    protected abstract void onCreateViewBeforeViewStubInflated(Bundle savedInstanceState, Bundle arguments);

    protected abstract int getViewStubLayoutResource();

    protected abstract void onCreateViewAfterViewStubInflated(View inflatedView, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.fragment_product_viewstub, container, false);
        mViewStub = parent.findViewById(R.id.fragmentViewStub);
        mHasInflated = false;
        // The stub's layout must be set before ViewStub.inflate() runs, so the subclass resource
        // is read on each view creation.
        mViewStub.setLayoutResource(getViewStubLayoutResource());
        mSavedInstanceState = savedInstanceState;
        onCreateViewBeforeViewStubInflated(mSavedInstanceState, getArguments());
        return parent;
    }

    protected boolean ismHasInflated() {
        return mHasInflated;
    }

    protected void inflate() {
        // A ViewStub inflates once and then leaves its parent, so a second inflate() call would
        // throw; the flag prevents that.
        if (getUserVisibleHint() && !mHasInflated) {
            final View inflatedView = mViewStub.inflate();
            onCreateViewAfterViewStubInflated(inflatedView, mSavedInstanceState);
            afterViewStubInflated(getView());

        }
    }

    private void afterViewStubInflated(View view) {
        mHasInflated = true;
        if (view != null) {
            // The progress bar is hidden only once the view exists; showLoading makes it visible
            // again.
            view.findViewById(R.id.inflateProgressbar).setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mViewStub is null until onCreateView has run, so a hint that arrives earlier is ignored
        // and the subclass then needs to call inflate().
        if (isVisibleToUser && mViewStub != null && !mHasInflated) {
            final View inflatedView = mViewStub.inflate();
            onCreateViewAfterViewStubInflated(inflatedView, mSavedInstanceState);
            afterViewStubInflated(getView());

        }
    }

    protected void showLoading() {
        parent.findViewById(R.id.inflateProgressbar).setVisibility(View.VISIBLE);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mHasInflated = false;
    }
}
