/*
 * Channel reply from the Radiola player endpoint, read from JSON through createByJson.
 * RadiolaService takes its stream address from getDefaultUrl, and each ChannelUrl pairs one URL
 * with its bitrate.
 */
package br.com.torrario.android.player.service.radiola;

import br.com.torrario.android.player.model.To;

import java.util.List;

public class Channel extends To {
	private boolean success;
	
	private List<ChannelUrl> urls;
	
	private boolean haslistener;
	
	public boolean hasListener() {
		return haslistener;
	}

	public void setListener(boolean haslistener) {
		this.haslistener = haslistener;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public List<ChannelUrl> getUrls() {
		return urls;
	}

	public void setUrls(final List<ChannelUrl> urls) {
		this.urls = urls;
	}

	/**
	 * Retorna a url com bitrate 56, ou a primeira url caso nenhuma tenha esse bitrate.
	 */
	public ChannelUrl getDefaultUrl() {
		// A null list returns null, and a non-null list needs at least one entry because get(0)
		// runs before the loop. For example, bitrates 128, 56, 32 give the 56 entry, while 128, 32
		// give the 128 entry.
		if (urls != null) {
			ChannelUrl u = urls.get(0);

			for (final ChannelUrl cu : urls) {
				if (cu.getBitrate() == 56) {
					u = cu;
					break;
				}
			}
			return u;
		}
		return null;
	}
	
	public static class ChannelUrl {
		private int bitrate;

		private String url;

		public int getBitrate() {
			return bitrate;
		}

		public void setBitrate(final int bitrate) {
			this.bitrate = bitrate;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(final String url) {
			this.url = url;
		}
	}
}
