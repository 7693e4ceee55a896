/*
 * Keeps JSON strings as files, one file per key, in a folder per collection under the app's cache
 * directory, and reads them back as typed objects filtered and sorted by a query. put encodes the
 * key with URL-safe Base64 to make the file name. When a new key arrives and the folder is near
 * the size limit from the datasource properties, put first lets flushCache delete one listed file,
 * then writes the value. loadJsonFromCache reads the files of the last query's collection,
 * narrowed to the ids found in the parent's cached JSON when a parent query precedes it. It parses
 * each file with Gson, keeps it if it passes the where map through reflective getters, and sorts
 * the result by the sort fields. The constructor needs DatasourceSingleton to already hold its
 * properties and context.
 */
package br.com.torrario.android.datasource.datacache;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import br.com.torrario.android.datasource.DatasourceSingleton;
import br.com.torrario.android.datasource.model.QueryParam;
import br.com.torrario.android.helpers.AppLogUtil;
import br.com.torrario.android.helpers.Utils;

import com.google.gson.Gson;
import com.jayway.jsonpath.JsonPath;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * T is the entity type that loadJsonFromCache builds with Gson; put stores raw strings and does
 * not use T.
 */
public class DiskCache<T> {

    /**
     * Suffix of every cache file. URL-safe Base64 names contain no '.', so stripping it with
     * replace leaves exactly the encoded key.
     */
    private final String FILE_EXTENSION = ".json";

    /**
     * Item limit from the datasource properties. Through put, flushCache keeps each collection
     * folder at cacheSize - 1 files at most, so a limit of 10 caps it at 9.
     */
    private int cacheSize;

    /**
     * Supplies the cache directories and the package name used in every folder path.
     */
    private Context context = null;

    /**
     * Copies the limit and context from DatasourceSingleton once, so that singleton must be set up
     * before any DiskCache is built.
     */
    public DiskCache() {
        DatasourceSingleton datasourceSingleton = DatasourceSingleton
                .getDatasourceSingleton();
        cacheSize = datasourceSingleton.getDatasourceProperties()
                .getLimitItensCache();
        context = datasourceSingleton.getContext();
    }

    /**
     * Lists the collection's files whose decoded names are among ids, in file-listing order.
     * Unlike the one-argument overload, it Base64-decodes each name, so the DataItem keys here are
     * the original keys. A name that is not valid Base64 makes decode throw, which
     * loadJsonFromCache turns into a null result.
     */
    private List<DataItem> loadDataItemList(String collection, List<String> ids) {
        String diskCacheDir = getDiskCacheDir(collection);
        List<DataItem> dataItemList = new LinkedList<DataItem>();

        File folder = new File(diskCacheDir);
        File[] listOfFiles = folder.listFiles();

        String key = "";
        String filePath = "";
        String fileName = "";

        for (File file : listOfFiles) {
            fileName = file.getName().replace(FILE_EXTENSION, "");
            // The URL_SAFE flag must match the one used in put, or names containing '-' and '_'
            // would not decode back.
            key = new String(Base64.decode(fileName, Base64.URL_SAFE));
            filePath = file.getPath();
            
            // Exact string match, so an item is found only if its original key equals one of the
            // ids taken from the parent's JSON.
            if (ids.contains(key)) {
                dataItemList.add(new DataItem(collection, key, filePath));
            }
        }

        return dataItemList;
    }

    /**
     * Lists every file of the collection with the keys left Base64-encoded. That is enough for put
     * and getRelatedObject, which use only the file paths.
     */
    private List<DataItem> loadDataItemList(String collection) {
        String diskCacheDir = getDiskCacheDir(collection);
        List<DataItem> dataItemList = new LinkedList<DataItem>();

        File folder = new File(diskCacheDir);
        File[] listOfFiles = folder.listFiles();

        String key = "";
        String filePath = "";

        for (File file : listOfFiles) {
            key = file.getName().replace(FILE_EXTENSION, "");
            filePath = file.getPath();

            dataItemList.add(new DataItem(collection, key, filePath));
        }

        return dataItemList;
    }

