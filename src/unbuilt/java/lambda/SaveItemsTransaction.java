/*
 * Realm transaction that updateChecklistItems runs asynchronously; its outcome decides whether
 * UpdateSuccessCallback or UpdateErrorCallback resumes the caller. It walks the list once, casts
 * each element to InteractiveBox and branches on nine subtypes; an element matching none of them
 * is passed over without effect. Every branch keeps one order: call d with "interactiveBoxId" and
 * the box's id, then f; create an entity with that id as primary key if f gave null; pass the
 * entity to realm.k0; stamp the checklist id on the box and on its options or entries; then give
 * realm.H0 the mapper's toEntity of the box.
 */
package lambda;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Iterator;

final class SaveItemsTransaction implements Realm.Transaction {
    /**
     * Written onto every box, and onto the options or entries of composite boxes, before each box
     * is mapped.
     */
    final long checklistId;
    /**
     * Held by reference, not copied, so setChecklistId below changes the caller's own box objects.
     */
    final ArrayList items;

    SaveItemsTransaction(ArrayList items, long checklistId) {
        this.items = items;
        this.checklistId = checklistId;
    }

    // For each box: reuse or create its stored entity, then store the box mapped under the checklist id.
    @Override // io.realm.Realm.Transaction
    public final void execute(Realm realm) {
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            // An element that is not an InteractiveBox makes this cast throw ClassCastException
            // inside the transaction.
            InteractiveBox item = (InteractiveBox) iterator.next();
            // Text boxes have no nested parts, so only the box itself is stamped with the
            // checklist id.
            if (item instanceof InteractiveBox.TextBox) {
                TextBoxMapper mapper = new TextBoxMapper();
                RealmQuery query = realm.where(TextBoxEntity.class);
                InteractiveBox.TextBox interactiveBox = (InteractiveBox.TextBox) item;
                TextBoxEntity entity = (TextBoxEntity) query.d("interactiveBoxId", interactiveBox.getInteractiveBoxId()).f();
                // When f returns null, a TextBoxEntity is created with the box's interactiveBoxId
                // as its primary key value.
                if (entity == null) {
                    entity = (TextBoxEntity) realm.createObject(TextBoxEntity.class, interactiveBox.getInteractiveBoxId());
                }
                // The result of realm.k0 is discarded; what reaches realm.H0 is a new object from
                // the mapper, not the entity found or created above.
                realm.k0(entity);
                // Set before toEntity runs, so the mapper sees this checklist id rather than any
                // id the box carried before.
                interactiveBox.setChecklistId(this.checklistId);
                realm.H0(mapper.toEntity(interactiveBox));
            } else if (item instanceof InteractiveBox.CheckBox) {
                // Check boxes, like the toggle and rating boxes that follow, carry no nested
                // options, so the steps match the text box branch.
                CheckBoxMapper mapper = new CheckBoxMapper();
                RealmQuery query = realm.where(CheckBoxEntity.class);
                InteractiveBox.CheckBox interactiveBox = (InteractiveBox.CheckBox) item;
                CheckBoxEntity entity = (CheckBoxEntity) query.d("interactiveBoxId", interactiveBox.getInteractiveBoxId()).f();
                if (entity == null) {
                    entity = (CheckBoxEntity) realm.createObject(CheckBoxEntity.class, interactiveBox.getInteractiveBoxId());
                }
                realm.k0(entity);
                interactiveBox.setChecklistId(this.checklistId);
                realm.H0(mapper.toEntity(interactiveBox));
            } else if (item instanceof InteractiveBox.ToggleBox) {
                ToggleBoxMapper mapper = new ToggleBoxMapper();
                RealmQuery query = realm.where(ToggleBoxEntity.class);
                InteractiveBox.ToggleBox interactiveBox = (InteractiveBox.ToggleBox) item;
                ToggleBoxEntity entity = (ToggleBoxEntity) query.d("interactiveBoxId", interactiveBox.getInteractiveBoxId()).f();
                if (entity == null) {
                    entity = (ToggleBoxEntity) realm.createObject(ToggleBoxEntity.class, interactiveBox.getInteractiveBoxId());
                }
                realm.k0(entity);
                interactiveBox.setChecklistId(this.checklistId);
                realm.H0(mapper.toEntity(interactiveBox));
            } else if (item instanceof InteractiveBox.RatingBox) {
                RatingBoxMapper mapper = new RatingBoxMapper();
                RealmQuery query = realm.where(RatingBoxEntity.class);
                InteractiveBox.RatingBox interactiveBox = (InteractiveBox.RatingBox) item;
                RatingBoxEntity entity = (RatingBoxEntity) query.d("interactiveBoxId", interactiveBox.getInteractiveBoxId()).f();
                if (entity == null) {
                    entity = (RatingBoxEntity) realm.createObject(RatingBoxEntity.class, interactiveBox.getInteractiveBoxId());
                }
                realm.k0(entity);
                interactiveBox.setChecklistId(this.checklistId);
                realm.H0(mapper.toEntity(interactiveBox));
            } else if (item instanceof InteractiveBox.MultipleChoiceBox) {
                // Multiple-choice boxes: every option from getOptions is stamped before the box
                // itself.
                MultipleChoiceBoxMapper mapper = new MultipleChoiceBoxMapper();
                RealmQuery query = realm.where(MultipleChoiceBoxEntity.class);
                InteractiveBox.MultipleChoiceBox interactiveBox = (InteractiveBox.MultipleChoiceBox) item;
                MultipleChoiceBoxEntity entity = (MultipleChoiceBoxEntity) query.d("interactiveBoxId", interactiveBox.getInteractiveBoxId()).f();
                if (entity == null) {
                    entity = (MultipleChoiceBoxEntity) realm.createObject(MultipleChoiceBoxEntity.class, interactiveBox.getInteractiveBoxId());
                }
                realm.k0(entity);
                // The options are stamped before toEntity, so mapping sees the id on each option
                // as well as on the box; an empty option list simply skips the loop.
                Iterator<BoxOption.ChoiceOption> optionIterator = interactiveBox.getOptions().iterator();
                while (optionIterator.hasNext()) {
                    optionIterator.next().setChecklistId(this.checklistId);
                }
                interactiveBox.setChecklistId(this.checklistId);
                realm.H0(mapper.toEntity(interactiveBox));
            } else if (item instanceof InteractiveBox.ListBox) {
                // List boxes: every entry from getEntries is stamped with the checklist id, in the
                // same loop shape as the options.
                ListBoxMapper mapper = new ListBoxMapper();
                RealmQuery query = realm.where(ListBoxEntity.class);
                InteractiveBox.ListBox interactiveBox = (InteractiveBox.ListBox) item;
                ListBoxEntity entity = (ListBoxEntity) query.d("interactiveBoxId", interactiveBox.getInteractiveBoxId()).f();
                if (entity == null) {
                    entity = (ListBoxEntity) realm.createObject(ListBoxEntity.class, interactiveBox.getInteractiveBoxId());
                }
                realm.k0(entity);
                Iterator<ListEntry> entryIterator = interactiveBox.getEntries().iterator();
                while (entryIterator.hasNext()) {
                    entryIterator.next().setChecklistId(this.checklistId);
                }
                interactiveBox.setChecklistId(this.checklistId);
                realm.H0(mapper.toEntity(interactiveBox));
            } else if (item instanceof InteractiveBox.DropdownBox) {
                // Dropdown boxes stamp each DropdownOption; ChecklistDeleteTransaction later
                // passes the same id to d for DropdownOptionEntity.
                DropdownBoxMapper mapper = new DropdownBoxMapper();
                RealmQuery query = realm.where(DropdownBoxEntity.class);
                InteractiveBox.DropdownBox interactiveBox = (InteractiveBox.DropdownBox) item;
                DropdownBoxEntity entity = (DropdownBoxEntity) query.d("interactiveBoxId", interactiveBox.getInteractiveBoxId()).f();
                if (entity == null) {
                    entity = (DropdownBoxEntity) realm.createObject(DropdownBoxEntity.class, interactiveBox.getInteractiveBoxId());
                }
                realm.k0(entity);
                Iterator<BoxOption.DropdownOption> optionIterator = interactiveBox.getOptions().iterator();
                while (optionIterator.hasNext()) {
                    optionIterator.next().setChecklistId(this.checklistId);
                }
                interactiveBox.setChecklistId(this.checklistId);
                realm.H0(mapper.toEntity(interactiveBox));
            } else if (item instanceof InteractiveBox.SingleChoiceBox) {
                // Single-choice and select boxes expose at most one option through getOption, and
                // it may be null.
                SingleChoiceBoxMapper mapper = new SingleChoiceBoxMapper();
                RealmQuery query = realm.where(SingleChoiceBoxEntity.class);
                InteractiveBox.SingleChoiceBox interactiveBox = (InteractiveBox.SingleChoiceBox) item;
                SingleChoiceBoxEntity entity = (SingleChoiceBoxEntity) query.d("interactiveBoxId", interactiveBox.getInteractiveBoxId()).f();
                if (entity == null) {
                    entity = (SingleChoiceBoxEntity) realm.createObject(SingleChoiceBoxEntity.class, interactiveBox.getInteractiveBoxId());
                }
                realm.k0(entity);
                // A null option is skipped, so a single-choice box without an option is still
                // stored.
                BoxOption.ChoiceOption option = interactiveBox.getOption();
                if (option != null) {
                    option.setChecklistId(this.checklistId);
                }
                interactiveBox.setChecklistId(this.checklistId);
                realm.H0(mapper.toEntity(interactiveBox));
            } else if (item instanceof InteractiveBox.SelectBox) {
                SelectBoxMapper mapper = new SelectBoxMapper();
                RealmQuery query = realm.where(SelectBoxEntity.class);
                InteractiveBox.SelectBox interactiveBox = (InteractiveBox.SelectBox) item;
                SelectBoxEntity entity = (SelectBoxEntity) query.d("interactiveBoxId", interactiveBox.getInteractiveBoxId()).f();
                if (entity == null) {
                    entity = (SelectBoxEntity) realm.createObject(SelectBoxEntity.class, interactiveBox.getInteractiveBoxId());
                }
                realm.k0(entity);
                // As with single choice, only a non-null SelectOption is stamped before the box is
                // mapped.
                BoxOption.SelectOption option = interactiveBox.getOption();
                if (option != null) {
                    option.setChecklistId(this.checklistId);
                }
                interactiveBox.setChecklistId(this.checklistId);
                realm.H0(mapper.toEntity(interactiveBox));
            }
        }
    }
}
