/*
 * Wraps another q_2 and limits it to a fixed set of z0_2 classes worked out once in the
 * constructor. Several overrides check that a class is in that set, throwing
 * IllegalArgumentException if it is not, and then forward to the delegate. g copies only the
 * delegate's entries for allowed classes, and j returns the set itself. With a null delegate the
 * set is empty.
 */
package app.schema;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Util;
import io.realm.internal.c_2;
import io.realm.internal.p_2;
import io.realm.internal.q_2;
import io.realm.internal.r_2;
import io.realm.m0_2;
import io.realm.v_2;
import io.realm.z0_2;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilteredSchema extends q_2 {
  private final q_2 delegate;
  private final Set<Class<? extends z0_2>> allowedClasses;

  /**
   * With delegate.j() = {A, B, C} and allowedClasses = {B, D}: allowClasses false keeps {B}, while
   * true keeps {A, C}. D is dropped in both cases because only classes the delegate knows can
   * survive.
   */
  public FilteredSchema(q_2 delegate, Collection<Class<? extends z0_2>> allowedClasses, boolean allowClasses) {
    this.delegate = delegate;

    Set<Class<? extends z0_2>> resolvedAllowedClasses = new HashSet<>();
    if (delegate != null) {
      Set<Class<? extends z0_2>> realmClasses = delegate.j();

      if (!allowClasses) {
        for (Class<? extends z0_2> clazz : allowedClasses) {
          if (realmClasses.contains(clazz)) {
            resolvedAllowedClasses.add(clazz);
          }
        }
      }
      else {
        for (Class<? extends z0_2> clazz : realmClasses) {
          if (!allowedClasses.contains(clazz)) {
            resolvedAllowedClasses.add(clazz);
          }
        }
      }
    }

    // Wrapped as unmodifiable so that callers of j cannot change the filter.
    this.allowedClasses = Collections.unmodifiableSet(resolvedAllowedClasses);
  }

  private void checkInSchema(Class<? extends z0_2> clazz) {
    // The message uses the simple class name.
    if (!allowedClasses.contains(clazz)) {
      throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
    }
  }

  @Override
  public <E extends z0_2> E c(m0_2 realm, E obj, boolean update, Map<z0_2, p_2> cache,
                              Set<v_2> flags) {
    checkInSchema(Util.b(obj.getClass()));
    //noinspection UnnecessaryLocalVariable
    E result = delegate.c(realm, obj, update, cache, flags);
    return result;
  }

  @Override
  public c_2 d(Class<? extends z0_2> clazz,
               OsSchemaInfo schemaInfo) {
    checkInSchema(clazz);
    //noinspection UnnecessaryLocalVariable
    c_2 result = delegate.d(clazz, schemaInfo);
    return result;
  }

  /**
   * Only a name is given here, so the call is forwarded with no membership check.
   */
  @Override
  protected <T extends z0_2> Class<T> f(String className) {
    //noinspection UnnecessaryLocalVariable
    Class<T> result = delegate.e(className);
    return result;
  }

  @Override
  public Map<Class<? extends z0_2>, OsObjectSchemaInfo> g() {
    // A new map is built on every call, holding only the delegate's entries whose key is an
    // allowed class.
    Map<Class<? extends z0_2>, OsObjectSchemaInfo> filteredMap = new HashMap<>();

    for (Map.Entry<Class<? extends z0_2>, OsObjectSchemaInfo> entry :
        delegate.g().entrySet()) {
      if (allowedClasses.contains(entry.getKey())) {
        filteredMap.put(entry.getKey(), entry.getValue());
      }
    }

    //noinspection UnnecessaryLocalVariable
    Map<Class<? extends z0_2>, OsObjectSchemaInfo> resultMap = filteredMap;
    return resultMap;
  }

  @Override
  public Set<Class<? extends z0_2>> j() {
    return allowedClasses;
  }

  @Override
  protected String m(Class<? extends z0_2> clazz) {
    checkInSchema(clazz);
    //noinspection UnnecessaryLocalVariable
    String tableName = delegate.l(clazz);
    return tableName;
  }

  @Override
  protected boolean o(Class<? extends z0_2> clazz) {
    // Forwarded without a membership check.
    return delegate.n(clazz);
  }

  @Override
  public <E extends z0_2> boolean p(Class<E> clazz) {
    checkInSchema(Util.b(clazz));
    //noinspection UnnecessaryLocalVariable
    boolean result = delegate.p(clazz);
    return result;
  }

  @Override
  public <E extends z0_2> E q(Class<E> clazz, Object json, r_2 reader, c_2 columnInfo, boolean commitChanges, List<String> excludeFields) {
    checkInSchema(clazz);
    //noinspection UnnecessaryLocalVariable
    E result = delegate.q(clazz, json, reader, columnInfo, commitChanges, excludeFields);
    return result;
  }

  @Override
  public boolean r() {
    // With no delegate this returns true directly instead of forwarding.
    if (delegate == null) {
      return true;
    }
    //noinspection UnnecessaryLocalVariable
    boolean result = delegate.r();
    return result;
  }

  @Override
  public <E extends z0_2> void s(m0_2 realm, E source, E destination, Map<z0_2, p_2> cache,
                                 Set<v_2> flags) {
    //noinspection unchecked,ConstantConditions
    checkInSchema(Util.b(destination.getClass()));

    // Only the destination's class was checked above, not the source's.
    delegate.s(realm, source, destination, cache, flags);
  }
}
