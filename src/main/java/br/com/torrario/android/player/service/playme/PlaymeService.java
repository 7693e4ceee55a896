package br.com.torrario.android.player.service.playme;

import android.content.Context;
import android.text.TextUtils;

import br.com.torrario.android.player.Playable;
import br.com.torrario.android.player.PlayableMusic;
import br.com.torrario.android.player.PlayerApplication;
import br.com.torrario.android.player.helper.IoHelper;
import br.com.torrario.android.player.model.LikeResult;
import br.com.torrario.android.player.model.Music;
import br.com.torrario.android.player.service.LikeType;
import br.com.torrario.android.player.service.ServiceProvider;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * This provider looks up the channel over SOAP and reads the current song from an HTTP JSON
 * endpoint. Likes are not supported: doLike always returns an empty LikeResult.
 */
public class PlaymeService implements ServiceProvider {
	/**Constante padrao que contem o tempo default para recuperacao das informacoes da musica*/
	private static final int DEFAULT_REMAINING_TIME = 10;
	
	/** identificador do canal radio*/
	private String channelId;
	
	/** identificador da radio*/
	private String radioId;
	
	/** identificador do cliente do servico */
	private String customerId;
	
	/**Contexto da aplicacao*/
	private Context context;
	
	/**
	 * Construtor sobrecarregado da classe.
	 * @param context da aplicacao.
	 * @param channelId identificador do canal do playme (referente a radio).
	 * @param radioId identificador da radio.
	 * @param customerId identificador do cliente do playme.
	 */
	public PlaymeService(final Context context,final String channelId,final String radioId,final String customerId){
		this.channelId = channelId;
		this.radioId = radioId;
		this.customerId = customerId;
		this.context = context;
	}
	
	/**
	 * Recupera da informacao de duracao da musica.
	 * @param mi informacao proveniente do playme para realizacao da recuperacao do identificador
	 * @return caso seja encontrada na musica corrente, sera retornado a duracao da musica.Caso nao encontrado, 
	 * sera retornado o valor padrao da musica.
	 */
	private int getDuration(final PlaymeMusicInfo mi) {
		// Starting from the default keeps a missing or non-numeric duration usable. For example,
		// "215" gives 215 and "abc" gives 10.
		int dur = DEFAULT_REMAINING_TIME;
		
		//verificacao para caso seja uma musica
		if (!TextUtils.isEmpty(mi.getMusicaCorrente().getDuracao())) {
			try {
				dur = Integer.parseInt(mi.getMusicaCorrente().getDuracao());
			} catch (final Exception e) {
				// duracao invalida: mantem o valor padrao
			}
		}
		return dur;
	}
	
	/**
	 * Ajusta a informacao das musicas retornadas pela musica.
	 * @param mi informacoes do playmemusicinfo ao formato padrao da aplicacao.
	 * @return informacao das musicas.
	 */
	private Music adjustMusic(final PlaymeMusicInfo mi) {
		// Success is set unconditionally, because this is reached only with an already parsed
		// response.
		final Music m = new Music();

		m.setSuccess(true);

		if (!TextUtils.isEmpty(mi.getMusicaCorrente().getDuracao())) {
			final int duration = getDuration(mi);
			m.setTime(duration);
			m.setRemaining(duration);
		}

		m.setCurrent(getInfo(mi.getMusicaCorrente()));

		final List<Music.MusicInfo> nextList = new ArrayList<Music.MusicInfo>();
		// Only the following song is added, so the list always holds exactly one entry.
		nextList.add(getInfo(mi.getMusicaPosterior()));

		m.setList(nextList);

		return m;
	}
	
	/**
	 * Converte as informacao do playmemumusic para o formado padrao de informacoes da aplicacao.
	 * @param mi informacao do playmemusic
	 * @return informacao da musica no formato padrao do desenvolvedor.
	 */
	private Music.MusicInfo getInfo(final PlaymeMusicInfo.PlaymeMusic mi) {
		String cover = mi.getImagem();

		// A dimension of zero or less leaves the cover URL unchanged.
		final int dimen = PlayerApplication.getInstance(context).getAlbumCoverDimenInPixels();

		if (!TextUtils.isEmpty(cover) && dimen > 0) {
			// This appends a width parameter to the existing query string. For example, a
			// dimension of 300 adds "&wimg=300".
			cover += "&wimg=" + dimen;
		}

		final Music.MusicInfo info = new Music.MusicInfo();

		info.setAlbumCover(cover);
		info.setArtistName(mi.getArtista());
		info.setTitle(mi.getTitulo());
		// The origin keeps the string form of the source object.
		info.setOrigin(mi.toString());

		return info;
	}

	@Override
	public Music getMusic() {
		Music m = null;
		// radioId fills the single %s in MUSIC_INFORMATION_URL.
		final String strurl = String.format(PlaymeConstants.PlayMe.MUSIC_INFORMATION_URL, this.radioId);
		try {
			final URL url = new URL(strurl);
			final HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.connect();

			// The whole body is read into memory and decoded with the platform default charset
			// before parsing.
			final PlaymeMusicInfo mi = PlaymeMusicInfo.createByJson(new String(IoHelper.readAll(conn.getInputStream())), PlaymeMusicInfo.class);

			if (mi != null) {
				m = adjustMusic(mi);
			}
		} catch (Exception e) {
			// falha na consulta: retorna null
		}
		
		// null here means either the request failed or the body could not be parsed.
		return m;
	}

	@Override
	public Playable getPlayable() {
		Playable p = null;
		try {
			// The method name must match PlaymeConstants.PlayMe.METHOD, which is also the last
			// part of the SOAP action.
			final SoapObject soapRoot = new SoapObject(PlaymeConstants.PlayMe.DEFAULT_NAMESPACE, "ObterCanalJSON");

			final PropertyInfo pi = new PropertyInfo();

			// The parameter name IdCanal belongs to the remote contract. The value is the channel
			// id given to the constructor.
			pi.setName("IdCanal");
			pi.setValue(channelId);
			pi.setType(PropertyInfo.STRING_CLASS);

			soapRoot.addProperty(pi);

			// If the reply is not a SoapPrimitive, the cast throws and the catch below returns
			// null.
			final SoapPrimitive content = (SoapPrimitive) ApiHelper.request(PlaymeConstants.PlayMe.ACTION, PlaymeConstants.PlayMe.URL, soapRoot, customerId);

			final String json = content.toString();

			final PlaymeChannel canal = PlaymeChannel.createByJson(json, PlaymeChannel.class);

			// A playable is built only when a stream URL is present and the reply reports no
			// error.
			if (canal != null && !TextUtils.isEmpty(canal.getStreamUrl()) && !canal.getOcorreuErro()) {
				p = new Playable();
				p.setType(Playable.Type.STREAMING);

				final PlayableMusic pm = new PlayableMusic();

				pm.setId(channelId);
				pm.setStreamUrl(canal.getStreamUrl());

				p.addPlayableMusic(pm);
			}
		} catch (Exception e) {
			// Any failure yields null, as the ServiceProvider contract expects.
			p = null;
		}
		return p;
	}

	@Override
	public LikeResult doLike(final Playable playable, final Music.MusicInfo np, final LikeType type) {
		return new LikeResult();
	}
}