    /**
     * Resolves and creates <cache root>/<package name>/<collection>. The internal cache dir is
     * used only when external storage is not mounted and is removable; otherwise the external
     * cache dir is used, so a mounted card always selects external.
     */
    private String getDiskCacheDir(String collection) {
        String cachePath = null;

        cachePath = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Utils.isExternalStorageRemovable()
                        ? context.getCacheDir().getPath()
                        : Utils.getExternalCacheDir(context).getPath();

        File cacheDir = new File(cachePath + File.separator
                + context.getApplicationInfo().packageName + File.separator
                + collection);

        // Creating the folder here lets callers list it at once, even for a collection that has
        // never been written.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        return cacheDir.getPath();
    }

    /**
     * Writes value under key in the collection folder. A new key may first evict one file to
     * respect the limit; an existing key is overwritten without any eviction.
     */
    public void put(String collection, String key, String value) {
        String diskCacheDir = getDiskCacheDir(collection);

        // The folder is listed before the new file exists, so this size is the count flushCache
        // compares against the limit.
        List<DataItem> dataItemList = loadDataItemList(collection);

        // URL_SAFE uses '-' and '_' in place of '+' and '/'. The encoder still adds a trailing
        // newline, which is stripped. For example, key "a" is stored as "YQ==.json".
        key = new String(Base64.encode(key.getBytes(), Base64.URL_SAFE)).replace("\n", "");

        String filePath = diskCacheDir + File.separator + key + FILE_EXTENSION;
        // Only a new key makes room; an existing one is rewritten in place.
        if (!new File(filePath).exists()) {
            flushCache(dataItemList);
            dataItemList.add(new DataItem(collection, key, filePath));
        }
        writeJsonToFile(filePath, value);
    }

    /**
     * Turns bytes into lowercase hex, two digits each: {0x0A, (byte) 0xFF} gives "0aff". Masking
     * with 0xFF stops a negative byte from sign-extending, so -1 gives "ff" and not "ffffffff".
     * The '0' pad keeps 0x0A from becoming a lone "a".
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * FileWriter without append truncates, so the file holds only the latest value. The method is
     * synchronized on this instance, so writes through one DiskCache do not interleave, but
     * separate instances are not coordinated. An IOException is printed and dropped, so put
     * reports no failure.
     */
    private synchronized void writeJsonToFile(String fileName, String json) {
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);

            bw.write(json);
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw JSON of the item in the collection of querys[position] whose id equals that
     * query's id, or null when none matches. Each file is parsed only into EntityFake, and a
     * non-empty $id wins over _id, so {"$id":"7","_id":"9"} matches id "7" but not "9". Files are
     * read one by one until the first match.
     */
    private String getRelatedObject(List<QueryParam> querys, int position) {
        List<DataItem> dataItemList;
        String json;

        QueryParam query = querys.get(position);

        dataItemList = loadDataItemList(query.getCollection());

        for (DataItem dataItem : dataItemList) {
            json = readJsonFromFile(dataItem.getFilePath());

            EntityFake entity = new Gson().fromJson(json, EntityFake.class);

            String _id = "";

            if ((entity.get$id() != null) && !entity.get$id().isEmpty()) {
                _id = entity.get$id();
            } else if ((entity.get_id() != null) && !entity.get_id().isEmpty()) {
                _id = entity.get_id();
            }

            if (_id.equals(query.getId())) {
                return json;
            }
        }

        return null;
    }

