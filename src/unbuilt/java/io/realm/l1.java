/*
 * Binds MediaBoxRealm objects to the Realm table "MediaBoxRealm", which has three columns: an
 * integer primary key media_box_id, an integer media_type and a nullable string media_source. A7
 * builds the fixed schema that B7 returns, and y7 resolves column keys from a live schema into an
 * a. Proxies get their column keys and d0 state in w3 from the thread-local object context that D7
 * and x7 fill first. x7 copies an object into a realm, either overwriting a row found by id (E7)
 * or creating one (w7). C7 inserts or reuses a row directly, and z7 makes an unmanaged copy.
 */
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import lambda.MediaBoxRealm;
import lambda.MediaBoxRealmProxyInterface;
import lambda.j70;
import lambda.q25;
import lambda.xd5;

public class l1 extends MediaBoxRealm implements q25, MediaBoxRealmProxyInterface {

    // Expected schema of the "MediaBoxRealm" table
    private static final OsObjectSchemaInfo f = A7();

    // Column keys of this object's table
    private l1.a d;
    // State of this managed proxy
    private d0 e;

    // Column keys: e = media_box_id, f = media_type, g = media_source
    static final class a extends j70 {
        long e;
        long f;
        long g;

        a(OsSchemaInfo schemaInfo) {
            // Passes 3, the number of columns looked up below.
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("MediaBoxRealm");
            this.e = a("media_box_id", "media_box_id", objectSchemaInfo);
            this.f = a("media_type", "media_type", objectSchemaInfo);
            this.g = a("media_source", "media_source", objectSchemaInfo);
        }

        @Override
        protected final void b(j70 src, j70 dst) {
            l1.a srcInfo = (l1.a) src;
            l1.a dstInfo = (l1.a) dst;
            dstInfo.e = srcInfo.e;
            dstInfo.f = srcInfo.f;
            dstInfo.g = srcInfo.g;
        }
    }

    l1 () {
        this.e.h();
    }

    private static OsObjectSchemaInfo A7() {
        OsObjectSchemaInfo.b builder = new OsObjectSchemaInfo.b("", "MediaBoxRealm", false, 3, 0);
        builder.b("", "media_box_id", RealmFieldType.INTEGER, true, false, true);
        builder.b("", "media_type", RealmFieldType.INTEGER, false, false, true);
        builder.b("", "media_source", RealmFieldType.STRING, false, false, false);
        return builder.c();
    }

    public static OsObjectSchemaInfo B7() {
        return f;
    }

