/*
 * Shows a grid of images from one album and lets the user toggle each image in or out of the
 * movie's selection. The images come from a device folder, from Facebook through the images
 * service, or from Instagram after an albums request. onActivityCreated picks the source from the
 * origin given to newInstance. Network pages arrive in onSuccess, which creates the adapter on the
 * first page and appends later pages, while the scroll listener asks for the next page when the
 * last cell shows. Instagram needs a stored access token; without one a dialog offers login, whose
 * result saves the token and retries. Selections go into static lists on CreateMovieActivity.
 */
package br.com.torrario.budweiser.greatexperience.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.datasource.service.UserService;
import br.com.torrario.budweiser.greatexperience.model.SocialNetwork;
import br.com.torrario.budweiser.greatexperience.model.User;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Album;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Image;
import br.com.torrario.budweiser.greatexperience.model.videoapi.ImagePage;
import br.com.torrario.budweiser.greatexperience.social.AccessResult;
import br.com.torrario.budweiser.greatexperience.social.OnLoginResult;
import br.com.torrario.budweiser.greatexperience.social.SocialNetworkFactory;
import br.com.torrario.budweiser.greatexperience.social.SocialNetworkType;
import br.com.torrario.budweiser.greatexperience.ui.activity.ChoosePhotosActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.CreateMovieActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.ImagesSelectionActivity;
import br.com.torrario.budweiser.greatexperience.ui.adapter.ImagesAdapter;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;
import br.com.torrario.budweiser.greatexperience.videoapi.service.AlbumsService;
import br.com.torrario.budweiser.greatexperience.videoapi.service.ImagesService;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public class ImagesFragment extends Fragment implements AdapterView.OnItemClickListener,
                                                        ImagesService.OnGetImagesListener,
                                                        ISimpleDialogListener{
    /**
     * Stays null until the device folder is loaded or the first network page arrives; onSuccess
     * uses null to tell the first page from the ones after it.
     */
    private ImagesAdapter mAdapter;
    private GridView mGridView;
    private LinearLayout mLoadingView;
    private ImagesSelectionActivity parentActivity;
    private Album album;
    private ChoosePhotosActivity.ImagesOrigin imagesOrigin;
    /**
     * Request code passed to the Instagram login dialog; the dialog button callbacks receive it
     * back but do not check it.
     */
    private int requestInstagram = 99;
    /**
     * Set from the last ImagePage received; the scroll listener asks for another page only while
     * it is true.
     */
    private boolean isNextpage = true;
    /**
     * Page id for the next scroll-triggered request, one past the pageId of the last page
     * received.
     */
    private int nextPage = 0;
    /**
     * Starts true so no scroll load fires before the first page answers; set true when a request
     * goes out and false in onSuccess, so one request is in flight at a time.
     */
    private boolean isMore = true;

    //Instancia Listener para controlar o loading quando o usuario chega ao fim da tela
    private PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true) {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // Example: firstVisibleItem 12 plus visibleItemCount 8 gives 20, and with
            // totalItemCount 20 the last cell is on screen, so the next page is requested.
            int _lastItem = firstVisibleItem + visibleItemCount;
            if(_lastItem == totalItemCount) {
                //verifica suposta duplicidade de loading
                if(isMore == false) {
                    // Teste baseado no objeto Next recebido, de modo que só chama um próxima pagina caso haja uma.
                    if (isNextpage) {
                        // Teste para desativar qquer nova chamada de loading caso a tela Album esteja no modo Galeria
                        if (imagesOrigin != ChoosePhotosActivity.ImagesOrigin.DEVICE) {
                            Log.d("PAGE", "Current page = "+nextPage);
                            isMore = true;
                            // Results come back to this fragment's onSuccess or onError, which
                            // append the page or hide the loading view.
                            ImagesService.getImages(parentActivity, createParameters(nextPage),
                                    ImagesFragment.this);
                        }
                    }
                }

            }
        }
    };


    /*********************************************************
     * Metodos construtores, do ciclo de vida do fragment
     *********************************************************/

    public static ImagesFragment newInstance(Album albumSelected, ChoosePhotosActivity.ImagesOrigin origin) {

        // The album and origin go into the arguments, which the system keeps when it recreates the
        // fragment; onCreate reads them back.
        ImagesFragment imagesFragment = new ImagesFragment();
        Bundle arguments = new Bundle();
        arguments.putString("album", new Gson().toJson(albumSelected));
        arguments.putSerializable("origin", origin);
        imagesFragment.setArguments(arguments);
        return imagesFragment;
    }

    /**
     * Returns null when the stored user has no Instagram link, which getInstagramAlbums treats as
     * "not logged in" and answers with the login dialog.
     */
    public static JsonObject getUserInfo() {
        final JsonObject userInfo = new JsonObject();
        userInfo.addProperty("userId", BudweiserApplication.getInstance().getUserOrStored().get_id());
        if (BudweiserApplication.getInstance().getUserOrStored().getInstagram() == null) {
            return null;
        }
        userInfo.addProperty("accessToken", BudweiserApplication.getInstance().getUserOrStored().getInstagram().getToken());
        return userInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an ImagesSelectionActivity, or this cast throws.
        parentActivity = (ImagesSelectionActivity) getActivity();
        album = new Gson().fromJson(getArguments().getString("album"), Album.class);
        imagesOrigin = (ChoosePhotosActivity.ImagesOrigin) getArguments().getSerializable("origin");
        setHasOptionsMenu(true);

    }

    /****************************************************************
     * Metodos  do fragment
     ****************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_images, container, false);
        mGridView = (GridView) view.findViewById(R.id.images_grid_view);
        //Instancia e seta listener no final da GridView
        mGridView.setOnScrollListener(pauseOnScrollListener);
        mLoadingView = (LinearLayout) view.findViewById(R.id.progress_layout);
        mGridView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // DEVICE fills the adapter at once from the folder named after the album. FACEBOOK starts
        // at page 0. INSTAGRAM first checks the stored token.
        switch (imagesOrigin) {
            case DEVICE:
                mAdapter = new ImagesAdapter(parentActivity,
                        R.layout.images_item,
                        BudweiserUtil.getImagesFromFolder(album.getName()),
                        imagesOrigin.getOrigin());
                mGridView.setAdapter(mAdapter);
                mLoadingView.setVisibility(View.GONE);
                break;
            case FACEBOOK:
                ImagesService.getImages(parentActivity, createParameters(0), this);
                break;
            case INSTAGRAM:
                getInstagramAlbums(getUserInfo());
                break;
        }
        // Makes the grid visible if the layout started it hidden.
        if (mGridView.getVisibility() == View.GONE) {
            mGridView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.finish_selection, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                parentActivity.onBackPressed();
                break;
            case R.id.action_done:
                finishSelection();
                break;
        }
        // Returning false leaves normal menu processing to go on after the action has run.
        return false;
    }

    /************************************
     * Outros metodos
     ************************************/

    /**
     * Método utilizado para criar um Json que será utilizado como parâmetro passado
     * para serviço.
     *
     * @param page - Pagina de imagens a ser procurda.
     *
     */
    private JsonObject createParameters(final int page) {
        final JsonObject json = new JsonObject();
        json.addProperty("userId", BudweiserApplication.getInstance().getUserOrStored().get_id());
        json.addProperty("sessionId", BudweiserApplication.getInstance().getVideoCredential().getSessionId());
        json.addProperty("socialNetwork", imagesOrigin.getOrigin());
        // For Instagram the album id sent is the literal "user" rather than the album's own id;
        // pageId is 0 on first load and nextPage afterwards.
        json.addProperty("albumId", imagesOrigin == ChoosePhotosActivity.ImagesOrigin.INSTAGRAM ? "user" : album.getAlbumId());
        json.addProperty("pageId", page);
        json.addProperty("resolution", getImageDimension());
        return json;
    }

    /**
     * Método que retorna uma string com a altura e largura, para ser enviado como parametro para
     * vídeoAPI
     * */

    private String getImageDimension(){
        // Example: a dimension of 200 px yields "200x200", so requested images match the square
        // grid cell.
        final int imageDimension = getActivity().getResources().getDimensionPixelSize(R.dimen.gallery_photo_dimension);
        return imageDimension+"x"+imageDimension;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Image selectedImage = (Image) adapterView.getAdapter().getItem(position);
        // A click toggles the image. If it is already in the shared selection, it is removed from
        // both static lists. Otherwise it is added to both. Either way the grid redraws its items.
        if(BudweiserUtil.listContainsImage(CreateMovieActivity.selectedImages, selectedImage)) {
            BudweiserUtil.removeImageFromList(CreateMovieActivity.selectedImages, selectedImage);
            CreateMovieActivity.videoContent.removeImage(selectedImage);
            mAdapter.notifyDataSetChanged();
        } else {
            // Tags the image with this fragment's album and origin before it joins the shared
            // selection.
            selectedImage.setAlbum(album);
            selectedImage.setOrigin(imagesOrigin);
            CreateMovieActivity.selectedImages.add(selectedImage);
            CreateMovieActivity.videoContent.addImage(selectedImage);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void finishSelection() {
        parentActivity.onBackPressed();
    }

    /******************************************************************************************
     * Metodos da API de videoshow
     * *****************************************************************************************/

    @Override
    public void onSuccess(JsonObject result) {
        mLoadingView.setVisibility(View.GONE);
        Gson gson = new Gson();
        // Example: a page with pageId 2 and next true leaves nextPage 3 and isNextpage true; with
        // next false, scrolling to the end requests nothing more.
        ImagePage page = gson.fromJson(result, ImagePage.class);
        isNextpage = page.isNext(); //verifica se tem outra pagina
        nextPage = page.getPageId() + 1; //se tiver o id da proxima fica aqui
        isMore = false;
        if (mAdapter == null) {
            mAdapter = new ImagesAdapter(parentActivity,
                    R.layout.images_item,
                    page.getImages(),
                    imagesOrigin.getOrigin());
            mGridView.setAdapter(mAdapter);
        } else {
            // ArrayAdapter.addAll exists only from Honeycomb on; older versions add images one at
            // a time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mAdapter.addAll(page.getImages());
            } else {
                for (Image i : page.getImages()) {
                    mAdapter.add(i);
                }
            }
        }
    }


    @Override
    public void onError(int errorCode) {
        // Hides the spinner so the error dialog is not shown over an endless loading view.
        mLoadingView.setVisibility(View.GONE);
        parentActivity.showInternalErrorDialog();
    }

    private void getInstagramAlbums(final JsonObject userInfo) {
        // Gson's toString of a string element keeps its quotes, so an empty token shows as two
        // quote characters; that case, like a null userInfo, counts as not logged in.
        if (userInfo == null || TextUtils.isEmpty(userInfo.get("accessToken").toString()) || userInfo.get("accessToken").toString().equalsIgnoreCase("\"\"")) {
            BudweiserUtil.showMessage(getActivity(), getFragmentManager(),
                    imagesOrigin.toString(),
                    String.format(getString(R.string.message_dialog_socialnetwork_login), imagesOrigin.toString()),
                    getString(R.string.dialog_button_cancel), getString(R.string.dialog_button_login),
                    this, requestInstagram);
        } else {
            // The returned album array is not read; success only triggers the request for
            // Instagram page 0.
            AlbumsService.getAlbums(parentActivity, BudweiserApplication.getInstance().getVideoCredential().getSessionId(), imagesOrigin.getOrigin(),
                    userInfo, new AlbumsService.OnGetAlbumsListener() {
                        @Override
                        public void onSuccess(JsonArray result) {
                            ImagesService.getImages(parentActivity, createParameters(0),
                                    ImagesFragment.this);
                        }

                        @Override
                        public void onError(int errorCode) {
                            Toast.makeText(getActivity(), R.string.message_dialog_internal_error, Toast.LENGTH_SHORT)
                                    .show();
                            // Leaves the screen after the error toast, since without albums there
                            // is nothing to show.
                            parentActivity.onBackPressed();
                        }
                    });
        }
    }

    private void loginWithInstagram(SocialNetworkFactory socialNetworkFactory, final User user) {
        socialNetworkFactory.getSocialNetwork(SocialNetworkType.INSTAGRAM).login(parentActivity, new OnLoginResult() {
            @Override
            public void onLoginResult(SocialNetworkType socialNetworkType, AccessResult result) {
                // Saves the new Instagram id and token on the user, updates it on the server
                // without a callback, then retries the whole Instagram load with freshly read user
                // info.
                user.setInstagram(new SocialNetwork(result.getId(), result.getAccessToken()));
                UserService.update(getActivity(), user, null);
                getInstagramAlbums(getUserInfo());
            }
        });
    }

    @Override
    public void onPositiveButtonClicked(final int requestCode) {
        // The positive dialog button starts the Instagram login with the current user.
        loginWithInstagram(new SocialNetworkFactory(), BudweiserApplication.getInstance().getUserOrStored());
    }

    @Override
    public void onNegativeButtonClicked(final int requestCode) {
        // Declining login leaves the screen, as the Instagram grid cannot load without a token.
        getActivity().onBackPressed();
    }


}
