package util.reflect;

import util.Preconditions;
import util.TypeUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * To create type literals, use subclasses, e.g.
 *
 * <pre>
 * {@code
 *
 *   TypeToken<List<String>> t = new TypeToken<List<String>>() {};
 * }
 * </pre>
 *
 * @param <T> the referenced type
 */
public class TypeToken<T> {

    /**
     * The raw (non-generic) type for this type.
     */
    public final Class<? super T> rawType;

    /**
     * The type this instance represents.
     */
    public final Type type;

    /**
     * Cached hash code for the type.
     */
    public final int typeHash;

    /**
     * Constructor. Extracts the {@code T} type parameter from the generic superclass of this instance's class.
     */
    @SuppressWarnings("unchecked")
    public TypeToken() {
        // This works only from a subclass. A direct new TypeToken<...>() has Object as its generic
        // superclass and throws.
        Type copyType = resolveTypeArgument(getClass());
        this.type = copyType;
        this.rawType = (Class<? super T>) TypeUtils.rawTypeOf(copyType);
        // The hash is computed once, because the type is final and never changes.
        this.typeHash = copyType.hashCode();
    }

    /**
     * Reads the type argument from the given class.
     * 
     * @param subclass a subclass that represents a parameterized type.
     * @return the type argument
     */
    public static Type resolveTypeArgument(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A raw subclass that gives no type argument returns a Class here, so there is no argument
        // to read.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        // Only the first actual type argument is used.
        return TypeUtils.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    /**
     * Returns the raw (non-generic) type for this type.
     */
    public final Class<? super T> getRawType() {
        return rawType;
    }

    /**
     * Gets underlying {@code Type} instance.
     */
    public final Type getType() {
        return type;
    }

    @Override
    public final boolean equals(Object o) {
        // Equality depends only on the represented type, not on the token's own class.
        return o instanceof TypeToken<?> && TypeUtils.typesEqual(type, ((TypeToken<?>) o).type);
    }

    @Override
    public final int hashCode() {
        return typeHash;
    }

    @Override
    public final String toString() {
        return TypeUtils.typeToString(type);
    }

    /**
     * Creates a type token for the given {@code type}.
     */
    public static TypeToken<?> of(Type type) {
        // T is fixed to Object here, so the static type tells nothing about the token.
        return new TypeToken<Object>(type);
    }

    /**
     * Creates a type token for the given {@code cls}.
     */
    public static <T> TypeToken<T> of(Class<T> cls) {
        return new TypeToken<T>(cls);
    }

    /**
     * This skips superclass inspection, so it works on TypeToken itself. The type goes to
     * checkNotNull before any other use.
     */
    public TypeToken(Type type) {
        Preconditions.checkNotNull(type);
        this.type = TypeUtils.canonicalize(type);
        this.rawType = (Class<? super T>) TypeUtils.rawTypeOf(this.type);
        this.typeHash = this.type.hashCode();
    }
}