    /**
     * Loads cached items for the last query in querys, filtered by its where map and sorted by its
     * sort list; a query just before it acts as a parent whose cached JSON lists the child ids.
     * Any exception logs and returns null instead of a partial list. This covers an empty querys
     * list, a missing getter and a comparable of the wrong type.
     */
    public List<T> loadJsonFromCache(final Class<T> entityClass,
            final List<QueryParam> querys) {
        try {
            final Class<?>[] noparams = new Class[0];

            List<T> entityList = new LinkedList<T>();
            List<DataItem> dataItemList = new LinkedList<DataItem>();

            // With two or more queries the second-to-last one is the parent, and earlier queries
            // are not read.
            if (querys.size() > 1) {
                String json = getRelatedObject(querys, querys.size() - 2);
                if ((json != null) && !json.isEmpty()) {

                    // For child collection "comments" the path is "$.comments[*]._id", which is
                    // the _id of each element of the parent's comments array.
                    List<String> ids = JsonPath.read(json, "$."
                            + querys.get(querys.size() - 1).getCollection()
                            + "[*]._id");

                    // A parent with no child ids gives an empty list without scanning the folder.
                    if ((ids != null) && (ids.size() > 0)) {
                        dataItemList = loadDataItemList(
                                querys.get(querys.size() - 1).getCollection(),
                                ids);
                    } else {
                        return entityList;
                    }
                }
            }

            final QueryParam query = querys.get(querys.size() - 1);
            T t;
            String json;

            // Only a query without a parent scans the whole collection; a parent that is not cached,
            // or whose ids match no file, gives an empty list.
            if (querys.size() == 1) {
                dataItemList = loadDataItemList(query.getCollection());
            }

            for (DataItem item : dataItemList) {
                json = readJsonFromFile(item.getFilePath());

                // A new Gson is made for each file, and fields with no matching JSON member keep
                // their Java defaults.
                t = new Gson().fromJson(json, entityClass);

                Object comparable = null;
                String methodToCall;
                Object value;
                Method method;
                boolean matchInWhere = true;

                // Every where entry must pass. matchInWhere is never set back to true, and the
                // remaining keys are still evaluated, so a getter failure on a later key aborts
                // the whole load.
                if ((query.getWhere() != null) && (query.getWhere().size() > 0)) {
                    for (String key : new ArrayList<String>(query.getWhere()
                            .keySet())) {
                        comparable = query.getWhere().get(key);
                        // The getter follows the comparable's type: a Boolean comparable asks for
                        // isX and anything else for getX. A boolean field read through getX is
                        // therefore found only with a non-Boolean comparable.
                        methodToCall = getMethodName(key, comparable);

                        // getDeclaredMethod sees only methods declared on entityClass itself, so a
                        // getter inherited from a superclass throws NoSuchMethodException.
                        method = entityClass.getDeclaredMethod(methodToCall,
                                noparams);
                        value = method.invoke(t, new Object[] {});

                        // String
                        if (value instanceof String) {
                            // Case-sensitive substring test: the where value "ann" matches
                            // "Joanna" but not "Ann".
                            String valueString = value.toString();

                            if (!valueString.contains((String) comparable)) {
                                matchInWhere = false;
                            }

                            continue;
                        }

                        // Int
                        if (value instanceof Integer) {
                            // Both sides go through toString, so a comparable of 5 or "5" matches
                            // 5. A comparable of 5.0 fails to parse and aborts the load.
                            int valueInt = Integer.parseInt(value.toString());
                            int comparableInt = Integer.parseInt(comparable
                                    .toString());

                            if (valueInt != comparableInt) {
                                matchInWhere = false;
                            }

                            continue;
                        }

                        // Float/Double
                        if ((value instanceof Float) || (value instanceof Double)) {
                            double valueDouble = Double.parseDouble(value
                                    .toString());

                            // The comparable must be a Double, since an Integer comparable throws
                            // ClassCastException and aborts the load. A Float value passes through
                            // toString, so 0.1f becomes 0.1 and equals a comparable of 0.1.
                            if (valueDouble != ((Double) comparable)
                                    .doubleValue()) {
                                matchInWhere = false;
                            }

                            continue;
                        }

                        // Boolean
                        if (value instanceof Boolean) {
                            boolean valueBoolean = Boolean.parseBoolean(value
                                    .toString());

                            // The comparable must be a Boolean here, which also fits the "is"
                            // prefix that getMethodName chose.
                            if (valueBoolean != ((Boolean) comparable)
                                    .booleanValue()) {
                                matchInWhere = false;
                            }

                            continue;
                        }

                        // Array
                        if (value instanceof ArrayList) {
                            ArrayList<?> array = (ArrayList<?>) value;

                            // Membership uses the elements' equals, so the comparable must be of
                            // the element type: "a" matches ["a","b"].
                            if (!array.contains((comparable))) {
                                matchInWhere = false;
                            }

                            continue;
                        }

                        // Outros
                        matchInWhere = false;
                    }
                }

                // matchInWhere is false here when any where value was null or of a type not
                // handled above.
                if (matchInWhere) {
                    entityList.add(t);
                }
            }

            // Sorts ascending only. Collections.sort is stable, so items equal on every sort field
            // keep their file-listing order.
            if ((query.getSort() != null) && (query.getSort().size() > 0)) {
                Collections.sort(entityList, new Comparator<T>() {

                    // Finds a declared field whose name equals the sort name ignoring case, and
                    // unknown names are skipped. The getter is still built from the sort name as
                    // written, so "NAME" finds field name but asks for getNAME, which throws and
                    // makes compare return 0.
                    private Field getValidField(String field) {
                        Field[] fieldlist = entityClass.getDeclaredFields();

                        for (int i = 0; i < fieldlist.length; i += 1) {
                            Field fld = fieldlist[i];
                            String name = fld.getName();

                            if (name.toLowerCase(Locale.getDefault()).equals(
                                    field.toLowerCase(Locale.getDefault()))) {
                                return fld;
                            }
                        }

                        return null;
                    }

                    @Override
                    public int compare(T t1, T t2) {
                        int c = 0;

                        // Earlier fields decide first: with sort ["name", "age"], age is read only
                        // when the names are equal.
                        for (String fieldName : query.getSort()) {
                            try {
                                Field field = getValidField(fieldName);
                                if (field == null) {
                                    continue;
                                }

                                // Each field applies only while c is still 0, so earlier sort
                                // fields keep their priority.
                                if (field.getType().isAssignableFrom(
                                        String.class)
                                        && (c == 0)) {
                                    String methodToCall = getMethodName(
                                            fieldName, new String());

                                    Method methodT1 = entityClass
                                            .getDeclaredMethod(methodToCall,
                                                    noparams);
                                    Object valueT1 = methodT1.invoke(t1,
                                            new Object[] {});

                                    Method methodT2 = entityClass
                                            .getDeclaredMethod(methodToCall,
                                                    noparams);
                                    Object valueT2 = methodT2.invoke(t2,
                                            new Object[] {});

                                    c = ((String) valueT1)
                                            .compareTo((String) valueT2);

                                    continue;
                                }

                                // A primitive int field fails isAssignableFrom(Integer.class), so
                                // only Integer-typed fields sort numerically.
                                if (field.getType().isAssignableFrom(
                                        Integer.class)
                                        && (c == 0)) {
                                    String methodToCall = getMethodName(
                                            fieldName, new Integer(0));

                                    Method methodT1 = entityClass
                                            .getDeclaredMethod(methodToCall,
                                                    noparams);
                                    Object valueT1 = methodT1.invoke(t1,
                                            new Object[] {});

                                    Method methodT2 = entityClass
                                            .getDeclaredMethod(methodToCall,
                                                    noparams);
                                    Object valueT2 = methodT2.invoke(t2,
                                            new Object[] {});

                                    // Unboxing a null value throws, and the catch turns that into
                                    // 0 for the whole pair.
                                    if ((Integer) valueT1 < (Integer) valueT2) {
                                        c = -1;
                                        continue;
                                    }

                                    if (((Integer) valueT1).intValue() == ((Integer) valueT2).intValue()) {
                                        c = 0;
                                        continue;
                                    }

                                    c = 1;
                                    continue;
                                }

                                // Only Float fields qualify, so a Double field matches none of the
                                // three branches and is skipped. getMethodName gets a Double here
                                // only to pick the "get" prefix.
                                if ((field.getType()
                                        .isAssignableFrom(Float.class))
                                        && (c == 0)) {
                                    String methodToCall = getMethodName(
                                            fieldName, new Double(0));

                                    Method methodT1 = entityClass
                                            .getDeclaredMethod(methodToCall,
                                                    noparams);
                                    Object valueT1 = methodT1.invoke(t1,
                                            new Object[] {});

                                    Method methodT2 = entityClass
                                            .getDeclaredMethod(methodToCall,
                                                    noparams);
                                    Object valueT2 = methodT2.invoke(t2,
                                            new Object[] {});

                                    if ((Float) valueT1 < (Float) valueT2) {
                                        c = -1;
                                        continue;
                                    }

                                    if (((Float) valueT1).floatValue() == ((Float) valueT2).floatValue()) {
                                        c = 0;
                                        continue;
                                    }

                                    c = 1;
                                    continue;
                                }
                            } catch (Exception error) {
                                // Any reflection or cast failure reports the pair as equal and
                                // discards the order already decided by earlier fields.
                                return 0;
                            }
                        }

                        return c;
                    }
                });
            }

            return entityList;
        } catch (final Exception error) {
            AppLogUtil.e("DiskCache", "Erro ao carregas dados do disco - " + error.getMessage());
            return null;
        }

    }

