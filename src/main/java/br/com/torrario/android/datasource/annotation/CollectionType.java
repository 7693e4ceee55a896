package br.com.torrario.android.datasource.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * define a classe a ser instanciada nesta propriedade
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD})
public @interface CollectionType {

	// Class to instantiate for the annotated field, readable at runtime.
	Class<?> value();
}
