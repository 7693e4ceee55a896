/*
 * Lists image albums, either read from the device or fetched for Facebook through AlbumsService,
 * and opens an ImagesFragment for the album that is tapped. The origin is passed as a string in
 * the arguments bundle and parsed in onCreate into a static field. After a network check,
 * onActivityCreated uses it to pick a loading path, and both paths end in populateList, which
 * builds the adapter and swaps the spinner for the list. If Facebook is not logged in, or has no
 * user info, a dialog is shown; its positive button runs the social login, which then requests the
 * albums and gets them back through onSuccess or onError. Because the instance is retained, albums
 * survive re-creation and are shown again without reloading.
 */
package br.com.torrario.budweiser.greatexperience.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import br.com.torrario.android.helpers.AndroidUtils;
import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.datasource.service.UserService;
import br.com.torrario.budweiser.greatexperience.model.SocialNetwork;
import br.com.torrario.budweiser.greatexperience.model.User;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Album;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Image;
import br.com.torrario.budweiser.greatexperience.social.AccessResult;
import br.com.torrario.budweiser.greatexperience.social.OnLoginResult;
import br.com.torrario.budweiser.greatexperience.social.SocialNetworkFactory;
import br.com.torrario.budweiser.greatexperience.social.SocialNetworkType;
import br.com.torrario.budweiser.greatexperience.social.facebook.FacebookShare;
import br.com.torrario.budweiser.greatexperience.ui.activity.ChoosePhotosActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.ChoosePhotosActivity.ImagesOrigin;
import br.com.torrario.budweiser.greatexperience.ui.activity.ImagesSelectionActivity;
import br.com.torrario.budweiser.greatexperience.ui.adapter.AlbumsAdapter;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;
import br.com.torrario.budweiser.greatexperience.videoapi.service.AlbumsService;
import br.com.torrario.budweiser.greatexperience.videoapi.service.AlbumsService.OnGetAlbumsListener;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.HashMap;
import java.util.List;

/**
 * Fragment responsible for displaying a {@link android.widget.ListView} with all the image albums from the device or
 * a social network.
 *
 */
