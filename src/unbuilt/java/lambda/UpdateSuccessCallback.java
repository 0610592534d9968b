/*
 * Success hook for updateChecklistItems: once the transaction succeeds, the suspended caller
 * resumes with Boolean.TRUE, its only success signal.
 */
package lambda;

import io.realm.Realm;

final class UpdateSuccessCallback implements Realm.Transaction.OnSuccess {
    final Continuation continuation;

    UpdateSuccessCallback(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override // io.realm.Realm.Transaction.OnSuccess
    public final void onSuccess() {
        this.continuation.resumeWith(Result.wrap(Boolean.TRUE));
    }
}
