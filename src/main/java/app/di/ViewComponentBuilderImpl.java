package app.di;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.view.ViewRunnable;

import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;

import dagger.internal.Preconditions;

import java.util.Objects;

/**
 * One builder serves both view component interfaces. The no-argument constructor leaves view null
 * until view(...) is called.
 */
public class ViewComponentBuilderImpl
        implements ViewComponentBuilder,
        ViewWithFragmentComponentBuilder {
    public View view;

    public ViewComponentBuilderImpl() {}

    public ViewComponentBuilderImpl(View view) {
        this.view = view;
    }

    // Serves both builder interfaces.
    @Override
    public ViewComponentBuilderImpl view(View view) {
        // A null view throws NullPointerException at this point, not later in build.
        this.view = Objects.requireNonNull(view);
        return this;
    }

    // Serves both builder interfaces.
    @Override
    public ViewComponentImpl build() {
        Preconditions.checkBuilderRequirement(view, View.class);
        // The built component does not keep the view.
        return new ViewComponentImpl();
    }

    public void requestInitialFocus() {
        if (view == null) {
            return;
        }
        final View v;
        // An editor view, or a view in edit mode, takes focus itself. Otherwise the view that
        // already has focus in the window is used.
        if (view.isInEditMode() || view.onCheckIsTextEditor()) {
            v = view;
            view.requestFocus();
        } else {
            v = view.getRootView().findFocus();
        }

        // If nothing has focus, the content root is used. The runnable is posted only while that
        // view's window has focus.
        View focusTarget = v != null ? v : view.getRootView().findViewById(android.R.id.content);
        if (focusTarget != null && focusTarget.hasWindowFocus()) {
            focusTarget.post(new ViewRunnable(focusTarget, 5));
        }
    }

    public void hideKeyboard() {
        if (view == null) {
            return;
        }

        InputMethodManager imm =
                (InputMethodManager)
                        view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flags value of 0 passes no hide options.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
