package app.data.loader;

import android.util.Log;

import i1.l_2;

/**
 * Relays the end of an annotation transition to the optional completion. The other callbacks do
 * nothing.
 */
class TransitionCallback implements l_2.f_2 {
    final AnnotationController controller;
    final AnnotationController.Completion completion;

    TransitionCallback(AnnotationController controller, AnnotationController.Completion completionCall) {
        this.controller = controller;
        this.completion = completionCall;
    }

    @Override
    public void a(l_2 transition) {
    }

    @Override
    public void b(l_2 transition) {
        // Only this callback runs the completion, and only if one was given.
        Log.d(AnnotationController.TAG, "annotationView transition ended");
        if (completion != null) {
            completion.onComplete();
        }
    }

    @Override
    public void c(l_2 transition) {
    }

    @Override
    public void d(l_2 transition) {
        Log.d(AnnotationController.TAG, "annotationView transition started");
    }

    @Override
    public void e(l_2 transition) {
    }

}
