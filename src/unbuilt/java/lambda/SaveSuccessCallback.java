package lambda;

import io.realm.Realm;

/**
 * Resumes the suspended save with true once the transaction has committed.
 */
final class SaveSuccessCallback implements Realm.Transaction.OnSuccess {
    final Continuation continuation;

    SaveSuccessCallback(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override // io.realm.Realm.Transaction.OnSuccess
    public final void onSuccess() {
        Continuation continuation = this.continuation;
        Boolean value = Boolean.TRUE;
        Result.Companion companion = Result.Companion;
        continuation.resumeWith(Result.wrap(value));
    }
}
