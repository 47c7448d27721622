/*
 * Turns a Firebase RemoteMessage's data map into a PushPayloadObj and classifies payloads by their
 * push type code. createPushObj copies each known key straight into its matching field, so a key
 * absent from the map leaves that field null. Only after the push type is set does it check for a
 * conversation-message push and attach the chat message and conversation id. The is... predicates
 * compare the payload's push type string with fixed codes, and each returns false for a null
 * payload.
 */
package br.com.solnevik.taxi.drivermachine.obj.GCM;

import br.com.solnevik.taxi.drivermachine.obj.json.MensagemJson;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class PushObjFactory
{
	/**
	 * Codes are compared as whole strings with equals, so a value with extra spaces or leading
	 * zeros would not match.
	 */
	public static final String PUSH_TYPE_LOG_SOLICITACAO	  = "120";
	public static final String PUSH_TYPE_TXM_MESSAGE_ALERT   = "18";
	public static final String PUSH_TYPE_TXM_UPDATE_CONFIGURACAO = "115";
	public static final String PUSH_TYPE_CORRIDA_DISPONIVEL  = "19";
	public static final String PUSH_TYPE_NOVA_MENSAGEM_CONVERSA  = "17";
	public static final String PUSH_TYPE_FCM_PING  = "31";

	
	public static PushPayloadObj createPushObj(RemoteMessage remoteMessage)
	{
		PushPayloadObj p = new PushPayloadObj();

		Map<String,String> map = remoteMessage.getData();

		p.setDateTime(map.get(GCMConstants.GCM_FIELD_DATETIME));
		p.setId(map.get(GCMConstants.GCM_FIELD_ID));
		p.setLatitude(map.get(GCMConstants.GCM_FIELD_LATITUDE));
		p.setLongitude(map.get(GCMConstants.GCM_FIELD_LONGITUDE));
		p.setRegistroCorrida(map.get(GCMConstants.GCM_FIELD_REGISTRO_CORRIDA));
		p.setSolicitacaoId(map.get(GCMConstants.GCM_FIELD_SOLICITACAO_ID));
		p.setStatus(map.get(GCMConstants.GCM_FIELD_STATUS_SOLICITACAO));
		p.setTicketStatus(map.get(GCMConstants.GCM_FIELD_TICKET_STATUS));
		p.setTipoEvento(map.get(GCMConstants.GCM_FIELD_TIPO_EVENTO));
		p.setTipoFinalizacao(map.get(GCMConstants.GCM_FIELD_TIPO_FINALIZACAO));
		p.setDistanceKm(map.get(GCMConstants.GCM_FIELD_DISTANCE_KM));
		p.setPushExpirationDate(map.get(GCMConstants.GCM_FIELD_EXPIRATION_DATE));
		p.setMessage(map.get(GCMConstants.GCM_FIELD_MESSAGE));
		p.setPushType(map.get(GCMConstants.GCM_FIELD_TIPO_PUSH));
		p.setPontoApoio(map.get(GCMConstants.GCM_FIELD_PONTO_APOIO));
		p.setPosicaoFila(map.get(GCMConstants.GCM_FIELD_POSICAO_FILA));
		p.setTaxistaId(map.get(GCMConstants.GCM_FIELD_TAXISTA_ID));

		// Must stay after setPushType, since the check reads the push type from p rather than from
		// the map.
		if ( isNovaMensagemConversaPush(p) )
		{
			MensagemJson mensagem =  new MensagemJson();
			mensagem.au = map.get(GCMConstants.GCM_FIELD_MSG_AUTOR);
			mensagem.eu = false;
			mensagem.dt = map.get(GCMConstants.GCM_FIELD_MSG_DATETIME);
			mensagem.sq = map.get(GCMConstants.GCM_FIELD_MSG_SEQUENCIAL);
			mensagem.tu = map.get(GCMConstants.GCM_FIELD_MSG_TIPO_USUARIO);
			mensagem.tx = map.get(GCMConstants.GCM_FIELD_MSG_TEXTO);
			// The conversation id and message object stay null on payloads of any other type.
			p.setConversaId(map.get(GCMConstants.GCM_FIELD_MSG_CONVERSA));
			p.setMensagemWAJson(mensagem);
		}

		return p;
	}

	/**
	 * Returns true only for a null payload; a non-null one counts as not expired whatever
	 * pushExpirationDate holds, since that field is not read here.
	 */
	public static boolean pushIsExpired(PushPayloadObj pushObj)
	{
		if (pushObj == null)
			return true;
		return false;
	}
	
	/**
	 * Private, unlike the other codes; outside this class it is reached through isPontoApoioPush
	 * and PushPayloadObj.isPASaida.
	 */
	private static final String PUSH_TYPE_PONTO_APOIO = "16";
	
	public static boolean isPontoApoioPush(PushPayloadObj pushObj)
	{
		if (pushObj == null)
			return false;
		// Calling equals on the constant makes a null push type yield false instead of throwing.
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
