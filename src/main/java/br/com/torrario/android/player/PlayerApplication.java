/*
 * Holds the player's process-wide settings and shared services behind a single instance that is
 * built on the first getInstance call. The constructor starts the image loader and the media
 * button and service action helpers, and the chained setters fill in the provider, notifications,
 * shared preference name and stream host. It also keeps a list of analytics listeners that
 * notifyAnalytics fans out to, and a newest-first list of song ratings that isRatedSong searches.
 */
package br.com.torrario.android.player;

import android.content.Context;
import android.graphics.Bitmap;

import br.com.torrario.android.player.model.LikeResult;
import br.com.torrario.android.player.model.Music;
import br.com.torrario.android.player.properties.NotificationProperties;
import br.com.torrario.android.player.service.LikeType;
import br.com.torrario.android.player.service.ServiceAnalytics;
import br.com.torrario.android.player.service.ServiceProvider;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class PlayerApplication {
    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static PlayerApplication instance;
    private Context context;
    private boolean enableNotifications;
    private NotificationProperties notificationProperties;
    private ServiceProvider provider;
    private String defaultSharedPrefName;
    private int radiolaMusicTimeDiff = 0;
    private String radiolaHost = "http://stream.example";

    /**
     * Newest rating first, and it may hold several ratings of the same song.
     */
    private List<LikeResult> ratedSongs;

    /**
     * Default album cover side in pixels, replaced by albumCoverDimenInPixels.
     */
    private static final int DEFAULT_ALBUM_COVER_DIMEN = 600;

    private PlayerApplication(Context context) {
        this.albumCoverDimen = DEFAULT_ALBUM_COVER_DIMEN;
        // Must be set before initImageLoader, which builds its configuration from this context.
        this.context = context;
        this.enableNotifications = true;
        this.ratedSongs = new ArrayList<LikeResult>();
        // registrar image loader da universal image loader
        this.initImageLoader();

        // configuração para controle na lockscreen e headsets
        MediaControlReceiver.init(context);
        PlaybackServiceActions.init(context);
    }

    /**
     * Only the context given on the first call is used; on later calls the argument is ignored and
     * the existing instance is returned.
     */
    public static PlayerApplication getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerApplication(context);
        }
        return instance;
    }

    public boolean isEnabledNotifications() {
        return enableNotifications;
    }

    /**
     * Like the other setters below, returns this so the configuration calls can be chained.
     */
    public PlayerApplication setEnableNotifications(boolean enableNotifications) {
        this.enableNotifications = enableNotifications;
        return this;
    }

    public PlayerApplication notificationProperties(NotificationProperties notificationProperties) {
        this.notificationProperties = notificationProperties;
        return this;
    }

    public NotificationProperties getNotificationProperties() {
        return notificationProperties;
    }

    public PlayerApplication provider(ServiceProvider provider) {
        this.provider = provider;
        return this;
    }

    private int albumCoverDimen;

    public PlayerApplication albumCoverDimenInPixels(int pixelsValue) {
        albumCoverDimen = pixelsValue;
        return this;
    }

    public int getAlbumCoverDimenInPixels() {
        return albumCoverDimen;
    }

    public ServiceProvider getProvider() {
        return this.provider;
    }

    public String getDefaultSharedPrefName() {
        return defaultSharedPrefName;
    }

    public PlayerApplication defaultSharedPrefName(String defaultSharedPrefName) {
        this.defaultSharedPrefName = defaultSharedPrefName;
        return this;
    }

    public int getRadiolaMusicTimeDiff() {
        return radiolaMusicTimeDiff;
    }

    public PlayerApplication radiolaMusicTimeDiff(int diff) {
        this.radiolaMusicTimeDiff = diff;
        return this;
    }

    public PlayerApplication radiolaHost(String radiolaHost) {
        this.radiolaHost = radiolaHost;
        return this;
    }

    public String getRadiolaHost() {
        return this.radiolaHost;
    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of 4, and IN_SAMPLE_INT decodes images downsampled
     * by a whole-number factor, which keeps bitmap memory low. Loader threads run at NORM_PRIORITY
     * - 2, which is 5 - 2 = 3, in a pool of 5 threads. Disk cache files are named by the MD5 of
     * the image URI.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(options)
                .threadPoolSize(5)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Created on the first registerAnalytics call and null until then.
     */
    private List<ServiceAnalytics> analytics;

    /**
     * Matches by class name, so only one listener of each concrete class can be registered. The
     * caller must have created the list first.
     */
    private boolean isAnalyticsRegistered(ServiceAnalytics sa) {
        boolean success = false;
        for (ServiceAnalytics a : this.analytics) {
            if (a.getClass().getName().equals(sa.getClass().getName())) {
                success = true;
                break;
            }
        }
        return success;
    }

    public PlayerApplication registerAnalytics(ServiceAnalytics sa) {
        if (this.analytics == null) {
            this.analytics = new ArrayList<>();
        }

        // A second listener of the same class is dropped, and the first one stays registered.
        if (!this.isAnalyticsRegistered(sa)) {
            this.analytics.add(sa);
        }

        return this;
    }

    public void unregisterAnalytics(ServiceAnalytics sa) {
        if (sa != null && this.analytics != null && this.analytics.size() > 0) {
            try {
                if (this.isAnalyticsRegistered(sa)) {
                    this.analytics.remove(sa);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when no listener was ever registered. Each listener's call is wrapped on its
     * own, so one that throws does not stop the rest from being notified.
     */
    public void notifyAnalytics(ServiceAnalytics.ServiceAnalyticsType type, Playable playable, Music music) {
        if (this.analytics != null) {
            for (ServiceAnalytics a : this.analytics) {
                try {
                    switch (type) {
                        case START:
                            a.startStatistics(playable, music);
                            break;
                        case END:
                            a.endStatistics(playable, music);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void addRatedSong(LikeResult result) {
        // Adds at the front without removing an existing rating of the same song, so the newest
        // rating is found first.
        this.ratedSongs.add(0, result);
    }

    /**
     * Returns null when the song has no rating. Title and artist must match exactly and
     * case-sensitively. The first match wins, and the newest rating is first.
     */
    public LikeType isRatedSong(Music.MusicInfo music) {
        LikeType result = null;
        if (this.ratedSongs.size() > 0) {
            for (LikeResult lr : this.ratedSongs) {
                if (lr.getMusicInfo().getTitle().equals(music.getTitle()) &&
                        lr.getMusicInfo().getArtistName().equals(music.getArtistName())) {
                    // The stored int is used as an index into the enum's declaration order, so 0
                    // gives the first LikeType constant.
                    result = LikeType.values()[lr.getLikeType()];
                    break;
                }
            }
        }
        return result;
    }
}
