/*
 * Saved frame for HomeViewModel.sendRequest$kidsguardian that keeps the view model, the resume
 * value and the label.
 */
package app.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SendRequestContinuation extends ContinuationImpl {
    public HomeViewModel viewModel;
    public Object result;
    public int label;
    public final HomeViewModel self;

    public SendRequestContinuation(HomeViewModel homeViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.self = homeViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks re-entry into sendRequest with this frame.
        this.label |= Integer.MIN_VALUE;
        return this.self.sendRequest$kidsguardian(null, this);
    }
}