public class AlbumsFragment extends Fragment implements OnGetAlbumsListener, AdapterView.OnItemClickListener,
        ISimpleDialogListener {

    /**
     * Bundle key for the origin's string form, written by newInstance and read back in onCreate.
     */
    private static final String ARG_ORIGIN = "origin";

    /**
     * Static, so every instance shares it: the most recent onCreate that had arguments decides the
     * origin that all switches in this class use.
     */
    private static ImagesOrigin imageOrigin;
    /**
     * Set only by newInstance, so getInstance returns null until newInstance has been called at
     * least once.
     */
    private static AlbumsFragment instance;

    /**
     * Created empty in onCreate and otherwise only handed out or replaced through getAlbumImages
     * and setAlbumImages.
     */
    private HashMap<String, List<Image>> albumImages;
    private ListView mListView;
    /**
     * Null until the first load. Once it is set, getDeviceAlbums and getFacebookAlbums show it
     * again instead of reloading, and it survives configuration changes because of
     * setRetainInstance.
     */
    private List<Album> albums;
    private AlbumsAdapter mAdapter;
    private int lastItemSelected = -1;
    private LinearLayout mLoadingView;
    private ImagesSelectionActivity parentActivity;
    /**
     * Request code passed to the login dialog; onPositiveButtonClicked checks it so it reacts only
     * to that dialog.
     */
    private int requestFacebook = 100;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param origin the origin of the images
     * @return A new instance of fragment AlbumsFragment.
     */
    public static AlbumsFragment newInstance(ImagesOrigin origin) {
        instance = new AlbumsFragment();
        Bundle args = new Bundle();
        // The enum is stored as its string form and converted back with ImagesOrigin.getEnum in
        // onCreate.
        args.putString(ARG_ORIGIN, origin.getOrigin());
        instance.setArguments(args);
        return instance;
    }

    /**
     *
     * @return the last instance created by {@link #newInstance(ImagesOrigin)}
     */
    public static AlbumsFragment getInstance() {
        return instance;
    }

    public AlbumsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, imageOrigin keeps whatever value an earlier instance stored.
        if (getArguments() != null) {
            imageOrigin = ImagesOrigin.getEnum(getArguments().getString(ARG_ORIGIN));
        }
        albumImages = new HashMap<>();
        setHasOptionsMenu(true);
        // A retained fragment does not get onCreate again when it is re-created, so albumImages is
        // not reset and albums stays loaded.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        mListView = (ListView) view.findViewById(R.id.albums_list);
        mLoadingView = (LinearLayout) view.findViewById(R.id.progress_layout);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be an ImagesSelectionActivity; any other host throws
        // ClassCastException here.
        parentActivity = (ImagesSelectionActivity) getActivity();
        // When offline, nothing is loaded and the loading view stays visible behind the dialog.
        if (!AndroidUtils.isNetworkAvailable(parentActivity)) {
            parentActivity.showNoConnectionDialog();
        } else {
            // Only DEVICE and FACEBOOK start a load here; for any other origin the loading view
            // stays shown and the list stays empty.
            switch (imageOrigin) {
                case DEVICE:
                    getDeviceAlbums();
                    break;
                case FACEBOOK:
                    // getUserInfo may return null, and getFacebookAlbums treats that the same as
                    // being logged out.
                    getFacebookAlbums(AlbumsService.getUserInfo(ChoosePhotosActivity.ImagesOrigin.FACEBOOK));
                    break;
            }
        }
    }

    private void getDeviceAlbums() {
        // The first call reads the device folders synchronously through BudweiserUtil; later calls
        // reuse the list that was kept.
        if (albums == null) {
            populateList(BudweiserUtil.getDeviceImagesFolder(parentActivity));
        } else {
            populateList(albums);
        }
    }

    private void getFacebookAlbums(JsonObject userInfo) {
        if (albums == null) {
            FacebookShare facebookShare = new FacebookShare(getActivity());
            // Both an active Facebook login and user info are needed; the albums then arrive
            // asynchronously in onSuccess, or onError runs instead.
            if (facebookShare.isLogin() && userInfo != null) {
                AlbumsService.getAlbums(parentActivity,
                        BudweiserApplication.getInstance().getVideoCredential().getSessionId(), imageOrigin.getOrigin(),
                        userInfo, this);
            } else {
                // The title is the origin upper-cased (for example FACEBOOK), and the message is
                // formatted with the same text. Buttons report back through
                // onPositiveButtonClicked or onNegativeButtonClicked with requestFacebook.
                BudweiserUtil.showMessage(getActivity(), getFragmentManager(), imageOrigin.toString().toUpperCase(),
                        String.format(getString(R.string.message_dialog_socialnetwork_login),
                                imageOrigin.toString().toUpperCase()), getString(R.string.dialog_button_cancel),
                        getString(R.string.dialog_button_login), this, requestFacebook);
            }
        } else {
            populateList(albums);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.finish_selection, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the home and done items only call the host's back handling; returning false does
        // not mark the event as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                parentActivity.onBackPressed();
                break;
            case R.id.action_done:
                parentActivity.onBackPressed();
                break;
        }
        return false;
    }

    private void loginWithFacebook(SocialNetworkFactory socialNetworkFactory, final User user) {
        // On success, the Facebook id and token are stored on the user, UserService.update saves
        // it with no callback, and the albums are requested with freshly read user info. On
        // failure, a toast is shown and the host activity is closed.
        socialNetworkFactory.getSocialNetwork(SocialNetworkType.FACEBOOK).login(parentActivity, new OnLoginResult() {
            @Override
            public void onLoginResult(SocialNetworkType type, AccessResult result) {
                if (result.isSuccess()) {

                    user.setFacebook(new SocialNetwork(result.getId(), result.getAccessToken()));
                    // atualiza o usuário.
                    UserService.update(getActivity(), user, null);
                    // busca os albuns na api de video
                    AlbumsService.getAlbums(parentActivity,
                            BudweiserApplication.getInstance().getVideoCredential().getSessionId(), imageOrigin
                                    .getOrigin(), AlbumsService.getUserInfo(ImagesOrigin.FACEBOOK), AlbumsFragment.this);
                } else {
                    Toast.makeText(parentActivity, getString(R.string.msg_login_canceled), Toast.LENGTH_LONG).show();
                    parentActivity.finish();
                }
            }
        });
    }

    @Override
    public void onSuccess(JsonArray result) {
        // Sets a static flag on ChoosePhotosActivity telling it that Facebook albums have been
        // loaded.
        ChoosePhotosActivity.hasFacebookAlbum = true;
        Gson gson = new Gson();
        // The anonymous TypeToken subclass carries the generic List<Album> type that Gson needs to
        // turn the JSON array into Album objects.
        List<Album> albums = gson.fromJson(result, new TypeToken<List<Album>>() {
        }.getType());
        populateList(albums);
    }

    private void populateList(List<Album> albums) {
        // Keeps the list so that later loads reuse it; the comparison checks reference identity,
        // not contents.
        if (this.albums != albums) {
            this.albums = albums;
        }
        // A new adapter is built on every call, including when the kept list is shown again.
        mAdapter = new AlbumsAdapter(parentActivity, R.layout.choose_photos_fb_albuns_item, albums,
                imageOrigin.getOrigin());
        mListView.setAdapter(mAdapter);
        mListView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onError(int errorCode) {
        // On error, only the spinner is hidden: the list stays hidden and no message is shown.
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        lastItemSelected = position;
        Album album = (Album) parent.getAdapter().getItem(position);
        switch (imageOrigin) {
            case DEVICE:
                // Keeps the text after the last slash, so "a/b/Camera" becomes "Camera"; a name
                // with no slash is kept whole, because lastIndexOf returns -1.
                String folderName = album.getName().substring(album.getName().lastIndexOf("/") + 1);
                DeviceFolder deviceFolder = DeviceFolder.getEnum(folderName);
                // DEFAULT has screenNameRes 0, so unknown folders show their raw name, while known
                // folders show their string resource.
                if (deviceFolder == DeviceFolder.DEFAULT) {
                    parentActivity.getSupportActionBar().setTitle(folderName);
                } else {
                    parentActivity.getSupportActionBar().setTitle(deviceFolder.getScreenNameRes());
                }
                parentActivity.changeFragment(ImagesFragment.newInstance(album, imageOrigin), R.id.layout_content, true);
                break;
            default:
                parentActivity.getSupportActionBar().setTitle(album.getName());
                parentActivity.changeFragment(ImagesFragment.newInstance(album, imageOrigin), R.id.layout_content, true);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again when the user comes back from ImagesFragment, replacing the album title set
        // in onItemClick with the title for the origin.
        switch (imageOrigin) {
            case DEVICE:
                parentActivity.getSupportActionBar().setTitle(getString(R.string.choose_photos_from_device));
                break;
            case FACEBOOK:
                parentActivity.getSupportActionBar().setTitle(getString(R.string.choose_photos_from_facebook));
                break;
            case INSTAGRAM:
                parentActivity.getSupportActionBar().setTitle(getString(R.string.choose_photos_from_instagram));
                break;
        }
    }

    /**
     *
     * @return the albumImages
     */
    public HashMap<String, List<Image>> getAlbumImages() {
        return albumImages;
    }

    /**
     *
     * @param albumImages the images of each album
     */
    public void setAlbumImages(HashMap<String, List<Image>> albumImages) {
        this.albumImages = albumImages;
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Any other request code is ignored.
        if (requestCode == requestFacebook) {
            loginWithFacebook(new SocialNetworkFactory(),
                    BudweiserApplication.getInstance().getUserOrStored());
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        // Cancelling the login dialog leaves the screen through the host's back handling.
        getActivity().onBackPressed();
    }

    /**
     * Enumeration containing the default folders of a Android device.
     *
     */
    public enum DeviceFolder {

        /**
         * Camera
         */
        CAMERA("Camera", R.string.device_folder_camera, R.drawable.album_album),
        /**
         * Facebook
         */
        FACEBOOK("Facebook", R.string.device_folder_facebook, R.drawable.album_facebook),
        /**
         * Instagram
         */
        INSTAGRAM("Instagram", R.string.device_folder_instagram, R.drawable.album_instagram),
        /**
         * Screenshots
         */
        SCREENSHOTS("Screenshots", R.string.device_folder_screenshots, R.drawable.album_screenshot),
        /**
         * Downloads
         */
        DOWNLOADS("Downloads", R.string.device_folder_downloads, R.drawable.album_download),
        /**
         * WhatsApp
         */
        WHATSAPP("WhatsApp Images", R.string.device_folder_whatsapp, R.drawable.album_whatsapp),
        /**
         * Any other folder.
         */
        DEFAULT("Default", 0, R.drawable.placeholder120);

        /**
         * The folder name.
         */
        private String folderName;

        /**
         * The string that will be displayed on the action bar.
         */
        private int screenNameRes;

        /**
         * Icon resource for the folder, exposed through getDrawableRes.
         */
        private int drawableRes;

        private DeviceFolder(String folderName, int screenNameRes, int drawableRes) {
            this.folderName = folderName;
            this.screenNameRes = screenNameRes;
            this.drawableRes = drawableRes;
        }

        /**
         *
         * @param folderName the folder name
         * @return the DeviceFolder enum with the matching folder name, or DEFAULT if none matches.
         */
        public static DeviceFolder getEnum(String folderName) {
            // A linear, case-sensitive search: "camera" does not match "Camera", and a null name
            // matches nothing and falls through to DEFAULT.
            for (DeviceFolder deviceFolder : values()) {
                if (deviceFolder.getFolderName().equals(folderName)) {
                    return deviceFolder;
                }
            }
            return DEFAULT;
        }

        /**
         *
         * @return the folderName
         */
        public String getFolderName() {
            return folderName;
        }

        /**
         *
         * @return the screenNameRes
         */
        public int getScreenNameRes() {
            return screenNameRes;
        }

        /**
         *
         * @return the drawableRes
         */
        public int getDrawableRes() {
            return drawableRes;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    };
}
