/*
 * Adapts a value through an intermediate tree using an r_2 serializer and an i8.j_2 deserializer,
 * either of which may be absent. A missing side falls back to a delegate adapter, which
 * getDelegate obtains from gson.m with the owning factory and the token and then caches in a
 * volatile field. SingleTypeFactory, made by newFactory, produces one TreeTypeAdapter for each
 * requested token that matches.
 */
package json.reflect;

import serial.json.q_2;
import serial.json.r_2;
import serial.json.w_2;
import serial.json.x_2;

public final class TreeTypeAdapter<T> extends w_2<T>
{
    private final r_2<T> serializer;
    private final i8.j_2<T> deserializer;
    private final p8.a_2<T> typeToken;
    private final x_2 factory;
    final i8.e_2 gson;
    private volatile w_2<T> delegate;
    
    private final TreeContext context = new TreeContext();
    private final class TreeContext implements i8.i_2, q_2
    {
    }
    
    public TreeTypeAdapter(r_2<T> serializer, i8.j_2<T> deserializer, i8.e_2 gson, p8.a_2<T> typeToken,
            x_2 factory)
    {
        if(serializer != null)
        {
            this.serializer = serializer;
            this.deserializer = deserializer;
            this.gson = gson;
            this.typeToken = typeToken;
            this.factory = factory;
            return;
        }
        
        this.serializer = null;
        this.deserializer = deserializer;
        this.gson = gson;
        this.typeToken = typeToken;
        this.factory = factory;
    }
    
    private w_2<T> getDelegate()
    {
        w_2<T> d = delegate;
        // No lock is taken; concurrent first calls may each call gson.m, and the last write stays
        // in the field.
        return d != null ? d : (delegate = gson.m(factory, typeToken));
    }
    
    public static x_2 newFactory(p8.a_2<?> exactType, Object typeAdapter)
    {
        // matchRawType holds when the token's e() and c() are the same object, which lets the
        // factory also answer tokens whose c() equals that type.
        boolean matchRawType = exactType.e() == exactType.c();
        return new SingleTypeFactory(typeAdapter, exactType, matchRawType, null);
    }
    
    @Override
    public T b(q8.a_2 in)
    {
        if(deserializer == null)
            return getDelegate().b(in);
        
        i8.k_2 value = k8.l_2.a(in);
        // When the tree from k8.l_2.a reports o(), null is returned and the deserializer is not
        // called.
        if(value.o())
            return null;
        return deserializer.a(value, typeToken.e(), context);
    }
    
    @Override
    public void d(q8.c_2 out, T value)
    {
        r_2<T> s = serializer;
        if(s == null)
        {
            getDelegate().d(out, value);
            return;
        }
        
        // Null values skip the serializer and go straight to out.h0.
        if(value == null)
        {
            out.h0();
            return;
        }
        i8.k_2 tree = s.a(value, typeToken.e(), context);
        k8.l_2.b(tree, out);
    }
    
    private static final class SingleTypeFactory implements x_2
    {
        private final p8.a_2<?> typeToken;
        private final boolean matchRawType;
        private final Class<?> rawType;
        private final r_2<?> serializer;
        private final i8.j_2<?> deserializer;
        
        @SuppressWarnings("unchecked")
        SingleTypeFactory(Object typeAdapter, p8.a_2<?> typeToken, boolean matchRawType, Class<?> rawType)
        {
            // The adapter object may implement r_2, i8.j_2 or both; a missing side stays null and
            // makes the adapter fall back to its delegate. The condition given to k8.a_2.a is
            // false when it implements neither.
            serializer = typeAdapter instanceof r_2 ? (r_2<?>)typeAdapter : null;
            deserializer = typeAdapter instanceof i8.j_2 ? (i8.j_2<?>)typeAdapter : null;
            k8.a_2.a(serializer != null || deserializer != null);
            this.typeToken = typeToken;
            this.matchRawType = matchRawType;
            this.rawType = rawType;
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public <T> w_2<T> c(i8.e_2 gson, p8.a_2<T> type)
        {
            boolean matches = typeToken != null ? typeToken.equals(type) || matchRawType && typeToken.e() == type.c()
                    : rawType.isAssignableFrom(type.c());
            return matches ? new TreeTypeAdapter<>((r_2<T>)serializer, (i8.j_2<T>)deserializer, gson, type, this) : null;
        }
    }
}
