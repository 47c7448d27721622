package br.com.solnevik.taxi.drivermachine.obj.GCM;

import br.com.solnevik.taxi.drivermachine.obj.json.MensagemJson;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Builds PushPayloadObj from an FCM data message and classifies it by the "pid" value against the
 * PUSH_TYPE_ constants.
 */
public class PushObjFactory
{
	public static final String PUSH_TYPE_LOG_SOLICITACAO	  = "120";
	public static final String PUSH_TYPE_TXM_MESSAGE_ALERT   = "18";
	public static final String PUSH_TYPE_TXM_UPDATE_CONFIGURACAO = "115";
	public static final String PUSH_TYPE_CORRIDA_DISPONIVEL  = "19";
	public static final String PUSH_TYPE_NOVA_MENSAGEM_CONVERSA  = "17";
	public static final String PUSH_TYPE_FCM_PING  = "31";

	
	public static PushPayloadObj createPushObj(RemoteMessage remoteMessage)
	{
		PushPayloadObj p = new PushPayloadObj();

		// Keys missing from the data map leave the matching field null; no field is parsed or
		// checked here.
		Map<String,String> map = remoteMessage.getData();

		p.setDateTime(map.get("dt"));
		p.setId(map.get("id"));
		p.setLatitude(map.get("lat"));
		p.setLongitude(map.get("lng"));
		p.setRegistroCorrida(map.get("re"));
		p.setSolicitacaoId(map.get("sid"));
		p.setStatus(map.get("st"));
		p.setTicketStatus(map.get("stk"));
		p.setTipoEvento(map.get("tp"));
		p.setTipoFinalizacao(map.get("tf"));
		p.setDistanceKm(map.get("dkm"));
		p.setPushExpirationDate(map.get("expiration"));
		p.setMessage(map.get("message"));
		// The pushType set here must come before isNovaMensagemConversaPush below, which reads it.
		p.setPushType(map.get("pid"));
		p.setPontoApoio(map.get("pa"));
		p.setPosicaoFila(map.get("pf"));
		p.setTaxistaId(map.get("tid"));

		// Only chat-message pushes (pid "17") get a MensagemJson and conversation id; for every
		// other type both stay null.
		if ( isNovaMensagemConversaPush(p) )
		{
			MensagemJson mensagem =  new MensagemJson();
			mensagem.au = map.get("au");
			// Always false for messages built from a push, since they arrive from the server side.
			mensagem.eu = false;
			mensagem.dt = map.get("dt");
			mensagem.sq = map.get("sq");
			mensagem.tu = map.get("tu");
			mensagem.tx = map.get("tx");
			p.setConversaId(map.get("cid"));
			p.setMensagemWAJson(mensagem);
		}

		return p;
	}

	/**
	 * Only a null payload counts as expired; pushExpirationDate is never read here.
	 */
	public static boolean pushIsExpired(PushPayloadObj pushObj)
	{
		if (pushObj == null)
			return true;
		return false;
	}
	
	/**
	 * Every is...Push check returns false for a null payload and compares with the constant first,
	 * so a null pushType is also false.
	 */
	private static final String PUSH_TYPE_PONTO_APOIO = "16";
	
	public static boolean isPontoApoioPush(PushPayloadObj pushObj)
	{
		if (pushObj == null)
			return false;
		return PUSH_TYPE_PONTO_APOIO.equals(pushObj.getPushType());
	}

	public static boolean isNovaMensagemConversaPush(PushPayloadObj pushObj)
	{
		if (pushObj == null)
			return false;
		return PUSH_TYPE_NOVA_MENSAGEM_CONVERSA.equals(pushObj.getPushType());
	}
	
	public static boolean isLogSolicitacaoPush(PushPayloadObj pushObj)
	{
		if (pushObj == null)
			return false;
		return PUSH_TYPE_LOG_SOLICITACAO.equals(pushObj.getPushType());
	}
	
	public static boolean isUpdateConfiguracao(PushPayloadObj pushObj)
	{
		if (pushObj == null)
			return false;
		return PUSH_TYPE_TXM_UPDATE_CONFIGURACAO.equals(pushObj.getPushType());
	}

	public static boolean isFcmPing(PushPayloadObj pushObj)
	{
		if (pushObj == null)
			return false;
		return PUSH_TYPE_FCM_PING.equals(pushObj.getPushType());
	}
	
	public static boolean isMessageAlert(PushPayloadObj pushObj)
	{
		if (pushObj == null)
			return false;
		return PUSH_TYPE_TXM_MESSAGE_ALERT.equals(pushObj.getPushType());
	}
	
	public static boolean isCorridaDisponivelPush(PushPayloadObj pushObj)
	{
		if (pushObj == null)
			return false;
		return PUSH_TYPE_CORRIDA_DISPONIVEL.equals(pushObj.getPushType());
	}
}
