package lambda;

import io.realm.Realm;

/**
 * Resumes the save with false. The error cause is dropped and not passed to the caller.
 */
final class SaveErrorCallback implements Realm.Transaction.OnError {
    final Continuation continuation;

    SaveErrorCallback(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override // io.realm.Realm.Transaction.OnError
    public final void onError(Throwable error) {
        Continuation continuation = this.continuation;
        Boolean value = Boolean.FALSE;
        Result.Companion companion = Result.Companion;
        continuation.resumeWith(Result.wrap(value));
    }
}
