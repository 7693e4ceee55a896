package br.com.torrario.android.player.service.playme;

/**
 * String.format fills the %s placeholders. MUSIC_INFORMATION_URL takes the radio id.
 * IMAGE_DOWNLOAD_URL takes width, height, quality, extension and file id, in that order.
 */
public class PlaymeConstants {
	public static final class PlayMe {
		/**
		 * The URLs below are built by concatenating these hosts when the class loads, so changing
		 * a host changes all of them.
		 */
		public static final String _HOST = "http://api.playme.com.br";
		
		public static final String _HOST_MEDIA = "http://media.playme.com.br";
		
		/**URL para consulta de informacoes da musica que esta reproduzindo na radio*/
		public static final String MUSIC_INFORMATION_URL = _HOST + "/radiostream/%s/AoVivo.ashx";
		
		/**URL base de preparacao do streaming da radio*/
		public static final String BASE_URL = _HOST + "/mobile/";
		
		/**URL base para realizar o post do metodo "ObterCanalJSON"*/
		public static final String URL = BASE_URL + "ServicosCanal.asmx";
		
		/**Namespace padrao da aplicacao*/
		public static final String DEFAULT_NAMESPACE = "http://tempuri.org/";
		
		/**Nome do metodo a ser chamado no webservice*/
		public static final String METHOD = "ObterCanalJSON";
		
		/**URL binaria utilizada para recuperar a imagem da capa do album*/
		public static final String IMAGE_DOWNLOAD_URL = _HOST_MEDIA + "/download.ashx?wimg=%s&himg=%s&qimg=%s&ext=%s&idarq=%s";
	
		/**acao SOAP do webservice: namespace padrao seguido do metodo*/
		public static final String ACTION = DEFAULT_NAMESPACE + METHOD;
		
		/**modelo identificador do android para obtencao de informacoes atraves do webservice*/
		public static final String ANDROID_DEVICE_MODEL_ID = "00000000-0000-0000-0000-000000000000";
		
		/**URL base para realizar a obtencao dos dados de interatividade da aplicacao*/
		public static final String BASE_URL_INTERATIVIDADE = _HOST + "/interatividade/";
	}
}
