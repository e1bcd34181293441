/*
 * Builds an object adapter by reflection. For a requested type, it collects the declared fields of
 * the class and all its superclasses into named BoundField entries, then wraps them in a
 * FieldsAdapter together with the constructor from constructorConstructor. Reading creates the
 * instance and fills matching fields by name, skipping unknown names; writing emits each field
 * whose isWritten check passes, in the map's insertion order. Exclusion comes from the excluder
 * for each direction, names come from the naming strategy or the j8.c_2 annotation, and a j8.b_2
 * annotation can supply a field's own adapter.
 */
package json.reflect;

import serial.json.s_2;
import serial.json.w_2;
import serial.json.x_2;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReflectiveTypeAdapterFactory implements x_2
{
    private final k8.c_2 constructorConstructor;
    private final i8.d_2 fieldNamingStrategy;
    private final k8.d_2 excluder;
    private final l8.e_2 jsonAdapterFactory;
    
    public ReflectiveTypeAdapterFactory(k8.c_2 constructorConstructor, i8.d_2 fieldNamingStrategy, k8.d_2 excluder,
            l8.e_2 jsonAdapterFactory)
    {
        this.constructorConstructor = constructorConstructor;
        this.fieldNamingStrategy = fieldNamingStrategy;
        this.excluder = excluder;
        this.jsonAdapterFactory = jsonAdapterFactory;
    }
    
    /**
     * Picks the field's adapter once and the anonymous BoundField captures it: the one
     * jsonAdapterFactory gives for a j8.b_2 annotation if that is non-null, otherwise the one
     * context.l returns for the field type.
     */
    private BoundField createBoundField(i8.e_2 context, Field field, String name, p8.a_2<?> fieldType, boolean serialize, boolean deserialize)
    {
        boolean isPrimitive = k8.k_2.a(fieldType.c());
        j8.b_2 annotation = field.getAnnotation(j8.b_2.class);
        w_2<?> mapped = null;
        if(annotation != null)
        {
            mapped = jsonAdapterFactory.a(constructorConstructor, context, fieldType, annotation);
        }
        final boolean hasJsonAdapter = mapped != null;
        if(mapped == null)
            mapped = context.l(fieldType);
        
        final w_2<?> typeAdapter = mapped;
        return new BoundField(name, serialize, deserialize)
        {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            void writeField(q8.c_2 writer, Object value) throws IllegalAccessException
            {
                Object fieldValue = field.get(value);
                // An annotation adapter is used as it is; otherwise writing goes through
                // RuntimeTypeAdapter with the declared field type, so a value may be written with
                // the adapter chosen for its actual class.
                w_2 t = hasJsonAdapter ? typeAdapter : new RuntimeTypeAdapter(context, typeAdapter, fieldType.e());
                t.d(writer, fieldValue);
            }
            
            @Override
            void readField(q8.a_2 reader, Object value) throws IllegalAccessException
            {
                Object fieldValue = typeAdapter.b(reader);
                // A null read into a field flagged isPrimitive is dropped, so the field keeps the
                // value it already had instead of Field.set failing on a primitive.
                if(fieldValue != null || !isPrimitive)
                {
                    field.set(value, fieldValue);
                }
            }
            
            @Override
            public boolean isWritten(Object value) throws IllegalAccessException
            {
                if(!serialized)
                    return false;
                Object fieldValue = field.get(value);
                return fieldValue != value; // a field holding its own object is not written
            }
        };
    }
    
    static boolean shouldInclude(Field f, boolean serialize, k8.d_2 excluder)
    {
        return !excluder.f(f.getType(), serialize) && !excluder.i(f, serialize);
    }
    
    private Map<String, BoundField> getBoundFields(i8.e_2 context, p8.a_2<?> type, Class<?> raw)
    {
        Map<String, BoundField> result = new LinkedHashMap<>();
        if(raw.isInterface())
        {
            return result;
        }
        
        Type declaredType = type.e();
        // Walks up from the requested class to Object, so subclass fields go into the map before
        // the fields of each superclass.
        while(raw != Object.class)
        {
            Field[] fields = raw.getDeclaredFields();
            for(Field field : fields)
            {
                // A field is kept when either direction includes it, and both flags are stored on
                // each BoundField.
                boolean serialize = isIncluded(field, true);
                boolean deserialize = isIncluded(field, false);
                if(!serialize && !deserialize)
                    continue;
                n8.a_2.b(field);
                Type fieldType = k8.b_2.p(type.e(), raw, field.getGenericType());
                List<String> fieldNames = getFieldNames(field);
                BoundField previous = null;
                for(int i = 0, size = fieldNames.size(); i < size; ++ i)
                {
                    String name = fieldNames.get(i);
                    // Example: names ["id", "uid"] give an entry for "id" that reads and writes,
                    // and an entry for "uid" that only reads.
                    if(i != 0)
                        serialize = false; // only serialize the default name
                    BoundField boundField = createBoundField(context, field, name, p8.a_2.b(fieldType), serialize, deserialize);
                    BoundField replaced = result.put(name, boundField);
                    // previous keeps the first entry this field displaced. A superclass field with
                    // the same JSON name as a subclass field, or an alternate equal to the main
                    // name, replaces an entry and triggers the exception below. The message names
                    // the originally requested type, held in declaredType.
                    if(previous == null)
                        previous = replaced;
                }
                if(previous != null)
                {
                    throw new IllegalArgumentException(declaredType + " declares multiple JSON fields named " + previous.name);
                }
            }
            // Moves on to the superclass, passing its generic form through k8.b_2.p and p8.a_2.b.
            type = p8.a_2.b(k8.b_2.p(type.e(), raw, raw.getGenericSuperclass()));
            raw = type.c();
        }
        return result;
    }
    
    /**
     * Without the annotation, the single name comes from fieldNamingStrategy; with it, the
     * annotated value comes first and the alternates follow in declared order.
     */
    private List<String> getFieldNames(Field f)
    {
        j8.c_2 annotation = f.getAnnotation(j8.c_2.class);
        if(annotation == null)
        {
            String name = fieldNamingStrategy.a(f);
            return Collections.singletonList(name);
        }
        
        String serializedName = annotation.value();
        String[] alternates = annotation.alternate();
        if(alternates.length == 0)
        {
            return Collections.singletonList(serializedName);
        }
        
        List<String> fieldNames = new ArrayList<>(alternates.length + 1);
        fieldNames.add(serializedName);
        for(String alternate : alternates)
        {
            fieldNames.add(alternate);
        }
        return fieldNames;
    }
    
    public boolean isIncluded(Field f, boolean serialize)
    {
        return shouldInclude(f, serialize, excluder);
    }
    
    @Override
    public <T> w_2<T> c(i8.e_2 gson, final p8.a_2<T> type)
    {
        Class<? super T> raw = type.c();
        if(!Object.class.isAssignableFrom(raw))
        {
            return null; // it's a primitive!
        }
        
        k8.i_2<T> constructor = constructorConstructor.a(type);
        // Interfaces yield an empty field map from getBoundFields, so such an adapter reads
        // nothing into the constructed instance and writes an empty object.
        return new FieldsAdapter<>(constructor, getBoundFields(gson, type, raw));
    }
    
    public static final class FieldsAdapter<T> extends w_2<T>
    {
        private final k8.i_2<T> constructor;
        private final Map<String, BoundField> boundFields;
        
        FieldsAdapter(k8.i_2<T> constructor, Map<String, BoundField> boundFields)
        {
            this.constructor = constructor;
            this.boundFields = boundFields;
        }
        
        @Override
        public T b(q8.a_2 in)
        {
            // When z0 gives q8.b_2.NULL, v0 is called and the result is null; the constructor is
            // not used.
            if(in.z0() == q8.b_2.NULL)
            {
                in.v0();
                return null;
            }
            
            T instance = constructor.a();
            
            try
            {
                in.b();
                while(in.Y())
                {
                    String name = in.t0();
                    BoundField field = boundFields.get(name);
                    // Names with no entry, or with an entry marked not deserialized, go to J0 and
                    // leave the instance untouched.
                    if(field == null || !field.deserialized)
                    {
                        in.J0();
                    }
                    else
                    {
                        field.readField(in, instance);
                    }
                }
            }
            catch(IllegalStateException e)
            {
                throw new s_2(e);
            }
            catch(IllegalAccessException e)
            {
                throw new AssertionError(e);
            }
            in.H();
            return instance;
        }
        
        @Override
        public void d(q8.c_2 out, T value)
        {
            if(value == null)
            {
                out.h0();
                return;
            }
            
            out.o();
            try
            {
                for(BoundField boundField : boundFields.values())
                {
                    // Entries for alternate names have serialized false, so each field is written
                    // once, under its main name.
                    if(boundField.isWritten(value))
                    {
                        out.a0(boundField.name);
                        boundField.writeField(out, value);
                    }
                }
            }
            catch(IllegalAccessException e)
            {
                throw new AssertionError(e);
            }
            out.H();
        }
    }
    
    abstract static class BoundField
    {
        final String name;
        final boolean serialized;
        final boolean deserialized;
        
        protected BoundField(String name, boolean serialized, boolean deserialized)
        {
            this.name = name;
            this.serialized = serialized;
            this.deserialized = deserialized;
        }
        
        abstract boolean isWritten(Object value) throws IllegalAccessException;
        
        abstract void writeField(q8.c_2 writer, Object value) throws IllegalAccessException;
        
        abstract void readField(q8.a_2 reader, Object target) throws IllegalAccessException;
    }
}
