/*
 * Realm transaction that deleteChecklistItems in ChecklistRealmSource runs asynchronously, with
 * DeleteSuccessCallback or DeleteErrorCallback resuming the caller afterwards. For each of
 * thirteen entity classes it builds a query with realm.where, calls d with the field name
 * "checklistId" and the stored id, calls e on that, and calls a on the results. These classes are
 * the nine box classes that loadChecklistItems reads plus the list entry, select option, choice
 * option and dropdown option classes. Each step has its own null guard, so a null at one class
 * skips only that class and the remaining classes are still processed.
 */
package lambda;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

final class ChecklistDeleteTransaction implements Realm.Transaction {
    /**
     * Id fixed at construction; each of the thirteen queries boxes it again with Long.valueOf
     * before passing it to d.
     */
    final long checklistId;

    ChecklistDeleteTransaction(long checklistId) {
        this.checklistId = checklistId;
    }

    // Removes every stored box and option that belongs to the checklist.
    @Override // io.realm.Realm.Transaction
    public final void execute(Realm realm) {
        // The result holders are declared up front and assigned inside the null-guarded conditions
        // below; each is read only within its own block.
        RealmResults checkBoxResults;
        RealmResults textBoxResults;
        RealmResults toggleBoxResults;
        RealmResults ratingBoxResults;
        RealmResults multipleChoiceBoxResults;
        RealmResults singleChoiceBoxResults;
        RealmResults selectBoxResults;
        RealmResults listBoxResults;
        RealmResults listEntryResults;
        RealmResults selectOptionResults;
        RealmResults choiceOptionResults;
        RealmResults dropdownBoxResults;
        RealmResults dropdownOptionResults;
        // Every block below repeats one shape: where for the class, d with "checklistId" and this
        // id, e, then a, with each later step run only if the earlier one gave a non-null value.
        RealmQuery checkBoxQuery = realm.where(CheckBoxEntity.class);
        if (checkBoxQuery != null) {
            RealmQuery checkBoxFilter = checkBoxQuery.d("checklistId", Long.valueOf(this.checklistId));
            if (checkBoxFilter != null && (checkBoxResults = checkBoxFilter.e()) != null) {
                checkBoxResults.a();
            }
        }
        RealmQuery textBoxQuery = realm.where(TextBoxEntity.class);
        if (textBoxQuery != null) {
            RealmQuery textBoxFilter = textBoxQuery.d("checklistId", Long.valueOf(this.checklistId));
            if (textBoxFilter != null && (textBoxResults = textBoxFilter.e()) != null) {
                textBoxResults.a();
            }
        }
        RealmQuery toggleBoxQuery = realm.where(ToggleBoxEntity.class);
        if (toggleBoxQuery != null) {
            RealmQuery toggleBoxFilter = toggleBoxQuery.d("checklistId", Long.valueOf(this.checklistId));
            if (toggleBoxFilter != null && (toggleBoxResults = toggleBoxFilter.e()) != null) {
                toggleBoxResults.a();
            }
        }
        RealmQuery ratingBoxQuery = realm.where(RatingBoxEntity.class);
        if (ratingBoxQuery != null) {
            RealmQuery ratingBoxFilter = ratingBoxQuery.d("checklistId", Long.valueOf(this.checklistId));
            if (ratingBoxFilter != null && (ratingBoxResults = ratingBoxFilter.e()) != null) {
                ratingBoxResults.a();
            }
        }
        RealmQuery multipleChoiceBoxQuery = realm.where(MultipleChoiceBoxEntity.class);
        if (multipleChoiceBoxQuery != null) {
            RealmQuery multipleChoiceBoxFilter = multipleChoiceBoxQuery.d("checklistId", Long.valueOf(this.checklistId));
            if (multipleChoiceBoxFilter != null && (multipleChoiceBoxResults = multipleChoiceBoxFilter.e()) != null) {
                multipleChoiceBoxResults.a();
            }
        }
        RealmQuery singleChoiceBoxQuery = realm.where(SingleChoiceBoxEntity.class);
        if (singleChoiceBoxQuery != null) {
            RealmQuery singleChoiceBoxFilter = singleChoiceBoxQuery.d("checklistId", Long.valueOf(this.checklistId));
            if (singleChoiceBoxFilter != null && (singleChoiceBoxResults = singleChoiceBoxFilter.e()) != null) {
                singleChoiceBoxResults.a();
            }
        }
        RealmQuery selectBoxQuery = realm.where(SelectBoxEntity.class);
        if (selectBoxQuery != null) {
            RealmQuery selectBoxFilter = selectBoxQuery.d("checklistId", Long.valueOf(this.checklistId));
            if (selectBoxFilter != null && (selectBoxResults = selectBoxFilter.e()) != null) {
                selectBoxResults.a();
            }
        }
        RealmQuery listBoxQuery = realm.where(ListBoxEntity.class);
        if (listBoxQuery != null) {
            RealmQuery listBoxFilter = listBoxQuery.d("checklistId", Long.valueOf(this.checklistId));
            if (listBoxFilter != null && (listBoxResults = listBoxFilter.e()) != null) {
                listBoxResults.a();
            }
        }
        // SaveItemsTransaction sets this same checklist id on each entry of a list box before
        // mapping it, and that id is what this block passes to d.
        RealmQuery listEntryQuery = realm.where(ListEntryEntity.class);
        if (listEntryQuery != null) {
            RealmQuery listEntryFilter = listEntryQuery.d("checklistId", Long.valueOf(this.checklistId));
            if (listEntryFilter != null && (listEntryResults = listEntryFilter.e()) != null) {
                listEntryResults.a();
            }
        }
        // SaveItemsTransaction stamps a select option with the checklist id only when the select
        // box's option is non-null.
        RealmQuery selectOptionQuery = realm.where(SelectOptionEntity.class);
        if (selectOptionQuery != null) {
            RealmQuery selectOptionFilter = selectOptionQuery.d("checklistId", Long.valueOf(this.checklistId));
            if (selectOptionFilter != null && (selectOptionResults = selectOptionFilter.e()) != null) {
                selectOptionResults.a();
            }
        }
        // Choice options reach SaveItemsTransaction from two places: all options of a
        // multiple-choice box and the single option, if set, of a single-choice box.
        RealmQuery choiceOptionQuery = realm.where(ChoiceOptionEntity.class);
        if (choiceOptionQuery != null) {
            RealmQuery choiceOptionFilter = choiceOptionQuery.d("checklistId", Long.valueOf(this.checklistId));
            if (choiceOptionFilter != null && (choiceOptionResults = choiceOptionFilter.e()) != null) {
                choiceOptionResults.a();
            }
        }
        // Dropdown boxes come after the option classes here, whereas loadChecklistItems reads them
        // between list and single-choice boxes.
        RealmQuery dropdownBoxQuery = realm.where(DropdownBoxEntity.class);
        if (dropdownBoxQuery != null) {
            RealmQuery dropdownBoxFilter = dropdownBoxQuery.d("checklistId", Long.valueOf(this.checklistId));
            if (dropdownBoxFilter != null && (dropdownBoxResults = dropdownBoxFilter.e()) != null) {
                dropdownBoxResults.a();
            }
        }
        // Last class processed; its ids come from the dropdown options that SaveItemsTransaction
        // stamps before mapping a dropdown box.
        RealmQuery dropdownOptionQuery = realm.where(DropdownOptionEntity.class);
        if (dropdownOptionQuery != null) {
            RealmQuery dropdownOptionFilter = dropdownOptionQuery.d("checklistId", Long.valueOf(this.checklistId));
            if (dropdownOptionFilter != null && (dropdownOptionResults = dropdownOptionFilter.e()) != null) {
                dropdownOptionResults.a();
            }
        }
    }
}
