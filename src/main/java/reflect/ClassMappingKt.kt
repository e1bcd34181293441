/*
 * Maps a KClass to a Java Class that is never primitive, by reading its underlying jClass and
 * replacing each primitive type, void included, with its boxed wrapper class.
 */
package reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

// Java class of a KClass, with primitive types replaced by their boxed classes
fun <T : Any> getJavaObjectType(kClass: KClass<T>): Class<T> =
    ((kClass as ClassBasedDeclarationContainer).jClass.run {
        // Primitive classes are matched by name, so int::class yields java.lang.Integer, while a
        // class that is not primitive is returned unchanged.
        when {
            !isPrimitive -> this
            name == "boolean" -> java.lang.Boolean::class.java
            name == "char" -> java.lang.Character::class.java
            name == "byte" -> java.lang.Byte::class.java
            name == "short" -> java.lang.Short::class.java
            name == "int" -> java.lang.Integer::class.java
            name == "float" -> java.lang.Float::class.java
            name == "long" -> java.lang.Long::class.java
            name == "double" -> java.lang.Double::class.java
            name == "void" -> java.lang.Void::class.java
            else -> this
        }
    }) as Class<T>
