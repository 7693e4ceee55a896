package br.com.torrario.android.datasource.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * define o nome da collection a ser usada no banco para a entidade em questão
 *  
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE})
public @interface Collection {
	
	// Collection name used instead of the default that getCollectionName derives.
	String value();
}