    /**
     * Upper-cases the key's first letter. For example, ("createdAt", 0) gives "getCreatedAt" and
     * ("flag", true) gives "isFlag". Because getDeclaredMethod is case-sensitive, getters must use
     * exactly this casing. An empty key throws.
     */
    private String getMethodName(String key, Object type) {
        String name = "get";

        if (type instanceof Boolean) {
            name = "is";
        }

        String firstLetterUpper = key.substring(0, 1).toUpperCase(
                Locale.ENGLISH);
        String rest = key.substring(1);

        name += firstLetterUpper;
        name += rest;

        return name;
    }

    /**
     * Returns the whole file as one string, or null if it cannot be opened or read, or if closing
     * it fails.
     */
    private String readJsonFromFile(String fileName) {
        BufferedReader buffer = null;
        String json = null;

        try {
            buffer = new BufferedReader(new FileReader(fileName));

            String line;
            StringBuilder stringBuilder = new StringBuilder();

            // readLine drops line terminators and none are added back, so "a\nb" on disk comes
            // back as "ab".
            while ((line = buffer.readLine()) != null) {
                stringBuilder.append(line);
            }
            json = stringBuilder.toString();
        } catch (IOException ex) {
            // unreadable file: no data
        } finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
            } catch (IOException ex) {
                // a failed close discards what was read
                json = null;
            }
        }

        return json;

    }

    // Removes the eldest item when the cache is full.
    private void flushCache(List<DataItem> dataItemList) {
        // With cacheSize 10 and 9 files listed, one file is deleted before the new one is added,
        // so the folder stays at 9.
        if (dataItemList.size() >= cacheSize - 1) {
            // Remove the eldest item.
            File eldestFile = new File(dataItemList.get(0).getFilePath());
            eldestFile.delete();
            dataItemList.remove(0);
        }
    }

    /**
     * Minimal shape for reading only $id and _id from any cached JSON; Gson skips the other
     * members.
     */
    class EntityFake {

        private String $id;

        private String _id;

        public String get$id() {
            return $id;
        }

        public void set$id(String $id) {
            this.$id = $id;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

    }

}
