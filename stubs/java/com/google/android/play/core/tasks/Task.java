/*
 * Stand-in for Play Core's Task (com.google.android.play:core 1.x,
 * com.google.android.play.core.tasks): the result of a Play Store request. The stand-in's tasks
 * are made complete, so a listener is called when it is added.
 */
package com.google.android.play.core.tasks;

public class Task<ResultT> {
    private final ResultT result;
    private final Exception exception;

    private Task(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <ResultT> Task<ResultT> success(ResultT result) {
        return new Task<ResultT>(result, null);
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public ResultT getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
