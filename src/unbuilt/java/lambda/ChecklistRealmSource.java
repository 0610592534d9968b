/*
 * Realm-backed ChecklistDataSource whose four methods follow Kotlin's compiled suspend form: a
 * trailing Continuation and an Object result that is either the value or COROUTINE_SUSPENDED. Each
 * method first gets the Realm from the Application singleton through RealmProvider and falls back
 * to null when no Application is available. Loading runs inline, querying nine box entity classes
 * by checklistId and mapping each row to a model. Saving, deleting and updating each hand a
 * transaction to executeTransactionAsync and suspend until the matching success or error callback
 * resumes the coroutine with true or false.
 */
package lambda;

import com.daltaza.application.Application;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Iterator;

public final class ChecklistRealmSource implements ChecklistDataSource {
    /**
     * Builds the list in a fixed class order: check, text, toggle, rating, multiple choice, list,
     * dropdown, single choice, select; within one class the order is whatever e yields. The list
     * is returned directly and never COROUTINE_SUSPENDED, so callers get it without suspending.
     */
    @Override // lambda.ChecklistDataSource
    public Object loadChecklistItems(Long checklistId, Continuation continuation) {
        Realm realm;
        Application application = Application.Companion.getInstance();
        if (application != null) {
            realm = RealmProvider.Companion.getInstance(application).getRealm();
        } else {
            realm = null;
        }
        ArrayList items = new ArrayList();
        // A null id gives an empty list before any query runs. A null Realm also ends in an empty
        // list, because every query below is then null and each block is skipped.
        if (checklistId == null) {
            return items;
        }
        // Each of the nine blocks makes its own mapper, calls d with "checklistId" and the id,
        // then e, and appends toModel of every row after casting it to that block's entity class.
        CheckBoxMapper checkBoxMapper = new CheckBoxMapper();
        Iterable checkBoxes = null;
        RealmQuery checkBoxQuery = realm != null ? realm.where(CheckBoxEntity.class) : null;
        if (checkBoxQuery != null) {
            RealmQuery checkBoxFilter = checkBoxQuery.d("checklistId", checklistId);
            if (checkBoxFilter != null) {
                checkBoxes = checkBoxFilter.e();
            }
        }
        if (checkBoxes != null) {
            Iterator checkBoxIterator = checkBoxes.iterator();
            while (checkBoxIterator.hasNext()) {
                items.add(checkBoxMapper.toModel((CheckBoxEntity) checkBoxIterator.next()));
            }
        }
        TextBoxMapper textBoxMapper = new TextBoxMapper();
        Iterable textBoxes = null;
        RealmQuery textBoxQuery = realm != null ? realm.where(TextBoxEntity.class) : null;
        if (textBoxQuery != null) {
            RealmQuery textBoxFilter = textBoxQuery.d("checklistId", checklistId);
            if (textBoxFilter != null) {
                textBoxes = textBoxFilter.e();
            }
        }
        if (textBoxes != null) {
            Iterator textBoxIterator = textBoxes.iterator();
            while (textBoxIterator.hasNext()) {
                items.add(textBoxMapper.toModel((TextBoxEntity) textBoxIterator.next()));
            }
        }
        ToggleBoxMapper toggleBoxMapper = new ToggleBoxMapper();
        Iterable toggleBoxes = null;
        RealmQuery toggleBoxQuery = realm != null ? realm.where(ToggleBoxEntity.class) : null;
        if (toggleBoxQuery != null) {
            RealmQuery toggleBoxFilter = toggleBoxQuery.d("checklistId", checklistId);
            if (toggleBoxFilter != null) {
                toggleBoxes = toggleBoxFilter.e();
            }
        }
        if (toggleBoxes != null) {
            Iterator toggleBoxIterator = toggleBoxes.iterator();
            while (toggleBoxIterator.hasNext()) {
                items.add(toggleBoxMapper.toModel((ToggleBoxEntity) toggleBoxIterator.next()));
            }
        }
        RatingBoxMapper ratingBoxMapper = new RatingBoxMapper();
        Iterable ratingBoxes = null;
        RealmQuery ratingBoxQuery = realm != null ? realm.where(RatingBoxEntity.class) : null;
        if (ratingBoxQuery != null) {
            RealmQuery ratingBoxFilter = ratingBoxQuery.d("checklistId", checklistId);
            if (ratingBoxFilter != null) {
                ratingBoxes = ratingBoxFilter.e();
            }
        }
        if (ratingBoxes != null) {
            Iterator ratingBoxIterator = ratingBoxes.iterator();
            while (ratingBoxIterator.hasNext()) {
                items.add(ratingBoxMapper.toModel((RatingBoxEntity) ratingBoxIterator.next()));
            }
        }
        MultipleChoiceBoxMapper multipleChoiceBoxMapper = new MultipleChoiceBoxMapper();
        Iterable multipleChoiceBoxes = null;
        RealmQuery multipleChoiceBoxQuery = realm != null ? realm.where(MultipleChoiceBoxEntity.class) : null;
        if (multipleChoiceBoxQuery != null) {
            RealmQuery multipleChoiceBoxFilter = multipleChoiceBoxQuery.d("checklistId", checklistId);
            if (multipleChoiceBoxFilter != null) {
                multipleChoiceBoxes = multipleChoiceBoxFilter.e();
            }
        }
        if (multipleChoiceBoxes != null) {
            Iterator multipleChoiceBoxIterator = multipleChoiceBoxes.iterator();
            while (multipleChoiceBoxIterator.hasNext()) {
                items.add(multipleChoiceBoxMapper.toModel((MultipleChoiceBoxEntity) multipleChoiceBoxIterator.next()));
            }
        }
        // ListEntryEntity and the option entity classes are never queried directly here, unlike in
        // ChecklistDeleteTransaction.
        ListBoxMapper listBoxMapper = new ListBoxMapper();
        Iterable listBoxes = null;
        RealmQuery listBoxQuery = realm != null ? realm.where(ListBoxEntity.class) : null;
        if (listBoxQuery != null) {
            RealmQuery listBoxFilter = listBoxQuery.d("checklistId", checklistId);
            if (listBoxFilter != null) {
                listBoxes = listBoxFilter.e();
            }
        }
        if (listBoxes != null) {
            Iterator listBoxIterator = listBoxes.iterator();
            while (listBoxIterator.hasNext()) {
                items.add(listBoxMapper.toModel((ListBoxEntity) listBoxIterator.next()));
            }
        }
        DropdownBoxMapper dropdownBoxMapper = new DropdownBoxMapper();
        Iterable dropdownBoxes = null;
        RealmQuery dropdownBoxQuery = realm != null ? realm.where(DropdownBoxEntity.class) : null;
        if (dropdownBoxQuery != null) {
            RealmQuery dropdownBoxFilter = dropdownBoxQuery.d("checklistId", checklistId);
            if (dropdownBoxFilter != null) {
                dropdownBoxes = dropdownBoxFilter.e();
            }
        }
        if (dropdownBoxes != null) {
            Iterator dropdownBoxIterator = dropdownBoxes.iterator();
            while (dropdownBoxIterator.hasNext()) {
                items.add(dropdownBoxMapper.toModel((DropdownBoxEntity) dropdownBoxIterator.next()));
            }
        }
        SingleChoiceBoxMapper singleChoiceBoxMapper = new SingleChoiceBoxMapper();
        Iterable singleChoiceBoxes = null;
        RealmQuery singleChoiceBoxQuery = realm != null ? realm.where(SingleChoiceBoxEntity.class) : null;
        if (singleChoiceBoxQuery != null) {
            RealmQuery singleChoiceBoxFilter = singleChoiceBoxQuery.d("checklistId", checklistId);
            if (singleChoiceBoxFilter != null) {
                singleChoiceBoxes = singleChoiceBoxFilter.e();
            }
        }
        if (singleChoiceBoxes != null) {
            Iterator singleChoiceBoxIterator = singleChoiceBoxes.iterator();
            while (singleChoiceBoxIterator.hasNext()) {
                items.add(singleChoiceBoxMapper.toModel((SingleChoiceBoxEntity) singleChoiceBoxIterator.next()));
            }
        }
        SelectBoxMapper selectBoxMapper = new SelectBoxMapper();
        Iterable selectBoxes = null;
        RealmQuery selectBoxQuery = realm != null ? realm.where(SelectBoxEntity.class) : null;
        if (selectBoxQuery != null) {
            RealmQuery selectBoxFilter = selectBoxQuery.d("checklistId", checklistId);
            if (selectBoxFilter != null) {
                selectBoxes = selectBoxFilter.e();
            }
        }
        if (selectBoxes != null) {
            Iterator selectBoxIterator = selectBoxes.iterator();
            while (selectBoxIterator.hasNext()) {
                items.add(selectBoxMapper.toModel((SelectBoxEntity) selectBoxIterator.next()));
            }
        }
        // Declared as Object to fit the suspend signature, but every path returns an ArrayList.
        return items;
    }

