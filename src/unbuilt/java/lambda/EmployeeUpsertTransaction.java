/*
 * Transaction run by saveChecklistItems. It calls d with "employeeId" and the stored id, then f,
 * and when that yields null it creates an EmployeeChecklistEntity with the id as primary key. The
 * object goes through realm.k0, whose result receives the mapper's toEntity of the items, and that
 * result is handed to realm.H0.
 */
package lambda;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;

final class EmployeeUpsertTransaction implements Realm.Transaction {
    final long employeeId;
    final ArrayList items;

    EmployeeUpsertTransaction(long employeeId, ArrayList items) {
        this.employeeId = employeeId;
        this.items = items;
    }

    @Override // io.realm.Realm.Transaction
    public final void execute(Realm realm) {
        EmployeeChecklistMapper mapper = new EmployeeChecklistMapper();
        RealmQuery query = realm.where(EmployeeChecklistEntity.class);
        EmployeeChecklistEntity entity = (EmployeeChecklistEntity) query.d("employeeId", Long.valueOf(this.employeeId)).f();
        if (entity == null) {
            entity = (EmployeeChecklistEntity) realm.createObject(EmployeeChecklistEntity.class, Long.valueOf(this.employeeId));
        }
        EmployeeChecklistEntity stored = (EmployeeChecklistEntity) realm.k0(entity);
        stored.setItems(mapper.toEntity(this.items));
        realm.H0(stored);
    }
}
