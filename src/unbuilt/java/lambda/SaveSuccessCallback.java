/*
 * Success hook for saveChecklistItems: once the transaction succeeds, the suspended caller resumes
 * with Boolean.TRUE, its only success signal.
 */
package lambda;

import io.realm.Realm;

final class SaveSuccessCallback implements Realm.Transaction.OnSuccess {
    final Continuation continuation;

    SaveSuccessCallback(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override // io.realm.Realm.Transaction.OnSuccess
    public final void onSuccess() {
        this.continuation.resumeWith(Result.wrap(Boolean.TRUE));
    }
}
