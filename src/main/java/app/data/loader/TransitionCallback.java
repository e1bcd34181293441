/*
 * Passes the end of an annotation slide back to AnnotationController by running the given
 * Completion, which is how removal and rebinding wait for the animation to finish.
 */
package app.data.loader;

import android.util.Log;

import androidx.transition.Transition;

class TransitionCallback implements Transition.TransitionListener {
    final AnnotationController controller;
    final AnnotationController.Completion completion;

    TransitionCallback(AnnotationController controller, AnnotationController.Completion completionCall) {
        this.controller = controller;
        this.completion = completionCall;
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        Log.d(AnnotationController.TAG, "annotationView transition ended");
        // The completion is optional, and it is not run when a transition is cancelled, because
        // onTransitionCancel does nothing.
        if (completion != null) {
            completion.onComplete();
        }
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionStart(Transition transition) {
        Log.d(AnnotationController.TAG, "annotationView transition started");
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }

}
