/*
 * Converts a PracticalExamDto into a PracticalExam, replacing missing fields with defaults and
 * mapping each item through a PracticalExamItemMapper. The generic map entry point casts its
 * argument to the DTO type and forwards it to mapToDomain.
 */
package lambda;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PracticalExamMapper extends Mapper {
    private final PracticalExamItemMapper practicalExamMapper;

    public PracticalExamMapper(PracticalExamItemMapper practicalExamMapper) {
        Intrinsics.checkNotNullParameter(practicalExamMapper, "practicalExamMapper");
        this.practicalExamMapper = practicalExamMapper;
    }

    @Override
    public Object map(Object obj) {
        // Throws ClassCastException if obj is not a PracticalExamDto.
        return mapToDomain((PracticalExamDto) obj);
    }

    public PracticalExam mapToDomain(PracticalExamDto value) {
        Intrinsics.checkNotNullParameter(value, "value");
        Long id = value.getId();
        // A null id becomes 0 and a null name becomes the empty string, so the result carries
        // neither as null.
        long idValue = id != null ? id.longValue() : 0L;
        String name = value.getName();
        if (name == null) {
            name = "";
        }
        List items = value.getItems();
        if (items != null) {
            Iterable<PracticalExamItemDto> iterable = items;
            // Presizes the list to the source size when it is a Collection, otherwise to 10.
            ArrayList mapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            Iterator<PracticalExamItemDto> it = iterable.iterator();
            while (it.hasNext()) {
                mapped.add(this.practicalExamMapper.mapItem(it.next()));
            }
            items = mapped;
        } else {
            // A null item list yields an empty list rather than null.
            items = CollectionsKt.emptyList();
        }
        return new PracticalExam(idValue, name, items);
    }

    public PracticalExamMapper(PracticalExamItemMapper practicalExamMapper, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new PracticalExamItemMapper() : practicalExamMapper);
    }
}
