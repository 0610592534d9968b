/*
 * Rebuilds a PayloadData from a SafeParcel-encoded Parcel. It validates the object header, then
 * reads tagged fields up to the object's end, storing the byte arrays for field ids 2 through 6.
 * Unknown ids are skipped. ensureAtEnd then checks that the reader stopped exactly at that end,
 * and the five arrays go to the constructor in id order.
 */
package lambda;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PayloadParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is the absolute parcel position where this object's data stops, and it bounds the
        // loop below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        byte[] PART = null;
        byte[] ANSWER = null;
        byte[] ELEMENT = null;
        byte[] COMPLETED = null;
        byte[] EXHAUSTED = null;
        // Fields run until the position reaches end. Any field absent from the parcel stays null
        // in the result.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    PART = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 3:
                    ANSWER = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 4:
                    ELEMENT = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 5:
                    COMPLETED = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 6:
                    EXHAUSTED = SafeParcelReader.createByteArray(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PayloadData(PART, ANSWER, ELEMENT, COMPLETED, EXHAUSTED);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array of nulls of the requested size, typed for PayloadData.
        return new PayloadData[size];
    }
}