    public static long C7(e0 realm, MediaBoxRealm childObject, Map cache) {
        // A proxy that passes the o0.t7 check and already belongs to a realm with the same path
        // F() is not rewritten; its own row key is returned.
        if (childObject instanceof q25 && !o0.t7(childObject)) {
            q25 proxy = (q25) childObject;
            if (proxy.g6().d() != null && proxy.g6().d().F().equals(realm.F())) {
                return proxy.g6().e().P();
            }
        }
        Table table = realm.D0(MediaBoxRealm.class);
        long tableNativePtr = table.getNativePtr();
        l1.a columnInfo = (l1.a) realm.N().h(MediaBoxRealm.class);
        long primaryKey = columnInfo.e;
        Long primaryKeyVal = Long.valueOf(childObject.realmGetMediaBoxId());
        // primaryKeyVal boxes a primitive long, so it is never null and the lookup always runs. A
        // result of -1 means no row has this id.
        long rowIndex = primaryKeyVal == null ? -1L : Table.nativeFindFirstInt(tableNativePtr, primaryKey, childObject.realmGetMediaBoxId());
        if (rowIndex == -1L) {
            // A missing id gets a new row keyed by it. An existing id reuses its row, and the
            // fields below overwrite it instead of adding a duplicate.
            rowIndex = OsObject.createRowWithPrimaryKey(table, primaryKey, Long.valueOf(childObject.realmGetMediaBoxId()));
        }
        // Maps the object to its row in cache before the remaining fields are written.
        cache.put(childObject, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.f, rowIndex, childObject.realmGetMediaType(), false);
        String mediaSource = childObject.realmGetMediaSource();
        // A null media_source is stored as an explicit null, so an old string in a reused row is
        // cleared.
        if (mediaSource != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.g, rowIndex, mediaSource, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.g, rowIndex, false);
        }
        return rowIndex;
    }

    static l1 D7(io.realm.a realm, xd5 row) {
        io.realm.a.e objectContext = io.realm.a.t.get();
        // The context holds realm, row and column keys while the proxy is constructed, and a()
        // clears it right after.
        objectContext.g(realm, row, realm.N().h(MediaBoxRealm.class), false, Collections.emptyList());
        l1 proxy = new l1();
        objectContext.a();
        return proxy;
    }

    static MediaBoxRealm E7(e0 realm, l1.a columnInfo, MediaBoxRealm realmObject, MediaBoxRealm newObject, Map cache, Set flags) {
        Table table = realm.D0(MediaBoxRealm.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        // The id written here equals the row's key, because x7 found this row by that same id.
        builder.f(columnInfo.e, newObject.realmGetMediaBoxId());
        builder.e(columnInfo.f, newObject.realmGetMediaType());
        builder.q(columnInfo.g, newObject.realmGetMediaSource());
        // s() writes the values into the existing row. The proxy passed in is returned, not a new
        // one.
        builder.s();
        return realmObject;
    }

    public static MediaBoxRealm w7(e0 realm, l1.a columnInfo, MediaBoxRealm newObject, boolean update, Map cache, Set flags) {
        // If cache already maps this object, that proxy is returned, so one object copied twice in
        // an operation yields one row.
        q25 realmObjectProxy = (q25) cache.get(newObject);
        if (realmObjectProxy != null) {
            return (MediaBoxRealm) realmObjectProxy;
        }
        Table table = realm.D0(MediaBoxRealm.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.f(columnInfo.e, newObject.realmGetMediaBoxId());
        builder.e(columnInfo.f, newObject.realmGetMediaType());
        builder.q(columnInfo.g, newObject.realmGetMediaSource());
        // r() creates the row, and D7 wraps it in a new proxy.
        l1 proxy = D7(realm, builder.r());
        cache.put(newObject, proxy);
        return proxy;
    }

    public static MediaBoxRealm x7(e0 realm, l1.a columnInfo, MediaBoxRealm object, boolean update, Map cache, Set flags) {
        // An object already managed by this realm's path is returned unchanged. One whose realm
        // differs in field b throws.
        if (object instanceof q25 && !o0.t7(object)) {
            q25 proxy = (q25) object;
            if (proxy.g6().d() != null) {
                io.realm.a otherRealm = proxy.g6().d();
                if (otherRealm.b != realm.b) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" + " threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.F().equals(realm.F())) {
                    return object;
                }
            }
        }
        io.realm.a.e objectContext = io.realm.a.t.get();
        q25 realmObjectProxy = (q25) cache.get(object);
        if (realmObjectProxy != null) {
            return (MediaBoxRealm) realmObjectProxy;
        }
        l1 proxy = null;
        // With update, a row having the same media_box_id is reused and overwritten by E7. If
        // table.h returns -1, update is cleared and w7 inserts instead. Example: id 5 present →
        // proxy on that row, then E7; id 5 absent → w7 creates a row.
        if (update) {
            Table table = realm.D0(MediaBoxRealm.class);
            long primaryKeyValue = table.h(columnInfo.e, object.realmGetMediaBoxId());
            if (primaryKeyValue != -1L) {
                try {
                    objectContext.g(realm, table.v(primaryKeyValue), columnInfo, false, Collections.<String>emptyList());
                    proxy = new l1();
                    cache.put(object, proxy);
                } finally {
                    // The finally block clears the thread-local context even if building the proxy
                    // throws.
                    objectContext.a();
                }
            } else {
                update = false;
            }
        }
        return (update) ? E7(realm, columnInfo, proxy, object, cache, flags) : w7(realm, columnInfo, object, update, cache, flags);
    }

    public static l1.a y7(OsSchemaInfo schemaInfo) {
        return new l1.a(schemaInfo);
    }

    public static MediaBoxRealm z7(MediaBoxRealm realmObject, int currentDepth, int maxDepth, Map cache) {
        // Depth past maxDepth, or a null input, gives null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        q25.a cachedObject = (q25.a) cache.get(realmObject);
        MediaBoxRealm unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new MediaBoxRealm();
            cache.put(realmObject, new q25.a(currentDepth, unmanagedObject));
        } else if (currentDepth >= cachedObject.a) {
            return (MediaBoxRealm) cachedObject.b;
        } else {
            unmanagedObject = (MediaBoxRealm) cachedObject.b;
            cachedObject.a = currentDepth;
        }
        e0 realm = (e0) ((q25) realmObject).g6().d();
        unmanagedObject.realmSetMediaBoxId(realmObject.realmGetMediaBoxId());
        unmanagedObject.realmSetMediaType(realmObject.realmGetMediaType());
        unmanagedObject.realmSetMediaSource(realmObject.realmGetMediaSource());
        return unmanagedObject;
    }

    @Override
    public void realmSetMediaSource(String value) {
        // On the e.f() path the write goes through the row's table, or is dropped entirely when
        // e.b() is false. Otherwise k() runs on the realm and the row is set directly.
        if (this.e.f()) {
            if (!this.e.b()) {
                return;
            }
            xd5 row = this.e.e();
            if (value == null) {
                row.h().K(this.d.g, row.P(), true);
                return;
            } else {
                row.h().L(this.d.g, row.P(), value, true);
                return;
            }
        }
        this.e.d().k();
        if (value == null) {
            this.e.e().D(this.d.g);
        } else {
            this.e.e().e(this.d.g, value);
        }
    }

    @Override
    public long realmGetMediaBoxId() {
        this.e.d().k();
        return (long) this.e.e().q(this.d.e);
    }

    @Override
    public d0 g6() {
        return this.e;
    }

    @Override
    public void realmSetMediaType(int value) {
        if (this.e.f()) {
            if (!this.e.b()) {
                return;
            }
            xd5 row = this.e.e();
            row.h().J(this.d.f, row.P(), value, true);
            return;
        }
        this.e.d().k();
        this.e.e().u(this.d.f, value);
    }

    @Override
    public void realmSetMediaBoxId(long value) {
        // The primary key is immutable. Outside the e.f() path this always throws after k(); on
        // that path it does nothing.
        if (!this.e.f()) {
            this.e.d().k();
            throw new RealmException("Primary key field 'media_box_id' cannot be changed after object was created.");
        }
    }

    @Override
    public String toString() {
        // "Invalid object" is returned when o0.v7 fails, before any field is read.
        if (!o0.v7(this)) {
            return "Invalid object";
        }
        return "MediaBoxRealm = proxy[" + "{media_box_id:" + realmGetMediaBoxId() + "}" + "," + "{media_type:" + realmGetMediaType() + "}" + "," + "{media_source:" + (realmGetMediaSource() != null ? realmGetMediaSource() : "null") + "}" + "]";
    }

    @Override
    public String realmGetMediaSource() {
        this.e.d().k();
        return this.e.e().K(this.d.g);
    }

    @Override
    public void w3() {
        // Runs only once per proxy. d and e are taken from the thread-local object context filled
        // before construction.
        if (this.e != null) {
            return;
        }
        io.realm.a.e objectContext = io.realm.a.t.get();
        this.d = (l1.a) objectContext.c();
        this.e = new d0(this);
        this.e.j(objectContext.e());
        this.e.k(objectContext.f());
        this.e.g(objectContext.b());
        this.e.i(objectContext.d());
    }

    @Override
    public int realmGetMediaType() {
        this.e.d().k();
        return (int) this.e.e().q(this.d.f);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only another l1 can be equal, so an unmanaged MediaBoxRealm never equals a proxy.
        // Equality then needs the same realm path, Q() value, version id, table name and row key.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        l1 aMediaBoxRealm = (l1) o;
        String path = this.e.d().F();
        String otherPath = aMediaBoxRealm.e.d().F();
        if (path != null) {
            if (!path.equals(otherPath)) {
                return false;
            }
        } else if (otherPath != null) {
            return false;
        }
        if (this.e.d().Q() != aMediaBoxRealm.e.d().Q() || !this.e.d().e.getVersionID().equals(aMediaBoxRealm.e.d().e.getVersionID())) {
            return false;
        }
        String tableName = this.e.e().h().s();
        String otherTableName = aMediaBoxRealm.e.e().h().s();
        if (tableName != null) {
            if (!tableName.equals(otherTableName)) {
                return false;
            }
        } else if (otherTableName != null) {
            return false;
        }
        return this.e.e().P() == aMediaBoxRealm.e.e().P();
    }

    @Override
    public int hashCode() {
        String realmName = this.e.d().F();
        String tableName = this.e.e().h().s();
        long rowIndex = this.e.e().P();
        // Uses the 17/31 scheme over the realm path, the table name and the row key, with the
        // key's high 32 bits XORed into the low ones. Version is left out, so objects that equals
        // matches still hash alike.
        int result = 17;
        result = 31 * result + (realmName != null ? realmName.hashCode() : 0);
        result = 31 * result + (tableName != null ? tableName.hashCode() : 0);
        return 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    }
}
