/*
 * Collects static helpers used across the app: asset, font and bitmap loading, blurring, date
 * parsing and formatting, modal dialogs, a Google Play services check, User to JSON conversion,
 * gallery scanning, and matching or removal of images and posts in lists. The methods hold no
 * state of their own; the only state they touch is the typeface cache kept by CustomFont and a
 * boolean flag written to shared preferences. Gallery browsing runs in two steps:
 * getDeviceImagesFolder returns albums named by full folder paths, and such a path can be handed
 * to getImagesFromFolder to list that folder's pictures as DEVICE images, which the image list
 * helpers then match by path.
 */
package br.com.torrario.budweiser.greatexperience.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import br.com.torrario.android.customfont.CustomFont;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.User;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Album;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Image;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Post;
import br.com.torrario.budweiser.greatexperience.ui.activity.ChoosePhotosActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class BudweiserUtil {

    /**
     * Gera a keyhash de acordo com o certificado que foi utilizado para assinar o APK.
     * */
    public static void getKeyHash(Context context){
        // A missing package and a missing algorithm are both caught and ignored, so in those cases
        // the method returns without logging anything.
        try {

            // GET_SIGNATURES makes info.signatures hold the signing certificates of this fixed
            // package name, and each one is hashed below.
            PackageInfo info  = context.getPackageManager().getPackageInfo(
                    "br.com.torrario.budweiser.greatexperience",
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                // A fresh digest is made per certificate; "SHA" selects SHA-1, so each logged line
                // is the Base64 text of a 20-byte hash under the tag "KeyHash:".
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }

        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    public static String jsonToStringFromAssetFolder(String fileName, Context context)
    {
        // Stays null unless the whole read succeeds; any exception, such as an asset that does not
        // exist, makes the method return null.
        String json = null;
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(fileName);
            // The buffer is sized from available() and filled by a single read, and the bytes are
            // decoded with the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer);
        } catch (Exception ex) {
            return json;
        }
        return json;
    }

    public static TextView getActionBarTitleTextView(Activity activity) {
        // getIdentifier returns 0 when the framework has no action_bar_title id. In that case the
        // app's own id is looked up instead. Neither view exists under appcompat 21+, whose bar is
        // a Toolbar (R.id.action_bar) holding the title as a TextView with no id: its first
        // TextView is taken then. The result is null if the activity has none of these views.
        int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (titleId == 0) {
            titleId = R.id.action_bar_title;
        }

        TextView title = (TextView) activity.findViewById(titleId);
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.action_bar);
        for (int i = 0; title == null && toolbar != null && i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                title = (TextView) toolbar.getChildAt(i);
            }
        }
        return title;
    }

    public static Typeface getCustomTypeface(Context context, String fontName) {
        Typeface font = null;
        // A null or empty name skips everything and returns null. Otherwise the CustomFont
        // singleton is checked first; on a miss the name is used as an asset path, and the new
        // typeface is cached under that name so later calls reuse one instance.
        if (!TextUtils.isEmpty(fontName)) {
            font = CustomFont.getInstance().getFont(fontName);
            if (font == null) {
                font = Typeface.createFromAsset(context.getAssets(), fontName);
                CustomFont.getInstance().putFont(fontName, font);
            }
        }

        return font;
    }

    public static int [] bitmapToIntArray(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] intArray = new int[width * height];
        // The stride equals the width, so pixels are packed row by row: pixel (x, y) lands at
        // index y * width + x, e.g. in a 3x2 bitmap pixel (2, 1) is at index 5 of 6.
        bitmap.getPixels(intArray, 0, width, 0, 0, width, height);

        return intArray;
    }

    public static Bitmap blurEffectImageBitmap(Bitmap original, float radius) {
        int wWidth = original.getWidth();
        int wHeight = original.getHeight();

        // Only exactly zero selects the default radius of 4.5; any other value, negative included,
        // reaches the filter unchanged.
        if (radius == 0) {
            radius = 4.50f;
        }

        BlurFilter blurFilter = new BlurFilter();
        blurFilter.setRadius(radius);

        // The blur works on the packed ARGB array; this method only reads the original bitmap and
        // returns a new one of the same size.
        int [] originalIntArray = BudweiserUtil.bitmapToIntArray(original);
        int [] filteredIntArray = blurFilter.filter(originalIntArray, wWidth, wHeight);

        return Bitmap.createBitmap(filteredIntArray, wWidth, wHeight, Bitmap.Config.ARGB_8888);
    }

    public static String formatDate(long date) {

        StringBuilder processedDate = new StringBuilder();
        // Portuguese puts the day first, as "dd de Mmmm", while any other language puts the month
        // first and appends "th" to the zero-padded day, as "Mmmm ddth"; day 5 shows as "05" in
        // both. Month names come from the default locale.
        if (getLanguage().equalsIgnoreCase("pt")) {
            processedDate.append(String.valueOf(DateFormat.format("dd", date)));
            processedDate.append(" de ");
            processedDate.append(capitalizeFirstLetter(DateFormat.format("MMMM", date)));
        } else {
            processedDate.append(capitalizeFirstLetter(DateFormat.format("MMMM", date)));
            processedDate.append(" ");
            processedDate.append(String.valueOf(DateFormat.format("dd", date)));
            processedDate.append("th");
        }

        return processedDate.toString();
    }

    public static CharSequence getWeekDayName(long date) {
        // Full weekday name in the default locale, lower-cased with the default locale's rules.
        return DateFormat.format("EEEE", date).toString().toLowerCase();
    }

    public static CharSequence capitalizeFirstLetter(CharSequence string) {
        // Only the first character is upper-cased and the rest is kept as is; an empty input makes
        // substring(0, 1) throw StringIndexOutOfBoundsException.
        return string.toString().substring(0, 1).toUpperCase() + string.toString().substring(1);
    }

    public static List<Long> removeListDuplicates(List<Long> list) {
        // LinkedHashSet drops later duplicates and keeps first-seen order, e.g. [3, 1, 3, 2, 1]
        // becomes [3, 1, 2]; a new list is returned and the input list is not modified.
        Set<Long> listToSet = new LinkedHashSet<Long>(list);
        return new ArrayList<Long>(listToSet);
    }

    public static void showMessage(Context context, FragmentManager fragmentManager, String title, String message, String buttonText) {
        // Every showMessage overload builds a dialog that can be closed neither by back nor by a
        // touch outside, so it stays until a button is pressed. This one has a single positive
        // button and no request code.
        SimpleDialogFragment.createBuilder(context, fragmentManager)
                .setCancelable(false)
                .setCancelableOnTouchOutside(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButtonText(buttonText)
                .show();
    }

    public static void showMessage(Context context, FragmentManager fragmentManager, String title, String message, String buttonText, int requestCode) {
        // Differs from the previous overload only by setting requestCode on the dialog, so results
        // from several dialogs can be told apart.
        SimpleDialogFragment.createBuilder(context, fragmentManager)
                .setCancelableOnTouchOutside(false)
                .setCancelable(false)
                .setRequestCode(requestCode)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButtonText(buttonText)
                .show();
    }

    public static void showMessage(Context context, FragmentManager fragmentManager, String title,
                                                    String message, String buttonCancelText, String buttonNeutralText, int requestCode) {
        // Note the parameter mapping: buttonNeutralText becomes the positive button and
        // buttonCancelText the negative one.
        SimpleDialogFragment.createBuilder(context, fragmentManager)
                .setCancelableOnTouchOutside(false)
                .setCancelable(false)
                .setRequestCode(requestCode)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButtonText(buttonNeutralText)
                .setNegativeButtonText(buttonCancelText)
                .show();
    }

    public static void showMessage(Context context, FragmentManager fragmentManager, String title,
                                   String message, String buttonCancelText, String buttonNeutralText, Fragment targetFragment, int requestCode) {
        // Same button mapping as above, but requestCode is set through the target fragment instead
        // of setRequestCode.
        SimpleDialogFragment.createBuilder(context, fragmentManager)
                .setCancelableOnTouchOutside(false)
                .setCancelable(false)
                .setTargetFragment(targetFragment, requestCode)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButtonText(buttonNeutralText)
                .setNegativeButtonText(buttonCancelText)
                .show();
    }

    /**
     * Verifica se em um determinado dispositivo possui os servicos do Google (Servicos de Localizacao, Maps e etc.)
     * Caso possua, ele armazena no Shared Preferences para usaremos posteriormente.
     * @param context Contexto da aplicacao
     * @return Retorna se possui ou nao os servicos do Google Play
     */
    public static boolean checkGooglePlayServicesAvailable(Context context) {

        boolean status;

        // Any result other than SUCCESS, such as a missing, disabled or outdated Play services
        // install, counts as unavailable. Each call overwrites the has_google_play_services flag
        // in budweiser_shared_preferences, so the stored value reflects the most recent check.
        final int resultCodeGooglePlayService = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCodeGooglePlayService != ConnectionResult.SUCCESS) {
            SharedPreferencesHelper.write(context, "budweiser_shared_preferences", "has_google_play_services", false);
            status = false;
        } else {
            SharedPreferencesHelper.write(context, "budweiser_shared_preferences", "has_google_play_services", true);
            status = true;
        }

        return status;
    }

    public static long convertStringToDate(String strDate, String format) throws ParseException {
        long millis = 0;
        // A null reference and the literal text "null" both return 0 without parsing; any other
        // text must match format or the ParseException reaches the caller. Parsing uses the
        // default locale and time zone, and the result is epoch milliseconds.
        if (strDate != null && !strDate.equals("null")) {
            SimpleDateFormat sdfInput = new SimpleDateFormat(format);
            Date date = sdfInput.parse(strDate);
            millis = date.getTime();
        }

        return millis;
    }

    public static String convertDateToString(long millis, String format) {
        // Inverse of convertStringToDate: epoch milliseconds rendered with format in the default
        // time zone and locale; 0 gives the epoch instant, not an empty string.
        Date date = new Date(millis);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static long getNow() {
        // Same value as System.currentTimeMillis(), obtained through a Calendar set to the current
        // time.
        Calendar c = Calendar.getInstance();
        return c.getTimeInMillis();
    }

    public static String convertUserToJson(User user) {
        // Gson serializes User's fields by reflection, and convertJsonToUser uses the same default
        // Gson setup, so a string from one can be read back by the other.
        Gson gson = new Gson();
        return gson.toJson(user);
    }

    public static User convertJsonToUser(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, User.class);
    }

    public static int loadDrawableFromName(Context context, String name) {
        // Returns 0 when no drawable in this app's package has that name, and 0 is not a valid
        // resource id.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static void hideKeyboard(Context context) {
        // context must be an Activity, since the cast below throws ClassCastException otherwise.
        // When no view has focus there is no window token, so nothing is hidden.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (((Activity) context).getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
        }

    }

    public static List<Album> getDeviceImagesFolder(Context context) {

        List<Album> imagesFolder = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();
        // Rows come sorted by bucket (folder) display name; all columns are requested and only
        // DATA, the file path, is read.
        Cursor imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        int imageCursorTotal = imageCursor.getCount();

        String folder = "";
        String imgPath[] = new String[imageCursorTotal];
        // For each row whose path names a .jpg or .png file, the folder is the part before the
        // last '/', e.g. "/storage/DCIM/Camera/a.jpg" gives "/storage/DCIM/Camera", and one Album
        // per distinct folder is kept in cursor order.
        for (int i = 0; i < imageCursorTotal; i++) {
            imageCursor.moveToPosition(i);
            int dataColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);

            imgPath[i] = imageCursor.getString(dataColumnIndex);

            if (containsValidPhoto(imgPath[i])) {
                Album imagePojo = new Album();
                folder = imgPath[i].substring(0, imgPath[i].lastIndexOf("/"));
                imagePojo.setName(folder);

                // Duplicates are found by a linear scan on name, so the cost grows with rows times
                // folders.
                if (!listContainsElement(imagesFolder, imagePojo)) {
                    imagesFolder.add(imagePojo);
                }

            }
        }
        imageCursor.close();
        return imagesFolder;
    }

    /**
     * Verifica se uma imagem possui extensao .jpg ou .png
     */
    private static boolean containsValidPhoto(String image) {
        // Case-sensitive and not anchored at the end: any occurrence after the first character
        // counts, so "a.JPG" is rejected while "a.jpg.txt" is accepted.
        return image.indexOf(".jpg") > 0 || image.indexOf(".png") > 0;
    }

    public static boolean listContainsElement (List<Album> imagesFolder, Album albumFolder) {
        // Two albums count as the same here when their names, the folder paths, are equal; the
        // scan stops at the first match.
        boolean contains = false;
        for(int i = 0; i < imagesFolder.size(); i ++) {
            if (imagesFolder.get(i).getName().equals(albumFolder.getName())) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    public static List<Image> getImagesFromFolder(String folderPath) {

        File imageFolderFile = new File(folderPath);
        // File.list returns bare file names, filtered by the same extension test as the gallery
        // scan, in whatever order the file system gives.
        String[] imgPath = imageFolderFile.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return containsValidPhoto(filename);
            }
        });

        List<Image> images = new ArrayList<>();
        for (String image : imgPath) {
            Image imageObj = new Image();
            // Names are joined back onto folderPath, and the DEVICE origin makes listContainsImage
            // and removeImageFromList match these images by that full path.
            imageObj.setSourceFullImage(folderPath + "/" + image);
            imageObj.setOrigin(ChoosePhotosActivity.ImagesOrigin.DEVICE);
            images.add(imageObj);
        }

        return images;
    }

    /**
     * Apenas verifica se o texto digitado eh um email valido (apesar de tecnicamente correto,
     * pode nao existir uma conta com o mesmo email informado).
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static String getLanguage() {
        // ISO 639 language code of the default locale, e.g. "pt" or "en"; formatDate compares it
        // with "pt".
        return Locale.getDefault().getLanguage();
    }

    public static int getCurrentApiVersion(){

         return Build.VERSION.SDK_INT;
    }

    public static boolean listContainsImage(List<Image> imageList, Image image) {
        // The probe image's origin picks the rule for every element: a DEVICE probe matches on
        // equal source paths, any other probe matches on equal full-size values, skipping elements
        // whose full value is null.
        boolean contains = false;

        for (Image imageObj : imageList) {
            if (image.getOrigin() == ChoosePhotosActivity.ImagesOrigin.DEVICE) {
                if (imageObj.getSourceFullImage().equals(image.getSourceFullImage())) {
                    contains = true;
                    break;
                }
            } else {
                if (imageObj.getFull() != null) {
                    if (imageObj.getFull().equals(image.getFull())) {
                        contains = true;
                        break;
                    }
                }
            }
        }

        return contains;
    }

    /**
     * Uses the same matching as listContainsImage. A DEVICE match stops after the first removal;
     * other images remove every match.
     */
    public static void removeImageFromList(List<Image> imageList, Image image) {
        // After a non-DEVICE removal, i-- keeps the index on the element that shifted into slot i:
        // in [A, B, C] with A and B matching, A is removed at 0, i returns to 0 and B, now at 0,
        // is removed next.
        for (int i = 0; i < imageList.size(); i ++) {
            Image imageObj = imageList.get(i);
            if (image.getOrigin() == ChoosePhotosActivity.ImagesOrigin.DEVICE) {
                if (imageObj.getSourceFullImage().equals(image.getSourceFullImage())) {
                    imageList.remove(i);
                    break;
                }
            } else {
                if (imageObj.getFull() != null) {
                    if (imageObj.getFull().equals(image.getFull())) {
                        imageList.remove(i);
                        i--;
                    }
                }
            }
        }
    }

    public static boolean listContainsPost(List<Post> postList, Post post) {
        boolean contains = false;

        for (Post postObj : postList) {
            // Posts match on equal text and equal publish date, and the scan stops at the first
            // match.
            if (postObj.getText().equals(post.getText()) && (postObj.getPublishDate() == post.getPublishDate())) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    public static void removePostFromList(List<Post> postList, Post post) {
        for (int i = 0; i < postList.size(); i ++) {
            Post postObj = postList.get(i);

            // Elements with null text are passed over; the others are compared on text and publish
            // date as in listContainsPost, and the loop goes on after a removal.
            if (postObj.getText() != null) {
                if (postObj.getText().equals(post.getText()) && (postObj.getPublishDate() == post.getPublishDate())) {
                    postList.remove(i);
                }
            }
        }
    }
}