    /**
     * Stores the items under employeeId through EmployeeUpsertTransaction, not under a checklist
     * id. The result is Boolean.TRUE once the transaction succeeds, and Boolean.FALSE on its error
     * or when no Realm is available.
     */
    @Override // lambda.ChecklistDataSource
    public Object saveChecklistItems(long employeeId, ArrayList items, Continuation continuation) {
        // Wrapping the intercepted continuation means a later resume from a Realm callback is
        // dispatched through the coroutine's interceptor, not run directly on the callback's
        // thread.
        SafeContinuation safeContinuation = new SafeContinuation(IntrinsicsKt.intercepted(continuation));
        Application application = Application.Companion.getInstance();
        Realm realm = null;
        if (application != null) {
            realm = RealmProvider.Companion.getInstance(application).getRealm();
        }
        if (realm != null) {
            // The success callback resumes with true and the error callback with false; both hold
            // the same SafeContinuation.
            realm.executeTransactionAsync(new EmployeeUpsertTransaction(employeeId, items), new SaveSuccessCallback(safeContinuation), new SaveErrorCallback(safeContinuation));
        } else {
            // No Realm: the save fails at once, with the false the error callback gives.
            safeContinuation.resumeWith(Result.wrap(Boolean.FALSE));
        }
        // Suspends until one of the transaction callbacks resumes the continuation, unless it was
        // resumed above.
        Object result = safeContinuation.getOrThrow();
        // COROUTINE_SUSPENDED means no callback has resumed yet, so the debug probe is notified
        // before the marker goes back to the caller.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }

    /**
     * Runs ChecklistDeleteTransaction for checklistId and reports true or false the same way
     * saveChecklistItems does, with DeleteSuccessCallback and DeleteErrorCallback doing the
     * resuming.
     */
    @Override // lambda.ChecklistDataSource
    public Object deleteChecklistItems(long checklistId, Continuation continuation) {
        SafeContinuation safeContinuation = new SafeContinuation(IntrinsicsKt.intercepted(continuation));
        Application application = Application.Companion.getInstance();
        Realm realm = null;
        if (application != null) {
            realm = RealmProvider.Companion.getInstance(application).getRealm();
        }
        if (realm != null) {
            realm.executeTransactionAsync(new ChecklistDeleteTransaction(checklistId), new DeleteSuccessCallback(safeContinuation), new DeleteErrorCallback(safeContinuation));
        } else {
            // Without a Realm no transaction starts, and getOrThrow below hands back false at once
            // instead of suspending.
            safeContinuation.resumeWith(Result.wrap(Boolean.FALSE));
        }
        Object result = safeContinuation.getOrThrow();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }

    /**
     * Stores the items under checklistId through SaveItemsTransaction; the result follows the same
     * true or false rule as the other two writing methods.
     */
    @Override // lambda.ChecklistDataSource
    public Object updateChecklistItems(long checklistId, ArrayList items, Continuation continuation) {
        SafeContinuation safeContinuation = new SafeContinuation(IntrinsicsKt.intercepted(continuation));
        Application application = Application.Companion.getInstance();
        Realm realm = null;
        if (application != null) {
            realm = RealmProvider.Companion.getInstance(application).getRealm();
        }
        if (realm != null) {
            // SaveItemsTransaction takes the list before the id, the reverse of this method's
            // parameter order, and it calls setChecklistId on the caller's boxes in items once it
            // runs.
            realm.executeTransactionAsync(new SaveItemsTransaction(items, checklistId), new UpdateSuccessCallback(safeContinuation), new UpdateErrorCallback(safeContinuation));
        } else {
            safeContinuation.resumeWith(Result.wrap(Boolean.FALSE));
        }
        Object result = safeContinuation.getOrThrow();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }
}
