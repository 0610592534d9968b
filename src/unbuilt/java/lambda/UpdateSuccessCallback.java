package lambda;

import io.realm.Realm;

/**
 * Resumes the suspended update with true once the transaction has committed.
 */
final class UpdateSuccessCallback implements Realm.Transaction.OnSuccess {
    final Continuation continuation;

    UpdateSuccessCallback(Continuation continuation) {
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
