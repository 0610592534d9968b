/*
 * Error hook for updateChecklistItems: drops the Throwable and resumes the suspended caller with
 * Boolean.FALSE, so failures show only as false.
 */
package lambda;

import io.realm.Realm;

final class UpdateErrorCallback implements Realm.Transaction.OnError {
    final Continuation continuation;

    UpdateErrorCallback(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override // io.realm.Realm.Transaction.OnError
    public final void onError(Throwable error) {
        this.continuation.resumeWith(Result.wrap(Boolean.FALSE));
    }
}
