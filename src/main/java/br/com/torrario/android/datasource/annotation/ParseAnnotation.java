package br.com.torrario.android.datasource.annotation;

import java.util.Locale;

public class ParseAnnotation {

	/**
	 * 
	 * @param clazz entity class
	 * @return the name given by {@link Collection}, or the lower-case simple class name plus "s"
	 */
	public static String getCollectionName(Class<?> clazz){
		String collection;
		if(clazz.isAnnotationPresent(Collection.class)){
			Collection anCollection = clazz.getAnnotation(Collection.class);
			collection = anCollection.value();
		}else{
			// The same on every device, whatever its locale. For example, class Order maps to "orders".
			collection = clazz.getSimpleName().toLowerCase(Locale.ENGLISH)+"s";
		}
		
		return collection;
	}
}
