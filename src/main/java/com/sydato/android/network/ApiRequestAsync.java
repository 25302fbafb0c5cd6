package com.sydato.android.network;

import com.sydato.android.model.ErrorResponse;

/**
 * Runs getRequest() against an AccountApi off the main thread. onStart runs at once; onSuccess,
 * onError or onCancel (an interrupted request) runs on the main thread.
 */
public abstract class ApiRequestAsync<T> {

    protected abstract ApiRequest<T> getRequest();

    protected void onStart() {
    }

    protected void onSuccess(T result) {
    }

    protected void onError(ErrorResponse errorResponse) {
    }

    protected void onCancel() {
    }

    public void execute(final AccountApi api) {
        onStart();
        final ApiRequest<T> request = getRequest();
        new Task<Runnable>() {
            @Override
            protected Runnable execute() {
                try {
                    final T result = request.execute(api);
                    return () -> onSuccess(result);
                } catch (Exception e) {
                    final ErrorResponse error = ApiUtil.toErrorResponse(e);
                    if (error.getType() == ErrorResponse.TYPE.CANCELLED) {
                        return () -> onCancel();
                    }
                    return () -> onError(error);
                }
            }

            @Override
            protected void onPostExecute() {
                getResult().run();
            }
        }.queue();
    }
}
