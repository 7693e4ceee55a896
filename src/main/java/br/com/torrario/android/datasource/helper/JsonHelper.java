/*
 * Converts between JSON and entity objects using Flexjson. Reading takes a String or an
 * InputStream: the stream is first turned into a UTF-8 string and then parsed. Every parsed object
 * is cast to Entity and has scanVirtualRefs called on it. Writing uses the exclude set and the
 * deep flag, which are filled in by the chained exclude and setDeep calls before toJson runs.
 * Those calls change this instance, so every later toJson call keeps their settings.
 */
package br.com.torrario.android.datasource.helper;

import br.com.torrario.android.datasource.annotation.CollectionType;
import br.com.torrario.android.datasource.annotation.ParseAnnotation;
import br.com.torrario.android.datasource.model.Entity;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class JsonHelper<T> {
	/**
	 * Field paths left out by toJson; a set, so adding the same pattern twice has no effect.
	 */
	private HashSet<String> excludes;
	/**
	 * When true, toJson uses deepSerialize, which also writes collections; otherwise it uses the
	 * shallower serialize.
	 */
	private boolean deep;
	
	/**
	 * Construtor padrão.
	 */
	public JsonHelper() {
		this.excludes = new HashSet<String>();
		this.excludes.add("*.class");
		this.deep = false;
	}
	
	/**
	 * Adiciona um exclude para ser utilizado na serialização. Tipos especiais de uso:
	 * '*' - Significa qualquer nome de objeto ou todos os objetos
	 * '*.' - Significa qualquer item de nível zero em uma hierarquia '*.class'
	 * '..' - Significa qualquer nível da hierarquia 'foo..id'
	 * @param exclude
	 * @return Current instance.
	 */
	public JsonHelper<T> exclude(String exclude) {
		this.excludes.add(exclude);
		return this;
	}
	
	/**
	 * Rótulo de serialização profunda - força serialização de todos objetos que podem ser transformados.
	 * @return Current instance.
	 */
	public JsonHelper<T> setDeep() {
		this.deep = true;
		return this;
	}
	
	/**
	 * Converte o InputStream em uma String.
	 * @param is pode ser null.
	 * @return String vazia caso is = null.
	 * @throws IOException Caso ocorra algum erro ao ler os dados
	 */
	public String convertStreamToString(InputStream is) throws IOException {
		String result;
		if(is != null) {
			// The text is read in 1024-char chunks until read returns -1, then joined in the
			// StringWriter.
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				// The stream is always closed, even when reading fails, so the caller cannot reuse
				// it after this call.
				is.close();
			}
			result = writer.toString();
		} else {
			result = "";
		}

		return result;
	}
	
	/**
	 * Converte um JSON em uma Lista de uma classe concreta.
	 * @param json
	 * @param classe
	 * @return Lista
	 */
	public List<T> getListFromJson(String json, Class<?> classe) {
		JSONDeserializer<T>deserializer = new JSONDeserializer<T>();
		List<T> result;
		// Only a leading '[' selects the list branch; any other start, including leading
		// whitespace, is parsed as a single object. A null json throws here.
		if (json.startsWith("[")) {
			result = new ArrayList<T>();
			// The top-level value is read as an ArrayList, and its elements ("values") are read as
			// classe.
			deserializer.use(null, ArrayList.class).use("values", classe);
			
			// Verifica se o objeto que está sendo deserializado é referente a um
			// resultado de uma busca. Se for, procura pelo atributo anotado com
			// @CollectionType e o deserializa como a classe contida na coleção.
			if(ParseAnnotation.getCollectionName(classe).contains("_search")) {
				// Inspeciona os fields da classe para verificar as anotações
				// @CollectionType
				Field[] fields = classe.getDeclaredFields();
				for (Field f : fields) {
					CollectionType collectionType = f.getAnnotation(CollectionType.class);
					if(collectionType != null) {
						// Example: a field named items annotated @CollectionType(X) registers the
						// path "items.values", so the elements of that inner collection are built
						// as X.
						deserializer.use(f.getName() + ".values", collectionType.value());
					}
				}
			}
			
			result = (List<T>) deserializer.deserialize(json);
			// Each item must be an Entity, or the cast throws ClassCastException.
			for(T item : result) {
				((Entity)item).scanVirtualRefs();
			}
		} else {
			T item = deserializer.deserialize(json, classe);
			((Entity)item).scanVirtualRefs();
			// A single object is wrapped in a one-item list, so callers always get a list back.
			result = new ArrayList<T>();
			result.add(item);
		}
		return result;
	}
	
	/**
	 * Converte um InputStream em uma Lista de uma classe concreta.
	 * @param data
	 * @param classe
	 * @return Lista
	 */
	public List<T> getListFromJson(InputStream data, Class<?> classe) {
		List<T> result = null;
		try {
			result = getListFromJson(convertStreamToString(data), classe);
		} catch (IOException e) {
			// The read error is rethrown unchecked, so these stream overloads declare no
			// IOException.
			throw new RuntimeException(e);
		}
		return result;
	}

	/**
	 * Converte um JSON em um objeto.
	 * @param json
	 * @param classe
	 * @return Objeto
	 */
	public T fromJson(String json, Class<?> classe) {
		JSONDeserializer<T> deserializer = new JSONDeserializer<T>();
		T item = deserializer.deserialize(json, classe);
		((Entity)item).scanVirtualRefs();
		return item;
	}
	
	/**
	 * Converte um InputStream em um objeto.
	 * @param data
	 * @param classe
	 * @return Objeto
	 */
	public T fromJson(InputStream data, Class<?> classe) {
		T result = null;
		try {
			result = fromJson(convertStreamToString(data), classe);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	/**
	 * Converte um objetos em seu/suas representação/representações JSON.
	 * @param object - Pode ser uma entidade, lista de entidadaes, resultados paginados etc.
	 */
	public String toJson(Object object) {
		JSONSerializer serializer = new JSONSerializer();
		// Adds the default "*.class" and every pattern from exclude().
		for(String exclude : this.excludes) {
			serializer = serializer.exclude(exclude);
		}
		// Força a remoção do campo class sempre
		serializer = serializer.exclude("*.class").transform(new EntityTransformer(), Entity.class);
		// The transformer swaps reference entities for their $ref/$id form in both modes.
		return this.deep ? serializer.deepSerialize(object) : serializer.serialize(object);
	}

}
