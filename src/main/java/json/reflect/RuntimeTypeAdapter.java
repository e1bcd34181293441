/*
 * Wraps an adapter for a declared type and, on write, may switch to the adapter for the value's
 * actual class; reading always goes to the delegate.
 */
package json.reflect;

import serial.json.w_2;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class RuntimeTypeAdapter<T> extends w_2<T>
{
    private final i8.e_2 gson;
    private final w_2<T> delegate;
    private final Type declaredType;
    
    RuntimeTypeAdapter(i8.e_2 gson, w_2<T> delegate, Type declaredType)
    {
        this.gson = gson;
        this.delegate = delegate;
        this.declaredType = declaredType;
    }
    
    private Type runtimeType(Type type, Object value)
    {
        // Only Object, type variables and plain classes are replaced by the value's class; a
        // parameterized type or a null value keeps the declared type.
        if(value != null && (type == Object.class || type instanceof TypeVariable || type instanceof Class))
        {
            return value.getClass();
        }
        return type;
    }
    
    @Override
    public T b(q8.a_2 in)
    {
        return delegate.b(in);
    }
    
    @Override
    public void d(q8.c_2 out, T value)
    {
        w_2<T> chosen = delegate;
        Type runtime = runtimeType(declaredType, value);
        if(runtime != declaredType)
        {
            @SuppressWarnings("unchecked")
            w_2<T> runtimeTypeAdapter = (w_2<T>)gson.l(p8.a_2.b(runtime));
            // A reflective runtime adapter does not override a delegate that is not reflective, so
            // a non-reflective adapter chosen for the declared type is kept.
            if(runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory.FieldsAdapter && !(delegate instanceof ReflectiveTypeAdapterFactory.FieldsAdapter))
            {
                runtimeTypeAdapter = delegate;
            }
            chosen = runtimeTypeAdapter;
        }
        chosen.d(out, value);
    }
}
