/*
 * Stand-in for Realm Java's @PrimaryKey (Realm needs its Android native library, which this host
 * lacks): marks the field whose value identifies a stored object, so storing it again replaces it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
